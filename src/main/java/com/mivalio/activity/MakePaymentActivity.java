/*
 * Parses the quote's per-task cost into fare once and shows it, with the vehicle name and payment
 * method, on the shared side-menu page. A confirm button is added below it in code. Confirming
 * takes the checkout params from the intent, adds payment_method, and books either directly or
 * after a successful gateway charge. createBooking is static and takes any Activity, so
 * SelectAgentActivity books the same way.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.HashMap;

import payment.PaymentGateway;

/**
 * Shows the booking's fare with its vehicle and takes the customer's confirmation. Cash (payment
 * value 8) books straight away; a card or online method is charged through the payment gateway
 * first, and unpaid no booking is made.
 */
public class MakePaymentActivity extends BaseActivity {

    /**
     * The payment value that skips the gateway. Every other value is charged through
     * PaymentGateway.
     */
    private static final int CASH = 8;

    private int valuePayment;
    private double fare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0. That is not CASH, so confirm sends it to the gateway.
        valuePayment = getIntent().getIntExtra("VALUE_PAYMENT", 0);
        SendPaymentForTask quote = getIntent().getParcelableExtra("send_payment");
        // The cost arrives as a string. For example, "12.5" becomes 12.5 and is shown as 12.50
        // after the currency code.
        fare = Double.parseDouble(quote.getData().getPerTaskCost());
        TextView tvDetails = ProfileActivity.showPage(this, R.string.make_payment);
        tvDetails.setText(getString(R.string.payment_details, getIntent().getStringExtra("vehicleName"),
                Utils.getCurrencyCode() + Utils.convertToTwoDecimal(fare),
                getString(valuePayment == CASH ? R.string.cash : R.string.card_or_online)));
        Button btnConfirm = new Button(this);
        // Gives the code-made button a layout id, so it can be found by R.id.tvProceedToPay.
        btnConfirm.setId(R.id.tvProceedToPay);
        btnConfirm.setText(R.string.confirm_booking);
        btnConfirm.setOnClickListener(v -> confirm());
        ((ViewGroup) tvDetails.getParent()).addView(btnConfirm);
    }

    @SuppressWarnings("unchecked")
    private void confirm() {
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        // The params map was put on the intent by the checkout screen, keyed by CheckOutActivity's
        // class name.
        HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra(CheckOutActivity.class.getName());
        // Stored as a string. For example, cash is sent as "8".
        params.put("payment_method", "" + valuePayment);
        // Short-circuit order matters: for cash, PaymentGateway.charge is never called.
        if (valuePayment == CASH || PaymentGateway.charge(valuePayment, fare)) {
            createBooking(this, params);
        } else {
            Utils.snackBar(this, getString(R.string.payment_not_completed));
        }
    }

    /**
     * Books the checkout's params and opens the home screen anew with the server's message.
     */
    static void createBooking(Activity activity, HashMap<String, Object> params) {
        // The caller's intent is read now. The success callback later takes the UserData from it
        // for the home screen.
        Intent intent = activity.getIntent();
        RestClient.getApiInterface(activity).createTaskViaVendor(params).enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                Bundle bundle = new Bundle();
                bundle.putString("success_message", baseModel.getMessage());
                bundle.putSerializable(UserData.class.getName(), intent.getSerializableExtra(UserData.class.getName()));
                // The server's message goes on as "success_message", next to the UserData, to the
                // booking-success transition.
                Transition.transitBookingSuccess(activity, bundle);
            }

            @Override
            public void failure(APIError error) {
                Utils.snackBar(activity, error.getMessage());
            }
        });
    }
}
