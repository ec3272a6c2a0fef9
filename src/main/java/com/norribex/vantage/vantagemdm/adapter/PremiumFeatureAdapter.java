/*
 * Shows a list of feature names, each marked with a green check or a red cross taken from a
 * parallel boolean array at the same index. getCount sizes the list from the names, and getView
 * inflates a new row for each position, sets its text and picks the left-hand icon from checked.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.vantagemdm.kiosk.R;

public class PremiumFeatureAdapter extends BaseAdapter {
    // Declare Variables
    private String[] items;
    /**
     * Parallel to items: checked[i] picks the icon for items[i], so it must be at least as long as
     * items.
     */
    private boolean[] checked;
    private LayoutInflater inflater;

    public PremiumFeatureAdapter(String[] Items, boolean[] Checked, Context context) {
        this.items = Items;
        this.checked = Checked;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the feature name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // A new holder and a new row are made on every call and convertView is not read, so
        // nothing carries over from an earlier row.
        PremiumFeatureViewHolder holder = new PremiumFeatureViewHolder();
        vi = inflater.inflate(R.layout.premium_feature_lv_single_item, null);
        holder.label = (TextView) vi.findViewById(R.id.premium_feature_tv);
        holder.label.setText(items[position]);
        if (checked[position]) {
            // The icon goes in the start (left) slot; the zeros leave the other three sides empty.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green_ic,0,0,0);

        } else {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross_ic,0, 0, 0);

        }


        return vi;
    }

    public class PremiumFeatureViewHolder {
        TextView label;
    }
}
