/*
 * Shows the projected dates of a recurring rule: each gets a checkbox, or a restore link if the
 * date is an exception. The selection is kept as date strings in selectedDates. Every checkbox
 * change passes that same list to OnCountChange.deleteTask and then reports its size, and
 * updateAdapter reports the size again after a new task list. Restore hands the date to
 * OnItemSelectedListener.apiRemoveException.
 */
package com.mivalio.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.listener.OnCountChange;
import com.mivalio.listener.OnItemSelectedListener;
import com.mivalio.models.recurringRulesModel.ProjectedTask;
import com.mivalio.utility.DateUtils;

import java.util.ArrayList;

/**
 * The dates of a recurring rule. A date to come can be selected: each change reports the count and
 * hands over the list of selected dates (always the same list, which its owner may clear). An
 * excepted date offers to be restored instead.
 */
public class RecurringRuleTaskAdapter extends RecyclerView.Adapter<RecurringRuleTaskAdapter.ViewHolder> {

    private ArrayList<ProjectedTask> tasks;
    /**
     * Final and passed by reference, so whatever the owner does to the list it received from
     * deleteTask shows here; checkbox states are rebuilt from it on each bind.
     */
    private final ArrayList<String> selectedDates = new ArrayList<>();
    private final OnCountChange onCountChange;
    private final OnItemSelectedListener onItemSelectedListener;

    public RecurringRuleTaskAdapter(ArrayList<ProjectedTask> tasks, OnCountChange onCountChange, OnItemSelectedListener onItemSelectedListener) {
        this.tasks = tasks;
        this.onCountChange = onCountChange;
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Shows the rule's dates anew and reports the selection, which the owner may have cleared.
     */
    public void updateAdapter(ArrayList<ProjectedTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
        // Reported after the rebind, so a selection the owner cleared shows as 0.
        onCountChange.onCountChanged(selectedDates.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recurring_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String date = tasks.get(position).getDate();
        boolean isException = tasks.get(position).isException();
        // The stored date is parsed, then shown as weekday, two-digit day, short month and year.
        holder.tvDate.setText(DateUtils.getInstance().getFormattedDate(DateUtils.getInstance().getDate(date), "EEE, dd MMM yyyy"));
        holder.cbSelect.setVisibility(isException ? View.GONE : View.VISIBLE);
        holder.tvRestore.setVisibility(isException ? View.VISIBLE : View.GONE);
        // Detached first: setChecked on a recycled row would otherwise fire the previous date's
        // listener and alter the selection.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(selectedDates.contains(date));
        holder.cbSelect.setOnCheckedChangeListener((button, isChecked) -> {
            // Dates are matched as strings; remove drops only the first equal string.
            if (isChecked)
                selectedDates.add(date);
            else
                selectedDates.remove(date);
            onCountChange.deleteTask(selectedDates);
            onCountChange.onCountChanged(selectedDates.size());
        });
        holder.tvRestore.setOnClickListener(view -> onItemSelectedListener.apiRemoveException(date));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDate, tvRestore;
        private final CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            tvRestore = itemView.findViewById(R.id.tvRestore);
        }
    }
}
