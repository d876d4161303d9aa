/*
 * Holds one Data. With no SerializedName, Gson matches the field by its own name, data.
 */
package com.mivalio.models.recurringRulesModel;

public class RecurringRuleModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
