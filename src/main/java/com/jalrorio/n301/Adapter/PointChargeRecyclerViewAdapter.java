/*
 * Binds a list of point products to rows showing thumbnail, value, title, sub-label, price and an
 * optional bonus image, and hands a tapped row's product id to the BillingProcessor to start a
 * purchase. The caller supplies both the list and the processor and keeps owning them; the adapter
 * only reads the list. Each bind looks its product up by position, and the row count is the list
 * size, so the caller must notify the adapter after changing the list.
 */
package com.jalrorio.n301.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jalrorio.n301.Info.PointChargeInfo;
import com.jalrorio.n301.R;

import java.util.ArrayList;

/**
 * One row per point product, in the order given. Tapping a row starts its purchase.
 */
public class PointChargeRecyclerViewAdapter extends RecyclerView.Adapter<PointChargeRecyclerViewAdapter.ViewHolder> {

    private ArrayList<PointChargeInfo> products;
    private BillingProcessor bp;

    public PointChargeRecyclerViewAdapter(ArrayList<PointChargeInfo> products, BillingProcessor bp) {
        this.products = products;
        this.bp = bp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_charge, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below captures this bind's product; a recycled row gets a
        // new listener on its next bind.
        final PointChargeInfo product = products.get(position);
        holder.thumbnail.setImageResource(product.getThumbnail());
        holder.value.setText(product.getThumbValue());
        holder.title.setText(product.getTitle());
        holder.subLabel.setText(product.getSublabel());
        holder.price.setText(product.getPrice());
        // A bonus label of 0 means no bonus image. Both branches set visibility because a recycled
        // holder may still show the previous product's bonus.
        if (product.getBonusLabel() != 0) {
            holder.bonus.setImageResource(product.getBonusLabel());
            holder.bonus.setVisibility(View.VISIBLE);
        } else {
            holder.bonus.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the row's context to be an Activity, which the purchase flow
                // needs; the product id names what is bought.
                bp.purchase((Activity) v.getContext(), product.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, bonus;
        TextView value, title, subLabel, price;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.point_thumbnail);
            bonus = itemView.findViewById(R.id.point_bonus);
            value = itemView.findViewById(R.id.point_value);
            title = itemView.findViewById(R.id.point_title);
            subLabel = itemView.findViewById(R.id.point_sublabel);
            price = itemView.findViewById(R.id.point_price);
        }
    }
}
