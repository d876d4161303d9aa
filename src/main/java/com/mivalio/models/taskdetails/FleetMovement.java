package com.mivalio.models.taskdetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One recorded position of the agent on the way.
 */
public class FleetMovement implements Serializable {

    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
