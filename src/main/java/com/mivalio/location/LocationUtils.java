/*
 * Stores a picked address and its coordinates in a private preferences file and reads them back as
 * a Location. The coordinates are saved as strings with String.valueOf and parsed back with
 * Double.parseDouble.
 */
package com.mivalio.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The place new tasks start from: the last address the customer picked.
 */
public class LocationUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("filter_location", Context.MODE_PRIVATE);
    }

    public static void setFilterLocation(Context context, String address, double latitude, double longitude) {
        preferences(context).edit().putString("address", address)
                .putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude)).apply();
    }

    /**
     * Null until an address has been picked.
     */
    public static Location getFilterLocation(Context context) {
        SharedPreferences preferences = preferences(context);
        // Only the latitude key is checked, because setFilterLocation writes all three keys
        // together in one apply.
        if (!preferences.contains("latitude")) {
            return null;
        }
        Location location = new Location("filter");
        location.setLatitude(Double.parseDouble(preferences.getString("latitude", "0")));
        location.setLongitude(Double.parseDouble(preferences.getString("longitude", "0")));
        return location;
    }

    public static String getFilterAddress(Context context) {
        // Null when no address has been stored yet.
        return preferences(context).getString("address", null);
    }
}
