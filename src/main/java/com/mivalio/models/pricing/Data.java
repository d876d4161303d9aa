package com.mivalio.models.pricing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The haulFormula answer: the fare for the whole booking.
 */
public class Data implements Serializable {

    @SerializedName("total_fare")
    private double totalFare;

    public double getTotalFare() {
        return totalFare;
    }
}
