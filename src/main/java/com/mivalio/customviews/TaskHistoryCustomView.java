package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.mivalio.models.taskdetails.TaskHistory;

public class TaskHistoryCustomView {

    private final Activity activity;

    public TaskHistoryCustomView(Activity activity) {
        this.activity = activity;
    }

    public View render(TaskHistory taskHistory) {
        return new View(activity);
    }
}
