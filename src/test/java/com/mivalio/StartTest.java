/*
 * Checks what the checkout screen shows right after sign-in: the pickup and delivery cards each
 * workflow setup produces, and booking messages passed in as intent extras. The first test runs a
 * table of nine digit strings, each setting form and configuration values and stating the expected
 * counts and card contents. The second test starts checkout directly with the success or failure
 * extra and reads the snackbar.
 */
package com.mivalio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.models.userdata.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns 1 or 0 so results join into digit strings that are compared against the table.
     */
    static int shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /** Rows: workflow, force, multiple, prefill -> pickups, deliveries, add pickup, add delivery, end time. */
    @Test
    public void startOpensCheckoutWithEachWorkflowsCards() {
        for (String at : "010111000 000000110 011000110 100210001 201010001 300010000 301000100 400101000 401000010".split(" ")) {
            // Each character minus '0' gives its digit. For example, 100210001 means workflow 1,
            // force 0, multiple 0 and prefill 2, and expects one pickup, no delivery, no add
            // buttons and a shown end time.
            int[] row = at.chars().map(c -> c - '0').toArray();
            JsonObject customer = customer();
            form(customer).addProperty("work_flow", row[0]);
            form(customer).addProperty("force_pickup_delivery", row[1]);
            form(customer).addProperty("show_prefilled_data", row[3]);
            customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_multiple_tasks_allowed", row[2]);
            signIn(customer);
            View screen = ((CheckOutActivity) launch()).getWindow().getDecorView();
            assertEquals(at, "Details", text(screen, R.id.tvHeading));
            ViewGroup pickups = screen.findViewById(R.id.llPickupTaskList);
            ViewGroup deliveries = screen.findViewById(R.id.llDeliveryTaskList);
            assertEquals(at, row[4] + " " + row[5] + " " + row[6] + " " + row[7], pickups.getChildCount() + " "
                    + deliveries.getChildCount() + " " + shown(screen, R.id.tvAddPickup) + " " + shown(screen, R.id.tvAddDelivery));
            // Delivery cards are always read at child 0, which is enough because every row expects
            // at most one delivery. A card reads, for example, Appointment10 plus the fixture's
            // name and phone when prefill is above 0, or a lone space when it is 0.
            for (int i = 0; i < row[4] + row[5]; i++) {
                View card = i < row[4] ? pickups.getChildAt(i) : deliveries.getChildAt(0);
                assertEquals(at, (row[8] == 1 ? "Appointment" : i < row[4] ? "Pickup" : "Delivery") + row[8] + "0"
                        + (row[3] > 0 ? "Amina Benali +212600000001" : " "), text(card, R.id.tvTaskTitle) + shown(card, R.id.tvEndTime)
                        + shown(card, R.id.tvRemoveTask) + text(card, R.id.etTaskName) + " " + text(card, R.id.etTaskPhone));
            }
        }
    }

    @Test
    public void bookingMessagesShowOnCheckout() {
        UserData userData = signIn(customer());
        for (String key : new String[]{"success_message", "failure_message"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOutActivity.class)
                    .putExtra(UserData.class.getName(), userData).putExtra(key, "Text of " + key);
            CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
            assertEquals("Text of " + key, snackbarText(checkout));
        }
    }
}
