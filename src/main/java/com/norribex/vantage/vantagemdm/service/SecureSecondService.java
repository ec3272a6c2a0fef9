/*
 * Each start of the service runs one sync round: onStartCommand builds a fresh CommandQueue seeded
 * with two report commands and hands it to a fetcher, a receiver and a processor on a new
 * two-thread pool, then starts TaskProtector. The static appContext and instance are set in
 * onCreate, and only instance is cleared in onDestroy, so code reading instance outside the
 * service's life gets null.
 */
package com.norribex.vantage.vantagemdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.command.CommandFetcher;
import com.norribex.vantage.vantagemdm.command.CommandProcessor;
import com.norribex.vantage.vantagemdm.command.CommandQueue;
import com.norribex.vantage.vantagemdm.command.CommandReceiver;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background sync service (started by the sign-in screens, the kiosk launcher, the 20 min alarm
 * and the periodic evernote job): each start reports the installed apps and the device
 * information and carries out the commands waiting on the server.
 */
public class SecureSecondService extends Service {

    /**
     * Not cleared in onDestroy, so it keeps holding the application context after the service is
     * gone.
     */
    public static Context appContext;
    public static SecureSecondService instance;

    /**
     * Holds only the pool of the most recent start; an earlier start's pool is replaced here
     * without being kept.
     */
    private ExecutorService executorService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, even a repeated one, so each start queues its own two reports and
        // its own fetch.
        scheduleCommandReceptionOnPushNotification();
        // keeps the foreground-app guard running (it restarts itself once started)
        startService(new Intent(this, TaskProtector.class));
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed; the next sync needs a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (executorService != null) {
            // Interrupts only the latest pool's tasks, since that is the only pool the field still
            // refers to.
            executorService.shutdownNow();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Queues the installed-apps and device-information reports, then fetches the server's commands
     * into the same queue and processes them all (the pool of KioskSettingScreen.startSyncTasks).
     */
    public void scheduleCommandReceptionOnPushNotification() {
        try {
            AppLogger.logInfo("[SecureSecondService] inside scheduleCommandReceptionOnPushNotification");
            CommandQueue commandQueue = new CommandQueue();
            commandQueue.enqueue("InstalledApplicationList");
            commandQueue.enqueue("DeviceInformation");
            // With two threads the three tasks don't all run at once: the CommandProcessor waits
            // in the pool's queue until the fetcher or the receiver returns.
            executorService = Executors.newFixedThreadPool(2);
            executorService.execute(new CommandFetcher(appContext, commandQueue, true));
            executorService.execute(new CommandReceiver(appContext, commandQueue, true));
            executorService.execute(new CommandProcessor(appContext, commandQueue));
            // No more tasks are accepted, but the three already queued still run to the end, after
            // which the pool's threads stop.
            executorService.shutdown();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[SecureSecondService] inside scheduleCommandReceptionOnPushNotification() Exception is :" + e.toString());
        }
    }
}
