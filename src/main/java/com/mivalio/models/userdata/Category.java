/*
 * Read-only Gson model. Gson fills the three fields from their snake_case keys, and nothing
 * changes them afterwards.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service chosen in a multiple-category app, with its quantity.
 */
public class Category implements Serializable {

    @SerializedName("category_name")
    private String categoryName;
    /**
     * A double, so fractional fares survive parsing; a missing key leaves 0.0, as a missing
     * selected_quantity leaves 0.
     */
    @SerializedName("base_fare")
    private double baseFare;
    @SerializedName("selected_quantity")
    private int selectedQuantity;

    public String getCategoryName() {
        return categoryName;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }
}
