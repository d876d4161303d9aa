package com.mivalio.models.SendPaymentTask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A payment quote: the cost of the booking and one toll per delivery, in delivery order.
 */
public class Data implements Serializable {

    @SerializedName("per_task_cost")
    private String perTaskCost;
    @SerializedName("toll_taxes")
    private List<Double> tollTaxes;

    public String getPerTaskCost() {
        return perTaskCost;
    }

    public void setPerTaskCost(String perTaskCost) {
        this.perTaskCost = perTaskCost;
    }

    public List<Double> getTollTaxes() {
        return tollTaxes;
    }
}
