/*
 * Handles device-admin broadcasts for the app and acts on each. Enabling and disabling the admin
 * both send a permission request through MpcUtil, each with a different first flag, and disabling
 * also refreshes the permission screen if one is open. On provisioning completion the code
 * branches on DpcUtil.isProfileOwnerMode: one path stores the device name and id, turns off ADB
 * and opens the splash screen, while the other stores licence, account and dashboard settings in
 * ConfigStore2, enables the profile and opens the splash screen. Both paths then start delayed
 * post-provisioning tasks on a background thread, and security and network log batches are also
 * handed to worker threads.
 */
package com.norribex.vantage.vantagemdm.admin;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SecurityLog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.devicepolicy.NetworkLogTask;
import com.norribex.vantage.vantagemdm.enterprise.provision.ProvisionManager;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.SplashScreen;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.AuditLogTask;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

/**
 * Most handlers catch every exception and write it to ErrorLogger, so a failure is recorded
 * instead of escaping the broadcast.
 */
public class DeviceOwnerReceiver extends DeviceAdminReceiver {

    /**
     * Return the component name of this receiver
     */
    public static ComponentName getComponentName(Context context) {
        // ComponentName takes only the package name from the context, so the application context
        // gives the same value as any caller's context; this name is passed to the
        // DevicePolicyManager calls below.
        return new ComponentName(context.getApplicationContext(),
                DeviceOwnerReceiver.class);
    }



    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text in the confirmation prompt when the user asks to deactivate
        // the admin.
        return context.getString(R.string.deactivate_device_admin_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        try {
            super.onDisabled(context, intent);
            // instance is a static reference that is null when the screen is not present, and this
            // check skips the refresh in that case.
            if (PermissionEnablerScreen.instance != null) {
                PermissionEnablerScreen.instance.initViews(true);
            }

            // The first flag is true here, while onEnabled passes false.
            MpcUtil.sendPermissionRequest(true,false);

        }catch (Exception ex){
            ErrorLogger.getInstance(context).log("[AdminDeviceOwner] inside onDisabled() Exception is :"+ex.toString());
        }

    }


    @Override
    public void onEnabled(Context context, Intent intent) {
        ErrorLogger.getInstance(context).log("[AdminDeviceOwner] inside onEnabled() ");
        AppLogger.logInfo("[AdminDeviceOwner] inside onEnabled() ");
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminDeviceOwner] inside onEnabled() ");

        // The request is sent only once the first-time permission flag has been stored as allowed,
        // so an activation before that sends nothing.
        if(ConfigStore.getFirstTimePermissionAllowed(MyApplication.getAppContext())){
            MpcUtil.sendPermissionRequest(false,false);
        }
    }


    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {

        try {
            ErrorLogger.getInstance(context).log("[AdminDeviceOwner] inside onProfileProvisioningComplete() "+intent.getAction());
            // The action is compared case-insensitively. Any other action skips all provisioning
            // work, including the delayed thread, and leaves only the final log line.
            if (ACTION_PROFILE_PROVISIONING_COMPLETE.equalsIgnoreCase(intent.getAction())) {

                if(!DpcUtil.isProfileOwnerMode) {
                    PersistableBundle persistableBundle = intent.getParcelableExtra(
                            DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
                    // getParcelableExtra returns null when the extra is absent. The empty bundle
                    // makes each getString below return null instead of throwing.
                    if (persistableBundle == null) persistableBundle = new PersistableBundle();
                    ConfigStore.setOwnerDeviceName(persistableBundle.getString("deviceName"));
                    ConfigStore.setOwnerDeviceId(persistableBundle.getString("deviceid"));
                    ErrorLogger.getInstance(context).log("onProfileProvisioningComplete Extras:" +                             persistableBundle.getString("deviceid")+" / "+
                            persistableBundle.getString("deviceName"));
                    ErrorLogger.getInstance(context).log("[AdminActivationReceiver] inside onProfileProvisioningComplete() ");


                    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // Writing "0" to ADB_ENABLED as a global setting turns off USB debugging;
                    // setGlobalSetting is accepted only from a device owner.
                    dpm.setGlobalSetting(getComponentName(context), Settings.Global.ADB_ENABLED, "0");
                    Intent intent1 = new Intent(context, SplashScreen.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // activity, so startActivity would fail without it.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);

                    // Each extra is logged only as present or NULL, so its value never reaches the
                    // log.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            ErrorLogger.getInstance(context).log("[AdminActivationReceiver] inside onProfileProvisioningComplete() "+ key
                                    + " : " + (extras.get(key) != null ? "present" : "NULL"));
                        }

                    }

                } else {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            ErrorLogger.getInstance(context).log("[AdminActivationReceiver] inside onProfileProvisioningComplete() "+ key
                                    + " : " + (extras.get(key) != null ? "present" : "NULL"));
                        }

                    }


                    PersistableBundle persistableBundle = intent.getParcelableExtra(
                            DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
                    // This uses the same empty-bundle default as the other branch, so any missing
                    // key is read as null.
                    if (persistableBundle == null) persistableBundle = new PersistableBundle();
                    ErrorLogger.getInstance(context).log("onProfileProvisioningComplete Extras:" +
                                 persistableBundle.getString("Mapping_id") +" / "+
                            persistableBundle.getString("account_name"));

                     ConfigStore2.setUpgradeStatus(true);
                    // Each value comes from a fixed key in the admin extras bundle, and a key that
                    // is absent stores null.
                    ConfigStore2.setMappingId(context,persistableBundle.getString("Mapping_id"));
                    ConfigStore2.setLicenseKey(persistableBundle.getString("licenseKey"));
                    ConfigStore2.setLicenseStatus(context,persistableBundle.getString("licenseStatus"));
                    ConfigStore2.setLicenseType(persistableBundle.getString("licenseType"));
                    ConfigStore2.setUsername(context,persistableBundle.getString("userName"));
                    ConfigStore2.setUpgradeStatus(true);
                    ConfigStore2.setDashboardUrl(context, persistableBundle.getString("mdmUrl"));
                    ConfigStore2.setFirstLaunchCompleted(context,true);

                    // The feature list is initialised with one entry, LOCATION_LOG.
                    String[] featuresList = {"LOCATION_LOG"};
                    ConfigStore2.initFeatureList(context,featuresList);
                      DpcUtil.enableProfile(MyApplication.getAppContext());
                    ProvisionManager   provisionManager =new ProvisionManager(context);
                    int sdkVersion = DpcUtil.sdkVersion;
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) MyApplication.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName adminComponent = getComponentName(MyApplication.getAppContext());
                    AppLogger.logInfo("[AdminDeviceOwner] inside onProfileProvisioningComplete() ");
                    // The application context is used here, so FLAG_ACTIVITY_NEW_TASK is again
                    // required.
                    Intent intent1 = new Intent(MyApplication.getAppContext(), SplashScreen.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(intent1);

                }

                // Run the post-provisioning tasks after a short delay
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // The one-second sleep delays the post-provisioning tasks. An
                            // interrupt only prints the stack trace, and the tasks still run
                            // afterwards.
                            sleep(1000);
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminDeviceOwner] inside run() PostProvisioningTask called");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        ProvisionManager manager = new ProvisionManager(MyApplication.getAppContext());
                        // The tasks run only when DpcUtil.sdkVersion is at least API 23 (M); on a
                        // lower value the thread simply ends.
                        if(DpcUtil.sdkVersion >=  Build.VERSION_CODES.M) {
                            manager.runPostProvisioningTasks();
                        }
                    }
                }.start();
            }

            // This line is logged for every provisioning broadcast, including ones whose action
            // did not match.
            AppLogger.logInfo("[AdminDeviceOwner] inside onProfileProvisioningComplete() enableProfile code called ");

        }catch (Exception ex){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminDeviceOwner] inside onProfileProvisioningComplete() Exception is :"+ex.toString());
        }
    }

    @Override
    public void onSecurityLogsAvailable(Context context, Intent intent) {
        super.onSecurityLogsAvailable(context, intent);
        // When the context is null, retrieval and logging are skipped.
        if(context!=null) {
            try {
                ErrorLogger.getInstance(context).log("[AdminDeviceOwner] inside onSecurityLogsAvailable() ");
                DevicePolicyManager dpm1 = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // retrieveSecurityLogs returns the batch gathered since the previous retrieval, or
                // null when no batch is ready. The list is passed on as returned.
                List<SecurityLog.SecurityEvent> securityEvents = dpm1.retrieveSecurityLogs(getComponentName(context));
                String jsonString = "";
                // Processing runs on a new thread because receiver callbacks run on the main
                // thread and must return quickly.
                new Thread(new AuditLogTask(true, jsonString, securityEvents)).start();

                AppLogger.logInfo("[AdminDeviceOwner] inside onSecurityLogsAvailable() called AuditLogs successfully");
            }catch (Exception ex){
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminDeviceOwner] inside onSecurityLogsAvailable() Exception is :"+ex.toString());
            }
        }
    }


    @Override
    public void onNetworkLogsAvailable(Context context, Intent intent, long batchToken, int networkLogsCount) {
        super.onNetworkLogsAvailable(context, intent, batchToken, networkLogsCount);
        try {
            ErrorLogger.getInstance(context).log("[] inside onNetworkLogsAvailable() batchToken "+batchToken+"\t networkLogsCount "+networkLogsCount);
        // The batch token identifies which batch to fetch, since
        // DevicePolicyManager.retrieveNetworkLogs takes it. The work runs off the main thread so
        // the callback returns at once.
        new Thread(new NetworkLogTask(batchToken, networkLogsCount, context)).start();
    }catch (Exception ex){
        // A failure to start the task is logged here, and the broadcast still completes.
        ErrorLogger.getInstance(context).log("[] inside onNetworkLogsAvailable() Exception is :"+ex.toString());
    }
    }
}
