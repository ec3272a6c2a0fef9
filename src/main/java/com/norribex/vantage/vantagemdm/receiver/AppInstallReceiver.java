package com.norribex.vantage.vantagemdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.admin.AppStatusVerifier;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Package-added broadcasts, registered at run time by MyApplication: the policies
 * stored for the device and its apps are applied to the newly installed app (AppStatusVerifier).
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
                return;
            }
            final String packageName = intent.getData().getSchemeSpecificPart();
            ErrorLogger.getInstance(context).log("[AppInstallReceiver] inside onReceive() package added : " + packageName);
            final Context appContext = context.getApplicationContext();
            // The checks read the stores and the package manager: they run off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStatusVerifier verifier = new AppStatusVerifier(appContext, packageName);
                    verifier.verifyInAppList();
                    verifier.reapplyRestrictionsOnAppInstall();
                    verifier.checkAndApplyAppConfigurations();
                    verifier.checkAndApplyPermissionChanges();
                    verifier.checkAndApplyBlockSingleAppComponents();
                    verifier.checkAndApplyFireWallRules();
                    verifier.checkAndApplyBatteryOptimizationSettings();
                    verifier.checkAndApplySingleAppNotificationBlocking();
                    // Suspending and hiding come last: a hidden app counts as not installed
                    verifier.verifyBlockingStatus();
                    verifier.verifyKioskStatus();
                    AppLogger.logInfo("[AppInstallReceiver] inside onReceive() policies applied to " + packageName);
                }
            }).start();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppInstallReceiver] inside onReceive() Exception is :" + e.toString());
        }
    }
}
