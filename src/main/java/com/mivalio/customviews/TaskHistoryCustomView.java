/*
 * Renders one history entry as a label row. The label is the entry's creation time reformatted as
 * day, month, year and 12-hour time, and the value is its description.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.utility.DateUtils;

/**
 * One row of a task's history: when, above what happened.
 */
public class TaskHistoryCustomView {

    private final Activity activity;

    public TaskHistoryCustomView(Activity activity) {
        this.activity = activity;
    }

    public View render(TaskHistory taskHistory) {
        return TaskDetailsCustomField.labelValue(activity,
                DateUtils.getInstance().parseDateAs(taskHistory.getCreationDatetime(), "dd MMM, yyyy, hh:mm aa"),
                taskHistory.getDescription());
    }
}
