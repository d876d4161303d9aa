package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the maps service's distance matrix (/maps/distancematrix/json?origins=lat,lng&
 * destinations=lat,lng), which cannot be had: one row with one element holding the great-circle
 * distance in metres and its duration in seconds at an average 40 km/h. A point at 0,0 cannot be
 * routed: its element's status is ZERO_RESULTS.
 */
final class Maps {

    private static final double METRES_PER_SECOND = 40000 / 3600.0;

    static void register(StandInServer server) {
        server.register("/maps/distancematrix/json", fields -> {
            double[] from = point(fields.get("origins"));
            double[] to = point(fields.get("destinations"));
            JsonObject element = new JsonObject();
            if (from[0] == 0 && from[1] == 0 || to[0] == 0 && to[1] == 0) {
                element.addProperty("status", "ZERO_RESULTS");
            } else {
                double metres = metres(from[0], from[1], to[0], to[1]);
                element.addProperty("status", "OK");
                element.add("distance", value(metres));
                element.add("duration", value(metres / METRES_PER_SECOND));
            }
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            JsonArray rows = new JsonArray();
            rows.add(row);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "OK");
            answer.add("rows", rows);
            return new StandInServer.Answer(null, answer, "application/json");
        });
    }

    /** The great-circle distance in metres between two points (haversine, mean earth radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JsonObject value(double value) {
        JsonObject json = new JsonObject();
        json.addProperty("value", Math.round(value));
        return json;
    }
}
