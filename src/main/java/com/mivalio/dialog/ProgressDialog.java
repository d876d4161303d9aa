package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One progress spinner for the whole app: show replaces any that is up.
 */
public class ProgressDialog {

    private static Dialog dialog;

    public static void show(Activity activity) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window is already gone with its screen
            }
        }
        dialog = null;
    }
}
