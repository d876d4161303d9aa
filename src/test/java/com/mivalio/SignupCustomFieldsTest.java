/*
 * Checks how the sign-up custom fields screen shows, edits and saves a customer's sign-up fields:
 * images, a checklist and documents. Each test starts the screen with an explicit intent holding
 * the fixture as UserData. It reaches a field's list as the rvList inside that field's child of
 * llCustomFields, and reads the saved state by pausing the activity and parsing what the screen
 * wrote to shared preferences. Dialog buttons are pressed on the latest AlertDialog, followed by a
 * main-looper idle.
 */
package com.mivalio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupCustomFieldsTest extends AppTestBase {

    /**
     * MIME type registered for the docx extension and expected on the intent that opens the local
     * docx file.
     */
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /**
     * Set by each open call. The upload-state test reads its third sign-up template from it.
     */
    private UserData userData;

    /** Starts the screen as sign-up does: an explicit intent carrying the customer. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, JsonObject customer) {
        userData = new Gson().fromJson(customer, UserData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(UserData.class.getName(), userData);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Looks up rvList inside the field-th child of llCustomFields. Here index 0 holds images, 1
     * the checklist, and 2 and 3 documents.
     */
    private static RecyclerView list(Activity screen, int field) {
        return ((ViewGroup) screen.findViewById(R.id.llCustomFields)).getChildAt(field).findViewById(R.id.rvList);
    }

    /** The field's data as the screen saved it on leaving. */
    private static Object saved(ActivityController<?> controller, int field) {
        // Pausing comes first because the screen stores its templates in the dependencies
        // preferences under signup_templates on pause. The JSON is parsed as an Item array and the
        // data of the field-th entry is returned.
        controller.pause();
        String json = controller.get().getSharedPreferences("dependencies", Activity.MODE_PRIVATE).getString("signup_templates", null);
        return new Gson().fromJson(json, Item[].class)[field].getData();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses OK on the latest dialog and idles the main looper so the deletion it triggers is
     * done before anything is counted.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageOpensInTheViewerAndIsDeletedUnlessReadOnly() {
        ActivityController<SignupCustomFieldsActivity> controller = open(SignupCustomFieldsActivity.class, customer());
        // Tapping the second image opens a pager over both images at index 1. Its positive button
        // asks to delete, and confirming leaves one image, saved as the remaining URL.
        click(list(controller.get(), 0).getChildAt(1).findViewById(R.id.imgSnapshot));
        ViewPager pager = dialog().findViewById(R.id.vpImages);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Do you want to delete this image?", dialogMessage());
        confirm();
        assertEquals(1, list(controller.get(), 0).getAdapter().getItemCount());
        assertEquals(Arrays.asList("https://files.example.com/signup/truck-front.jpg"), saved(controller, 0));

        JsonObject customer = customer();
        // app_side 0 makes the image field read-only, so the viewer hides its delete button.
        field(customer, 0).addProperty("app_side", "0");
        SignupCustomFieldsActivity screen = open(SignupCustomFieldsActivity.class, customer).get();
        click(list(screen, 0).getChildAt(0).findViewById(R.id.imgSnapshot));
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void checklistTickIsSavedBackAsJson() {
        ActivityController<SignupCustomFieldsActivity> controller = open(SignupCustomFieldsActivity.class, customer());
        RecyclerView checklist = list(controller.get(), 1);
        CheckBox blankets = (CheckBox) checklist.getChildAt(1);
        assertEquals("Blankets", blankets.getText().toString());
        assertTrue(((CheckBox) checklist.getChildAt(0)).isChecked());
        assertFalse(blankets.isChecked());
        click(blankets);
        // The whole checklist is saved as one JSON string. The stored value keeps the spaces
        // around Blankets even though the checkbox label is trimmed.
        assertEquals("[{\"value\":\"Straps\",\"check\":\"true\"},{\"value\":\" Blankets \",\"check\":\"true\"}]", saved(controller, 1));
    }

    @Test
    public void documentsShowByTypeOpenAndAreDeletedWhenIdle() throws Exception {
        // The local file's name has a space. The card shows the name with the space removed, while
        // the content URI that opens it encodes the space as %20.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "insurance policy.docx");
        assertTrue(local.createNewFile());
        JsonObject customer = customer();
        field(customer, 2).getAsJsonArray("data").set(1, new JsonPrimitive(local.getPath()));
        // Registers docx so the open intent can carry a MIME type for the local file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("docx", DOCX);
        ActivityController<SignupCustomFieldsActivity> controller = open(SignupCustomFieldsActivity.class, customer);
        SignupCustomFieldsActivity screen = controller.get();
        View pdf = list(screen, 2).getChildAt(0);
        View docx = list(screen, 2).getChildAt(1);
        assertEquals("certificate.pdf", ((TextView) pdf.findViewById(R.id.tvName)).getText().toString());
        assertEquals("insurancepolicy.docx", ((TextView) docx.findViewById(R.id.tvName)).getText().toString());
        assertEquals(R.drawable.ic_doc_pdf, shadowOf(pdf.findViewById(R.id.imgSnapshot).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_doc_docx, shadowOf(docx.findViewById(R.id.imgSnapshot).getBackground()).getCreatedFromResId());

        click(pdf.findViewById(R.id.imgSnapshot));
        Intent viewer = nextIntent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://files.example.com/signup/registration-certificate.pdf", viewer.getDataString());
        click(docx.findViewById(R.id.imgSnapshot));
        Intent opened = nextIntent();
        assertEquals("content://com.wassit.customer.provider/files/insurance%20policy.docx", opened.getDataString());
        assertEquals(DOCX, opened.getType());

        // The read-only field offers no delete.
        assertEquals(View.GONE, list(screen, 3).getChildAt(0).findViewById(R.id.llDeleteImage).getVisibility());

        // Marks the first entry of the third template as uploading through its private event
        // field. Deleting that entry then shows a wait snackbar and no dialog.
        ReflectionHelpers.setField(screen.getEntries(userData.getData().getSignupTemplateData().get(2)).get(0), "event", Constants.ActionEvent.UPLOADING);
        click(pdf.findViewById(R.id.llDeleteImage));
        assertEquals("Please wait: Uploading is in progress...", snackbarText(screen));
        assertNull(dialogMessage());

        // An idle document is deleted after confirming, leaving only the PDF URL saved.
        click(docx.findViewById(R.id.llDeleteImage));
        assertEquals("Do you want to delete this document?", dialogMessage());
        confirm();
        assertEquals(1, list(screen, 2).getAdapter().getItemCount());
        assertEquals(Arrays.asList("https://files.example.com/signup/registration-certificate.pdf"), saved(controller, 2));
    }

    /**
     * The fixture's field-th signup_template_data entry, edited before the screen is opened.
     */
    private static JsonObject field(JsonObject customer, int field) {
        return customer.getAsJsonObject("data").getAsJsonArray("signup_template_data").get(field).getAsJsonObject();
    }
}
