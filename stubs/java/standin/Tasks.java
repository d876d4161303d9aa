package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the booking API's calls about the customer's tasks (which cannot be had): the task
 * list, a task's details and tracking page, a masked call to its agent, and the recurring rules.
 * <p>
 * A rule's dates run from its start, daily or weekly on its week days, to its end date or count.
 * An excepted date is listed, flagged, so that it can be restored. carry_forward 0 just skips the
 * date; 1 (also kept in "carried_forward") moves it to the rule's next free date: the rule runs
 * one date past its end for each.
 */
final class Tasks {

    private Tasks() {
    }

    static void register(StandInServer server) {
        server.register("/getAllTasks", fields -> {
            server.checkToken(fields);
            JsonArray rows = new JsonArray();
            for (JsonElement task : server.state.getAsJsonArray("tasks")) {
                if (isCustomers(server, task.getAsJsonObject())) {
                    rows.add(task);
                }
            }
            return new StandInServer.Answer(rows.size() + " tasks", rows);
        });
        server.register("/getJobDetails", fields -> {
            server.checkToken(fields);
            JsonObject task = task(server, fields.get("job_id")).deepCopy();
            if (task.has("fleet_id")) {
                task.addProperty("tracking_link", server.getAddress() + "track?job_id=" + task.get("job_id"));
            }
            JsonArray data = new JsonArray();
            data.add(task);
            return new StandInServer.Answer("Task details", data);
        });
        server.register("/track", fields -> {
            JsonObject task = task(server, fields.get("job_id"));
            return new StandInServer.Answer(null, new JsonPrimitive("<html><body><h3>Task #" + task.get("job_id")
                    + "</h3><p>" + text(task, "fleet_name") + "</p><p>" + text(task, "job_address") + "</p></body></html>"),
                    "text/html");
        });
        server.register("/setCustomerMasking", fields -> {
            server.checkToken(fields);
            JsonObject task = task(server, fields.get("job_id"));
            if (!task.has("fleet_id")) {
                throw new StandInServer.ApiException(400, "No agent has been assigned to this task yet");
            }
            return new StandInServer.Answer("Connecting your call to " + text(task, "fleet_name") + " for task #"
                    + task.get("job_id") + ". Your phone will ring shortly.", null);
        });
        server.register("/viewVendorRecurringTask", fields -> {
            JsonObject rule = rule(server, fields);
            JsonArray projected = new JsonArray();
            if (rule.get("is_active").getAsInt() == 1) {
                JsonArray exceptions = array(rule, "exceptions");
                for (String date : dates(rule)) {
                    JsonObject task = new JsonObject();
                    task.addProperty("date", date);
                    task.addProperty("is_exception", exceptions.contains(new JsonPrimitive(date)) ? 1 : 0);
                    projected.add(task);
                }
            }
            JsonObject data = new JsonObject();
            data.add("rule", rule);
            data.add("projected_tasks", projected);
            return new StandInServer.Answer("Recurring rule", data);
        });
        server.register("/deleteVendorRecurringTask", fields -> {
            JsonObject rule = rule(server, fields);
            rule.addProperty("is_active", 0);
            return new StandInServer.Answer("The recurring rule of task #" + rule.get("job_id") + " has been deleted", null);
        });
        server.register("/addVendorRecurringExceptions", fields -> {
            JsonObject rule = rule(server, fields);
            JsonArray exceptions = array(rule, "exceptions");
            JsonArray dates = JsonParser.parseString(fields.get("exceptions")).getAsJsonArray();
            List<String> ruleDates = dates(rule);
            for (JsonElement date : dates) {
                if (!ruleDates.contains(date.getAsString()) || exceptions.contains(date)) {
                    throw new StandInServer.ApiException(400, date.getAsString() + " is not a date of this rule");
                }
            }
            boolean carryForward = "1".equals(fields.get("carry_forward"));
            exceptions.addAll(dates);
            if (carryForward) {
                array(rule, "carried_forward").addAll(dates);
            }
            return new StandInServer.Answer(dates.size() + (carryForward ? " dates carried forward" : " dates disabled"), null);
        });
        server.register("/removeVendorRecurringExceptions", fields -> {
            JsonObject rule = rule(server, fields);
            JsonPrimitive date = new JsonPrimitive(fields.get("exceptions"));
            if (!array(rule, "exceptions").remove(date)) {
                throw new StandInServer.ApiException(400, date.getAsString() + " is not an exception of this rule");
            }
            array(rule, "carried_forward").remove(date);
            return new StandInServer.Answer(date.getAsString() + " restored", null);
        });
    }

    private static boolean isCustomers(StandInServer server, JsonObject task) {
        return task.get("vendor_id").equals(server.getCustomer().getAsJsonObject("data")
                .getAsJsonObject("vendor_details").get("vendor_id"));
    }

    /** The customer's task with that job id. */
    private static JsonObject task(StandInServer server, String jobId) throws StandInServer.ApiException {
        for (JsonElement task : server.state.getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().get("job_id").getAsString().equals(jobId) && isCustomers(server, task.getAsJsonObject())) {
                return task.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException(400, "No such task");
    }

    /** The rule of the request's recurring_id, of one of the customer's tasks. */
    private static JsonObject rule(StandInServer server, Map<String, String> fields) throws StandInServer.ApiException {
        server.checkToken(fields);
        for (JsonElement rule : server.state.getAsJsonArray("rules")) {
            if (rule.getAsJsonObject().get("recurring_id").getAsString().equals(fields.get("recurring_id"))) {
                task(server, rule.getAsJsonObject().get("job_id").getAsString());
                return rule.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiException(400, "No such recurring rule");
    }

    private static JsonArray array(JsonObject rule, String key) {
        if (!rule.has(key)) {
            rule.add(key, new JsonArray());
        }
        return rule.getAsJsonArray(key);
    }

    private static String text(JsonObject task, String key) {
        return task.has(key) ? task.get(key).getAsString() : "";
    }

    /** Every date of the rule, excepted ones included (within ten years of its start). */
    private static List<String> dates(JsonObject rule) {
        LocalDate date = LocalDate.parse(rule.get("start_date").getAsString());
        LocalDate end = rule.has("end_date") ? LocalDate.parse(rule.get("end_date").getAsString()) : null;
        boolean weekly = "weekly".equals(rule.get("repeat_mode").getAsString());
        int movedDates = array(rule, "carried_forward").size();
        List<String> dates = new ArrayList<>();
        for (int day = 0; day < 3660; day++, date = date.plusDays(1)) {
            // Calendar.DAY_OF_WEEK runs from Sunday (1) to Saturday (7).
            if (weekly && !rule.getAsJsonArray("week_days").contains(new JsonPrimitive(date.getDayOfWeek().getValue() % 7 + 1))) {
                continue;
            }
            boolean pastEnd = end != null ? date.isAfter(end) : dates.size() >= rule.get("occurrences").getAsInt();
            if (pastEnd && movedDates-- == 0) {
                break;
            }
            dates.add(date.toString());
        }
        return dates;
    }
}
