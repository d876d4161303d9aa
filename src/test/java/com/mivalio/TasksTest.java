/*
 * Robolectric tests of the customer's task screens: the all-tasks list, a task's details and the
 * recurring-rule screen, each driven by clicks on real views and checked by text, visibility and
 * intents. Each test signs in a customer, opens or follows an activity, and awaits the view that
 * shows the server's answer before asserting. Some tests reach into StandInServer's private state
 * by reflection to add data the seed lacks or to read what a request saved. The helpers at the end
 * lay out RecyclerViews so their holders exist, and join TextView texts so one assertEquals checks
 * many fields.
 */
package com.mivalio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hippo.HippoConfig;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.RecurringRuleActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.activity.WebViewActivity;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends AppTestBase {

    /**
     * Goes from checkout's all-orders link to the list, then into the first booking's details and
     * its three action buttons; next() and nextIntent() follow the screen or intent each click
     * started, so the clicks must keep this order.
     */
    @Test
    public void allTasksListsTheBookingsAndOpensTheirDetailsAndActions() {
        signIn(customer());
        CheckOutActivity checkout = launch();
        click(checkout.findViewById(R.id.tvAllOrders));
        AllTasksActivity list = next();
        ViewGroup llTasks = list.findViewById(R.id.llTasks);
        // The rows come from the server's answer, so the test waits for all three before reading
        // the first.
        await(() -> llTasks.getChildCount() == 3);
        View row = llTasks.getChildAt(0);
        assertEquals("#5001 Assigned 12 Rue de Fès, Casablanca 02 Mar, 2027, 09:30 AM",
                text(row, R.id.tvTaskId) + " " + text(row, R.id.tvTaskStatus) + " " + text(row, R.id.tvAddress) + " " + text(row, R.id.tvDateTime));
        // Only the third row, #5003, whose rule the last test opens, shows the recurring-rule
        // link.
        assertEquals(View.GONE, row.findViewById(R.id.tvRecurringRule).getVisibility());
        assertEquals(View.VISIBLE, llTasks.getChildAt(2).findViewById(R.id.tvRecurringRule).getVisibility());

        click(row);
        TaskDetailsActivity details = next();
        // The task id is awaited because the details are filled only once the task has been
        // fetched.
        await(() -> "#5001".equals(text(details, R.id.tvTaskId)));
        assertEquals("Driver Youssef Amrani White van, plate 12345-A-6 Amina Benali 12 Rue de Fès, Casablanca 02 Mar, 2027, 09:30 AM",
                texts(details, R.id.tvDriverLabel, R.id.tvDriverName, R.id.tvDriverNotes, R.id.tvCustomerName, R.id.tvAddress, R.id.tvDateTime));
        assertEquals("Your OTP is : 4821 Assigned +212600000001 amina.benali@example.com",
                texts(details, R.id.task_details_fragment_tv_otp, R.id.tvTaskStatus, R.id.tvContact, R.id.tvEmail));
        // History: the rows that neither create nor modify; custom fields: all but the hidden one.
        assertEquals("Assigned to Youssef Amrani|Accepted by Youssef Amrani|", values(details.findViewById(R.id.llTaskHistory)));
        assertEquals("Camionnette|Meubles|Yes|", values(details.findViewById(R.id.llCustomFields)));
        // The fare is hidden for this assigned task but shown for the successful #5002 in the next
        // test.
        assertEquals(View.GONE, details.findViewById(R.id.tvFareValue).getVisibility());

        click(details.findViewById(R.id.ivDriverCall));
        // The call button dials the driver's phone, not the customer contact shown above
        // (+212600000001).
        assertEquals("tel:+212600000031", nextIntent().getDataString());
        click(details.findViewById(R.id.ivNavigation));
        Intent tracking = nextIntent();
        assertEquals(WebViewActivity.class.getName(), tracking.getComponent().getClassName());
        // The tracking url is standIn's address plus track?job_id and the task's id.
        assertEquals(standIn.getAddress() + "track?job_id=5001", tracking.getStringExtra("url_webview"));
        click(details.findViewById(R.id.ivDriverMessage));
        // The message click opened a conversation; showConversations lists it in a dialog whose
        // text begins with the job id, then the customer key and the driver's key in brackets.
        HippoConfig.getInstance().showConversations(details, "");
        assertTrue(dialogMessage().contains("5001 (cust101 \u2194 [driver31]"));
    }

    /**
     * Opens #5002 and an edited #5003 straight by intent, without going through the list.
     */
    @Test
    public void detailsFollowTheTaskTypeAndStatus() throws Exception {
        UserData userData = signIn(customer());
        TaskDetailsActivity delivered = details(userData, 5002);
        await(() -> "#5002".equals(text(delivered, R.id.tvTaskId)));
        // texts puts spaces only between ids, so the trailing space is part of the fare text
        // itself.
        assertEquals("02 Mar, 2027, 11:00 AM Successful MAD 85.00 ", texts(delivered, R.id.tvDateTime, R.id.tvTaskStatus, R.id.tvFareValue));
        assertEquals("6.4|", values(delivered.findViewById(R.id.llCustomFields)));
        assertEquals(View.GONE, delivered.findViewById(R.id.task_details_fragment_tv_otp).getVisibility());
        // The status badge is a GradientDrawable whose colour follows the status, here
        // R.color.status_successful.
        assertEquals(ContextCompat.getColor(delivered, R.color.status_successful),
                ((GradientDrawable) delivered.findViewById(R.id.tvTaskStatus).getBackground()).getColor().getDefaultColor());

        // An unassigned appointment booked long before its time shows as scheduled, with its range.
        JsonObject task = state().getAsJsonArray("tasks").get(2).getAsJsonObject();
        // 86400000 ms is one day, so the pickup is two days from now.
        long start = System.currentTimeMillis() + 2 * 86400000L;
        // The task must be edited before #5003 is opened, and the date is written in the
        // yyyy-MM-dd HH:mm:ss form the task already uses.
        task.addProperty("job_pickup_datetime", DateUtils.getInstance().getFormattedDate(start, "yyyy-MM-dd HH:mm:ss"));
        // Sets three fields: an image field with 2 pictures, a date-time field, and a document
        // field with 4 pictures followed by 4 PDFs.
        task.getAsJsonObject("fields").add("custom_field", JsonParser.parseString("[{\"label\": \"Photos\", \"data_type\": \"Image\", "
                + "\"data\": [\"a.png\", \"b.png\"]}, {\"label\": \"Pickup_Time\", \"data_type\": \"Date-Time\", \"data\": \"2027-03-01 10:00:00\"}, "
                + "{\"label\": \"Papers\", \"data_type\": \"Document\", \"data\": [\"a.png\", \"b.png\", \"c.png\", \"d.png\", \"a.pdf\", \"b.pdf\", \"c.pdf\", \"d.pdf\"]}]"));
        TaskDetailsActivity appointment = details(userData, 5003);
        await(() -> "#5003".equals(text(appointment, R.id.tvTaskId)));
        // The range runs from the edited pickup time to 01 Mar 2027 12:00 PM, which the test does
        // not change.
        assertEquals(DateUtils.getInstance().getFormattedDate(start, "dd MMM, yyyy, hh:mm aa") + " - 01 Mar, 2027, 12:00 PM Scheduled",
                texts(appointment, R.id.tvDateTime, R.id.tvTaskStatus));
        ViewGroup fields = appointment.findViewById(R.id.llCustomFields);
        // The image row's third child is its picture list, and its 2 items match the two names
        // sent.
        assertEquals(2, ((RecyclerView) ((ViewGroup) fields.getChildAt(0)).getChildAt(2)).getAdapter().getItemCount());
        assertEquals("01 Mar, 2027, 10:00 AM", text(fields.getChildAt(1), R.id.tvValue));
        // Scrolled along, the holders that showed pictures show the documents' icons alone.
        RecyclerView papers = fields.getChildAt(2).findViewById(R.id.rvList);
        for (int i = 0; i < 6; i++) {
            papers.scrollBy(100, 0);
        }
        for (int i = 0; i < papers.getChildCount(); i++) {
            View paper = papers.getChildAt(i);
            // Positions 0 to 3 are pictures; a holder at position 4 or later shows a PDF and must
            // not keep a picture drawn in it before.
            assertTrue(papers.getChildAdapterPosition(paper) < 4 || ((ImageView) paper.findViewById(R.id.imgSnapshot)).getDrawable() == null);
        }
        assertEquals(View.GONE, appointment.findViewById(R.id.ivDriverCall).getVisibility());
        click(appointment.findViewById(R.id.ivNavigation));
        // Navigation answers with the tracking-link error snackbar here rather than starting an
        // intent.
        assertEquals(appointment.getString(R.string.tracking_link_error), snackbarText(appointment));
    }

    /**
     * A details screen destroyed before its task arrives must not stop a second screen for the
     * same task from loading.
     */
    @Test
    public void detailsLeftBeforeTheirAnswerDrawNothing() {
        UserData userData = signIn(customer());
        // The stand-in answers one request at a time, and not while the screen is being left.
        synchronized (standIn) {
            // setup() sends the request; pause, stop and destroy all run while standIn is locked,
            // before any answer.
            Robolectric.buildActivity(TaskDetailsActivity.class, detailsIntent(userData, 5001)).setup().pause().stop().destroy();
        }
        TaskDetailsActivity details = details(userData, 5001);
        // The lock is released by now, so this screen's answer must arrive and be drawn.
        await(() -> "#5001".equals(text(details, R.id.tvTaskId)));
    }

    /**
     * Turns chat off in the customer's configuration, then turns masking on, and checks how the
     * message and call buttons change.
     */
    @Test
    public void withoutChatTheAgentIsMessagedByTheMessagingAppAndCalledThroughMasking() {
        JsonObject customer = customer();
        JsonObject config = customer.getAsJsonObject("data").getAsJsonObject("app_configuration");
        // The flag is set before signIn, so the signed-in user data carries it.
        config.addProperty("is_hippo_chat_enabled", 0);
        TaskDetailsActivity details = details(signIn(customer), 5001);
        await(() -> "#5001".equals(text(details, R.id.tvTaskId)));
        click(details.findViewById(R.id.ivDriverMessage));
        // smsto: hands the driver's number to the device's messaging app.
        assertEquals("smsto:+212600000031", nextIntent().getDataString());

        // The same JsonObject is changed and signIn repeated while the details screen stays open,
        // so this relies on the call button reading masking when it is clicked.
        config.addProperty("is_masking", 1);
        signIn(customer);
        click(details.findViewById(R.id.ivDriverCall));
        // With masking the call goes through the server, and the answer arrives as a snackbar
        // after the click.
        await(() -> snackbarText(details) != null);
        assertEquals("Connecting your call to Youssef Amrani for task #5001. Your phone will ring shortly.", snackbarText(details));
    }

    /**
     * On #5003's rule, cancels two dates, carries one forward and restores it, then deletes the
     * rule and checks the list and a reopened screen.
     */
    @Test
    public void recurringRuleDatesAreExceptedCarriedForwardRestoredAndTheRuleDeleted() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AllTasksActivity.class)
                .putExtra(UserData.class.getName(), signIn(customer()));
        AllTasksActivity list = Robolectric.buildActivity(AllTasksActivity.class, start).setup().get();
        ViewGroup llTasks = list.findViewById(R.id.llTasks);
        await(() -> llTasks.getChildCount() == 3);
        click(llTasks.getChildAt(2).findViewById(R.id.tvRecurringRule));
        Intent ruleIntent = nextIntent();
        // The intent the click started is kept so the same screen can be opened again after the
        // rule is deleted.
        RecurringRuleActivity rule = Robolectric.buildActivity(RecurringRuleActivity.class, ruleIntent).setup().get();
        RecyclerView rv = rule.findViewById(R.id.rvRecurringTask);
        // Mondays and Wednesdays from 01 Mar 2027, six dates.
        await(() -> dates(rv).equals("Mon, 01 Mar 2027|Wed, 03 Mar 2027|Mon, 08 Mar 2027|Wed, 10 Mar 2027|Mon, 15 Mar 2027|Wed, 17 Mar 2027|"));

        // Selecting positions 1 and 2 (03 and 08 Mar) puts the count of 2 in the cancel button.
        click(row(rv, 1).findViewById(R.id.cbSelect));
        click(row(rv, 2).findViewById(R.id.cbSelect));
        assertEquals("Cancel selected (2)", text(rule, R.id.tvCancelSelected));
        // Choice 0 keeps the cancelled dates listed (still 6 rows) with a restore link, and clears
        // the selection.
        choose(rule, 0);
        await(() -> row(rv, 1).findViewById(R.id.tvRestore).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.tvRestore).getVisibility());
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("Cancel selected ", text(rule, R.id.tvCancelSelected));

        click(row(rv, 3).findViewById(R.id.cbSelect));
        // Choice 1 carries 10 Mar forward, so one more date, Mon 22 Mar, is appended and the list
        // has 7 rows.
        choose(rule, 1);
        await(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals("Mon, 22 Mar 2027", text(row(rv, 6), R.id.tvDate));
        // Restoring 10 Mar removes the carried date again, and its checkbox comes back.
        click(row(rv, 3).findViewById(R.id.tvRestore));
        await(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, row(rv, 3).findViewById(R.id.cbSelect).getVisibility());
        // Only the two dates cancelled with choice 0 remain as exceptions; the restored one is
        // gone.
        assertEquals("[\"2027-03-03\",\"2027-03-08\"]", state().getAsJsonArray("rules").get(0).getAsJsonObject().get("exceptions").toString());

        click(rule.findViewById(R.id.tvDeleteRule));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(rule::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rule).getResultCode());
        // The two screens were built separately, so the rule's result is handed to the list by
        // hand to raise its snackbar.
        shadowOf(list).receiveResult(ruleIntent, Activity.RESULT_OK, shadowOf(rule).getResultIntent());
        await(() -> "The recurring rule of task #5003 has been deleted".equals(snackbarText(list)));

        // Reopening with the same intent shows the deleted state: a message instead of dates, and
        // no rule buttons.
        RecurringRuleActivity deleted = Robolectric.buildActivity(RecurringRuleActivity.class, ruleIntent).setup().get();
        await(() -> deleted.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(deleted.getString(R.string.this_rule_has_been_deleted), text(deleted, R.id.tvNoData));
        assertEquals(View.GONE, deleted.findViewById(R.id.llRecurringButton).getVisibility());
    }

    /** The stand-in's state, to arrange what the seed cannot hold. */
    private JsonObject state() throws Exception {
        // The field is private, so it is read by reflection; the object returned is the live state
        // itself, so edits to it reach later answers.
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (JsonObject) state.get(standIn);
    }

    /** Starts the details of a task as the task list does. */
    private static TaskDetailsActivity details(UserData userData, int jobId) {
        return Robolectric.buildActivity(TaskDetailsActivity.class, detailsIntent(userData, jobId)).setup().get();
    }

    /**
     * Carries the signed-in user data and the job id, the two extras the details screen reads.
     */
    private static Intent detailsIntent(UserData userData, int jobId) {
        return new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("job_id", jobId);
    }

    /** Cancels the selected dates of a rule with the dialog's choice. */
    private void choose(Activity rule, int choice) {
        click(rule.findViewById(R.id.tvCancelSelected));
        // The cancel dialog lists its choices in a ListView; clicking the item selects it before
        // the positive button confirms.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getView makes a fresh item view to pass; position and id are both the choice index.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs what the click posted, so the dialog's work is done before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rv, int position) {
        // A measure and layout at 480 by 2000 px binds the holders; otherwise
        // findViewHolderForAdapterPosition can return null for a position not yet laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String dates(RecyclerView rv) {
        StringBuilder dates = new StringBuilder();
        // The adapter is checked on each pass, so with none yet the result is empty and the await
        // keeps going.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            dates.append(text(row(rv, i), R.id.tvDate)).append('|');
        }
        return dates.toString();
    }

    /** The values of a list of label-value rows. */
    private static String values(ViewGroup rows) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each value is followed by '|', so rows a and b give "a|b|".
            values.append(text(rows.getChildAt(i), R.id.tvValue)).append('|');
        }
        return values.toString();
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Spaces go only between ids: three ids with texts A, B and C give "A B C".
            texts.append(texts.length() == 0 ? "" : " ").append(text(activity.getWindow().getDecorView(), id));
        }
        return texts.toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the window's decor view, so an id anywhere on the screen is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // The cast is unchecked, so an id that is not a TextView throws ClassCastException, and an
        // id that is not found throws NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
