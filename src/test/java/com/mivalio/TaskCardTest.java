package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivalio.activity.AddressPickerActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Predicate;

import static com.mivalio.StartTest.shown;
import static com.mivalio.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskCardTest extends AppTestBase {

    private static final String FIELDS = "[{'label':'notes','data_type':'Text','required':1},"
            + "{'label':'kind','data_type':'Dropdown','dropdown':[{'id':1,'value':'Box'},{'id':2,'value':'Pallet'}]},"
            + "{'label':'fragile','data_type':'Checkbox'},{'label':'day','data_type':'Date-Future'},"
            + "{'label':'checks','data_type':'Checklist','data':[{'value':'Sealed','check':'false'}]},"
            + "{'label':'photos','data_type':'Image','required':1},{'label':'code','data_type':'Barcode'},"
            + "{'label':'papers','data_type':'Document'},{'label':'secret','data_type':'Text','app_side':'2'}]";

    private CheckOutActivity checkout;

    private ArrayList<JobDetails> jobs(boolean pickups) {
        return ReflectionHelpers.getField(checkout, pickups ? "pickupArrayList" : "deliveryArrayList");
    }

    private View card(boolean pickup, int index) {
        return ((ViewGroup) checkout.findViewById(pickup ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(index);
    }

    /** Hands the template's fields to a card as CheckOutActivity.updateTaskTemplates does. */
    private static ArrayList<Item> template(JobDetails job, ArrayList<Item> items) {
        job.setItems(items);
        ((TaskCustomView) job.getView()).renderCustomFields(true);
        return job.getItems();
    }

    private static ArrayList<Item> fields() {
        return new Gson().fromJson(FIELDS, new TypeToken<ArrayList<Item>>() {
        }.getType());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView action(View card, String text) {
        return find(card, TextView.class, view -> text.contentEquals(view.getText()));
    }

    private static Dialog clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void addFillAndRemoveCards() {
        JsonObject customer = customer();
        customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_multiple_tasks_allowed", 1);
        signIn(customer);
        checkout = launch();
        click(checkout.findViewById(R.id.tvAddPickup));
        click(checkout.findViewById(R.id.tvAddDelivery));
        assertEquals("+ Add Another Pickup", text(checkout.getWindow().getDecorView(), R.id.tvAddPickup));
        assertEquals(1, shown(card(true, 0), R.id.tvRemoveTask));
        click(checkout.findViewById(R.id.tvAddDelivery));
        // One pickup with two deliveries: no second pickup.
        assertEquals(0, checkout.findViewById(R.id.tvAddPickup).getVisibility() == View.VISIBLE ? 1 : 0);

        ((EditText) card(true, 0).findViewById(R.id.etTaskName)).setText("Karim");
        ((EditText) card(true, 0).findViewById(R.id.etTaskPhone)).setText("+212611111111");
        ((EditText) card(true, 0).findViewById(R.id.etTaskEmail)).setText("karim@example.com");
        card(true, 0).findViewById(R.id.tvStartTime).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        clickOk();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        clickOk();
        JobDetails pickup = jobs(true).get(0);
        assertEquals("Karim +212611111111 karim@example.com", pickup.getUsername() + " " + pickup.getPhoneNumber() + " " + pickup.getEmail());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(pickup.getPickupTime());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR) + " 10:30", time.get(Calendar.DAY_OF_YEAR) + " "
                + time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
        assertTrue(text(card(true, 0), R.id.tvStartTime).endsWith("10:30"));

        // The first delivery's fields move to the next one when it is removed.
        ArrayList<Item> items = template(jobs(false).get(0), fields());
        ((EditText) items.get(0).getView()).setText("Top floor");
        click(card(false, 0).findViewById(R.id.tvRemoveTask));
        assertEquals(1, jobs(false).size());
        assertEquals("Top floor", ((TextView) jobs(false).get(0).getItems().get(0).getView()).getText().toString());
        assertEquals(2, shown(checkout.getWindow().getDecorView(), R.id.tvAddPickup) + shown(checkout.getWindow().getDecorView(), R.id.tvAddDelivery));

        click(card(true, 0).findViewById(R.id.tvRemoveTask));
        assertEquals(View.GONE, checkout.findViewById(R.id.llPickupTaskList).getVisibility());
        assertEquals("+ Add Pickup", text(checkout.getWindow().getDecorView(), R.id.tvAddPickup));
    }

    @Test
    public void customFieldsKeepTheirValuesInTheirItems() {
        signIn(customer());
        checkout = launch();
        ArrayList<Item> shared = fields();
        ArrayList<Item> items = template(jobs(true).get(0), shared);
        ArrayList<Item> deliveryItems = template(jobs(false).get(0), shared);
        ((EditText) items.get(0).getView()).setText("Handle with care");
        assertEquals("Handle with care", items.get(0).getData());
        assertEquals("", deliveryItems.get(0).getData());

        click((View) items.get(1).getView());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("Pallet", items.get(1).getData());
        assertEquals("Pallet", ((TextView) items.get(1).getView()).getText().toString());

        click((View) items.get(2).getView());
        assertEquals("true", items.get(2).getData());

        click((View) items.get(3).getView());
        clickOk();
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), items.get(3).getData());

        click(find(card(true, 0), TextView.class, view -> "Sealed".contentEquals(view.getText())));
        assertEquals("[{\"value\":\"Sealed\",\"check\":\"true\"}]", items.get(4).getData());
        assertEquals("[]", items.get(5).getData().toString());
        assertNull(items.get(8).getView());

        checkout.onTaskRemoved(card(false, 0), false);
        card(true, 0).findViewById(R.id.llTaskHeader).performClick();
        assertEquals(View.GONE, card(true, 0).findViewById(R.id.llTaskDetails).getVisibility());
        ((TaskCustomView) jobs(true).get(0).getView()).setCustomFieldTextViewError("Photos is required", items.get(5));
        assertEquals(View.VISIBLE, card(true, 0).findViewById(R.id.llTaskDetails).getVisibility());
        assertEquals("Photos is required", ((TextView) items.get(5).getView()).getError().toString());
    }

    /** Submitting shows each rule's error on the field it is about, in the card it is about. */
    @Test
    public void validationErrorsShowOnTheirFields() {
        signIn(customer());
        checkout = launch();
        checkout.vehicleName("Moto");
        View submit = checkout.findViewById(R.id.tvProceedToPay);
        click(submit);
        assertEquals("Delivery must be at least 15 minutes after the pickup", error(card(false, 0), R.id.tvStartTime));
        long tomorrow = System.currentTimeMillis() + 86400000L;
        jobs(false).get(0).setPickupTime(tomorrow + 3600000L);
        click(submit);
        assertEquals("Please enter the pickup address", error(card(true, 0), R.id.tvTaskAddress));
        ((TaskCustomView) jobs(true).get(0).getView()).setTaskAddress("Port de Casablanca", 33.6, -7.6);
        ((EditText) card(true, 0).findViewById(R.id.etTaskPhone)).setText("12");
        click(submit);
        assertEquals("Invalid phone number", error(card(true, 0), R.id.etTaskPhone));
        ((EditText) card(true, 0).findViewById(R.id.etTaskPhone)).setText("+212600000001");
        ((EditText) card(true, 0).findViewById(R.id.etTaskEmail)).setText("amina@");
        click(submit);
        assertEquals("Invalid email address", error(card(true, 0), R.id.etTaskEmail));
        ((EditText) card(true, 0).findViewById(R.id.etTaskEmail)).setText("");
        click(submit);
        assertEquals("Pickup date and time is required", error(card(true, 0), R.id.tvStartTime));

        JsonObject customer = customer();
        form(customer).addProperty("work_flow", 1);
        signIn(customer);
        checkout = launch();
        checkout.vehicleName("Moto");
        ((TaskCustomView) jobs(true).get(0).getView()).setTaskAddress("Port de Casablanca", 33.6, -7.6);
        JobDetails appointment = jobs(true).get(0);
        appointment.setPickupTime(tomorrow);
        appointment.setDeliveryTime(tomorrow + 60000L);
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertEquals("The time between start and end is too short", error(card(true, 0), R.id.tvEndTime));
        // A cart change sets the end again at the minimum span from the start.
        checkout.setSubTotal(0);
        assertEquals(tomorrow + 900000L, appointment.getDeliveryTime());
    }

    private static String error(View card, int id) {
        CharSequence error = ((TextView) card.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Each result goes to the field of the card (here the delivery) that started it. */
    @Test
    public void resultsReachTheCardThatStartedThem() throws Exception {
        signIn(customer());
        checkout = launch();
        ArrayList<Item> items = template(jobs(false).get(0), fields());
        View card = card(false, 0);

        click(action(card, "Camera"));
        assertEquals(2, shadowOf(checkout).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        checkout.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = started(502);
        shadowOf(checkout).receiveResult(camera.intent, Activity.RESULT_OK, null);
        click(action(card, "Gallery"));
        assertEquals(4, shadowOf(checkout).getLastRequestedPermission().requestCode);
        checkout.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File picture = new File(checkout.getCacheDir(), "parcel.jpg");
        picture.createNewFile();
        shadowOf(checkout).receiveResult(started(503).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ArrayList<?> images = (ArrayList<?>) items.get(5).getData();
        assertEquals(2, images.size());
        assertTrue(images.get(0).toString().endsWith(".jpg"));
        assertEquals(picture.getPath(), images.get(1));
        RecyclerView strip = find(card, RecyclerView.class, view -> view.getAdapter() instanceof SignupCustomFieldImagesAdapter);
        assertEquals(2, strip.getAdapter().getItemCount());
        checkout.deleteCustomFieldImage(0);
        assertEquals("[" + picture.getPath() + "]", items.get(5).getData().toString());

        click((View) items.get(6).getView());
        shadowOf(checkout).receiveResult(started(49374).intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PKG-2041"));
        assertEquals("PKG-2041", items.get(6).getData());

        click(action(card, "Add document"));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(checkout).receiveResult(started(546).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/invoice.pdf")));
        assertEquals("[/sdcard/invoice.pdf]", items.get(7).getData().toString());
        ((TaskCustomView) jobs(false).get(0).getView()).deleteCustomFieldDocument(0);
        assertEquals("[]", items.get(7).getData().toString());
        click(action(card, "Add document"));
        shadowOf(checkout).receiveResult(started(546).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/setup.exe")));
        assertEquals("[]", items.get(7).getData().toString());

        click(card.findViewById(R.id.tvTaskAddress));
        ShadowActivity.IntentForResult address = started(513);
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, address.intent).setup().get();
        ListView places = picker.findViewById(R.id.lvPlaces);
        ((EditText) picker.findViewById(R.id.etSearchAddress)).setText("casablanca");
        await(() -> places.getCount() == 2);
        ((EditText) picker.findViewById(R.id.etSearchAddress)).setText("port casa");
        await(() -> places.getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        shadowOf(checkout).receiveResult(address.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JobDetails delivery = jobs(false).get(0);
        assertEquals("Port de Casablanca, Casablanca 33.6061 -7.6105", delivery.getAddress() + " " + delivery.getLatitude() + " " + delivery.getLongitude());
        assertEquals("Port de Casablanca, Casablanca", text(card, R.id.tvTaskAddress));
        assertEquals("", text(card(true, 0), R.id.tvTaskAddress));
        assertEquals("Port de Casablanca, Casablanca", LocationUtils.getFilterAddress(checkout));
    }
}
