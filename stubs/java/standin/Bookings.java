package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the booking API's task creation, single-task quote and nearby agents, and for the
 * fare service's haulFormula (which cannot be had); it also registers the maps stand-in, whose
 * distance the fare uses.
 * <p>
 * A booking adds one "tasks" entry per pickup, delivery and appointment sent, unassigned, or
 * assigned to the agent of fleet_id; a repeat rule sent as "recurring_rule" goes to "rules" with
 * the booking's first job id, and its recurring_id is kept on the booking's tasks. A booking
 * whose job_pickup_datetime (ms), or with none its job_delivery_datetime, has passed is refused.
 * <p>
 * A fare is 30 plus, per kilometre of great-circle distance from the first pickup to the first
 * delivery, 3 for a Moto and 6 for any other vehicle, raised by half for each step the chosen load
 * stands above the vehicle's first load option (the customer's "&lt;vehicle&gt;_Load" option).
 * A single task (sendPaymentForTask) has no second point: its quote is that fare over no distance,
 * so it rests on the base fare alone, with one toll per delivery, 0 as no road is crossed.
 */
final class Bookings {

    /** Agents farther than this from the place asked about are not offered. */
    private static final double NEARBY_METRES = 30000;
    private static final String[] LISTS = {"pickups", "deliveries", "appointments"};
    private static final int[] JOB_TYPES = {0, 1, 3};

    static void register(StandInServer server) {
        Maps.register(server);
        server.register("/getNearbyAgents", fields -> {
            server.checkToken(fields);
            double latitude = Double.parseDouble(fields.get("latitude"));
            double longitude = Double.parseDouble(fields.get("longitude"));
            List<JsonObject> agents = new ArrayList<>();
            for (JsonElement element : server.state.getAsJsonArray("agents")) {
                JsonObject agent = element.getAsJsonObject().deepCopy();
                double metres = Maps.metres(latitude, longitude, number(agent, "latitude"), number(agent, "longitude"));
                agent.addProperty("distance", Math.round(metres / 10) / 100.0);
                if (metres <= NEARBY_METRES) {
                    agents.add(agent);
                }
            }
            agents.sort(Comparator.comparingDouble(agent -> number(agent, "distance")));
            JsonArray data = new JsonArray();
            agents.forEach(data::add);
            return new StandInServer.Answer(agents.size() + " agents nearby", data);
        });
        server.register("/charge/haulFormula", fields -> {
            server.checkToken(fields);
            JsonObject pickup = first(fields, "pickups");
            JsonObject delivery = first(fields, "deliveries");
            if (pickup == null || delivery == null) {
                throw new StandInServer.ApiException(400, "A fare needs a pickup and a delivery");
            }
            double km = Maps.metres(number(pickup, "latitude"), number(pickup, "longitude"),
                    number(delivery, "latitude"), number(delivery, "longitude")) / 1000;
            JsonObject data = new JsonObject();
            data.addProperty("total_fare", fare(server, pickup, km));
            return new StandInServer.Answer("Fare", data);
        });
        server.register("/sendPaymentForTask", fields -> {
            server.checkToken(fields);
            JsonObject task = null;
            for (String list : LISTS) {
                task = task == null ? first(fields, list) : task;
            }
            if (task == null) {
                throw new StandInServer.ApiException(400, "A quote needs a task");
            }
            JsonArray tolls = new JsonArray();
            list(fields, "deliveries").forEach(delivery -> tolls.add(0.0));
            JsonObject data = new JsonObject();
            data.addProperty("per_task_cost", "" + fare(server, task, 0));
            data.add("toll_taxes", tolls);
            return new StandInServer.Answer("Quote", data);
        });
        server.register("/createTaskViaVendor", fields -> {
            server.checkToken(fields);
            if (Long.parseLong(fields.getOrDefault("job_pickup_datetime", fields.getOrDefault("job_delivery_datetime", "" + Long.MAX_VALUE))) < System.currentTimeMillis()) {
                throw new StandInServer.ApiException(400, "The pickup time has already passed");
            }
            JsonArray tasks = server.state.getAsJsonArray("tasks");
            int jobId = 0;
            for (JsonElement task : tasks) {
                jobId = Math.max(jobId, task.getAsJsonObject().get("job_id").getAsInt());
            }
            int firstJobId = jobId + 1;
            JsonObject agent = fields.containsKey("fleet_id") ? agent(server, fields.get("fleet_id")) : null;
            JsonObject rule = fields.containsKey("recurring_rule") ? JsonParser.parseString(fields.get("recurring_rule")).getAsJsonObject() : null;
            if (rule != null) {
                JsonArray rules = server.state.getAsJsonArray("rules");
                rule.addProperty("recurring_id", rules.size() + 1);
                rule.addProperty("job_id", firstJobId);
                rule.add("exceptions", new JsonArray());
                rule.addProperty("is_active", 1);
                rules.add(rule);
            }
            JsonObject vendor = server.getCustomer().getAsJsonObject("data").getAsJsonObject("vendor_details");
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            JsonArray history = new JsonArray();
            history.add(event(now, "state_changed", "Task created by " + text(vendor, "first_name") + " " + text(vendor, "last_name")));
            if (agent != null) {
                history.add(event(now, "task_assignment", "Assigned to " + text(agent, "fleet_name")));
            }
            for (int i = 0; i < LISTS.length; i++) {
                if (!fields.containsKey(LISTS[i])) {
                    continue;
                }
                for (JsonElement element : JsonParser.parseString(fields.get(LISTS[i])).getAsJsonArray()) {
                    JsonObject sent = element.getAsJsonObject();
                    JsonObject task = new JsonObject();
                    task.addProperty("job_id", ++jobId);
                    task.add("vendor_id", vendor.get("vendor_id"));
                    if (rule != null) {
                        task.add("recurring_id", rule.get("recurring_id"));
                    }
                    task.addProperty("order_id", text(vendor, "vendor_id"));
                    task.addProperty("job_type", JOB_TYPES[i]);
                    task.addProperty("job_status", agent == null ? 6 : 0);
                    task.addProperty("job_vertical", Integer.parseInt(fields.getOrDefault("vertical", "0")));
                    task.addProperty("customer_username", text(sent, "name"));
                    task.addProperty("customer_phone", text(sent, "phone"));
                    task.addProperty("customer_email", text(sent, "email"));
                    task.addProperty("job_address", text(sent, "address"));
                    task.addProperty("job_pickup_datetime", text(sent, sent.has("time") ? "time" : "start_time"));
                    task.addProperty("job_delivery_datetime", text(sent, sent.has("time") ? "time" : "end_time"));
                    task.addProperty("payment_method", fields.get("payment_method"));
                    task.addProperty("no_of_agents", fields.get("no_of_agents"));
                    if (agent != null) {
                        for (String key : new String[]{"fleet_id", "fleet_name", "fleet_phone"}) {
                            task.add(key, agent.get(key));
                        }
                        task.addProperty("call_button_enabled", 1);
                    }
                    task.add("task_history", history.deepCopy());
                    JsonObject custom = new JsonObject();
                    custom.add("custom_field", sent.has("template_data") ? sent.get("template_data") : new JsonArray());
                    task.add("fields", custom);
                    tasks.add(task);
                }
            }
            if (jobId < firstJobId) {
                throw new StandInServer.ApiException(400, "A booking needs at least one task");
            }
            JsonObject data = new JsonObject();
            data.addProperty("job_id", firstJobId);
            return new StandInServer.Answer("Booking #" + firstJobId + " has been created", data);
        });
    }

    private static JsonObject agent(StandInServer server, String fleetId) throws StandInServer.ApiException {
        for (JsonElement agent : server.state.getAsJsonArray("agents")) {
            if (agent.getAsJsonObject().get("fleet_id").getAsString().equals(fleetId)) {
                return agent.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException(400, "No such agent");
    }

    /** A list of tasks sent, empty when not sent. */
    private static JsonArray list(Map<String, String> fields, String list) {
        return fields.containsKey(list) ? JsonParser.parseString(fields.get(list)).getAsJsonArray() : new JsonArray();
    }

    /** The first task of a list sent, or null. */
    private static JsonObject first(Map<String, String> fields, String list) {
        JsonArray tasks = list(fields, list);
        return tasks.size() == 0 ? null : tasks.get(0).getAsJsonObject();
    }

    /** The fare for the vehicle and load of the task's template data over that distance. */
    private static double fare(StandInServer server, JsonObject task, double km) {
        String vehicle = templateData(task, "Vehicle_Type");
        String loadLabel = vehicle.replace(' ', '_') + "_Load";
        int loadStep = 0;
        for (JsonElement option : server.getCustomer().getAsJsonObject("data").getAsJsonObject("user_options").getAsJsonArray("items")) {
            if (option.getAsJsonObject().get("label").getAsString().equals(loadLabel)) {
                loadStep = Math.max(0, Arrays.asList(option.getAsJsonObject().get("data").getAsString().split(","))
                        .indexOf(templateData(task, loadLabel)));
            }
        }
        double fare = 30 + km * ("Moto".equals(vehicle) ? 3 : 6) * (1 + loadStep / 2.0);
        return Math.round(fare * 100) / 100.0;
    }

    /** The data of a task's template field with that label, or "". */
    private static String templateData(JsonObject task, String label) {
        if (task.has("template_data")) {
            for (JsonElement field : task.getAsJsonArray("template_data")) {
                if (label.equals(text(field.getAsJsonObject(), "label"))) {
                    return text(field.getAsJsonObject(), "data");
                }
            }
        }
        return "";
    }

    private static JsonObject event(String time, String type, String description) {
        JsonObject event = new JsonObject();
        event.addProperty("creation_datetime", time);
        event.addProperty("type", type);
        event.addProperty("description", description);
        return event;
    }

    private static double number(JsonObject json, String key) {
        return json.get(key).getAsDouble();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
