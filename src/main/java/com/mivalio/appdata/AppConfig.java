/*
 * Reads and writes the app's settings, kept in the private app_config preferences. Each getter
 * that has a setter returns the stored value once one is set. Until then it falls back to the
 * saved customer, read through Utils.getUserInfo on every call: its first form setting, or an
 * empty form setting when there is no customer or no form settings. getConfig and
 * getDeliveryTypeTemplates read only the saved customer. The tip, schedule and cancel setters only
 * write here, and clear wipes every stored value.
 */
package com.mivalio.appdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Utils;

/**
 * The app's settings. What a screen sets is kept in SharedPreferences; what nothing sets comes from
 * the saved customer, whose first form setting also gives the defaults of the offering settings.
 */
public class AppConfig {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    private static Data savedData(Context context) {
        UserData userData = Utils.getUserInfo(context);
        return userData == null ? null : userData.getData();
    }

    /**
     * Falls back to a new empty setting, so callers never get null; when there are several form
     * settings, only the first supplies defaults.
     */
    private static com.mivalio.models.userdata.Datum form(Context context) {
        Data data = savedData(context);
        return data == null || data.getFormSettings() == null || data.getFormSettings().isEmpty()
                ? new com.mivalio.models.userdata.Datum() : data.getFormSettings().get(0);
    }

    public static Datum getConfig(Context context) {
        Data data = savedData(context);
        // Returns a new empty configuration when there is no customer or no configuration, so the
        // boolean checks below need no null test.
        return data == null || data.getAppConfiguration() == null ? new Datum() : data.getAppConfiguration();
    }

    public static String getDeliveryTypeTemplates(Context context) {
        Data data = savedData(context);
        // Null when no customer is saved.
        return data == null ? null : data.getDeliveryTypeTemplates();
    }

    public static boolean isMultipleTaskAllowed(Context context) {
        return getConfig(context).isMultipleTasksAllowed();
    }

    public static boolean isRecurringTask(Context context) {
        return getConfig(context).isRecurringEnabled();
    }

    public static int getIsMultipleAgents(Context context) {
        // Example: with nothing stored and a form value of 1, this returns 1; after
        // setIsMultipleAgents(context, 0) it returns 0 whatever the form says.
        return preferences(context).getInt("multiple_agents", form(context).getMultipleAgents());
    }

    public static void setIsMultipleAgents(Context context, int multipleAgents) {
        preferences(context).edit().putInt("multiple_agents", multipleAgents).apply();
    }

    public static int getShowPreFilledData(Context context) {
        return preferences(context).getInt("show_prefilled_data", form(context).getIsShowPrefilledData());
    }

    public static void setShowPreFilledData(Context context, int showPreFilledData) {
        preferences(context).edit().putInt("show_prefilled_data", showPreFilledData).apply();
    }

    public static boolean isShowServiceProviders(Context context) {
        // The default is true only for a form value of exactly 1; 0 or 2 give false.
        return preferences(context).getBoolean("show_service_providers", form(context).getShowServiceProviders() == 1);
    }

    public static void setShowServiceProviders(Context context, boolean showServiceProviders) {
        preferences(context).edit().putBoolean("show_service_providers", showServiceProviders).apply();
    }

    public static boolean getIsNLevelApp(Context context) {
        return preferences(context).getBoolean("is_nlevel_app", form(context).getIsNlevel());
    }

    public static void setIsNLevelApp(Context context, boolean isNLevelApp) {
        preferences(context).edit().putBoolean("is_nlevel_app", isNLevelApp).apply();
    }

    public static int getVertical(Context context) {
        return preferences(context).getInt("vertical", form(context).getVertical());
    }

    public static void setVertical(Context context, int vertical) {
        preferences(context).edit().putInt("vertical", vertical).apply();
    }

    /**
     * A customer with more than one form setting picks an offering first.
     */
    public static boolean isMultipleWorkflow(Context context) {
        Data data = savedData(context);
        // Example: two or more form settings default to true, one or none to false; a stored value
        // overrides either.
        boolean severalForms = data != null && data.getFormSettings() != null && data.getFormSettings().size() > 1;
        return preferences(context).getBoolean("is_multiple_workflow", severalForms);
    }

    public static void setIsMultipleWorkflow(Context context, boolean isMultipleWorkflow) {
        preferences(context).edit().putBoolean("is_multiple_workflow", isMultipleWorkflow).apply();
    }

    public static void setIsTipRequired(Context context, boolean isTipRequired) {
        preferences(context).edit().putBoolean("is_tip_required", isTipRequired).apply();
    }

    public static void setTipLocation(Context context, boolean isTipBeforePayment) {
        preferences(context).edit().putBoolean("tip_location", isTipBeforePayment).apply();
    }

    public static void setTipValues(Context context, String tipValues) {
        preferences(context).edit().putString("tip_values", tipValues).apply();
    }

    public static void setTipType(Context context, int tipType) {
        preferences(context).edit().putInt("tip_type", tipType).apply();
    }

    public static void setIsBookScheduleAvailable(Context context, boolean isBookScheduleAvailable) {
        preferences(context).edit().putBoolean("is_book_schedule_available", isBookScheduleAvailable).apply();
    }

    public static void setCancelConfig(Context context, String cancelConfig) {
        preferences(context).edit().putString("cancel_config", cancelConfig).apply();
    }

    static void clear(Context context) {
        // Removes every key of app_config, so the getters fall back to the saved customer again.
        preferences(context).edit().clear().apply();
    }
}
