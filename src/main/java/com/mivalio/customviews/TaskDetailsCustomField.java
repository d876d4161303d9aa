package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

/**
 * Read-only display of a task's custom field: its name and its value, a checkbox as yes or no and a
 * date-time in the details' pattern.
 */
public class TaskDetailsCustomField {

    private final Activity activity;

    public TaskDetailsCustomField(Activity activity, UserData userData) {
        this.activity = activity;
    }

    public View render(Item item) {
        String value = item.getData().toString();
        switch (item.getDataType()) {
            case "Checkbox":
                value = activity.getString(value.equalsIgnoreCase("true") || Utils.toInt(value) == 1 ? R.string.yes : R.string.no);
                break;
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
                value = DateUtils.getInstance().parseDateAs(value, "dd MMM, yyyy, hh:mm aa");
                break;
        }
        return labelValue(activity, item.getDisplayName(), Utils.assign(value, "-"));
    }

    /**
     * A row of the details: a small label above its value.
     */
    static View labelValue(Activity activity, String label, String value) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_label_value, null);
        ((TextView) view.findViewById(R.id.tvLabel)).setText(label);
        TextView tvValue = view.findViewById(R.id.tvValue);
        tvValue.setText(value);
        tvValue.setVisibility(value == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
