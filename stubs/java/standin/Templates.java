package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the server's delivery-type templates: getCustomFieldsForTemplate answers the
 * custom fields of the named template from the seed's "templates" (name → Item JSON), as
 * {"items": [...]}; an unknown name has no items.
 */
final class Templates {

    static void register(StandInServer server) {
        server.register("/getCustomFieldsForTemplate", fields -> {
            server.checkToken(fields);
            JsonElement items = server.state.getAsJsonObject("templates").get(String.valueOf(fields.get("template_name")));
            JsonObject data = new JsonObject();
            data.add("items", items == null ? new JsonArray() : items.deepCopy());
            return new StandInServer.Answer("Success", data);
        });
    }
}
