/*
 * Holds a task's custom field items. The list starts empty, so a task whose JSON lacks the key
 * still gives an empty list.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fields implements Serializable {

    @SerializedName("custom_field")
    private List<Item> customField = new ArrayList<>();

    public List<Item> getCustomField() {
        return customField;
    }
}
