/*
 * Static helpers that start or finish screens with slide animations: right_in and left_out when
 * moving forward, left_in and right_out when going back. Each variant that starts a screen copies
 * the given Bundle into its Intent. overridePendingTransition takes effect only when called right
 * after startActivity or finish, so it always comes last in each method.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.appdata.Dependencies;

import java.util.ArrayList;

/**
 * Moves between screens with the app's slide animations.
 */
public class Transition {

    /**
     * The home screen is the checkout screen; transitBookingSuccess opens it through this method.
     */
    public static Class<?> launchHomeActivity() {
        return CheckOutActivity.class;
    }

    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Starts target, then finishes this screen with the back animation, so the move looks like a
     * step back even though a new screen opens.
     */
    public static void exit(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        exit(activity);
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle bundle, boolean finishCurrent) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // finish is called before the animation is set, so the one slide covers both the new
        // screen and the closing one.
        if (finishCurrent) {
            activity.finish();
        }
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle bundle) {
        // Animates by default; pass false to the five-argument form for an instant switch.
        transitForResult(activity, target, requestCode, bundle, true);
    }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle bundle, boolean animate) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        if (animate) {
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Opens the home screen anew, on its own, with the booking's message among the extras; the
     * booked cart is emptied.
     */
    public static void transitBookingSuccess(Activity activity, Bundle bundle) {
        // The cart is replaced with a fresh empty list before leaving, so the new home screen
        // starts with nothing selected.
        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
        Intent intent = new Intent(activity, launchHomeActivity());
        intent.putExtras(bundle);
        // NEW_TASK together with CLEAR_TASK removes every screen in the task, so pressing back on
        // the new home screen cannot return into the booking flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
