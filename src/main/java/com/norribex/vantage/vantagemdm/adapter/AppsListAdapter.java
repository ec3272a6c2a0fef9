package com.norribex.vantage.vantagemdm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.AppDetails;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

/**
 * Apps the admin offers (managed apps): installed ones (isExcluded, set by
 * MpcUtil.manageOpenOrDownAndSort) can be opened, the others installed from the store.
 */
public class AppsListAdapter extends BaseAdapter {

    private final List<AppDetails> apps;
    private final Activity activity;
    private final Context context;

    public AppsListAdapter(List<AppDetails> apps, Activity activity, Context context) {
        this.apps = apps;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppDetails getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.apps_list_item, parent, false);
        try {
            final AppDetails app = apps.get(position);
            ImageView icon = (ImageView) row.findViewById(R.id.apps_list_icon);
            TextView name = (TextView) row.findViewById(R.id.apps_list_name);
            Button action = (Button) row.findViewById(R.id.apps_list_action);
            name.setText(app.getName());
            // Captured as final so the click listener acts on the state seen at binding time, even
            // if the item changes later.
            final boolean installed = app.isExcluded();
            if (installed) {
                // getBundleId is used as the package name here and for both intents below.
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getBundleId()));
                action.setText("Open");
            } else {
                icon.setImageDrawable(null);
                action.setText("Install");
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (installed) {
                            // getLaunchIntentForPackage gives the package's launcher activity; a
                            // package without one yields null, the start fails and the catch below
                            // logs it.
                            activity.startActivity(context.getPackageManager().getLaunchIntentForPackage(app.getBundleId()));
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getBundleId())));
                        }
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[AppsListAdapter] inside onClick() Exception is : " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppsListAdapter] inside getView() Exception is : " + e.toString());
        }
        return row;
    }
}
