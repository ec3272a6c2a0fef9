/*
 * Finds a location, stores it as a JSON file, uploads the file and broadcasts the outcome.
 * startJobNow only schedules; the work happens in onRunJob when the job library runs it.
 * sendLocation takes the newest cached fix of the enabled providers, or else asks for one live
 * update on the main looper while the job thread waits on a latch. It then writes the file through
 * FileStorage and retries the upload. Every path ends with one broadcast, and the return value
 * becomes the job's SUCCESS or FAILURE.
 */
package com.norribex.vantage.vantagemdm.job;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets a location fix, uploads it as a "LOCATION" file and reports the result with the local
 * broadcast "location_bc_action" (SyncDeviceInfoScreen). Created by VantageJobCreator.
 */
public class SecureLocationJob extends Job {

    /**
     * The tag under which VantageJobCreator creates this job; it must match the case label there.
     */
    public static final String TAG = "secureLocationJob_tag";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return sendLocation(getContext()) ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Schedules the job to run at once.
     */
    public static void startJobNow() {
        try {
            AppLogger.logInfo("[SecureLocationJob] inside startJobNow() ");
            new JobRequest.Builder(TAG).startNow().build().schedule();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureLocationJob] inside startJobNow() Exception is :" + e.toString());
        }
    }

    /**
     * Newest last known location of the enabled providers, or else one fresh update (up to 30 s).
     * Sends "location_bc_rep_succ_value" once the fix is uploaded, "location_bc_rep_excep_value"
     * otherwise.
     */
    private static boolean sendLocation(Context context) {
        boolean sent = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            // Keeps the fix with the largest time: with gps at time 1000 and network at time 2000,
            // the network fix is used.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (fix == null || location.getTime() > fix.getTime())) {
                    fix = location;
                }
            }
            // With no provider enabled there is nothing to ask, so the live update is skipped and
            // nothing is uploaded.
            if (fix == null && !locationManager.getProviders(true).isEmpty()) {
                // The anonymous listener can only write to a captured final array. The countDown
                // before the waiting thread reads update[0] makes the written value visible to
                // that thread.
                final Location[] update = new Location[1];
                final CountDownLatch latch = new CountDownLatch(1);
                // Only the first enabled provider is asked. The listener runs on the main looper,
                // so the thread waiting below must not be the main thread, or the latch could only
                // time out.
                locationManager.requestSingleUpdate(locationManager.getProviders(true).get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        update[0] = location;
                        latch.countDown();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                // On timeout, await returns false, update[0] stays null and the job ends with the
                // failure broadcast.
                latch.await(30, TimeUnit.SECONDS);
                fix = update[0];
            }
            if (fix != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put("latitude", fix.getLatitude());
                locationJson.put("longitude", fix.getLongitude());
                locationJson.put("accuracy", fix.getAccuracy());
                locationJson.put("provider", fix.getProvider());
                locationJson.put("time", MpcUtil.formatDate("yyyyMMddHHmmss", fix.getTime()));
                locationJson.put("mode", MpcUtil.syncMode);
                String fileName = FileStorage.buildFileName(context, "LOCATION", null);
                FileStorage.saveText(context, fileName, locationJson.toString());
                // Stops at the first successful upload. With a retry count of 3 and the second
                // attempt succeeding, uploadFile is called twice; with a count of 0, nothing is
                // sent.
                for (int i = 0; i < MpcUtil.callbackRetryCount && !sent; i++) {
                    sent = HttpsClient.uploadFile(context, fileName);
                }
                if (sent) {
                    // The file is removed only after a successful upload; on failure it stays in
                    // the app's file storage.
                    context.deleteFile(fileName);
                }
            } else {
                ErrorLogger.getInstance(context).log("[SecureLocationJob] inside sendLocation() no location fix");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[SecureLocationJob] inside sendLocation() Exception is :" + e.toString());
        }
        // Sent on every path, including after an exception, so a screen waiting for the reply
        // always gets one.
        Intent intent = new Intent("location_bc_action");
        intent.putExtra("location_bc_KEY", sent ? "location_bc_rep_succ_value" : "location_bc_rep_excep_value");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return sent;
    }
}
