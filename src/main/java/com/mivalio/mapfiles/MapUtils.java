/*
 * Builds a driving distance-matrix query from the maps base address that RestClient looks up for
 * maps_url.
 */
package com.mivalio.mapfiles;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.R;
import com.mivalio.retrofit2.RestClient;

import java.util.Locale;

public class MapUtils {

    /**
     * A distance-matrix request from one point to another, on the maps_url setting.
     */
    public static String makeDistanceMatrixURL(Context context, LatLng source, LatLng destination) {
        // Locale.ENGLISH keeps the decimal separator a dot, and %f prints six decimals, so 12.5
        // becomes 12.500000.
        return String.format(Locale.ENGLISH, "%sdistancematrix/json?origins=%f,%f&destinations=%f,%f&mode=driving",
                RestClient.getAddress(context, R.string.maps_url),
                source.latitude, source.longitude, destination.latitude, destination.longitude);
    }
}
