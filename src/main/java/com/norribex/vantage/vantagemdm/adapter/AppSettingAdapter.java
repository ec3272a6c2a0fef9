/*
 * Feeds a RecyclerView of AppInfo3 rows whose name holds a package and whose description holds the
 * status text. Binding looks the package up for its label and icon, checks the box when the status
 * is "allowed" in any letter case, and attaches a row click listener. That listener flips the
 * status in the same object, updates the box and saves the object through the DAO. The list and
 * its objects are the caller's own references, so a flip shows in both at once.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

/**
 * Installed apps with an allowed / blocked check box. Tapping a row flips the app's status
 * (its description) and stores it through the DAO; allowed apps are the kiosk grid's tiles.
 */
public class AppSettingAdapter extends RecyclerView.Adapter<AppSettingAdapter.AppViewHolder> {

    private final Context context;
    private final List<AppInfo3> apps;
    private final InstalledAppDetailsDao installedAppDetailsDao;

    /**
     * Holds the three views of one row, found once when the row is inflated so binding does not
     * search the layout again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appNameText;
        CheckBox statusCheckBox;

        public AppViewHolder(View view) {
            super(view);
            appIcon = (ImageView) view.findViewById(R.id.app_setting_icon);
            appNameText = (TextView) view.findViewById(R.id.app_setting_name);
            statusCheckBox = (CheckBox) view.findViewById(R.id.app_setting_status_cb);
        }
    }

    public AppSettingAdapter(Context context, List<AppInfo3> apps, InstalledAppDetailsDao installedAppDetailsDao) {
        this.context = context;
        this.apps = apps;
        this.installedAppDetailsDao = installedAppDetailsDao;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_setting_list_layout, viewGroup, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        try {
            final AppInfo3 app = apps.get(position);
            // name holds the package name
            PackageManager packageManager = context.getPackageManager();
            try {
                holder.appNameText.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(app.getName(), 0)));
                holder.appIcon.setImageDrawable(packageManager.getApplicationIcon(app.getName()));
            } catch (PackageManager.NameNotFoundException e) {
                holder.appNameText.setText(app.getName());
                // The icon is cleared rather than left alone because holders are reused, and a
                // reused row would otherwise keep the previous app's icon.
                holder.appIcon.setImageDrawable(null);
            }
            // The literal comes first so a null description reads as unchecked instead of
            // throwing.
            holder.statusCheckBox.setChecked("allowed".equalsIgnoreCase(app.getDescription()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Anything other than "allowed", including null or "blocked", becomes
                        // allowed, while "ALLOWED" becomes blocked. The object is changed before
                        // the DAO update so the stored row and the box agree.
                        boolean allowed = !"allowed".equalsIgnoreCase(app.getDescription());
                        app.setDescription(allowed ? "allowed" : "blocked");
                        holder.statusCheckBox.setChecked(allowed);
                        installedAppDetailsDao.update(app);
                        AppLogger.logInfo("[AppSettingAdapter] inside onClick() " + app.getName() + " " + app.getDescription());
                    } catch (Exception e) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AppSettingAdapter] inside onClick() Exception is : " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppSettingAdapter] inside onBindViewHolder() Exception is : " + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return apps == null ? 0 : apps.size();
    }
}
