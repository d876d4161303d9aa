/*
 * Robolectric tests of the checkout screen's options. Each test signs in a copy of the seeded
 * customer, launches the app and waits for the delivery type to load from the local server. They
 * cover the delivery type sheet and its search, the vehicle list with the load and material
 * dialogs it opens, the agent counter and its settings, the repeat rule screen in both directions,
 * and the SOS dialog. The dialog helpers act on whichever dialog was shown last, so each step must
 * open the dialog it then reads. Robolectric does not run started activities, so the tests take
 * the next intent and build that screen, or hand its result back with receiveResult.
 */
package com.mivalio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.RepeatTaskActivity;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.utility.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Calendar.MONDAY;
import static java.util.Calendar.WEDNESDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutOptionsTest extends AppTestBase {

    /**
     * The material choices in the order the materials dialog lists them. The second vehicle
     * reaches this list after its load dialog, and the first vehicle reaches it with no load
     * dialog.
     */
    static final List<String> MATERIALS = Arrays.asList("Sable", "Ciment", "Bois", "Meubles");

    /**
     * The launch cast expects the start to land on the checkout screen; any other screen fails
     * with a ClassCastException here. The delivery type arrives from the server on another thread,
     * so the wait on a non-empty value keeps assertions from reading an unfilled screen.
     */
    private CheckOutActivity open(JsonObject customer) {
        signIn(customer);
        CheckOutActivity checkout = launch();
        await(() -> text(checkout, R.id.tvDeliveryTypeValue).length() > 0);
        return checkout;
    }

    /**
     * Accepts an Activity or a View and casts anything else to View. A missing id or a view that
     * is not a TextView throws rather than returning null.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Casts to the support AlertDialog, so it fails when the latest dialog is of another kind,
     * such as a DatePickerDialog.
     */
    private static AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads every adapter entry through toString, in adapter order, so the list is compared
     * exactly as the dialog would show it.
     */
    static List<String> shownItems() {
        ListView list = shown().getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Idling after the click lets posted work run before the caller's assertions, such as the
     * materials dialog that follows a load choice.
     */
    static void press(int button) {
        shown().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolling first makes the list bind a holder for the position.
     * findViewHolderForAdapterPosition returns null for an unbound row, which would throw here.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Tapping the delivery type row opens a sheet, and its rvOptions list holds one row per
     * delivery type.
     */
    private RecyclerView openChooser(CheckOutActivity checkout) {
        click(checkout.findViewById(R.id.llDeliveryType));
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvOptions);
    }

    /**
     * The checkout only records the intent it starts, so the repeat screen is built here from that
     * intent.
     */
    private RepeatTaskActivity repeatScreen(Intent intent) {
        return Robolectric.buildActivity(RepeatTaskActivity.class, intent).setup().get();
    }

    @Test
    public void deliveryTypeChosenInTheSheetBringsItsFields() {
        CheckOutActivity checkout = open(customer());
        RecyclerView options = openChooser(checkout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Before any choice, the first row's text is drawn in the app's black color.
        assertEquals(checkout.getColor(R.color.black), ((TextView) row(options, 0).findViewById(R.id.tvData)).getCurrentTextColor());
        // Choosing a row closes the sheet at once. The new template is fetched on another thread,
        // which is why the value is awaited rather than read.
        click(row(options, 1));
        assertFalse(sheet.isShowing());
        await(() -> text(checkout, R.id.tvDeliveryTypeValue).equals("Express"));
        assertEquals("Deliver_Before", checkout.getDeliveryTypeTemplateItems().get(0).getLabel());
    }

    @Test
    public void searchFiltersTheTypesAndAnUnknownTypeKeepsThePrevious() {
        JsonObject customer = customer();
        // Template names come as one comma-separated string with spaces after the commas. The
        // expected rows below show Night_Run displayed as "Night Run".
        customer.getAsJsonObject("data").addProperty("delivery_type_templates", "Standard, Express, Night_Run");
        CheckOutActivity checkout = open(customer);
        RecyclerView options = openChooser(checkout);
        EditText search = ShadowDialog.getLatestDialog().findViewById(R.id.etSearch);
        // Matching ignores case: "EXP" leaves only Express out of the three types.
        search.setText("EXP");
        assertEquals(1, options.getAdapter().getItemCount());
        assertEquals("Express", text(row(options, 0), R.id.tvData));
        // An empty query restores all three types.
        search.setText("");
        assertEquals(3, options.getAdapter().getItemCount());
        // The query matches the shown text, space included: "t r" occurs in "Night Run" but not in
        // "Standard" or "Express".
        search.setText("t r");
        assertEquals("Night Run", text(row(options, 0), R.id.tvData));

        // The server has no template named Night_Run, so the choice fails. The screen then shows
        // template_error and keeps the previous type and its fields, both still Standard.
        click(row(options, 0));
        await(() -> checkout.getString(R.string.template_error).equals(snackbarText(checkout)));
        assertEquals("Standard", text(checkout, R.id.tvDeliveryTypeValue));
        assertEquals("Standard", checkout.getDeliveryTypeTemplateItems().get(0).getTemplateId());
    }

    @Test
    public void submitWaitsForAVehicleWhoseLoadAndMaterialsAreAsked() {
        CheckOutActivity checkout = open(customer());
        // Submitting before a vehicle is chosen stops at an alert instead of going on.
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertEquals(checkout.getString(R.string.no_vehicle_selected_message), dialogMessage());

        // The second vehicle asks for a load first. Clicking position 2 with a null view picks
        // "More than 1000 kg", and the positive button moves on to the materials dialog.
        click(row(checkout.findViewById(R.id.rvVehicleList), 1));
        assertEquals(Arrays.asList("0-500 kg", "500-1000 kg", "More than 1000 kg"), shownItems());
        shown().getListView().performItemClick(null, 2, 2);
        press(BUTTON_POSITIVE);
        assertEquals(MATERIALS, shownItems());
        shown().getListView().performItemClick(null, 1, 1);
        press(BUTTON_POSITIVE);

        // With a vehicle, load and material set, submit raises no new alert, so dialogMessage
        // finds no showing dialog.
        click(checkout.findViewById(R.id.tvProceedToPay));
        assertNull(dialogMessage());
    }

    @Test
    public void loadOptionsFollowTheVehicleAndMotoGoesStraightToMaterials() {
        RecyclerView vehicles = open(customer()).findViewById(R.id.rvVehicleList);
        // The third vehicle's load choices are in tonnes. The negative button drops them without
        // moving on to materials.
        click(row(vehicles, 2));
        assertEquals(Arrays.asList("0-1 t", "1-3 t", "More than 3 t"), shownItems());
        press(BUTTON_NEGATIVE);
        // The first vehicle skips the load dialog. Only it is drawn with its selected icon, and
        // the third falls back to its deselected icon.
        click(row(vehicles, 0));
        assertEquals(MATERIALS, shownItems());
        assertEquals(R.mipmap.selected_moto, drawn(row(vehicles, 0)));
        assertEquals(R.mipmap.deselect_moyen, drawn(row(vehicles, 2)));
    }

    /**
     * The vehicle row's item view is itself an ImageView. The shadow reports the resource id its
     * drawable was created from.
     */
    private static int drawn(View vehicle) {
        return shadowOf(((android.widget.ImageView) vehicle).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void agentCounterStaysBetweenOneAndNine() {
        CheckOutActivity checkout = open(customer());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.ll_number_of_agents).getVisibility());
        // At 1, minus leaves the count at 1.
        click(checkout.findViewById(R.id.ibMinusButton_agents));
        assertEquals("1", text(checkout, R.id.tvQuantity_agents));
        // Nine presses from 1 would give 10 without a cap, but the count stops at 9.
        for (int i = 0; i < 9; i++) {
            click(checkout.findViewById(R.id.ibAddButton_agents));
        }
        assertEquals("9", text(checkout, R.id.tvQuantity_agents));
        click(checkout.findViewById(R.id.ibMinusButton_agents));
        assertEquals("8", text(checkout, R.id.tvQuantity_agents));
    }

    @Test
    public void agentCounterFollowsTheAgentSettings() {
        JsonObject customer = customer();
        // form() edits the same copy each time, so the second open sees show_service_providers 1
        // together with multiple_agents 0, and that pair hides the counter. Each open signs in
        // again, so the saved settings follow the copy.
        form(customer).addProperty("show_service_providers", 1);
        assertEquals(View.VISIBLE, open(customer).findViewById(R.id.ll_number_of_agents).getVisibility());
        form(customer).addProperty("multiple_agents", 0);
        assertEquals(View.GONE, open(customer).findViewById(R.id.ll_number_of_agents).getVisibility());
    }

    @Test
    public void repeatRuleSetOnItsScreenShowsOnCheckoutAndFillsTheScreenAgain() {
        CheckOutActivity checkout = open(customer());
        click(checkout.findViewById(R.id.rlRepeatTask));
        // nextIntent takes the started intent off the queue without running it. The same request
        // object is needed later for receiveResult.
        Intent request = nextIntent();
        RepeatTaskActivity repeat = repeatScreen(request);
        click(repeat.findViewById(R.id.rbWeekly));
        LinearLayout days = repeat.findViewById(R.id.llWeekDays);
        // The week day views are indexed from Calendar.SUNDAY, so a Calendar day constant minus 1
        // gives its child.
        click(days.getChildAt(MONDAY - 1));
        click(days.getChildAt(WEDNESDAY - 1));
        click(repeat.findViewById(R.id.rbEndsAfter));
        ((EditText) repeat.findViewById(R.id.etOccurrences)).setText("5");
        click(repeat.findViewById(R.id.tvSave));

        // The repeat screen returns its rule as a parcelable under repeat_task_detail. Handing it
        // back with the request intent is what updates the checkout's toggle and summary.
        Intent result = shadowOf(repeat).getResultIntent();
        RepeatTaskModel model = result.getParcelableExtra("repeat_task_detail");
        assertEquals("weekly", model.getRepeatTaskMode());
        assertEquals(Arrays.asList(MONDAY, WEDNESDAY), model.getRepeatTaskWeekDays());
        shadowOf(checkout).receiveResult(request, shadowOf(repeat).getResultCode(), result);
        assertTrue(((Checkable) checkout.findViewById(R.id.tbRepeatTask)).isChecked());
        assertEquals("Every week on Mon, Wed, 5 times", text(checkout, R.id.tvRepeatTaskSummary));

        // Reopening passes the saved rule back in, so the screen is restored to weekly, Monday
        // checked and 5 occurrences.
        click(checkout.findViewById(R.id.rlRepeatTask));
        repeat = repeatScreen(nextIntent());
        days = repeat.findViewById(R.id.llWeekDays);
        assertTrue(((Checkable) repeat.findViewById(R.id.rbWeekly)).isChecked());
        assertTrue(((Checkable) days.getChildAt(MONDAY - 1)).isChecked());
        assertEquals("5", text(repeat, R.id.etOccurrences));
    }

    @Test
    public void repeatScreenEndsOnAPickedDate() {
        // An empty intent opens the screen with no earlier rule, and the saved mode is then daily.
        RepeatTaskActivity repeat = repeatScreen(new Intent());
        click(repeat.findViewById(R.id.tvEndsOnDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 here is the first month, the one written -01- in
        // the expected strings.
        picker.updateDate(2030, 0, 15);
        picker.getButton(BUTTON_POSITIVE).performClick();
        click(repeat.findViewById(R.id.tvSave));
        RepeatTaskModel model = shadowOf(repeat).getResultIntent().getParcelableExtra("repeat_task_detail");
        assertEquals("daily", model.getRepeatTaskMode());
        assertEquals(DateUtils.getInstance().getDate("2030-01-15"), model.getEndsOnDate());
        assertEquals("Every day, until 2030-01-15", model.getSummary());
    }

    @Test
    public void backFromTheRepeatScreenTurnsTheToggleOff() {
        CheckOutActivity checkout = open(customer());
        // Tapping the toggle opens the repeat screen just as the row does. Leaving through the
        // back button returns a result that turns the toggle off.
        click(checkout.findViewById(R.id.tbRepeatTask));
        Intent request = nextIntent();
        RepeatTaskActivity repeat = repeatScreen(request);
        click(repeat.findViewById(R.id.ibBack));
        shadowOf(checkout).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertFalse(((Checkable) checkout.findViewById(R.id.tbRepeatTask)).isChecked());

        JsonObject customer = customer();
        // With is_recurring_enabled 0, the repeat row is hidden entirely.
        customer.getAsJsonObject("data").getAsJsonObject("app_configuration").addProperty("is_recurring_enabled", 0);
        assertEquals(View.GONE, open(customer).findViewById(R.id.rlRepeatTask).getVisibility());
    }

    @Test
    public void repeatRowOpensWithASetRuleBeforeAnyTaskIsAdded() {
        JsonObject customer = customer();
        // force_pickup_delivery 0 opens the checkout with no task yet. The rule must therefore be
        // kept without a task to attach it to.
        form(customer).addProperty("force_pickup_delivery", 0);
        CheckOutActivity checkout = open(customer);
        click(checkout.findViewById(R.id.rlRepeatTask));
        RepeatTaskModel rule = new RepeatTaskModel("daily", new ArrayList<>(), false, true, null, null, "3", "");
        shadowOf(checkout).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().putExtra("repeat_task_detail", rule));
        click(checkout.findViewById(R.id.rlRepeatTask));
        // On the second tap, the saved rule goes out under repeat_task_model, with its 3
        // occurrences intact.
        assertEquals("3", ((RepeatTaskModel) nextIntent().getParcelableExtra("repeat_task_model")).getEndsAfterOccurances());
    }

    @Test
    public void sosRowListsTheSosNumbersAndDialsTheTappedOne() {
        CheckOutActivity checkout = open(customer());
        // The SOS dialog lists one row per service, with that service's numbers in llSosNumber.
        click(checkout.findViewById(R.id.tvSliderSos));
        RecyclerView sos = ShadowDialog.getLatestDialog().findViewById(R.id.rvSos);
        View police = row(sos, 0);
        assertEquals("Police", text(police, R.id.tvName));
        LinearLayout numbers = police.findViewById(R.id.llSosNumber);
        // Tapping a number starts a dial intent with a tel: URI for that number, which the user
        // must still confirm.
        click(numbers.getChildAt(1).findViewById(R.id.tvNumber));
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }
}
