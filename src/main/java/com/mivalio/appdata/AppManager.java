package com.mivalio.appdata;

import android.app.Activity;
import android.content.Intent;

import com.mivalio.activity.SplashActivity;
import com.mivalio.utility.Utils;

public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Forgets the customer, the settings and the cart, then goes back to the start, which finds
     * no customer.
     */
    public void logoutCallback(Activity activity) {
        Utils.saveUserInfo(activity, null);
        AppConfig.clear(activity);
        Dependencies.clear(activity);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
