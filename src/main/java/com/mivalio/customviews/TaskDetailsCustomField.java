package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;

public class TaskDetailsCustomField {

    private final Activity activity;

    public TaskDetailsCustomField(Activity activity, UserData userData) {
        this.activity = activity;
    }

    public View render(Item item) {
        return new View(activity);
    }
}
