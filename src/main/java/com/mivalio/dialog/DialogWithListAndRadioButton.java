package com.mivalio.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.mivalio.R;
import com.mivalio.listener.OnDisableSelectedListener;

/**
 * Asks what becomes of the selected dates of a recurring rule: skipped (the first choice, chosen at
 * first) or carried forward to the rule's next free dates. OK reports the choice.
 */
public class DialogWithListAndRadioButton {

    private final Context context;
    private int choice;

    private DialogWithListAndRadioButton(Context context) {
        this.context = context;
    }

    public static DialogWithListAndRadioButton with(Context context) {
        return new DialogWithListAndRadioButton(context);
    }

    public void show(String title, OnDisableSelectedListener listener) {
        String[] choices = {context.getString(R.string.disable_dates), context.getString(R.string.carry_forward_dates)};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(choices, choice, (dialog, which) -> choice = which)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> listener.apiAddExceptions(choice == 0))
                .setNegativeButton(R.string.cancel_text, null)
                .show();
    }
}
