/*
 * Queries the package manager for every activity that handles a MAIN intent in the LAUNCHER
 * category and turns the results into AppInfo3 rows. Each package is kept once and this app's own
 * package is left out; the returned list is new on each call and is not stored here.
 */
package com.norribex.vantage.vantagemdm.app.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the launchable apps as rows of the installed-apps table (InstalledAppDetailsDao), the
 * list the kiosk grid and App_Setting_Page allow or block.
 */
public class InstalledAppsLoader {

    /**
     * One row per launcher activity of another app, in the form KioskLauncherScreen reads back:
     * name = package name, versionName = label, packageName = launch activity class; description
     * is the status, "blocked" until allowed. The id is derived from the package name, so a
     * rescan replaces the stored row of the same app (insertOrReplace) instead of adding one.
     * Returns null on failure.
     */
    public static List<AppInfo3> getInstalledApps(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launcherApps = packageManager.queryIntentActivities(mainIntent, 0);
            List<AppInfo3> installedApps = new ArrayList<>();
            List<String> packages = new ArrayList<>();
            for (ResolveInfo resolveInfo : launcherApps) {
                String packageName = resolveInfo.activityInfo.packageName;
                // The packages list keeps only the first launcher activity of an app with several,
                // so for two launcher entries of one package only the first one reported becomes
                // its row.
                if (packageName.equals(context.getPackageName()) || packages.contains(packageName)) {
                    continue;
                }
                packages.add(packageName);
                // nameUUIDFromBytes hashes the UTF-8 bytes with MD5 into a version 3 UUID; its
                // upper 64 bits give the same id for the same package on every scan.
                long id = UUID.nameUUIDFromBytes(packageName.getBytes("UTF-8")).getMostSignificantBits();
                installedApps.add(new AppInfo3(id, packageName, resolveInfo.activityInfo.name,
                        "" + resolveInfo.loadLabel(packageManager), null, "blocked"));
            }
            AppLogger.logInfo("[InstalledAppsLoader] inside getInstalledApps() apps : " + installedApps.size());
            return installedApps;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[InstalledAppsLoader] inside getInstalledApps() Exception is :" + e.toString());
            // Null here differs from an empty list, which means the query worked but found no
            // other launcher app.
            return null;
        }
    }
}
