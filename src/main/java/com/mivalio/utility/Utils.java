/*
 * Static helpers shared across screens: tap throttling, bulk view setup, snackbars, connectivity,
 * text and number checks, names taken from configuration, payment and chat setup, and the stored
 * user. The user is kept as Gson JSON under user_data in the private user_info preferences.
 * saveUserInfo writes it and getUserInfo reads it back, giving null before the first save.
 * lastClickTime is one static shared by every caller of preventMultipleClicks, so an allowed tap
 * anywhere blocks taps everywhere for half a second. None of these helpers synchronise.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.google.gson.Gson;
import com.hippo.HippoConfig;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.models.userdata.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Measured in SystemClock.elapsedRealtime milliseconds, which keep counting through sleep and
     * ignore changes to the wall clock.
     */
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when a tap is allowed: at most one every half second.
     */
    public static boolean preventMultipleClicks() {
        long now = SystemClock.elapsedRealtime();
        // Example: a tap at 10,000 ms is allowed and recorded. One at 10,300 is refused and not
        // recorded, so one at 10,500 is allowed again.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // The same listener goes on every view; a null view in the list throws.
            view.setOnClickListener(listener);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void snackBar(Activity activity, String message) {
        // Anchors the bar to the activity's content view.
        snackBar(activity, message, activity.findViewById(android.R.id.content));
    }

    public static void snackBar(Activity activity, String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the message for the given number of seconds.
     */
    public static void snackBar(Activity activity, String message, int seconds) {
        // setDuration takes milliseconds and overrides LENGTH_LONG, so 3 seconds becomes 3000.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setDuration(seconds * 1000).show();
    }

    public static void snackbarSuccess(Activity activity, String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // Tints the bar with the app's primary colour to mark success.
        snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    public static boolean internetCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline covers a missing service, no active network, and a network that is still
        // connecting.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty: "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Overload resolution picks this form for static types other than String and Collection, and
     * it checks only for null.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasData(String text) {
        return !isEmpty(text);
    }

    public static boolean hasData(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static String assign(String text) {
        // Only null becomes ""; blank text is returned as it is, unlike the two-argument form.
        return text == null ? "" : text;
    }

    public static String assign(String text, String fallback) {
        // Blank text also falls back: "  " gives fallback.
        return hasData(text) ? text : fallback;
    }

    /**
     * The whole number in a value's text, or 0 when there is none.
     */
    public static int toInt(Object value) {
        try {
            // Parses as a double and truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. A
            // null value becomes the text "null", which fails to parse and gives 0.
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String capitaliseWords(String text) {
        StringBuilder builder = new StringBuilder();
        // A run of spaces splits into empty words that still add a space, so "a  b" becomes "A
        // B". Leading spaces are dropped, and a null text throws.
        for (String word : text.split(" ")) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            if (!word.isEmpty()) {
                builder.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
            }
        }
        return builder.toString();
    }

    /**
     * What the app calls its agents ("driver" unless the configuration names them).
     */
    public static String callFleetAs(Context context, boolean capitalise) {
        // A blank configured name falls back to the driver_en string. capitalise makes each word
        // start upper case and lowers the rest; otherwise the whole name is lower case.
        String name = assign(AppConfig.getConfig(context).getCallFleetAs(), context.getString(R.string.driver_en));
        return capitalise ? capitaliseWords(name) : name.toLowerCase();
    }

    /**
     * What the app calls its tasks ("task" unless the configuration names them).
     */
    public static String getCallTaskAs(UserData userData, boolean plural, boolean capitalise) {
        // A missing app configuration, or a blank name in it, gives "task".
        String name = assign(userData.getData().getAppConfiguration() == null ? null
                : userData.getData().getAppConfiguration().getCallTasksAs(), "task");
        // "task" becomes "tasks", while a name already ending in a lower-case s, such as "jobs",
        // is left as it is.
        if (plural && !name.endsWith("s")) {
            name = name + "s";
        }
        return capitalise ? capitaliseWords(name) : name.toLowerCase();
    }

    public static String getCurrencyCode() {
        // Returns the currency symbol, not the code, for the default locale: $ for en_US.
        // Currency.getInstance throws for a locale that has no country.
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    public static String convertToTwoDecimal(double value) {
        // The English locale keeps the decimal point on every device: 1.5 gives 1.50.
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public static String get(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String fileExt(String path) {
        // The query is cut off first, so "a/b.PDF?x=1.2" gives pdf; a name with no dot gives "".
        String name = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(String path) {
        // MimeTypeMap returns null for an extension it does not know, the empty one included.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(path));
    }

    /**
     * The first payment value the customer's form accepts; 0 when it takes no payment.
     */
    public static int getValuePayment(UserData userData) {
        // Reads only the first form setting, so a null or empty formSettings list throws here.
        List<Integer> methods = userData.getData().getFormSettings().get(0).getPaymentMethods();
        return isEmpty(methods) ? 0 : methods.get(0);
    }

    public static void initializeHippo(Activity activity, UserData userData) {
        if (AppConfig.getConfig(activity).getIsHippoChatEnabled()) {
            // The chat key is cust followed by the vendor id, for example cust42; nothing is set
            // when chat is turned off in the configuration.
            HippoConfig.getInstance().setUserUniqueKey("cust" + userData.getData().getVendorDetails().getVendorId());
        }
    }

    public static boolean isMultipleCategoryApp() {
        // Returns false unconditionally.
        return false;
    }

    public static boolean isLastActivity(Activity activity) {
        // True when this activity is the first in its task, so pressing back would leave the task.
        return activity.isTaskRoot();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        // Spaces and hyphens are removed first; then an optional + and 6 to 15 digits must remain.
        // "+1 555-123-4567" becomes +15551234567 and passes, while parentheses make it fail.
        return phone != null && phone.replaceAll("[\\s-]", "").matches("\\+?\\d{6,15}");
    }

    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static void logRequestBody(Object body) {
        // Logs at error level under the tag Request body, with the whole object rendered as JSON.
        Log.e("Request body", new Gson().toJson(body));
    }

    public static void saveUserInfo(Activity activity, UserData userData) {
        // A null user stores a null string, which removes the key, so getUserInfo returns null.
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences(activity).edit().putString("user_data", userData == null ? null : new Gson().toJson(userData)).apply();
    }

    public static UserData getUserInfo(Context context) {
        String json = preferences(context).getString("user_data", null);
        // Gson builds a new object graph from the stored text, so each call returns a separate
        // UserData.
        return json == null ? null : new Gson().fromJson(json, UserData.class);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static float convertDpToPixels(Context context, float dp) {
        // At a density of 3.0, 16 dp gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * An unassigned task shows as scheduled when it was booked more than the form's offset (in
     * minutes) before its time, until that offset before its time is reached.
     */
    public static boolean isShowScheduledStatus(Context context, boolean isJobUnassigned, String creationDatetime,
                                                String pickupDatetime, int scheduleOffsetTime, int jobVertical) {
        if (!isJobUnassigned) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Minutes to milliseconds: 30 gives 1,800,000. The L keeps the product a long, so a
            // large offset cannot wrap around as an int.
            long offset = scheduleOffsetTime * 60000L;
            long pickup = format.parse(pickupDatetime).getTime();
            // Example with an offset of 60: created at 08:00 with pickup at 12:00 is 240 minutes,
            // more than 60. At 10:30, 90 minutes remain, so the result is true; from 11:00 on it
            // is false.
            return pickup - format.parse(creationDatetime).getTime() > offset
                    && pickup - System.currentTimeMillis() > offset;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public static void openCallDialer(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialler with the number, so the user still places the
        // call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void openMessagingApplication(Activity activity, String phone) {
        // smsto opens a messaging app addressed to the number; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }
}
