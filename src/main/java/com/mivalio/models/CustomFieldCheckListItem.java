package com.mivalio.models;

import com.google.gson.annotations.SerializedName;

/**
 * One option of a Checklist custom field. The tick is kept as the text "true" or "false".
 */
public class CustomFieldCheckListItem {

    @SerializedName("value")
    private String value;
    @SerializedName("check")
    private String check;

    public String getValue() {
        return value;
    }

    public boolean getCheck() {
        return Boolean.parseBoolean(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
