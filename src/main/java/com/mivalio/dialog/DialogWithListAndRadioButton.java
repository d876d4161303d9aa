package com.mivalio.dialog;

import android.content.Context;

import com.mivalio.listener.OnDisableSelectedListener;

public class DialogWithListAndRadioButton {

    public static DialogWithListAndRadioButton with(Context context) {
        return new DialogWithListAndRadioButton();
    }

    public void show(String title, OnDisableSelectedListener listener) {
    }
}
