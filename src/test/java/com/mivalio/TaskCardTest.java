/*
 * Drives the pickup and delivery task cards on the checkout screen: adding and removing cards,
 * filling their fields and custom fields, the checks run on submit, and the results of pickers and
 * permission requests. Tests reach the screen's private pickup and delivery job lists by
 * reflection and work on the first job of either list. They give that job custom fields the way
 * the screen does, by setting the job's items and rendering them on its TaskCustomView. Each test
 * sets the checkout field before any helper reads it.
 */
package com.mivalio;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivalio.activity.AddressPickerActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.utility.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;

import static com.mivalio.StartTest.shown;
import static com.mivalio.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TaskCardTest extends AppTestBase {

    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that date values are compared
     * against.
     */
    private static final String TODAY = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd");
    private CheckOutActivity checkout;

    /**
     * Reads the screen's private pickupArrayList or deliveryArrayList by name, so renaming those
     * fields breaks every helper built on this one.
     */
    private ArrayList<JobDetails> jobs(boolean pickups) {
        return ReflectionHelpers.getField(checkout, pickups ? "pickupArrayList" : "deliveryArrayList");
    }

    private View card(boolean pickup) {
        return ((ViewGroup) checkout.findViewById(pickup ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(0);
    }

    private TaskCustomView view(boolean pickup) {
        return (TaskCustomView) jobs(pickup).get(0).getView();
    }

    /** As CheckOutActivity.updateTaskTemplates does. */
    private ArrayList<Item> template(boolean pickup, ArrayList<Item> items) {
        // The returned list, not the argument, is what the card edits.
        // customFieldsKeepTheirValuesInTheirItems passes one list to both cards and sees their
        // data stay apart.
        jobs(pickup).get(0).setItems(items);
        view(pickup).renderCustomFields(true);
        return jobs(pickup).get(0).getItems();
    }

    /**
     * Nine items, in this order: required text, a dropdown of Box and Pallet, checkbox, future
     * date, a one-entry checklist, required image, barcode, document, and a text with app_side 2
     * that gets no view.
     */
    private static ArrayList<Item> fields() {
        return new Gson().fromJson("[{'label':'notes','data_type':'Text','required':1},"
                + "{'label':'kind','data_type':'Dropdown','dropdown':[{'id':1,'value':'Box'},{'id':2,'value':'Pallet'}]},"
                + "{'label':'fragile','data_type':'Checkbox'},{'label':'day','data_type':'Date-Future'},"
                + "{'label':'checks','data_type':'Checklist','data':[{'value':'Sealed','check':'false'}]},"
                + "{'label':'photos','data_type':'Image','required':1},{'label':'code','data_type':'Barcode'},"
                + "{'label':'papers','data_type':'Document'},{'label':'secret','data_type':'Text','app_side':'2'}]",
                new TypeToken<ArrayList<Item>>() {
                }.getType());
    }

    /** The view n places after the item's field. */
    static View after(Item item, int n) {
        // Assumes the item's view sits directly in the fields container. The checklist boxes and
        // the image list sit one place after their field, and the image buttons two and three
        // places after.
        View field = (View) item.getView();
        ViewGroup fields = (ViewGroup) field.getParent();
        return fields.getChildAt(fields.indexOfChild(field) + n);
    }

    private static void type(View card, int id, String text) {
        ((EditText) card.findViewById(id)).setText(text);
    }

    private static String error(View card, int id) {
        return String.valueOf(((TextView) card.findViewById(id)).getError());
    }

    /**
     * Casts to the framework AlertDialog, the type the date and time pickers are used as here,
     * unlike the support dialogs read elsewhere.
     */
    private static void clickOk() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the next activity started for a result used requestCode, then returns its
     * intent for receiveResult.
     */
    private Intent started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void addFillAndRemoveCards() {
        JsonObject customer = customer();
        JsonObject config = customer.getAsJsonObject("data").getAsJsonObject("app_configuration");
        config.addProperty("is_multiple_tasks_allowed", 1);
        config.addProperty("is_order_now", 1);
        signIn(customer);
        checkout = launch();
        View screen = checkout.getWindow().getDecorView();
        // After one pickup and one delivery, the pickup label reads Add Another Pickup and the
        // pickup card offers removal. A second delivery hides the pickup button.
        click(screen.findViewById(R.id.tvAddPickup));
        click(screen.findViewById(R.id.tvAddDelivery));
        assertEquals("+ Add Another Pickup 1", text(screen, R.id.tvAddPickup) + " " + shown(card(true), R.id.tvRemoveTask));
        click(screen.findViewById(R.id.tvAddDelivery));
        // One pickup with two deliveries: no second pickup.
        assertEquals(0, shown(screen, R.id.tvAddPickup));

        type(card(true), R.id.etTaskName, "Karim");
        type(card(true), R.id.etTaskPhone, "+212611111111");
        // The start time opens a date dialog first. OK keeps today, and the time picker set to
        // 10:30 then gives today at 10:30:00.
        card(true).findViewById(R.id.tvStartTime).performClick();
        clickOk();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        clickOk();
        JobDetails pickup = jobs(true).get(0);
        assertEquals("Karim +212611111111", pickup.getUsername() + " " + pickup.getPhoneNumber());
        assertEquals(TODAY + " 10:30:00", DateUtils.getInstance().getFormattedDate(pickup.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
        // Deliver-now: the latest pickup + 15 minutes.
        click(card(false).findViewById(R.id.cbDeliverNow));
        assertEquals(pickup.getPickupTime() + 900000L, jobs(false).get(0).getPickupTime());

        // The first delivery's fields move to the next one when it is removed.
        ((EditText) template(false, fields()).get(0).getView()).setText("Top floor");
        // After the first delivery is removed, a single delivery remains whose first field holds
        // the typed Top floor, and both add buttons show again.
        click(card(false).findViewById(R.id.tvRemoveTask));
        assertEquals("1 Top floor", jobs(false).size() + " " + ((TextView) jobs(false).get(0).getItems().get(0).getView()).getText());
        assertEquals(2, shown(screen, R.id.tvAddPickup) + shown(screen, R.id.tvAddDelivery));

        // Removing the only pickup resets the label to Add Pickup and hides the pickup list.
        click(card(true).findViewById(R.id.tvRemoveTask));
        assertEquals("+ Add Pickup 0", text(screen, R.id.tvAddPickup) + " " + shown(screen, R.id.llPickupTaskList));
    }

    @Test
    public void customFieldsKeepTheirValuesInTheirItems() {
        signIn(customer());
        checkout = launch();
        ArrayList<Item> shared = fields();
        ArrayList<Item> items = template(true, shared);
        ArrayList<Item> deliveryItems = template(false, shared);
        ((EditText) items.get(0).getView()).setText("Fragile");
        // Typing into the pickup's notes leaves the delivery's notes data empty.
        assertEquals("Fragile ", items.get(0).getData() + " " + deliveryItems.get(0).getData());

        click((View) items.get(1).getView());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking list position 1 stores Pallet both as data and as the field's text.
        options.performItemClick(null, 1, 1);
        assertEquals("Pallet Pallet", items.get(1).getData() + " " + ((TextView) items.get(1).getView()).getText());
        click((View) items.get(2).getView());
        assertEquals("true", items.get(2).getData());
        // OK on the date dialog stores today, and ticking the checklist's single box rewrites its
        // JSON with check true. The image list starts as an empty array, and the app_side 2 field
        // has no view.
        click((View) items.get(3).getView());
        clickOk();
        assertEquals(TODAY, items.get(3).getData());
        click(((ViewGroup) after(items.get(4), 1)).getChildAt(0));
        assertEquals("[{\"value\":\"Sealed\",\"check\":\"true\"}]", items.get(4).getData());
        assertEquals("[]", items.get(5).getData().toString());
        assertNull(items.get(8).getView());

        // Tapping the header collapses the details. Setting an error on a custom field opens them
        // again and puts the message on that field.
        card(true).findViewById(R.id.llTaskHeader).performClick();
        assertEquals(0, shown(card(true), R.id.llTaskDetails));
        view(true).setCustomFieldTextViewError("Photos is required", items.get(5));
        assertEquals("1 Photos is required", shown(card(true), R.id.llTaskDetails) + " " + ((TextView) items.get(5).getView()).getError());
    }

    /** Each rule's error shows on its field in its card. */
    @Test
    public void validationErrorsShowOnTheirFields() {
        // Submit reports one failing check at a time, so the inputs are fixed in turn: the
        // delivery less than 15 minutes after the pickup, then the pickup address, then the phone,
        // then the pickup time.
        signIn(customer());
        checkout = launch();
        checkout.vehicleName("Moto");
        View submit = checkout.findViewById(R.id.tvProceedToPay);
        click(submit);
        assertEquals("Delivery must be at least 15 minutes after the pickup", error(card(false), R.id.tvStartTime));
        // One day ahead. The delivery is then put an hour after that.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        jobs(false).get(0).setPickupTime(tomorrow + 3600000L);
        click(submit);
        assertEquals("Please enter the pickup address", error(card(true), R.id.tvTaskAddress));
        view(true).setTaskAddress("Port de Casablanca", 33.6, -7.6);
        type(card(true), R.id.etTaskPhone, "12");
        click(submit);
        assertEquals("Invalid phone number", error(card(true), R.id.etTaskPhone));
        type(card(true), R.id.etTaskPhone, "+212600000001");
        click(submit);
        assertEquals("Pickup date and time is required", error(card(true), R.id.tvStartTime));

        JsonObject customer = customer();
        // Work flow 1 gives one card with start and end times. An end one minute after the start
        // is refused as too short.
        form(customer).addProperty("work_flow", 1);
        signIn(customer);
        checkout = launch();
        checkout.vehicleName("Moto");
        view(true).setTaskAddress("Port de Casablanca", 33.6, -7.6);
        JobDetails appointment = jobs(true).get(0);
        appointment.setPickupTime(tomorrow);
        appointment.setDeliveryTime(tomorrow + 60000L);
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertEquals("The time between start and end is too short", error(card(true), R.id.tvEndTime));
        appointment.setDeliveryTime(tomorrow + 7200000L);
        // With the end two hours after the start, setSubTotal(0) moves the end to the start plus
        // 900000 ms, so tomorrow + 900000.
        checkout.setSubTotal(0);
        assertEquals(tomorrow + 900000L, appointment.getDeliveryTime());
    }

    /** Each result goes to the field of the card (here the delivery) that started it. */
    @Test
    public void resultsReachTheCardThatStartedThem() {
        signIn(customer());
        checkout = launch();
        ArrayList<Item> items = template(false, fields());
        View card = card(false);
        int granted = android.content.pm.PackageManager.PERMISSION_GRANTED;

        // The button two places after the image field asks for permission with code 2. Once
        // granted, the screen starts request 502, and that result with no data adds an image.
        click(after(items.get(5), 2));
        assertEquals(2, shadowOf(checkout).getLastRequestedPermission().requestCode);
        checkout.onRequestPermissionsResult(2, new String[0], new int[]{granted});
        shadowOf(checkout).receiveResult(started(502), Activity.RESULT_OK, null);
        // The button three places after asks with code 4 and starts request 503. Its result URI
        // adds a second image, and deleting index 0 leaves only box.jpg, printed as a JSON array
        // with escaped slashes.
        click(after(items.get(5), 3));
        assertEquals(4, shadowOf(checkout).getLastRequestedPermission().requestCode);
        checkout.onRequestPermissionsResult(4, new String[0], new int[]{granted});
        shadowOf(checkout).receiveResult(started(503), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/box.jpg")));
        assertEquals(2, ((RecyclerView) after(items.get(5), 1)).getAdapter().getItemCount());
        checkout.deleteCustomFieldImage(0);
        assertEquals("[\"\\/sdcard\\/box.jpg\"]", items.get(5).getData().toString());

        // The barcode result carries the scanned text in the SCAN_RESULT extra, which becomes the
        // item's data.
        click((View) items.get(6).getView());
        shadowOf(checkout).receiveResult(started(49374), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PKG-2041"));
        assertEquals("PKG-2041", items.get(6).getData());

        click((View) items.get(7).getView());
        // The pdf mapping is registered before the result so the document's type can be resolved.
        // Deleting entry 0 then empties the list.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(checkout).receiveResult(started(546), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/bill.pdf")));
        assertEquals("[\"\\/sdcard\\/bill.pdf\"]", items.get(7).getData().toString());
        view(false).deleteCustomFieldDocument(0);
        assertEquals("[]", items.get(7).getData().toString());

        // The address picker is built from the started intent. Each search waits until the list
        // shows the expected count, 2 then 1, and the chosen place comes back as the picker's
        // result.
        click(card.findViewById(R.id.tvTaskAddress));
        Intent address = started(513);
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, address).setup().get();
        ListView places = picker.findViewById(R.id.lvPlaces);
        EditText search = picker.findViewById(R.id.etSearchAddress);
        search.setText("casablanca");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> places.getCount() == 2);
        search.setText("port casa");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        // The picked address, latitude and longitude land on the delivery job, on its card, and in
        // the location filter address.
        shadowOf(checkout).receiveResult(address, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JobDetails delivery = jobs(false).get(0);
        assertEquals("Port de Casablanca, Casablanca 33.6061 -7.6105", delivery.getAddress() + " " + delivery.getLatitude() + " " + delivery.getLongitude());
        assertEquals("Port de Casablanca, Casablanca", text(card, R.id.tvTaskAddress));
        assertEquals("Port de Casablanca, Casablanca", LocationUtils.getFilterAddress(checkout));
    }
}
