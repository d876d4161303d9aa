package com.mivalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivalio.activity.SplashActivity;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port for each test, points the app's server settings at
 * it, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandInServer.start(0, java.nio.file.Paths.get("stubs/seed.json"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("base_url", standIn.getAddress())
                .putString("charge_url", standIn.getAddress() + "charge/")
                .putString("maps_url", standIn.getAddress() + "maps/")
                .commit();
        // Each test starts its clock anew: so must the tap guard.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        // So must the FileProvider's cached roots, which name a former test's files folder.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // A device starts Picasso's provider from the manifest; Robolectric does not.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // And the cart, which a test may fill.
        com.mivalio.appdata.Dependencies.setSelectedProductsArrayList(new java.util.ArrayList<>());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** A copy of the seed customer, to change before signIn. */
    protected JsonObject customer() {
        return standIn.getCustomer().deepCopy();
    }

    protected static JsonObject form(JsonObject customer) {
        return customer.getAsJsonObject("data").getAsJsonArray("form_settings").get(0).getAsJsonObject();
    }

    /** Saves the customer as sign-in would have. */
    protected UserData signIn(JsonObject customer) {
        UserData userData = new Gson().fromJson(customer, UserData.class);
        Utils.saveUserInfo(Robolectric.buildActivity(Activity.class).get(), userData);
        return userData;
    }

    /** Starts the app from its launcher activity and returns the screen it opens. */
    protected <T extends Activity> T launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    /** Creates and shows the activity that was started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the activity that was started last, without starting it. */
    protected Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view after the app's double-tap guard has passed. */
    protected void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: server answers come from other threads. */
    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The text of the snackbar showing on the screen, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
