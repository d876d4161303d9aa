package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A set of labelled options of a form, such as the vehicles' load ranges, the materials and the
 * SOS numbers.
 */
public class UserOptions implements Serializable {

    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
