package com.norribex.vantage.vantagemdm.app.usage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs one usage collection and upload (AppsUsageRunnable, since the last upload) off the main
 * thread, then stops.
 */
public class AppsUsageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AppsUsageRunnable(0).run();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
