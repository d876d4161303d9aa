package com.mivalio.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mivalio.listener.OnCountChange;
import com.mivalio.listener.OnItemSelectedListener;
import com.mivalio.models.recurringRulesModel.ProjectedTask;

import java.util.ArrayList;

public class RecurringRuleTaskAdapter extends RecyclerView.Adapter<RecurringRuleTaskAdapter.ViewHolder> {

    private ArrayList<ProjectedTask> tasks;

    public RecurringRuleTaskAdapter(ArrayList<ProjectedTask> tasks, OnCountChange onCountChange, OnItemSelectedListener onItemSelectedListener) {
        this.tasks = tasks;
    }

    public void updateAdapter(ArrayList<ProjectedTask> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
