package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in for the maps service's place search (/maps/place/search?input=…), which cannot be had:
 * the seed places whose address holds every word of the input, ignoring case, answered as
 * {"status": "OK" or "ZERO_RESULTS", "results": [{"address", "latitude", "longitude"}]}.
 */
final class Places {

    static void register(StandInServer server) {
        server.register("/maps/place/search", fields -> {
            String[] words = fields.getOrDefault("input", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            JsonArray results = new JsonArray();
            for (JsonElement place : server.state.getAsJsonArray("places")) {
                String address = place.getAsJsonObject().get("address").getAsString().toLowerCase(Locale.ROOT);
                boolean found = true;
                for (String word : words) {
                    found &= address.contains(word);
                }
                if (found) {
                    results.add(place);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            answer.add("results", results);
            return new StandInServer.Answer(null, answer, "application/json");
        });
    }
}
