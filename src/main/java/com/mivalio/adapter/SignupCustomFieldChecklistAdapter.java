/*
 * Shows a list of checkable items as check boxes and writes the whole list back to one signup
 * field as JSON every time a box is toggled. Each bound row takes its text and checked state from
 * the item at that position. A click copies the box's new state into that same item object, then
 * performSaveAction serializes the full list with Gson and hands the string to the field's Item
 * through setData. The adapter stores the list and Item references it was given, so changes made
 * here are visible to whoever passed them in.
 */
package com.mivalio.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;

import java.util.ArrayList;

public class SignupCustomFieldChecklistAdapter extends RecyclerView.Adapter<SignupCustomFieldChecklistAdapter.ViewHolder> {

    /**
     * Clicks change these items in place, and performSaveAction serializes this same list.
     */
    private final ArrayList<CustomFieldCheckListItem> checkListItems;
    private final Item signuptemplatedata;

    public SignupCustomFieldChecklistAdapter(@NonNull ArrayList<CustomFieldCheckListItem> checkListItems, Item signuptemplatedata) {
        this.checkListItems = checkListItems;
        this.signuptemplatedata = signuptemplatedata;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        // getValue must not return null, or binding throws on trim.
        viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
        // Read-only fields keep the box showing its state but stop it from being toggled.
        if (signuptemplatedata.isReadOnly()) {
            viewHolder.cbCheckListItem.setEnabled(false);
        }
        Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick", "==" + viewHolder.cbCheckListItem.isChecked());
                // setCheck takes a String, so the boolean is turned into text by concatenation: a
                // checked box stores "true", an unchecked one "false".
                checkListItem.setCheck("" + viewHolder.cbCheckListItem.isChecked());
                // Every single click re-serializes the whole list, not just the changed item.
                performSaveAction();
            }
        });
    }

    private void performSaveAction() {
        // The TypeToken gives Gson the generic element type, so the list is written as a JSON
        // array with one object per item; three items give a three-element array, and it replaces
        // the field's previous data entirely.
        String filledData = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        signuptemplatedata.setData(filledData);
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatCheckBox cbCheckListItem;

        ViewHolder(View viewHolder) {
            super(viewHolder);
            cbCheckListItem = viewHolder.findViewById(R.id.cbCheckListItem);
        }
    }
}
