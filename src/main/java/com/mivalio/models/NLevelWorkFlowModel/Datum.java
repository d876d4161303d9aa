package com.mivalio.models.NLevelWorkFlowModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One catalogue entry: a category when other entries name it as their parent, else a product
 * with a price and an optional duration in milliseconds.
 */
public class Datum implements Serializable {

    @SerializedName("catalogue_id")
    private int catalogueId;
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private double price;
    @SerializedName("duration")
    private long duration;

    public int getCatalogueId() {
        return catalogueId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public long getDuration() {
        return duration;
    }
}
