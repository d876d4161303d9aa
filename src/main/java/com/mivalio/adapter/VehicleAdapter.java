/*
 * A single-selection picker of vehicle icons. Each VehicleData's selected flag chooses between its
 * two image resources. A click clears the flag on every item, sets it on the clicked one, rebinds
 * the rows and reports the clicked item's name to VehicleInteractionInterface. Selection state
 * lives in the VehicleData objects of the list the adapter was given.
 */
package com.mivalio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivalio.R;
import com.mivalio.models.VehicleData;

import java.util.ArrayList;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

    private ArrayList<VehicleData> mSelectedList;
    private Context mContext;
    private VehicleInteractionInterface mListener;

    public VehicleAdapter(Context mContext, ArrayList<VehicleData> mSelectedList, VehicleInteractionInterface vehicleInteractionInterface) {
        this.mContext = mContext;
        this.mSelectedList = mSelectedList;
        this.mListener = vehicleInteractionInterface;
    }

    public interface VehicleInteractionInterface {
        void vehicleName(String vehicleName);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vehicleId);
            view = itemView;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item is cleared and rebound, not just the previously selected one. The
                    // work grows with the list size, and exactly one item ends up selected.
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        mSelectedList.get(i).setSelected(false);
                        notifyItemChanged(i);
                    }
                    // The position is read at click time; -1 for a row pending removal would
                    // throw.
                    mSelectedList.get(getAdapterPosition()).setSelected(true);
                    notifyItemChanged(getAdapterPosition());
                    mListener.vehicleName(mSelectedList.get(getAdapterPosition()).getName());
                }
            });
        }
    }


    @NonNull 
    @Override
    public VehicleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleAdapter.ViewHolder holder, int position) {
        // The index comes from the holder rather than from the position argument.
        int pos = holder.getAdapterPosition();
        // Both getters return image resource ids, since the result goes straight to
        // setImageResource.
        int vehicleIcon = mSelectedList.get(pos).isSelected() ? mSelectedList.get(pos).getSelectedVehicle() : mSelectedList.get(pos).getUnSelectedVehicle();
        holder.imageView.setImageResource(vehicleIcon);
    }

    @Override
    public int getItemCount() {
        return mSelectedList.size();
    }
}
