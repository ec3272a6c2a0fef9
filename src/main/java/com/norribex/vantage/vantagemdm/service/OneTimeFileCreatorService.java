package com.norribex.vantage.vantagemdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.app.detail.ApplicationsListProvider;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * First-launch setup of the app's private files: makes sure the files directory exists and
 * writes the first installed-applications list ("APPLIST" file) once. Written before the device
 * is mapped, its name starts with "null"; SubUserSelectingActivity renames it at mapping and
 * ApplicationsListProvider uploads it.
 */
public class OneTimeFileCreatorService extends Service {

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
                try {
                    FileStorage.initialize(context);
                    boolean appListFound = false;
                    for (String file : context.fileList()) {
                        if (file.contains("APPLIST")) {
                            appListFound = true;
                        }
                    }
                    if (!appListFound) {
                        String fileName = FileStorage.buildFileName(context, "APPLIST", null);
                        FileStorage.saveText(context, fileName, ApplicationsListProvider.buildInstalledAppsJson(context).toString());
                        AppLogger.logInfo("[OneTimeFileCreatorService] inside onStartCommand() created " + fileName);
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance(context).log("[OneTimeFileCreatorService] inside onStartCommand() Exception is :" + e.toString());
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
