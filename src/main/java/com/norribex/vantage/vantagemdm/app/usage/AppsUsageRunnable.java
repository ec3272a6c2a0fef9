/*
 * Runnable that builds a usage report of sessions, saves it to a file, uploads it and then always
 * broadcasts the outcome. Sessions come from MpcUtil: daily when days is positive, otherwise
 * hourly from the stored end time of the last successful upload up to now. Each session's app
 * usage list is turned into JSON through Gson and collected into one array.
 */
package com.norribex.vantage.vantagemdm.app.usage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Collects the apps' foreground time from the device's usage statistics, uploads it as an
 * "APPUSAGE" file and reports the result with the local broadcast "sync_appusage_action"
 * (SyncDeviceInfoScreen).
 */
public class AppsUsageRunnable implements Runnable {

    private int days;

    /**
     * days > 0: one session per day for that many days back (the usage history of a new setup);
     * 0: hourly sessions since the end of the last upload.
     */
    public AppsUsageRunnable(int days) {
        this.days = days;
    }

    @Override
    public void run() {
        Context context = MyApplication.getAppContext();
        // Stays the failure value unless an upload succeeds, so an exception and exhausted retries
        // both report failure.
        String result = "sync_app_usage_exc_value";
        try {
            ErrorLogger.getInstance(context).log("[AppsUsageRunnable] inside run() days : " + days);
            // Taken once so the last session's end and the saved end time are the same instant,
            // and the next hourly run starts exactly where this one stopped.
            long endTime = System.currentTimeMillis();
            List<AppsUsageSession> sessions;
            if (days > 0) {
                sessions = MpcUtil.getDailyIntervals(0, endTime, days);
            } else {
                sessions = MpcUtil.getHourlyIntervals(ConfigStore2.getAppUsageEndTime(context), endTime);
            }
            Gson gson = new Gson();
            JSONArray report = new JSONArray();
            for (AppsUsageSession session : sessions) {
                List<AppUsageDetail> usage = days > 0
                        ? MpcUtil.calculateAppsUsageStatPerDay(context, session.getSessionStartTimeMillis(), session.getSessionEndTimeMillis())
                        : MpcUtil.calculateAppsUsageStat(context, session.getSessionStartTimeMillis(), session.getSessionEndTimeMillis());
                JSONObject entry = new JSONObject();
                entry.put("sessionStartTime", session.getSessionStartTime());
                entry.put("sessionEndTime", session.getSessionEndTime());
                // Gson's output is parsed back into a JSONArray so it nests as an array, not as a
                // quoted string.
                entry.put("apps", new JSONArray(gson.toJson(usage)));
                report.put(entry);
            }
            String fileName = FileStorage.buildFileName(context, "APPUSAGE", null);
            FileStorage.saveText(context, fileName, report.toString());
            for (int i = 0; i < MpcUtil.callbackRetryCount; i++) {
                if (HttpsClient.uploadFile(context, fileName)) {
                    context.deleteFile(fileName);
                    // Saved only on success; after a failure the next hourly run starts from the
                    // old end time and covers this span again.
                    ConfigStore2.setAppUsageEndTime(context, endTime);
                    result = "sync_app_usage_succ_value";
                    break;
                }
            }
            AppLogger.logInfo("[AppsUsageRunnable] inside run() sessions : " + sessions.size() + " result : " + result);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppsUsageRunnable] inside run() Exception is :" + e.toString());
        }
        // Outside the try so listeners hear back even after an exception.
        Intent intent = new Intent("sync_appusage_action");
        intent.putExtra("sync_app_usage_key", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
