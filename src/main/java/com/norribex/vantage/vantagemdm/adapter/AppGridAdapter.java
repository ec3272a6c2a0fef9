/*
 * Binds each EnrollmentInfo entry to a grid tile, reusing tiles the grid hands back. getView sets
 * the label, sizes the icon for the orientation fixed at construction, then picks the icon source:
 * the stored bytes first, then the installed package named by getDeviceId, then this app's own
 * icon. Any failure while binding is logged and the tile is still returned, so the grid never gets
 * a null view.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

/**
 * Tiles of the kiosk grids (apps, web clips, documents): the tile's icon and its label
 * (getSerialNumber). An entry without icon bytes shows the icon of the installed package it
 * names, else the app's own icon.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<EnrollmentInfo> items;
    private final int orientation;
    private final LayoutInflater inflater;

    public AppGridAdapter(Context context, List<EnrollmentInfo> items, int orientation) {
        this.context = context;
        this.items = items;
        this.orientation = orientation;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no tiles instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public EnrollmentInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused tile gets its label, size and icon set again below, which replaces what its
        // previous entry showed.
        View tile = convertView != null ? convertView : inflater.inflate(R.layout.app_grid_item, parent, false);
        try {
            EnrollmentInfo item = items.get(position);
            ImageView icon = (ImageView) tile.findViewById(R.id.app_grid_icon);
            TextView label = (TextView) tile.findViewById(R.id.app_grid_label);
            label.setText(item.getSerialNumber());
            // Landscape leaves less height for the rows, so the icons are smaller there
            int size = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? 48 : 64) * context.getResources().getDisplayMetrics().density);
            // size is in pixels: at density 2.0 a landscape tile gets 96 and a portrait one 128;
            // the cast truncates, so 48 at density 1.33 gives 63. Width and height share it so the
            // icon stays square.
            icon.getLayoutParams().width = size;
            icon.getLayoutParams().height = size;
            byte[] iconBytes = item.getIcon();
            if (iconBytes != null && iconBytes.length > 0) {
                icon.setImageBitmap(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
            } else {
                try {
                    // getDeviceId is used as a package name here; getApplicationIcon throws when
                    // no such package is installed, and that selects the fallback below.
                    icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.getDeviceId()));
                } catch (Exception notInstalled) {
                    icon.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppGridAdapter] inside getView() Exception is : " + e.toString());
        }
        return tile;
    }
}
