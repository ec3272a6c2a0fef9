/*
 * Service that only schedules SecureLocationJob and then stops itself; the job does its work after
 * the service is gone.
 */
package com.norribex.vantage.vantagemdm.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.job.SecureLocationJob;

/**
 * Location service started once the location permission is granted (SyncDeviceInfoScreen): runs
 * the location job, which gets a fix, uploads it and ends with the "location_bc_action" broadcast.
 */
public class SecureTeenLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SecureLocationJob.startJobNow();
        // stopSelf(startId) stops the service only if no later start request has arrived, so
        // overlapping starts each get their job scheduled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
