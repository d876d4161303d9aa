/*
 * Lists the checkout cart with one row per product, showing its name, quantity and line price, and
 * handles each row's minus, plus and delete buttons. All three buttons lead to onChange, which
 * edits the adapter's list or the product's quantity and refreshes the row. It then pushes
 * Dependencies.getProductListSubtotal to the checkout screen; the constructor pushes the first
 * subtotal the same way.
 */
package com.mivalio.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The cart of an N-level form on the checkout screen: each product with its quantity, which +
 * and − change (down to 1), and a delete button. Every change tells the checkout screen the new
 * subtotal, which also counts the units again.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private final CheckOutActivity activity;
    private final ArrayList<Datum> products;

    public CartAdapter(CheckOutActivity activity, ArrayList<Datum> products) {
        this.activity = activity;
        this.products = products;
        // The subtotal comes from Dependencies' selected products, not from the list passed here.
        activity.setSubTotal(Dependencies.getProductListSubtotal());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Datum product = products.get(position);
        holder.tvName.setText(product.getName());
        holder.tvQuantity.setText(String.valueOf(product.getSelectedQuantity()));
        // The line price is unit price times quantity; for example, 2.50 × 3 shows 7.50 after the
        // currency code.
        holder.tvPrice.setText(Utils.getCurrencyCode()
                + Utils.convertToTwoDecimal(product.getPrice() * product.getSelectedQuantity()));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    private void onChange(View view, int position) {
        Datum product = products.get(position);
        if (view.getId() == R.id.ibDelete) {
            products.remove(position);
            notifyItemRemoved(position);
        } else {
            // Minus is the else case here. The floor of 1 means a quantity of 1 stays 1 on minus,
            // while plus takes 3 to 4.
            product.setSelectedQuantity(Math.max(1, product.getSelectedQuantity() + (view.getId() == R.id.ibPlus ? 1 : -1)));
            notifyItemChanged(position);
        }
        activity.setSubTotal(Dependencies.getProductListSubtotal());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName, tvQuantity, tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            Utils.setOnClickListener(view -> {
                // Skips clicks on a row that is being removed or is not yet laid out, since its
                // position would not index the list.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onChange(view, getAdapterPosition());
                }
            }, itemView.findViewById(R.id.ibMinus), itemView.findViewById(R.id.ibPlus), itemView.findViewById(R.id.ibDelete));
        }
    }
}
