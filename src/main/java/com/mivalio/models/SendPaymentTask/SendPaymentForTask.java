/*
 * A Parcelable wrapper around one payment quote. The quote is written and read as a single
 * Serializable, so all its fields travel together. A sender fills it with the empty constructor
 * and setData.
 */
package com.mivalio.models.SendPaymentTask;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a payment quote to the agent or payment screen.
 */
public class SendPaymentForTask implements Parcelable {

    private Data data;

    public SendPaymentForTask() {
    }

    private SendPaymentForTask(Parcel in) {
        // Reading must mirror writeToParcel: one Serializable, cast back to Data. A quote that was
        // null is read back as null.
        data = (Data) in.readSerializable();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendPaymentForTask> CREATOR = new Creator<SendPaymentForTask>() {
        @Override
        public SendPaymentForTask createFromParcel(Parcel source) {
            return new SendPaymentForTask(source);
        }

        @Override
        public SendPaymentForTask[] newArray(int size) {
            return new SendPaymentForTask[size];
        }
    };
}
