/*
 * onCreate builds seven week-day toggles in code and shows them only while weekly is checked. When
 * a model is passed in, it sets the mode, days, end choice, date and count from it. The end date
 * lives in endsOnDateString, which changes only through setEndsOnDate so field and label stay in
 * step. It is read both to reopen the date picker and when saving. save checks the widgets, builds
 * the model and summary from them, and finishes.
 */
package com.mivalio.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivalio.R;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edits the repeat rule of a booking: daily, or weekly on chosen week days (Calendar.DAY_OF_WEEK
 * values), ending on a date ("yyyy-MM-dd") or after a number of occurrences. A rule that comes in
 * as "repeat_task_model" fills the screen. Saving returns RESULT_OK with the rule and its summary
 * as "repeat_task_detail"; going back returns nothing.
 */
public class RepeatTaskActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgRepeatMode, rgEnds;
    private LinearLayout llWeekDays;
    private TextView tvEndsOnDate;
    private EditText etOccurrences;
    private String endsOnDateString;
    /**
     * Indexed by Calendar day constants, 1 for Sunday through 7 for Saturday, so dayNames[day]
     * needs no offset. The names follow the default locale.
     */
    private final String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_task);
        rgRepeatMode = findViewById(R.id.rgRepeatMode);
        rgEnds = findViewById(R.id.rgEnds);
        llWeekDays = findViewById(R.id.llWeekDays);
        tvEndsOnDate = findViewById(R.id.tvEndsOnDate);
        etOccurrences = findViewById(R.id.etOccurrences);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), tvEndsOnDate, findViewById(R.id.tvSave));

        // One toggle per week day, tagged with its Calendar.DAY_OF_WEEK value.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            ToggleButton tbDay = new ToggleButton(this);
            tbDay.setText(dayNames[day]);
            tbDay.setTextOn(dayNames[day]);
            tbDay.setTextOff(dayNames[day]);
            tbDay.setTag(day);
            // Zero minimum width and padding, with width 0 and weight 1, let all seven toggles
            // share the row evenly.
            tbDay.setMinWidth(0);
            tbDay.setPadding(0, 0, 0, 0);
            llWeekDays.addView(tbDay, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The listener is set before the model's check below, so restoring a weekly rule also
        // shows the days row.
        rgRepeatMode.setOnCheckedChangeListener((group, checkedId) ->
                llWeekDays.setVisibility(checkedId == R.id.rbWeekly ? View.VISIBLE : View.GONE));

        RepeatTaskModel model = getIntent().getParcelableExtra("repeat_task_model");
        if (model != null) {
            rgRepeatMode.check("weekly".equals(model.getRepeatTaskMode()) ? R.id.rbWeekly : R.id.rbDaily);
            for (int i = 0; i < llWeekDays.getChildCount(); i++) {
                ToggleButton tbDay = (ToggleButton) llWeekDays.getChildAt(i);
                // The Integer tag is looked up in the model's day list. A null list leaves every
                // day unchecked.
                tbDay.setChecked(model.getRepeatTaskWeekDays() != null && model.getRepeatTaskWeekDays().contains(tbDay.getTag()));
            }
            rgEnds.check(model.isEndsAfter() ? R.id.rbEndsAfter : R.id.rbEndsOn);
            // The date is restored whichever end is chosen. A rule saved as ends-after carries no
            // date, which leaves endsOnDateString null.
            setEndsOnDate(model.getEndsOnDateString());
            if (model.isEndsAfter()) {
                etOccurrences.setText(model.getEndsAfterOccurances());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks()) return;

        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.tvEndsOnDate:
                // The picker opens on the stored end date, or on today when none is set.
                Calendar calendar = Calendar.getInstance();
                if (endsOnDateString != null) {
                    calendar.setTime(DateUtils.getInstance().getDate(endsOnDateString));
                }
                new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                    // The dialog's month is 0-based, like Calendar's, so it is passed on
                    // unchanged.
                    calendar.set(year, month, dayOfMonth);
                    setEndsOnDate(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd"));
                    // Picking a date also switches the end choice to ends-on.
                    rgEnds.check(R.id.rbEndsOn);
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.tvSave:
                save();
                break;
        }
    }

    private void setEndsOnDate(String date) {
        endsOnDateString = date;
        tvEndsOnDate.setText(date);
    }

    /**
     * A weekly rule needs a week day, and the chosen end needs its date or a count of at least 1.
     * The summary reads e.g. "Every week on Mon, Wed, 5 times".
     */
    private void save() {
        boolean isWeekly = rgRepeatMode.getCheckedRadioButtonId() == R.id.rbWeekly;
        boolean isEndsOn = rgEnds.getCheckedRadioButtonId() == R.id.rbEndsOn;
        String occurrences = Utils.get(etOccurrences);
        ArrayList<Integer> weekDays = new ArrayList<>();
        StringBuilder days = new StringBuilder();
        // isWeekly in the loop condition skips the days entirely for a daily rule, which is saved
        // with an empty day list.
        for (int i = 0; isWeekly && i < llWeekDays.getChildCount(); i++) {
            ToggleButton tbDay = (ToggleButton) llWeekDays.getChildAt(i);
            if (tbDay.isChecked()) {
                weekDays.add((Integer) tbDay.getTag());
                // Days are joined in toggle order, Sunday first, whatever order they were checked
                // in. For example, Fri and Sun checked gives "Sun, Fri".
                days.append(days.length() == 0 ? "" : ", ").append(dayNames[(Integer) tbDay.getTag()]);
            }
        }
        // Rejected when weekly has no day, when ends-on has no date, or when ends-after has a
        // count that Utils.toInt reads below 1. A date or count for the end that isn't chosen is
        // not checked.
        if ((isWeekly && weekDays.isEmpty()) || (isEndsOn ? endsOnDateString == null : Utils.toInt(occurrences) < 1)) {
            Utils.snackBar(this, getString(R.string.repeat_rule_incomplete));
            return;
        }
        String mode = isWeekly ? getString(R.string.repeat_summary_weekly, days) : getString(R.string.repeat_summary_daily);
        // The summary adds either the end date or the occurrence count to the mode text.
        String summary = isEndsOn ? getString(R.string.repeat_summary_until, mode, endsOnDateString)
                : getString(R.string.repeat_summary_times, mode, occurrences);

        // Both end flags are stored, one the negation of the other. Only the chosen end's value is
        // set and the other is null. The end date goes in both as "yyyy-MM-dd" text and as a
        // parsed Date.
        RepeatTaskModel model = new RepeatTaskModel(isWeekly ? "weekly" : "daily", weekDays, isEndsOn, !isEndsOn,
                isEndsOn ? endsOnDateString : null, isEndsOn ? DateUtils.getInstance().getDate(endsOnDateString) : null,
                isEndsOn ? null : occurrences, summary);
        // The model goes back under "repeat_task_detail". Back from this screen sets no result, so
        // only save returns one.
        setResult(RESULT_OK, new Intent().putExtra("repeat_task_detail", model));
        finish();
    }
}
