package com.mivalio.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists string options. The selected option is drawn in black and the others in black_60.
 */
public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {

    private List<String> dataList;
    private String selectedOption;
    private OnItemListener onItemListener;
    private List<String> copyList;

    public BottomSheetAdapter(OnItemListener onItemListener, List<String> list, String selectedOption) {
        this.dataList = list;
        this.selectedOption = selectedOption;
        this.onItemListener = onItemListener;
        // Snapshot of the options at construction. filter() always searches this snapshot, never
        // the current dataList.
        copyList= new ArrayList<>();
        copyList.addAll(dataList);
    }

    @NonNull
    @Override
    public BottomSheetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetAdapter.ViewHolder holder, int position) {
        // Underscores are replaced only for display. Comparison and the listener both use the raw
        // value.
        holder.tvData.setText(dataList.get(holder.getAdapterPosition()).replaceAll("_", " "));
        holder.tvData.setTextColor(ContextCompat.getColor(holder.tvData.getContext(), dataList.get(holder.getAdapterPosition()).equals(selectedOption) ?
                R.color.black : R.color.black_60));

        // The position is read when the click happens, so the value matches the row as it is
        // currently bound. A row tapped while the list is being redrawn has none yet.
        holder.parentLayout.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                onItemListener.onValueSelected(dataList.get(holder.getAdapterPosition()));
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvData;
        private View parentLayout;

        ViewHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parent_layout);
            this.tvData = itemView.findViewById(R.id.tvData);
        }
    }

    public interface OnItemListener {
        void onValueSelected(String value);
    }

    /**
     * Appends matches to the given list and adopts it as dataList. The given list is not cleared
     * first, so pass it empty. Matching is a case-insensitive substring test on the option as
     * shown, with underscores as spaces: "b t" finds "Lab_Test". Empty text restores every option.
     */
    public void filter(List<String> dataList, String text) {
        this.dataList = dataList;
        if (text.isEmpty()) {
            this.dataList.addAll(copyList);
        } else {
            for (String item : copyList) {
                if (item.replaceAll("_", " ").toLowerCase().contains(text.toLowerCase())) {
                    this.dataList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
