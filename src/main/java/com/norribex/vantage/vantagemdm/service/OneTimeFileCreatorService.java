package com.norribex.vantage.vantagemdm.service;

import android.content.Context;

import com.norribex.vantage.vantagemdm.app.detail.ApplicationsListProvider;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * First-launch setup of the app's private files: makes sure the files directory exists and
 * writes the first installed-applications list ("APPLIST" file) once. Written before the device
 * is mapped, its name starts with "null"; SubUserSelectingActivity renames it at mapping and
 * ApplicationsListProvider uploads it. The work runs on the thread ApplicationsListProvider starts.
 */
public class OneTimeFileCreatorService extends ApplicationsListProvider {

    @Override
    protected void runTask(Context context) {
        try {
            FileStorage.initialize(context);
            boolean appListFound = false;
            for (String file : context.fileList()) {
                if (file.contains("APPLIST")) {
                    appListFound = true;
                }
            }
            if (!appListFound) {
                AppLogger.logInfo("[OneTimeFileCreatorService] inside runTask() created " + writeAppListFile(context));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[OneTimeFileCreatorService] inside runTask() Exception is :" + e.toString());
        }
    }
}
