package payment;

/**
 * Plain stand-in for the card and online payment gateway, which cannot be had: it takes no
 * payment, so every charge answers unpaid.
 */
public final class PaymentGateway {

    private PaymentGateway() {
    }

    /** Charges the amount by the payment method; true when it was paid. */
    public static boolean charge(int paymentMethod, double amount) {
        return false;
    }
}
