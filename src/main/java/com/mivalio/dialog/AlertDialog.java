/*
 * Wraps the support library AlertDialog behind a builder. Builder collects the activity, message,
 * optional title resource, button text resource and listener, and build creates the dialog once so
 * that show can be called on it. The dialog is not cancelable, so back press and outside taps do
 * not close it and its one button is the way out.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.mivalio.R;

/**
 * A message with a single button. The listener hears when the button is pressed.
 */
public class AlertDialog {

    private final android.support.v7.app.AlertDialog dialog;

    private AlertDialog(Builder builder) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(builder.activity)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.button, (dialogInterface, which) -> {
                    if (builder.listener != null) {
                        // The listener is called with purpose 0 and a null bundle in every case,
                        // so these arguments carry no information about which dialog was pressed.
                        builder.listener.performPostAlertAction(0, null);
                    }
                });
        // A title of 0 means none was set, and the dialog then has no title.
        if (builder.title != 0) {
            dialogBuilder.setTitle(builder.title);
        }
        dialog = dialogBuilder.create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle bundle);
    }

    public static class Builder {

        private final Activity activity;
        private String message;
        private int title;
        /**
         * The button text defaults to the OK string resource.
         */
        private int button = R.string.ok_text;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder message(int message) {
            // The resource is resolved at once; the String overload stores the text.
            return message(activity.getString(message));
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder button(int button) {
            this.button = button;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }
    }
}
