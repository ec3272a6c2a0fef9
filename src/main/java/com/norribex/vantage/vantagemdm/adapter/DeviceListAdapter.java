/*
 * Reuses LicenseAdapter's rows with its own label view and its own static highlight index, which
 * starts at 0, so the first row is highlighted until the index is set.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;

import com.norribex.vantagemdm.kiosk.R;

/**
 * Labels of this licence's registered devices, one row each; the row at selectedPosition is highlighted.
 */
public class DeviceListAdapter extends LicenseAdapter {

    public static int selectedPosition;

    public DeviceListAdapter(Context context, int resource, String[] labels) {
        super(context, resource, R.id.device_item_tv, labels);
    }

    @Override
    protected int getHighlightedPosition() {
        return selectedPosition;
    }
}
