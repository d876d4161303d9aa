/*
 * A Parcelable wrapper around one pricing Data, which holds the total fare. The fare object is
 * written and read as a single Serializable. A sender fills it with the empty constructor and
 * setData.
 */
package com.mivalio.models.pricing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the haulFormula answer to the agent or payment screen.
 */
public class CustomPricing implements Parcelable {

    private Data data;

    public CustomPricing() {
    }

    private CustomPricing(Parcel in) {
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
        // Must stay in step with the Parcel constructor, which reads back exactly this one
        // Serializable.
        dest.writeSerializable(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomPricing> CREATOR = new Creator<CustomPricing>() {
        @Override
        public CustomPricing createFromParcel(Parcel source) {
            return new CustomPricing(source);
        }

        @Override
        public CustomPricing[] newArray(int size) {
            return new CustomPricing[size];
        }
    };
}
