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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
    }

    @Test
    public void startOpensCheckoutWithTheSeedCustomersCards() {
        signIn(customer());
        CheckOutActivity checkout = launch();
        View screen = checkout.getWindow().getDecorView();
        assertEquals("Details", text(screen, com.wassit.customer.R.id.tvHeading));
        ViewGroup pickups = checkout.findViewById(R.id.llPickupTaskList);
        ViewGroup deliveries = checkout.findViewById(R.id.llDeliveryTaskList);
        assertEquals(1, pickups.getChildCount());
        assertEquals(1, deliveries.getChildCount());
        assertEquals("Pickup", text(pickups.getChildAt(0), R.id.tvTaskTitle));
        assertEquals("Delivery", text(deliveries.getChildAt(0), R.id.tvTaskTitle));
        assertEquals(0, shown(pickups.getChildAt(0), R.id.tvRemoveTask));
        assertEquals(0, shown(screen, R.id.tvAddPickup) + shown(screen, R.id.tvAddDelivery));
    }

    /** Each row: workflow, forced pickup and delivery, multiple tasks, prefilled data; then what opens. */
    @Test
    public void eachWorkflowOpensItsCards() {
        int[][] rows = {
                // workflow, force, multiple, prefill -> pickups, deliveries, add pickup, add delivery, end time
                {0, 0, 0, 0, 0, 0, 1, 1, 0},
                {0, 1, 1, 0, 0, 0, 1, 1, 0},
                {1, 0, 0, 2, 1, 0, 0, 0, 1},
                {2, 0, 1, 0, 1, 0, 0, 0, 1},
                {3, 0, 0, 0, 1, 0, 0, 0, 0},
                {3, 0, 1, 0, 0, 0, 1, 0, 0},
                {4, 0, 0, 1, 0, 1, 0, 0, 0},
                {4, 0, 1, 0, 0, 0, 0, 1, 0}};
        for (int[] row : rows) {
            JsonObject customer = customer();
            form(customer).addProperty("work_flow", row[0]);
            form(customer).addProperty("force_pickup_delivery", row[1]);
            form(customer).addProperty("show_prefilled_data", row[3]);
            customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_multiple_tasks_allowed", row[2]);
            signIn(customer);
            CheckOutActivity checkout = launch();
            View screen = checkout.getWindow().getDecorView();
            String at = Arrays.toString(row);
            ViewGroup pickups = checkout.findViewById(R.id.llPickupTaskList);
            ViewGroup deliveries = checkout.findViewById(R.id.llDeliveryTaskList);
            assertEquals(at, row[4], pickups.getChildCount());
            assertEquals(at, row[5], deliveries.getChildCount());
            assertEquals(at, row[6], shown(screen, R.id.tvAddPickup));
            assertEquals(at, row[7], shown(screen, R.id.tvAddDelivery));
            ViewGroup list = row[4] > 0 ? pickups : deliveries;
            if (list.getChildCount() > 0) {
                View card = list.getChildAt(0);
                assertEquals(at, row[8] == 1 ? "Appointment" : row[4] > 0 ? "Pickup" : "Delivery", text(card, R.id.tvTaskTitle));
                assertEquals(at, row[8], shown(card, R.id.tvEndTime));
                assertEquals(at, row[3] > 0 ? "Amina Benali" : "", text(card, R.id.etTaskName));
                assertEquals(at, row[3] > 0 ? "+212600000001" : "", text(card, R.id.etTaskPhone));
            }
        }
    }

    /** The booking's message comes with the home screen that the booking opens anew. */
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
