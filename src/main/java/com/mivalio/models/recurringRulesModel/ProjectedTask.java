package com.mivalio.models.recurringRulesModel;

import com.google.gson.annotations.SerializedName;

/**
 * One date on which the rule creates a task, or an excepted date that can be restored.
 */
public class ProjectedTask {

    @SerializedName("date")
    private String date;
    @SerializedName("is_exception")
    private int isException;

    public String getDate() {
        return date;
    }

    public boolean isException() {
        return isException == 1;
    }
}
