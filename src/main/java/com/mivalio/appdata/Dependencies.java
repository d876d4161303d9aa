/*
 * Holds process-wide state in static fields: the cart of selected products, the N-level workflow
 * data and header, and the analytics client. Alongside sit helpers that read the saved customer or
 * the device. Cart totals and descriptions are computed on each call from selectedProducts. Signup
 * templates are written as JSON to the private dependencies preferences. clear resets the cart and
 * N-level fields and wipes those preferences; otherwise the static fields last until the process
 * ends.
 */
package com.mivalio.appdata;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the screens share: the customer's token and options, the cart and the catalogue being
 * browsed, and the analytics client.
 */
public class Dependencies {

    public static FirebaseAnalytics mFirebaseAnalytics;

    private static final int DEVICE_TYPE_ANDROID = 0;
    private static ArrayList<Datum> selectedProducts = new ArrayList<>();
    private static String lastSelectedProductAddress;
    private static Location lastSelectedProductLocation;
    private static NLevelWorkFlowData nLevelData;
    private static String nLevelHeader;

    public static String getAccessToken(Context context) {
        UserData userData = Utils.getUserInfo(context);
        // Returns an empty string, not null, when no customer is saved.
        return userData == null ? "" : userData.getData().getVendorDetails().getAppAccessToken();
    }

    public static String getDeviceToken(Context context) {
        // The device's Android ID, read from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure, such as the package info not being found, yields 0.
            return 0;
        }
    }

    /**
     * The context is not used; the result is always 0.
     */
    public static int getDeviceType(Context context) {
        return DEVICE_TYPE_ANDROID;
    }

    public static int getTimeZoneInMinutes() {
        // Includes any daylight saving in effect now; for example, an offset of 19,800,000 ms
        // gives 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getDefaultLanguage() {
        // The language's name written in that language itself, e.g. français for French.
        return Locale.getDefault().getDisplayLanguage(Locale.getDefault());
    }

    public static String getLastSelectedProductAddress() {
        return lastSelectedProductAddress;
    }

    public static Location getLastSelectedProductLocation() {
        return lastSelectedProductLocation;
    }

    public static ArrayList<Datum> getSelectedProductsArrayList() {
        return selectedProducts;
    }

    public static void setSelectedProductsArrayList(ArrayList<Datum> products) {
        // Keeps the given list itself, so later edits by the caller change the cart.
        selectedProducts = products;
    }

    public static double getProductListSubtotal() {
        // Example: 2 × 3.50 plus 1 × 4.00 gives 11.00; an empty cart gives 0.
        double subtotal = 0;
        for (Datum product : selectedProducts) {
            subtotal += product.getPrice() * product.getSelectedQuantity();
        }
        return subtotal;
    }

    /**
     * One line per product: "2X Name", followed by the line's amount when withPrice is true.
     */
    public static String getProductListDescription(boolean withPrice) {
        StringBuilder description = new StringBuilder();
        for (Datum product : selectedProducts) {
            // A newline goes only between lines, so the text has no trailing newline, and an empty
            // cart gives an empty string.
            if (description.length() > 0) {
                description.append("\n");
            }
            description.append(product.getSelectedQuantity()).append("X\t").append(product.getName());
            if (withPrice) {
                description.append("\t\t").append(Utils.getCurrencyCode())
                        .append(Utils.convertToTwoDecimal(product.getPrice() * product.getSelectedQuantity()));
            }
        }
        return description.toString();
    }

    public static UserOptions getUserOptions(Context context) {
        UserData userData = Utils.getUserInfo(context);
        return userData == null ? null : userData.getData().getUserOptions();
    }

    public static boolean isOrderNow(Context context) {
        return AppConfig.getConfig(context).isOrderNow();
    }

    public static boolean isGuestLogin(Context context) {
        UserData userData = Utils.getUserInfo(context);
        return userData != null && userData.getData().getVendorDetails().isGuest();
    }

    public static boolean isShowCaseApp() {
        return false;
    }

    public static void saveSignupTemplates(ArrayList<Item> signupTemplates, Context context) {
        // Stored under signup_templates as Gson JSON, which clear removes.
        context.getSharedPreferences("dependencies", Context.MODE_PRIVATE).edit()
                .putString("signup_templates", new Gson().toJson(signupTemplates)).apply();
    }

    public static NLevelWorkFlowData getNLevelData() {
        return nLevelData;
    }

    public static void setNLevelData(NLevelWorkFlowData data) {
        nLevelData = data;
    }

    public static String getNLevelHeader() {
        return nLevelHeader;
    }

    public static void setNLevelHeader(String header) {
        nLevelHeader = header;
    }

    static void clear(Context context) {
        // Assigns a new list rather than clearing the old one, so a list handed out earlier keeps
        // its items.
        selectedProducts = new ArrayList<>();
        nLevelData = null;
        nLevelHeader = null;
        context.getSharedPreferences("dependencies", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
