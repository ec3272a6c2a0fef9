/*
 * Background service that turns the device's launcher apps into a JSON file and uploads it.
 * onStartCommand runs runTask on a new thread and stops itself for that start id when it ends.
 * runTask calls uploadInstalledApps, which needs a mapping id, writes a file through
 * writeAppListFile and buildInstalledAppsJson, then pushes every pending APPLIST file with
 * retries. uploadInstalledApps and writeAppListFile are static, so they can run the same steps
 * without the service.
 */
package com.norribex.vantage.vantagemdm.app.detail;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the installed-applications list ("APPLIST" file) and uploads it. Started after a device
 * is mapped again (SubUserSelectingActivity); the "InstalledApplicationList" command runs the
 * same upload.
 */
public class ApplicationsListProvider extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Run off the main thread because the task does package queries, file writes and
                // network uploads.
                runTask(context);
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // overlapping start keeps it running for its own thread.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed the service is not restarted, and the upload waits
        // for the next start.
        return START_NOT_STICKY;
    }

    /**
     * The service's work, on its own thread: the upload.
     */
    protected void runTask(Context context) {
        uploadInstalledApps(context);
    }

    /**
     * {"runningApps": [...]}: the stored records of the hidden apps, then one record per other
     * installed launcher app, with its activities (the record DpcUtil.getInstalledApps lists).
     */
    private static JSONObject buildInstalledAppsJson(Context context) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        JSONArray apps = ConfigStore2.getHiddenAppsList(context);
        // Skipping these keeps each hidden app to its one stored record instead of adding a second
        // one.
        List<String> hiddenApps = DpcUtil.getHiddenApps(true);
        for (String packageName : DpcUtil.getInstalledApps(true)) {
            if (hiddenApps.contains(packageName)) {
                continue;
            }
            // getPackageInfo throws when the package is not installed; that aborts the whole
            // build, so no file is written and the upload returns false.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            String installer = packageManager.getInstallerPackageName(packageName);
            // FLAG_SYSTEM is one bit of flags, so the mask marks system apps "1" and all others
            // "0".
            String systemApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? "1" : "0";
            apps.put(JsonHandler.createAppInfoJson(MpcUtil.generateNameUuid(packageName), packageName,
                    "" + info.applicationInfo.loadLabel(packageManager), "android", "" + info.versionName, "android", "1",
                    MpcUtil.formatDate("yyyyMMddHHmmss.SSSSSS", info.firstInstallTime), installer == null ? "" : installer,
                    systemApp, null, null, null, MpcUtil.generateComponentsArray(context, packageName)));
        }
        JSONObject appList = new JSONObject();
        appList.put("runningApps", apps);
        return appList;
    }

    /**
     * Writes a new APPLIST file of the installed apps; returns its name.
     */
    protected static String writeAppListFile(Context context) throws Exception {
        String fileName = FileStorage.buildFileName(context, "APPLIST", null);
        FileStorage.saveText(context, fileName, buildInstalledAppsJson(context).toString());
        return fileName;
    }

    /**
     * Writes a new APPLIST file, then uploads every APPLIST file of the mapped device (names
     * starting with "null" were written before the mapping and wait to be renamed); each uploaded
     * file is deleted. True when all went up; false without a mapping id (nothing to report to).
     */
    public static boolean uploadInstalledApps(Context context) {
        boolean uploaded = true;
        try {
            if (ConfigStore2.getMappingId(context) == null) {
                ErrorLogger.getInstance(context).log("[ApplicationsListProvider] inside uploadInstalledApps() no mapping id");
                return false;
            }
            writeAppListFile(context);
            for (String file : context.fileList()) {
                if (file.contains("APPLIST") && !file.startsWith("null")) {
                    boolean sent = false;
                    // Each file gets up to callbackRetryCount attempts and stops at the first
                    // success; with a count of 0 nothing is sent and the result is false.
                    for (int i = 0; i < MpcUtil.callbackRetryCount && !sent; i++) {
                        sent = HttpsClient.uploadFile(context, file);
                    }
                    if (sent) {
                        // Only an uploaded file is deleted; a failed one stays and is tried again
                        // on the next run.
                        context.deleteFile(file);
                    } else {
                        uploaded = false;
                    }
                }
            }
            AppLogger.logInfo("[ApplicationsListProvider] inside uploadInstalledApps() uploaded : " + uploaded);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[ApplicationsListProvider] inside uploadInstalledApps() Exception is :" + e.toString());
            uploaded = false;
        }
        return uploaded;
    }
}
