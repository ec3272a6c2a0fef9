/*
 * Shows managed app configuration entries in a RecyclerView, each row giving a name, a value and a
 * data type. onCreateViewHolder inflates a row and finds its three text views. onBindViewHolder
 * writes one ConfigurationItem into them, and getItemCount sizes the list from the list passed to
 * the constructor.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.ConfigurationGroup.ConfigurationItem;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class AppConfigAdapter extends RecyclerView.Adapter<AppConfigAdapter.AppConfigViewHolder>  {

    /**
     * Held by reference, not copied, and must not be null.
     */
    private final List<ConfigurationItem> configs;

    public AppConfigAdapter(List<ConfigurationItem> items) {
        configs = items;
    }

    @Override
    public AppConfigAdapter.AppConfigViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_app_config, parent, false);
        AppConfigViewHolder viewHolder = new AppConfigViewHolder(view);
        view.clearAnimation();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AppConfigAdapter.AppConfigViewHolder holder,
                                 int position) {
        holder.config = configs.get(position);
        // Name and data type are set without a null check. TextView shows a null text as empty.
        holder.labelView.setText(configs.get(position).getName());
        // The value can be any object. The row shows the value's toString(), or nothing when there
        // is no value, in the view with the url id.
        holder.urlView.setText(configs.get(position).getValue() != null ? configs.get(position).getValue().toString() : "");
        holder.typeView.setText(configs.get(position).getDataType());
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    public class AppConfigViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;
        public final TextView typeView;
        public final TextView urlView;

        /**
         * The item last bound to this row, replaced on each bind.
         */
        public ConfigurationItem config;

        public AppConfigViewHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.label);
            urlView = (TextView) view.findViewById(R.id.url);
            typeView = (TextView) view.findViewById(R.id.type);
        }

        @Override
        public String toString() {
            // The debug text shows the value currently displayed in the row.
            return super.toString() + " '" + urlView.getText() + "'";
        }
    }
}
