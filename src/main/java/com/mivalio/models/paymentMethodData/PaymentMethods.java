package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer's saved payment methods handed to the payment-method screen; the side menu passes
 * an empty one.
 */
public class PaymentMethods implements Parcelable {

    public PaymentMethods() {
    }

    private PaymentMethods(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentMethods> CREATOR = new Creator<PaymentMethods>() {
        @Override
        public PaymentMethods createFromParcel(Parcel source) {
            return new PaymentMethods(source);
        }

        @Override
        public PaymentMethods[] newArray(int size) {
            return new PaymentMethods[size];
        }
    };
}
