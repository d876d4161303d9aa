package com.mivalio;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import static com.mivalio.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutSubmitTest extends AppTestBase {

    private static final long DAY = 86400000L;
    private static final long TOMORROW = System.currentTimeMillis() + DAY;

    private static ArrayList<JobDetails> jobs(CheckOutActivity checkout, boolean pickups) {
        return ReflectionHelpers.getField(checkout, pickups ? "pickupArrayList" : "deliveryArrayList");
    }

    private static View card(CheckOutActivity checkout, boolean pickup) {
        return ((ViewGroup) checkout.findViewById(pickup ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(0);
    }

    private static String error(View view) {
        return String.valueOf(((TextView) view).getError());
    }

    private static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first task of a list filled in as a customer would: place, time, required fields. */
    private static JobDetails fill(CheckOutActivity checkout, boolean pickup, String address, double latitude, double longitude, long time) {
        JobDetails job = jobs(checkout, pickup).get(0);
        ((TaskCustomView) job.getView()).setTaskAddress(address, latitude, longitude);
        job.setPickupTime(time);
        for (Item item : job.getItems()) {
            item.setData(item.getRequired() == 0 ? "" : item.getDataType().equals("Dropdown") ? "Normal" : "2");
        }
        return job;
    }

    /** Checkout opened by the start, its delivery type's fields in, a Camionnette of 500-1000 kg with Ciment. */
    private CheckOutActivity open(JsonObject customer) {
        signIn(customer);
        CheckOutActivity checkout = launch();
        await(() -> checkout.getDeliveryTypeTemplateItems() != null);
        checkout.vehicleName("Camionnette");
        choose(1);
        choose(1);
        return checkout;
    }

    private CheckOutActivity filled(JsonObject customer) {
        CheckOutActivity checkout = open(customer);
        fill(checkout, true, "Port de Casablanca", 33.6061, -7.6105, TOMORROW + 3600000L);
        fill(checkout, false, "12 Boulevard Mohammed V", 33.5951, -7.6187, TOMORROW + 2 * 3600000L);
        return checkout;
    }

    private <T extends Activity> T submitTo(CheckOutActivity checkout) {
        click(checkout.findViewById(R.id.tvProceedToPay));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /** The home screen that a booking made from this screen opens anew, with its message. */
    private CheckOutActivity booked(Activity screen, String message) {
        await(screen::isFinishing);
        CheckOutActivity home = next();
        assertEquals(message, snackbarText(home));
        return home;
    }

    private JsonArray stored(String key) {
        return ((JsonObject) ReflectionHelpers.getField(standIn, "state")).getAsJsonArray(key);
    }

    private JsonObject task(int index) {
        return stored("tasks").get(index).getAsJsonObject();
    }

    /** The stored task's template field of that label. */
    private String field(int index, String label) {
        for (com.google.gson.JsonElement field : task(index).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (field.getAsJsonObject().get("label").getAsString().equals(label)) {
                return field.getAsJsonObject().get("data").getAsString();
            }
        }
        return null;
    }

    private JsonObject paying(int valuePayment) {
        JsonObject customer = customer();
        JsonArray methods = new JsonArray();
        methods.add(valuePayment);
        form(customer).add("payment_methods", methods);
        return customer;
    }

    @Test
    public void bookingWithoutPaymentShowsInTheTaskListAndItsDetails() {
        CheckOutActivity checkout = filled(customer());
        click(checkout.findViewById(R.id.tvProceedToPay));
        CheckOutActivity home = booked(checkout, "Booking #5004 has been created");
        assertEquals("0 1 Port de Casablanca 12 Boulevard Mohammed V 6 1", task(3).get("job_type") + " " + task(4).get("job_type") + " "
                + task(3).get("job_address").getAsString() + " " + task(4).get("job_address").getAsString() + " "
                + task(3).get("job_status") + " " + task(3).get("no_of_agents").getAsString());
        assertEquals("Camionnette 500-1000 kg Ciment 2 Normal", field(3, "Vehicle_Type") + " " + field(3, "Camionnette_Load") + " "
                + field(3, "Type_De_Materiaux") + " " + field(3, "Parcel_Count") + " " + field(3, "Handling"));
        assertEquals("Camionnette", field(4, "Vehicle_Type"));

        click(home.findViewById(R.id.tvAllOrders));
        AllTasksActivity list = next();
        ViewGroup rows = list.findViewById(R.id.llTasks);
        await(() -> rows.getChildCount() == 5);
        assertEquals("#5004 Unassigned Port de Casablanca", text(rows.getChildAt(3), R.id.tvTaskId) + " "
                + text(rows.getChildAt(3), R.id.tvTaskStatus) + " " + text(rows.getChildAt(3), R.id.tvAddress));
        click(rows.getChildAt(4));
        TaskDetailsActivity details = next();
        await(() -> "#5005".equals(text(details.getWindow().getDecorView(), R.id.tvTaskId)));
        assertEquals("12 Boulevard Mohammed V Scheduled", text(details.getWindow().getDecorView(), R.id.tvAddress) + " "
                + text(details.getWindow().getDecorView(), R.id.tvTaskStatus));
    }

    private void repeatUntil(CheckOutActivity checkout, long day) {
        String endsOn = DateUtils.getInstance().getFormattedDate(day, "yyyy-MM-dd");
        click(checkout.findViewById(R.id.rlRepeatTask));
        shadowOf(checkout).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("repeat_task_detail",
                new RepeatTaskModel("daily", new ArrayList<>(), true, false, endsOn, DateUtils.getInstance().getDate(endsOn), null, "")));
    }

    @Test
    public void cashPaymentBooksTheFareShownWithTheRepeatRule() {
        CheckOutActivity checkout = filled(paying(8));
        long start = TOMORROW + 3600000L;
        repeatUntil(checkout, start);
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertEquals(start, ((RepeatTaskModel) ReflectionHelpers.getField(checkout, "repeatTaskModel")).getStartDate());
        assertEquals(checkout.getString(R.string.repeat_end_time_compare_pickup_start_time), dialogMessage());
        // Switched off, the rule is neither checked nor sent.
        click(checkout.findViewById(R.id.tbRepeatTask));
        assertEquals(MakePaymentActivity.class, submitTo(checkout).getClass());

        repeatUntil(checkout, start + DAY);
        MakePaymentActivity pay = submitTo(checkout);
        assertEquals("Vehicle: Camionnette\nTotal fare: $42.96\nPayment: Cash", text(pay.getWindow().getDecorView(), R.id.tvDetails));
        click(pay.findViewById(R.id.tvProceedToPay));
        booked(pay, "Booking #5004 has been created");
        assertEquals("8 2 2", task(3).get("payment_method").getAsString() + " " + task(3).get("recurring_id") + " " + task(4).get("recurring_id"));
        assertEquals(JsonParser.parseString("{'recurring_id': 2, 'job_id': 5004, 'start_date': '" + DateUtils.getInstance().getFormattedDate(start, "yyyy-MM-dd")
                + "', 'repeat_mode': 'daily', 'week_days': [], 'end_date': '" + DateUtils.getInstance().getFormattedDate(start + DAY, "yyyy-MM-dd")
                + "', 'occurrences': 0, 'exceptions': [], 'is_active': 1}"), stored("rules").get(1));
    }

    @Test
    public void cardPaymentLeftUnpaidBooksNothing() {
        MakePaymentActivity pay = submitTo(filled(paying(2)));
        assertEquals("Vehicle: Camionnette\nTotal fare: $42.96\nPayment: Card or online", text(pay.getWindow().getDecorView(), R.id.tvDetails));
        click(pay.findViewById(R.id.tvProceedToPay));
        assertEquals(pay.getString(R.string.payment_not_completed), snackbarText(pay));
        assertEquals(3, stored("tasks").size());
    }

    @Test
    public void agentPickedNearTheFirstPickupTakesTheBooking() {
        JsonObject customer = customer();
        form(customer).addProperty("is_nlevel", 1);
        form(customer).addProperty("show_service_providers", 1);
        CheckOutActivity checkout = filled(customer);
        SelectAgentActivity agents = submitTo(checkout);
        ViewGroup page = (ViewGroup) agents.findViewById(R.id.tvDetails).getParent();
        await(() -> page.getChildCount() == 4);
        assertEquals("Select Driver Youssef Amrani, 2.02 km away Said Bennani, 4.14 km away", text(page, R.id.tvHeading) + " "
                + text(page.getChildAt(2), R.id.tvData) + " " + text(page.getChildAt(3), R.id.tvData));
        click(page.getChildAt(2));
        booked(agents, "Booking #5004 has been created");
        assertEquals("5 31 Youssef Amrani 0", stored("tasks").size() + " " + task(3).get("fleet_id") + " "
                + task(4).get("fleet_name").getAsString() + " " + task(4).get("job_status"));
    }

    @Test
    public void submitStopsAtTheFirstBrokenRuleOnItsField() {
        JsonObject customer = customer();
        customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_multiple_tasks_allowed", 1);
        CheckOutActivity empty = open(customer);
        click(empty.findViewById(R.id.tvProceedToPay));
        assertEquals(empty.getString(R.string.please_add_pickup_delivery_details), snackbarText(empty));
        click(empty.findViewById(R.id.tvAddPickup));
        click(empty.findViewById(R.id.tvProceedToPay));
        assertEquals(empty.getString(R.string.please_add_at_least_one_delivery), snackbarText(empty));

        CheckOutActivity checkout = filled(customer());
        View submit = checkout.findViewById(R.id.tvProceedToPay);
        View pickup = card(checkout, true);
        JobDetails delivery = jobs(checkout, false).get(0);
        delivery.setPickupTime(TOMORROW);
        click(submit);
        assertEquals(checkout.getString(R.string.invalid_delivery_time), error(card(checkout, false).findViewById(R.id.tvStartTime)));
        delivery.setPickupTime(TOMORROW + DAY);
        EditText phone = pickup.findViewById(R.id.etTaskPhone);
        phone.setText("");
        click(submit);
        assertEquals(checkout.getString(R.string.phone_number_is_required), error(phone));
        phone.setText("+212600000009");
        ((EditText) pickup.findViewById(R.id.etTaskEmail)).setText("karim@");
        click(submit);
        assertEquals(checkout.getString(R.string.invalid_email), error(pickup.findViewById(R.id.etTaskEmail)));
        ((EditText) pickup.findViewById(R.id.etTaskEmail)).setText("");
        JobDetails job = jobs(checkout, true).get(0);
        job.setPickupTime(System.currentTimeMillis() - 60000L);
        click(submit);
        assertEquals(checkout.getString(R.string.invalid_selected_date), error(pickup.findViewById(R.id.tvStartTime)));
        job.setPickupTime(TOMORROW);
        Item count = job.getItems().get(0);
        count.setData("");
        click(submit);
        assertEquals("Parcel count is required", error((View) count.getView()));
        count.setData("2");
        job.getItems().get(1).setData("karim@");
        click(submit);
        assertEquals(checkout.getString(R.string.invalid_email), error((View) job.getItems().get(1).getView()));

        shadowOf(checkout.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(submit);
        assertEquals(checkout.getString(R.string.no_internet_try_again), dialogMessage());
    }

    /** Layouts 1 and 2 also check the end time, at least the cart's durations after the start. */
    @Test
    public void appointmentEndTimeRules() {
        JsonObject customer = customer();
        form(customer).addProperty("work_flow", 1);
        Datum product = new Datum(11, "Standard clean", 20, 1800000L, 1);
        product.setSelectedQuantity(2);
        Dependencies.getSelectedProductsArrayList().add(product);
        CheckOutActivity checkout = open(customer);
        JobDetails job = fill(checkout, true, "45 Rue Abou Inane, Rabat", 34.0209, -6.8416, TOMORROW);
        View end = card(checkout, true).findViewById(R.id.tvEndTime);
        String[] errors = {"end_date_time_is_required", "invalid_selected_date", "invalid_start_date", "start_end_time_difference_error"};
        long[] ends = {0, System.currentTimeMillis() - 60000L, TOMORROW - 60000L, TOMORROW + 45 * 60000L};
        for (int i = 0; i < ends.length; i++) {
            job.setDeliveryTime(ends[i]);
            click(checkout.findViewById(R.id.tvProceedToPay));
            assertEquals(errors[i], checkout.getString(checkout.getResources().getIdentifier(errors[i], "string", checkout.getPackageName())), error(end));
        }
        // Valid, it stops at the distance: workflows other than 0 have no delivery to measure to.
        job.setDeliveryTime(TOMORROW + 3600000L);
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertEquals(checkout.getString(R.string.delivery_message), dialogMessage());
    }

    @Test
    public void distanceThatCannotBeMeasuredStopsTheBooking() {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.distance_pickup_delivery_failed);
        CheckOutActivity checkout = filled(customer());
        ((TaskCustomView) jobs(checkout, true).get(0).getView()).setTaskAddress("Null Island", 0, 0);
        click(checkout.findViewById(R.id.tvProceedToPay));
        await(() -> failed.equals(dialogMessage()));

        JsonObject customer = customer();
        form(customer).addProperty("work_flow", 4);
        CheckOutActivity deliveryOnly = open(customer);
        fill(deliveryOnly, false, "12 Boulevard Mohammed V", 33.5951, -7.6187, TOMORROW);
        click(deliveryOnly.findViewById(R.id.tvProceedToPay));
        assertEquals(failed, dialogMessage());
        assertEquals(3, stored("tasks").size());
    }
}
