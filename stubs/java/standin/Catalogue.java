package standin;

import com.google.gson.JsonArray;

/**
 * Stand-in for the server's offerings and catalogue calls: the customer's offerings (form
 * settings) from the seed's "offerings", and a form's catalogue levels from "catalogues"
 * (form id → levels); a form without one is refused with "No data found".
 */
final class Catalogue {

    static void register(StandInServer server) {
        server.register("/getSuperCategories", fields -> {
            server.checkToken(fields);
            return new StandInServer.Answer("Success", server.state.getAsJsonArray("offerings"));
        });
        server.register("/getAppCatalogue", fields -> {
            server.checkToken(fields);
            JsonArray levels = server.state.getAsJsonObject("catalogues").getAsJsonArray(fields.get("form_id"));
            if (levels == null || levels.size() == 0) {
                throw new StandInServer.ApiException(400, "No data found");
            }
            return new StandInServer.Answer("Success", levels);
        });
    }
}
