/*
 * A cart line for one product. Its identity, name, price, duration and form are fixed at
 * construction; only the chosen quantity can change afterwards. Being Serializable, it can be put
 * into a Bundle.
 */
package com.mivalio.models.ProductCatalogueData;

import java.io.Serializable;

/**
 * A product in the cart, with the form it was chosen from and how many are wanted.
 */
public class Datum implements Serializable {

    private int productId;
    private String name;
    private double price;
    private long duration;
    /**
     * An Integer, so the form may be null.
     */
    private Integer formId;
    /**
     * Starts at 0, because the constructor does not set it.
     */
    private int selectedQuantity;

    public Datum(int productId, String name, double price, long duration, Integer formId) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.duration = duration;
        this.formId = formId;
    }

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * A duration of zero or less counts as no duration.
     */
    public boolean hasDuration() {
        return duration > 0;
    }

    public long getDuration() {
        return duration;
    }

    public Integer getFormId() {
        return formId;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }
}
