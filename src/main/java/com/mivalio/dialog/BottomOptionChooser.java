/*
 * Builds the sheet once, in the private constructor, from a Builder. The options are copied into a
 * new list and given to a BottomSheetAdapter along with the preselected option, and each edit of
 * the search field asks the adapter to filter by the typed text. The adapter reports a tap through
 * onValueSelected, which closes the sheet before notifying the listener. Cancelling the sheet goes
 * to the listener's negative action instead.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mivalio.R;
import com.mivalio.adapter.BottomSheetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing string options with a search field. Choosing an option hands it to the
 * listener as "selected_value" and closes the sheet; dismissing the sheet without a choice is
 * reported as the negative action.
 */
public class BottomOptionChooser implements BottomSheetAdapter.OnItemListener {

    private final BottomSheetDialog dialog;
    private final Listener listener;

    private BottomOptionChooser(Builder builder) {
        listener = builder.listener;
        View view = builder.activity.getLayoutInflater().inflate(R.layout.dialog_bottom_option_chooser, null);
        // The builder's list is copied, so the adapter never holds the caller's own list.
        BottomSheetAdapter adapter = new BottomSheetAdapter(this, new ArrayList<>(builder.list), builder.selectedOption);
        RecyclerView rvOptions = view.findViewById(R.id.rvOptions);
        rvOptions.setLayoutManager(new LinearLayoutManager(builder.activity));
        rvOptions.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including one that clears the query to empty text.
                adapter.filter(new ArrayList<>(), s.toString());
            }
        });
        dialog = new BottomSheetDialog(builder.activity);
        dialog.setContentView(view);
        // Only a cancel (back press or a tap outside) reaches this. The dismiss in onValueSelected
        // does not, so a choice is never also reported as negative.
        dialog.setOnCancelListener(dialogInterface -> {
            if (listener != null) {
                listener.performNegativeAlertAction();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onValueSelected(String value) {
        // The sheet is dismissed before the listener runs, so the listener reacts with the sheet
        // already closed.
        dialog.dismiss();
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_value", value);
            listener.performPostAlertAction(bundle);
        }
    }

    public interface Listener {
        void performPostAlertAction(Bundle bundle);

        void performNegativeAlertAction();
    }

    public static class Builder {

        private final Activity activity;
        /**
         * Starts empty so build works without setList. setList stores the caller's reference,
         * which the constructor then copies.
         */
        private List<String> list = new ArrayList<>();
        private String selectedOption;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setList(List<String> list) {
            this.list = list;
            return this;
        }

        public Builder setSelectedOption(String selectedOption) {
            this.selectedOption = selectedOption;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public BottomOptionChooser build() {
            return new BottomOptionChooser(this);
        }
    }
}
