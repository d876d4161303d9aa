/*
 * Lists entries that each come from one comma-separated string. The first field is shown as the
 * name, and each later field becomes its own tappable number row inside the holder's container.
 * Tapping a row passes that field's text to SosAdapterInterface.sosNumberDetails. For "A,1,2" the
 * row shows name "A" with two number rows, "1" and "2".
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;

import java.util.ArrayList;

public class SosAdapter extends RecyclerView.Adapter<SosAdapter.ViewHolder> {


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private LinearLayout llNumbers;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tvName);
            llNumbers = itemView.findViewById(R.id.llSosNumber);
        }
    }

    private Activity mActivity;
    private ArrayList<String> mSosList;
    /**
     * Called from number-row clicks, so it must be non-null by the time a row is tapped.
     */
    private SosAdapterInterface mListener;

    public interface SosAdapterInterface {
        void sosNumberDetails(String number);
    }

    public SosAdapter(Activity activity, ArrayList<String> mSosList, SosAdapterInterface sosAdapterInterface) {
        this.mActivity = activity;
        this.mSosList = mSosList;
        this.mListener = sosAdapterInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sos_details,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An entry with no comma gives only a name and no rows. split also drops trailing empty
        // fields, so "A,1," gives one number row.
        String[] sosKeyValue = mSosList.get(position).split(",");

        holder.mTvName.setText(sosKeyValue[0]);

        // A recycled holder still carries the number rows of its previous entry
        holder.llNumbers.removeAllViews();

        for (int i = 1; i < sosKeyValue.length; i++) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent and attached by the addView call below.
            View rowView = inflater.inflate(R.layout.item_sos_number, null);
            TextView mTvNumber = rowView.findViewById(R.id.tvNumber);
            View lineSeperator = rowView.findViewById(R.id.lineSeperator);
            mTvNumber.setText(sosKeyValue[i]);
            holder.llNumbers.addView(rowView);
            // The tag carries the number so the shared lambda can read it back from whichever view
            // was clicked.
            mTvNumber.setTag(sosKeyValue[i]);
            mTvNumber.setOnClickListener(view -> {

                String sosDetail = (String) (view.getTag());

                mListener.sosNumberDetails(sosDetail);

            });

            // The separator is hidden under the last row only. For "A,1,2" the length is 3, so the
            // row at i=2 hides its separator and the row at i=1 keeps it.
            lineSeperator.setVisibility(i == sosKeyValue.length - 1 ? View.GONE : View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return mSosList.size();
    }


}
