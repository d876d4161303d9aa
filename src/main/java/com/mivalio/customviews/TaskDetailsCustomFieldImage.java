package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.mivalio.models.userdata.Item;

public class TaskDetailsCustomFieldImage {

    private final Activity activity;

    public TaskDetailsCustomFieldImage(Activity activity) {
        this.activity = activity;
    }

    public View renderImages(Item item) {
        return new View(activity);
    }
}
