/*
 * Reads a rule's active flag; only the value 1 counts as active.
 */
package com.mivalio.models.recurringRulesModel;

import com.google.gson.annotations.SerializedName;

public class Rule {

    @SerializedName("is_active")
    private int isActive;

    public boolean isActive() {
        return isActive == 1;
    }
}
