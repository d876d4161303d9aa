/*
 * End-to-end tests of submitting the checkout against the local server. Each test opens the
 * checkout with a vehicle, load and material chosen, then fills the first pickup and delivery
 * tasks through their models. The tests submit and follow each screen the app starts, whether
 * payment, agent choice or the new home screen. They check what was sent by reading the server's
 * stored JSON through reflection, and then check what My Tasks and the task details show. The seed
 * holds three tasks, so new tasks land at indexes 3 and 4 and booking numbers start at 5004. Every
 * time is relative to TOMORROW, which keeps pickup and delivery in the future and in order.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.SelectAgentActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.utility.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.mivalio.StartTest.text;
import static com.mivalio.TaskCardTest.after;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutSubmitTest extends AppTestBase {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * Fixed once when the class loads, a day ahead of the clock. Times built from it are later
     * than the current time for the whole run.
     */
    private static final long TOMORROW = System.currentTimeMillis() + 24 * HOUR;

    /**
     * Reads the checkout's private task lists by reflection and returns the first task. If the
     * list is empty, get(0) throws.
     */
    private static JobDetails job(CheckOutActivity checkout, boolean pickup) {
        return ReflectionHelpers.<ArrayList<JobDetails>>getField(checkout, pickup ? "pickupArrayList" : "deliveryArrayList").get(0);
    }

    /**
     * The first card in the pickup or delivery task layout, then the view with the given id inside
     * it.
     */
    private static View card(CheckOutActivity checkout, boolean pickup, int id) {
        return ((ViewGroup) checkout.findViewById(pickup ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(0).findViewById(id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Rule dates are sent and stored as yyyy-MM-dd, so this form matches the stored rules.
     */
    private static String day(long time) {
        return DateUtils.getInstance().getFormattedDate(time, "yyyy-MM-dd");
    }

    /**
     * Picks a list row and confirms. Idling lets the next dialog appear before another choose
     * runs.
     */
    private static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first task of a list filled in as a customer would: place, time, required fields. */
    private static JobDetails fill(CheckOutActivity checkout, boolean pickup, String address, double latitude, double longitude, long time) {
        // Sets the place through the card view and the time on the model, so submit validates
        // exactly these values.
        JobDetails job = job(checkout, pickup);
        ((TaskCustomView) job.getView()).setTaskAddress(address, latitude, longitude);
        job.setPickupTime(time);
        // Optional items are cleared. Required dropdowns get "Normal" and any other required item
        // gets "2", as the stored Handling and Parcel_Count values confirm.
        for (Item item : job.getItems()) {
            item.setData(item.getRequired() == 0 ? "" : item.getDataType().equals("Dropdown") ? "Normal" : "2");
        }
        return job;
    }

    /** Checkout as the start opens it, its delivery type's fields in, a Camionnette of 500-1000 kg with Ciment. */
    private CheckOutActivity open(JsonObject customer) {
        // The wait is for the template fields rather than the shown text, since fill needs the
        // items that they create.
        signIn(customer);
        CheckOutActivity checkout = launch();
        await(() -> checkout.getDeliveryTypeTemplateItems() != null);
        // vehicleName selects the vehicle directly. The first choose then picks load row 1,
        // 500-1000 kg, and the second picks material row 1, Ciment.
        checkout.vehicleName("Camionnette");
        choose(1);
        choose(1);
        return checkout;
    }

    private CheckOutActivity filled(JsonObject customer) {
        CheckOutActivity checkout = open(customer);
        // The delivery is set an hour after the pickup, so a booking passes the order check
        // between them.
        fill(checkout, true, "Port de Casablanca", 33.6061, -7.6105, TOMORROW + HOUR);
        fill(checkout, false, "12 Boulevard Mohammed V", 33.5951, -7.6187, TOMORROW + 2 * HOUR);
        return checkout;
    }

    /** Submits; the error the submit left on the field, or its alert's message when field is null. */
    private String submit(CheckOutActivity checkout, View field) {
        // An error shown as a snackbar is read by the caller, since this returns only a field
        // error or a dialog message.
        click(checkout.findViewById(R.id.tvProceedToPay));
        // String.valueOf turns a missing field error into the string "null", so an unexpected pass
        // fails the equality with a readable value.
        return field == null ? dialogMessage() : String.valueOf(((TextView) field).getError());
    }

    private <T extends Activity> T submitTo(CheckOutActivity checkout) {
        click(checkout.findViewById(R.id.tvProceedToPay));
        // peekNextStartedActivity waits without consuming the intent, which leaves it for next()
        // to take and build.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** The home screen that a booking made from this screen opens anew, showing the message. */
    private CheckOutActivity booked(Activity screen) {
        // The booking closes the screen that made it, and only then is the new home screen's
        // intent queued.
        await(screen::isFinishing);
        CheckOutActivity home = next();
        assertEquals("Booking #5004 has been created", snackbarText(home));
        return home;
    }

    /** My Tasks opened from the home screen, with the booking's rows loaded. */
    private ViewGroup myTasks(CheckOutActivity home) {
        click(home.findViewById(R.id.tvAllOrders));
        // The rows load from the server, hence the wait. Five rows means the three seeded tasks
        // plus the booking's pickup and delivery.
        ViewGroup rows = ((AllTasksActivity) next()).findViewById(R.id.llTasks);
        await(() -> rows.getChildCount() == 5);
        return rows;
    }

    private JsonArray stored(String key) {
        // Returns the server's live state rather than a copy. Reads see every booking, and writes
        // change what the server answers next.
        return ((JsonObject) ReflectionHelpers.getField(standIn, "state")).getAsJsonArray(key);
    }

    /** The stored task's values under these keys, a template field's data for a key it lacks. */
    private String stored(int index, String... keys) {
        // Each key is looked up at the top level of the task first, then among the custom_field
        // entries by label. The value check stops later fields from overwriting a match.
        JsonObject task = stored("tasks").get(index).getAsJsonObject();
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            JsonElement value = task.get(key);
            for (JsonElement field : task.getAsJsonObject("fields").getAsJsonArray("custom_field")) {
                if (value == null && field.getAsJsonObject().get("label").getAsString().equals(key)) {
                    value = field.getAsJsonObject().get("data");
                }
            }
            // Primitives give their string, while arrays print as JSON and a missing key as
            // "null", each followed by '|'. For example, job_type then Vehicle_Type gives
            // "0|Camionnette|".
            values.append(value instanceof JsonPrimitive ? value.getAsString() : value).append('|');
        }
        return values.toString();
    }

    /**
     * Leaves the form with that one payment method, so the payment screen has a single choice to
     * show.
     */
    private JsonObject paying(int valuePayment) {
        JsonObject customer = customer();
        JsonArray methods = new JsonArray();
        methods.add(valuePayment);
        form(customer).add("payment_methods", methods);
        return customer;
    }

    private MakePaymentActivity payment(CheckOutActivity checkout, String method) {
        MakePaymentActivity pay = submitTo(checkout);
        // The fare for the filled pickup and delivery, with the chosen method named last.
        assertEquals("Vehicle: Camionnette\nTotal fare: $42.96\nPayment: " + method, text(pay.getWindow().getDecorView(), R.id.tvDetails));
        // The tap returns the screen for the caller to check, whether it finished with a booking
        // or stayed unpaid.
        click(pay.findViewById(R.id.tvProceedToPay));
        return pay;
    }

    /** The customer's form with service providers shown: an agent is picked before the booking. */
    private static JsonObject showingAgents(JsonObject customer) {
        // Both flags are set here, so the submit goes to the agent screen before booking.
        form(customer).addProperty("is_nlevel", 1);
        form(customer).addProperty("show_service_providers", 1);
        return customer;
    }

    /** The agent screen's page, once its heading and this many agents are shown. */
    private ViewGroup agentList(SelectAgentActivity agents, int count) {
        // The page is the heading's parent. Its first two children come before the agents, which
        // is why the first agent sits at index 2.
        ViewGroup page = (ViewGroup) agents.findViewById(R.id.tvDetails).getParent();
        await(() -> page.getChildCount() == 2 + count);
        return page;
    }

    @Test
    public void bookingWithoutPaymentShowsInTheTaskListAndItsDetails() {
        CheckOutActivity checkout = filled(customer());
        click(checkout.findViewById(R.id.tvProceedToPay));
        CheckOutActivity home = booked(checkout);
        // Index 3 is the first task the booking added, the pickup. Its vehicle, load and material
        // go in as template fields, next to the filled Parcel_Count and Handling.
        assertEquals("0|Port de Casablanca|6|1|Camionnette|500-1000 kg|Ciment|2|Normal|", stored(3, "job_type", "job_address",
                "job_status", "no_of_agents", "Vehicle_Type", "Camionnette_Load", "Type_De_Materiaux", "Parcel_Count", "Handling"));
        assertEquals("1|12 Boulevard Mohammed V|Camionnette|", stored(4, "job_type", "job_address", "Vehicle_Type"));

        ViewGroup rows = myTasks(home);
        assertEquals("#5004 Unassigned Port de Casablanca", text(rows.getChildAt(3), R.id.tvTaskId) + " "
                + text(rows.getChildAt(3), R.id.tvTaskStatus) + " " + text(rows.getChildAt(3), R.id.tvAddress));
        // Row 4 is the delivery. Its details load on another thread, so the screen is awaited
        // until it shows the task's number.
        click(rows.getChildAt(4));
        View details = ((TaskDetailsActivity) next()).getWindow().getDecorView();
        await(() -> "#5005".equals(text(details, R.id.tvTaskId)));
        assertEquals("12 Boulevard Mohammed V Scheduled", text(details, R.id.tvAddress) + " " + text(details, R.id.tvTaskStatus));
    }

    @Test
    public void nLevelBookingSendsTheCartSubtotalAndDescription() {
        JsonObject customer = customer();
        form(customer).addProperty("is_nlevel", 1);
        // Price 20 at quantity 2 gives the sent subtotal of 40.00 and the task_details line "2X …
        // $40.00".
        Datum clean = new Datum(11, "Standard clean", 20, HOUR, 1);
        clean.setSelectedQuantity(2);
        Dependencies.getSelectedProductsArrayList().add(clean);
        CheckOutActivity checkout = filled(customer);
        click(checkout.findViewById(R.id.tvProceedToPay));
        CheckOutActivity home = booked(checkout);
        assertEquals("40.00|2X\tStandard clean\t\t$40.00|", stored(3, "subTotal", "task_details"));
        // The home that the booking opens shows an empty cart.
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.tvCartSize));
    }

    /** A daily rule, or a weekly one on the week days given, until that day. */
    private void repeatUntil(CheckOutActivity checkout, long time, Integer... weekDays) {
        // The row is tapped only so a request intent exists. The rule is handed back directly, and
        // with no week days given it is daily.
        click(checkout.findViewById(R.id.rlRepeatTask));
        shadowOf(checkout).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("repeat_task_detail", new RepeatTaskModel(
                weekDays.length == 0 ? "daily" : "weekly", new ArrayList<>(Arrays.asList(weekDays)), true, false, day(time), DateUtils.getInstance().getDate(day(time)), null, "")));
    }

    @Test
    public void cashPaymentBooksTheFareShownWithTheRepeatRule() {
        CheckOutActivity checkout = filled(paying(8));
        // The rule starts with the pickup time. It ends on the pickup's own day, before that day
        // is over.
        long start = TOMORROW + HOUR;
        repeatUntil(checkout, start);
        // An end not after the pickup start is refused with an alert, and the rule's start date is
        // still taken from the pickup time.
        assertEquals(string(R.string.repeat_end_time_compare_pickup_start_time), submit(checkout, null));
        assertEquals(start, ReflectionHelpers.<RepeatTaskModel>getField(checkout, "repeatTaskModel").getStartDate());
        // Switched off, the rule is neither checked nor sent.
        click(checkout.findViewById(R.id.tbRepeatTask));
        submitTo(checkout);

        // Setting a rule again, now ending a day after the start, passes, and the booking goes
        // through cash payment.
        repeatUntil(checkout, start + 24 * HOUR);
        booked(payment(checkout, "Cash"));
        // Both booked tasks carry the new rule's id. The rule is stored after the seeded one with
        // no occurrences, no exceptions and the job number of the first task.
        assertEquals("8|2|", stored(3, "payment_method", "recurring_id"));
        assertEquals("2|", stored(4, "recurring_id"));
        assertEquals(JsonParser.parseString("{'recurring_id': 2, 'job_id': 5004, 'start_date': '" + day(start) + "', 'repeat_mode': 'daily',"
                + " 'week_days': [], 'end_date': '" + day(start + 24 * HOUR) + "', 'occurrences': 0, 'exceptions': [], 'is_active': 1}"), stored("rules").get(1));
    }

    @Test
    public void cardPaymentLeftUnpaidBooksNothing() {
        // The card method leaves the screen unpaid, and the server still holds only its three
        // seeded tasks.
        MakePaymentActivity pay = payment(filled(paying(2)), "Card or online");
        assertEquals(string(R.string.payment_not_completed), snackbarText(pay));
        assertEquals(3, stored("tasks").size());
    }

    @Test
    public void agentPickedNearTheFirstPickupTakesTheBooking() {
        // Both agents are listed with their distance from the first pickup, in ascending distance.
        SelectAgentActivity agents = submitTo(filled(showingAgents(customer())));
        ViewGroup page = agentList(agents, 2);
        assertEquals("Select Driver Youssef Amrani, 2.02 km away Said Bennani, 4.14 km away", text(page, R.id.tvHeading) + " "
                + text(page.getChildAt(2), R.id.tvData) + " " + text(page.getChildAt(3), R.id.tvData));
        click(page.getChildAt(2));
        booked(agents);
        // The booking adds two tasks, and the delivery at index 4 carries the chosen agent's fleet
        // id and name.
        assertEquals(5, stored("tasks").size());
        assertEquals("31|Youssef Amrani|0|", stored(4, "fleet_id", "fleet_name", "job_status"));
    }

    @Test
    public void submitStopsAtTheFirstBrokenRuleOnItsField() {
        JsonObject customer = customer();
        // With multiple tasks allowed, the checkout opens empty. Submit first asks for tasks, and
        // after a pickup is added it asks for a delivery.
        customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_multiple_tasks_allowed", 1);
        CheckOutActivity empty = open(customer);
        submit(empty, null);
        assertEquals(string(R.string.please_add_pickup_delivery_details), snackbarText(empty));
        click(empty.findViewById(R.id.tvAddPickup));
        submit(empty, null);
        assertEquals(string(R.string.please_add_at_least_one_delivery), snackbarText(empty));

        CheckOutActivity checkout = filled(customer());
        JobDetails pickup = job(checkout, true);
        // Each step breaks one rule, checks the error that submit puts on that field, then repairs
        // it so the next rule surfaces. The delivery at TOMORROW is earlier than the pickup at
        // TOMORROW plus an hour.
        job(checkout, false).setPickupTime(TOMORROW);
        assertEquals(string(R.string.invalid_delivery_time), submit(checkout, card(checkout, false, R.id.tvStartTime)));
        job(checkout, false).setPickupTime(TOMORROW + 24 * HOUR);
        EditText phone = (EditText) card(checkout, true, R.id.etTaskPhone);
        phone.setText("");
        assertEquals(string(R.string.phone_number_is_required), submit(checkout, phone));
        phone.setText("+212600000009");
        EditText email = (EditText) card(checkout, true, R.id.etTaskEmail);
        // A value with nothing after the @ fails the email check, and an empty email passes
        // because the field is optional.
        email.setText("karim@");
        assertEquals(string(R.string.invalid_email), submit(checkout, email));
        email.setText("");
        // A pickup a minute in the past is refused on the start time field. TOMORROW then stays
        // before the delivery, now a day later.
        pickup.setPickupTime(System.currentTimeMillis() - 60000L);
        assertEquals(string(R.string.invalid_selected_date), submit(checkout, card(checkout, true, R.id.tvStartTime)));
        pickup.setPickupTime(TOMORROW);
        Item count = pickup.getItems().get(0);
        // Item 0 is Parcel_Count. Its error text is built from the field's own label.
        count.setData("");
        assertEquals("Parcel count is required", submit(checkout, (View) count.getView()));
        count.setData("2");
        // Item 1 is checked as an email too, with the error set on that item's view.
        pickup.getItems().get(1).setData("karim@");
        assertEquals(string(R.string.invalid_email), submit(checkout, (View) pickup.getItems().get(1).getView()));

        // With no active network, submit stops at an alert before anything is sent.
        shadowOf(checkout.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(string(R.string.no_internet_try_again), submit(checkout, null));
    }

    /** Layouts 1 and 2 also check the end time, at least the cart's durations after the start. */
    @Test
    public void appointmentEndTimeRules() {
        JsonObject customer = customer();
        // Work flow 1 adds an end time to the pickup card.
        form(customer).addProperty("work_flow", 1);
        // A duration of 1800000 ms, 30 minutes, at quantity 2 requires at least 60 minutes between
        // start and end.
        Datum product = new Datum(11, "Standard clean", 20, 1800000L, 1);
        product.setSelectedQuantity(2);
        Dependencies.getSelectedProductsArrayList().add(product);
        CheckOutActivity checkout = open(customer);
        JobDetails job = fill(checkout, true, "45 Rue Abou Inane, Rabat", 34.0209, -6.8416, TOMORROW);
        int[] errors = {R.string.end_date_time_is_required, R.string.invalid_selected_date, R.string.invalid_start_date,
                R.string.start_end_time_difference_error};
        // The end times tried are none, a minute in the past, a minute before the start, and 59
        // minutes after the start. The last one is one minute short of the cart's 60.
        long[] ends = {0, System.currentTimeMillis() - 60000L, TOMORROW - 60000L, TOMORROW + HOUR - 60000L};
        for (int i = 0; i < ends.length; i++) {
            job.setDeliveryTime(ends[i]);
            assertEquals(string(errors[i]), submit(checkout, card(checkout, true, R.id.tvEndTime)));
        }
    }

    // Workflows 1 to 4 book a single task: no distance, a quote of their own, agents near its place.

    private static String at(long time) {
        // Stored datetimes have seconds, and the '|' matches the separator that stored() appends.
        return DateUtils.getInstance().getFormattedDate(time, "yyyy-MM-dd HH:mm:ss") + "|";
    }

    private CheckOutActivity single(int workFlow, JsonObject customer) {
        form(customer).addProperty("work_flow", workFlow);
        CheckOutActivity checkout = open(customer);
        // Work flow 4 fills the delivery list, and the other flows fill the pickup list.
        fill(checkout, workFlow != 4, "45 Rue Abou Inane, Rabat", 34.0209, -6.8416, TOMORROW);
        return checkout;
    }

    @Test
    public void appointmentBooksTheCustomersTaskShownInMyTasks() {
        CheckOutActivity checkout = single(1, customer());
        job(checkout, true).setDeliveryTime(TOMORROW + HOUR);
        click(checkout.findViewById(R.id.tvProceedToPay));
        CheckOutActivity home = booked(checkout);
        // The single task keeps the signed-in customer's name and phone and both of its datetimes.
        assertEquals("3|45 Rue Abou Inane, Rabat|Amina Benali|+212600000001|" + at(TOMORROW) + at(TOMORROW + HOUR) + "2|", stored(3, "job_type",
                "job_address", "customer_username", "customer_phone", "job_pickup_datetime", "job_delivery_datetime", "Parcel_Count"));
        click(home.findViewById(R.id.tvAllOrders));
        ViewGroup rows = ((AllTasksActivity) next()).findViewById(R.id.llTasks);
        // Four rows means the three seeded tasks plus the one booked.
        await(() -> rows.getChildCount() == 4);
        click(rows.getChildAt(3));
        View details = ((TaskDetailsActivity) next()).getWindow().getDecorView();
        await(() -> "#5004".equals(text(details, R.id.tvTaskId)));
        String shown = "dd MMM, yyyy, hh:mm aa";
        DateUtils dates = DateUtils.getInstance();
        assertEquals("45 Rue Abou Inane, Rabat " + dates.getFormattedDate(TOMORROW, shown) + " - " + dates.getFormattedDate(TOMORROW + HOUR, shown)
                + " +212600000001 2", text(details, R.id.tvAddress) + " " + text(details, R.id.tvDateTime) + " " + text(details, R.id.tvContact)
                + " " + text(((ViewGroup) details.findViewById(R.id.llCustomFields)).getChildAt(0), R.id.tvValue));
    }

    @Test
    public void pickupOnlyQuoteOpensThePaymentScreenAndCashBooks() {
        // The pickup alone is quoted its own fare, lower than the pickup and delivery fare.
        MakePaymentActivity pay = submitTo(single(3, paying(8)));
        assertEquals("Vehicle: Camionnette\nTotal fare: $30.00\nPayment: Cash", text(pay.getWindow().getDecorView(), R.id.tvDetails));
        click(pay.findViewById(R.id.tvProceedToPay));
        booked(pay);
        assertEquals("0|45 Rue Abou Inane, Rabat|8|", stored(3, "job_type", "job_address", "payment_method"));
    }

    @Test
    public void deliveryOnlyAgentPickedNearTheDeliveryTakesTheBooking() {
        // Distance is measured from the delivery's place, and one agent is listed for it.
        SelectAgentActivity agents = submitTo(single(4, showingAgents(customer())));
        ViewGroup page = agentList(agents, 1);
        assertEquals("Hicham Tazi, 1.25 km away", text(page.getChildAt(2), R.id.tvData));
        click(page.getChildAt(2));
        booked(agents);
        assertEquals("1|Hicham Tazi|0|", stored(3, "job_type", "fleet_name", "job_status"));
    }

    @Test
    public void pickupOnlyAgentPickedBeforeCashPaymentNamesTheVehicle() {
        SelectAgentActivity agents = submitTo(single(3, showingAgents(paying(8))));
        click(agentList(agents, 1).getChildAt(2));
        // After the agent is picked, the payment screen opens and still names the chosen vehicle.
        MakePaymentActivity pay = next();
        assertEquals("Vehicle: Camionnette\nTotal fare: $30.00\nPayment: Cash", text(pay.getWindow().getDecorView(), R.id.tvDetails));
        click(pay.findViewById(R.id.tvProceedToPay));
        booked(pay);
        assertEquals("0|Hicham Tazi|8|", stored(3, "job_type", "fleet_name", "payment_method"));
    }

    @Test
    public void distanceNotMeasuredStopsOnlyAPickupAndDeliveryBooking() {
        String failed = string(R.string.distance_pickup_delivery_failed);
        CheckOutActivity checkout = filled(customer());
        ((TaskCustomView) job(checkout, true).getView()).setTaskAddress("Null Island", 0, 0);
        submit(checkout, null);
        await(() -> failed.equals(dialogMessage()));
        // Nor is it measured with deliveries alone.
        JsonObject free = customer();
        form(free).addProperty("force_pickup_delivery", 0);
        CheckOutActivity noPickup = open(free);
        // With deliveries alone, the alert is shown before submit returns.
        click(noPickup.findViewById(R.id.tvAddDelivery));
        fill(noPickup, false, "12 Boulevard Mohammed V", 33.5951, -7.6187, TOMORROW);
        assertEquals(failed, submit(noPickup, null));

        // A single delivery task under work flow 4 needs no distance and books.
        CheckOutActivity deliveryOnly = single(4, customer());
        click(deliveryOnly.findViewById(R.id.tvProceedToPay));
        booked(deliveryOnly);
        assertEquals("1|45 Rue Abou Inane, Rabat|" + at(TOMORROW) + "2|", stored(3, "job_type", "job_address", "job_delivery_datetime", "Parcel_Count"));
    }

    @Test
    public void plainBookingKeepsItsWeeklyRuleInMyTasks() {
        CheckOutActivity checkout = filled(customer());
        // A weekly rule on day 2, Calendar.MONDAY, ending eight days after TOMORROW.
        repeatUntil(checkout, TOMORROW + 8 * 24 * HOUR, 2);
        click(checkout.findViewById(R.id.tvProceedToPay));
        ViewGroup rows = myTasks(booked(checkout));
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.tvRecurringRule).getVisibility());
        JsonObject rule = stored("rules").get(1).getAsJsonObject();
        // The stored rule keeps its mode, its week days as a JSON array, and the job number of the
        // first booked task.
        assertEquals("weekly[2]5004", rule.get("repeat_mode").getAsString() + rule.get("week_days") + rule.get("job_id"));
    }

    /** Taps the field's action and picks that file in the screen it opens. */
    private void pick(CheckOutActivity checkout, View action, String file) {
        click(action);
        // The chooser's result is delivered as a file URI under /sdcard/, and the stored path is
        // taken from it.
        shadowOf(checkout).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/" + file)));
    }

    @Test
    public void picturesAndDocumentAreBookedAsListsThatTheDetailsShow() {
        // Fields added to the server's Standard template before the checkout opens are loaded as
        // two more task items.
        JsonArray template = ((JsonObject) ReflectionHelpers.getField(standIn, "state")).getAsJsonObject("templates").getAsJsonArray("Standard");
        template.add(JsonParser.parseString("{'label': 'Photos', 'data_type': 'Image', 'app_side': '1'}"));
        template.add(JsonParser.parseString("{'label': 'Papers', 'data_type': 'Document', 'app_side': '1'}"));
        // Storage permission is granted so the picks are accepted, and the pdf MIME mapping lets
        // the document pick be recognized.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        CheckOutActivity checkout = filled(customer());
        List<Item> items = job(checkout, true).getItems();
        // Items 15 and 16 are the added Photos and Papers fields. Two picks on Photos add to one
        // list rather than replacing it.
        pick(checkout, after(items.get(15), 3), "a.jpg");
        pick(checkout, after(items.get(15), 3), "b.jpg");
        pick(checkout, after(items.get(16), 0), "bill.pdf");
        click(checkout.findViewById(R.id.tvProceedToPay));
        ViewGroup rows = myTasks(booked(checkout));
        // Each file field is sent as a JSON array of paths.
        assertEquals("[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]|[\"/sdcard/bill.pdf\"]|", stored(3, "Photos", "Papers"));

        click(rows.getChildAt(3));
        View details = ((TaskDetailsActivity) next()).getWindow().getDecorView();
        ViewGroup fields = details.findViewById(R.id.llCustomFields);
        // The details show five custom fields. Photos is field 3, with its list as the field's
        // third child, and Papers is field 4, with its list under rvList.
        await(() -> fields.getChildCount() == 5);
        RecyclerView photos = (RecyclerView) ((ViewGroup) fields.getChildAt(3)).getChildAt(2);
        RecyclerView papers = fields.getChildAt(4).findViewById(R.id.rvList);
        assertEquals("2 1", photos.getAdapter().getItemCount() + " " + papers.getAdapter().getItemCount());
    }
}
