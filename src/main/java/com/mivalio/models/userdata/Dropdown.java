/*
 * Gson model of one dropdown choice: an int id and its text, both read-only after parsing. A
 * missing id reads as 0.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a Dropdown custom field.
 */
public class Dropdown implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("value")
    private String value;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
