/*
 * Renders an array of labels into rows of a given layout and highlights one row. The highlight
 * position comes from getHighlightedPosition, which subclasses override to use their own index;
 * this class reads the static coloredPosition. Every bind sets both background and text colour, so
 * a reused row never keeps a stale highlight.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norribex.vantagemdm.kiosk.R;

/**
 * Labels of the user's licences, one row each; the row at coloredPosition is highlighted.
 */
public class LicenseAdapter extends ArrayAdapter<String> {

    /**
     * Shared by all instances that do not override getHighlightedPosition; it defaults to 0, so
     * the first row is highlighted until set.
     */
    public static int coloredPosition;

    private final String[] labels;
    private final int resource;
    private final int labelViewId;
    private final LayoutInflater inflater;

    public LicenseAdapter(Context context, int resource, String[] labels) {
        this(context, resource, R.id.license_item_tv, labels);
    }

    /**
     * Rows of the resource layout, each label shown in its view labelViewId.
     */
    protected LicenseAdapter(Context context, int resource, int labelViewId, String[] labels) {
        super(context, resource, labels);
        this.labels = labels;
        this.resource = resource;
        this.labelViewId = labelViewId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The highlighted row.
     */
    protected int getHighlightedPosition() {
        return coloredPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView labelText = (TextView) row.findViewById(labelViewId);
        // labels is the same array passed to ArrayAdapter, so position stays within its bounds.
        labelText.setText(labels[position]);
        if (getHighlightedPosition() == position) {
            row.setBackgroundColor(row.getResources().getColor(R.color.TopeBar));
            labelText.setTextColor(row.getResources().getColor(R.color.White));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
            labelText.setTextColor(row.getResources().getColor(R.color.Black));
        }
        return row;
    }
}
