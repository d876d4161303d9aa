/*
 * Mutable holder for one task on the checkout screen, filled through setters rather than parsed.
 * Unlike the Gson models beside it, it is not Serializable, so it cannot go into an Intent as it
 * is. The card that shows the task registers through setListener, and getView reaches that card
 * through the listener.
 */
package com.mivalio.models.userdata;

import java.util.ArrayList;

/**
 * One pickup, delivery or appointment being entered on the checkout screen. For a delivery the
 * pickup time holds the delivery time; the delivery time is the end of an appointment.
 */
public class JobDetails {

    private int layoutType;
    private boolean hideRemove;
    private String phoneNumber;
    private String username;
    private String email;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Both times stay 0 until a setter runs, so 0 means not yet set.
     */
    private long pickupTime;
    private long deliveryTime;
    /**
     * Null until setItems runs, so a caller must check before iterating.
     */
    private ArrayList<Item> items;
    /**
     * Starts empty and has no setter; reference images are added to the list that getRefImages
     * returns, which is this same list.
     */
    private ArrayList<String> refImages = new ArrayList<>();
    /**
     * A boxed Double, so null can mean that no toll was entered, unlike the primitive coordinates,
     * which default to 0.0.
     */
    private Double toll;
    private boolean deliverNow;
    private Item.Listener listener;

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public boolean isHideRemove() {
        return hideRemove;
    }

    public void setHideRemove(boolean hideRemove) {
        this.hideRemove = hideRemove;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public ArrayList<String> getRefImages() {
        return refImages;
    }

    public Double getToll() {
        return toll;
    }

    public void setToll(Double toll) {
        this.toll = toll;
    }

    public boolean isDeliverNow() {
        return deliverNow;
    }

    public void setDeliverNow(boolean deliverNow) {
        this.deliverNow = deliverNow;
    }

    /**
     * The card that shows this task attaches itself here, so getView returns that card.
     */
    public void setListener(Item.Listener listener) {
        this.listener = listener;
    }

    /**
     * Null while no listener is attached, or after setListener(null).
     */
    public Object getView() {
        return listener != null ? listener.getView() : null;
    }
}
