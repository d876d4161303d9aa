/*
 * Wraps an AlertDialog that shows a message and two buttons, and reports each button tap to an
 * optional Listener. The nested Builder collects string resource ids and the listener. build()
 * passes the Builder to the private constructor, which creates the AlertDialog at once, so show()
 * only displays the prebuilt dialog. The dialog is not cancelable, so neither the back key nor an
 * outside tap closes it; only one of the two buttons does.
 */
package com.mivalio.dialog;

import android.content.Context;
import android.os.Bundle;

import com.mivalio.R;

/**
 * A question with a positive and a negative button, each reported to the listener.
 */
public class OptionsDialog {

    private final android.support.v7.app.AlertDialog dialog;

    /**
     * The message and button labels are read from the builder here, so changing them after build()
     * has no effect. The listener, though, is read from the builder only when a button is tapped.
     */
    private OptionsDialog(Builder builder) {
        dialog = new android.support.v7.app.AlertDialog.Builder(builder.context)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton, (dialogInterface, which) -> {
                    // With a null listener the buttons only close the dialog. Both callbacks
                    // always get purpose 0 and a null bundle.
                    if (builder.listener != null) {
                        builder.listener.performPositiveAction(0, null);
                    }
                })
                .setNegativeButton(builder.negativeButton, (dialogInterface, which) -> {
                    if (builder.listener != null) {
                        builder.listener.performNegativeAction(0, null);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {

        private final Context context;
        private int message;
        /**
         * The button labels default to ok and cancel. The message has no default and stays 0
         * unless message() is called.
         */
        private int positiveButton = R.string.ok_text;
        private int negativeButton = R.string.cancel_text;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(int message) {
            this.message = message;
            return this;
        }

        public Builder positiveButton(int positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(int negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return new OptionsDialog(this);
        }
    }
}
