package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;

public class CustomFieldDocumentView {

    private final Activity activity;

    public CustomFieldDocumentView(Activity activity, CustomFieldListener listener, int mode) {
        this.activity = activity;
    }

    public View render(Item item) {
        return new View(activity);
    }
}
