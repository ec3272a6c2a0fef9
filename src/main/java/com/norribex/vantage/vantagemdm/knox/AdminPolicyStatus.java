/*
 * Singleton that tracks device-admin and Knox licence state and runs their activation flows. Admin
 * activation goes through the system ACTION_ADD_DEVICE_ADMIN screen, whose result the activity
 * must pass to handleResult. Licence activation calls the Knox licence managers and learns the
 * outcome from a status broadcast, received by a receiver registered on the application context.
 * Every outcome goes to one LicenseListener, so registerListener must come before a flow starts,
 * and unregister must be called when the screen no longer wants results.
 */
package com.norribex.vantage.vantagemdm.knox;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

/**
 * Device-admin and Knox licence activation manager (KnoxActivationManager in the logs): asks for
 * the device admin, activates the Knox and the backward-compatible licence, keeps their state and
 * reports the results to the registered LicenseListener.
 */
public class AdminPolicyStatus {

    /**
     * Request code of the admin activation. handleResult ignores every other code, so an activity
     * can pass all its results through.
     */
    public static final int REQUEST_CODE_KNOX = 4545;

    private static AdminPolicyStatus instance;
    /**
     * Only one listener at a time: registerListener replaces it and unregister clears it. Without
     * a listener, results are logged but not delivered.
     */
    private LicenseListener licenseListener;
    private BroadcastReceiver licenseReceiver;
    /**
     * The application context the receiver was registered on. unregister has to use this same
     * context, so it is kept instead of the caller's context.
     */
    private Context receiverContext;
    // Which licence the next status broadcast answers: true for the backward-compatible one
    private boolean backwardLicenseRequested = false;

    private AdminPolicyStatus() {
    }

    public static synchronized AdminPolicyStatus getInstance() {
        if (instance == null) {
            instance = new AdminPolicyStatus();
        }
        return instance;
    }

    /**
     * Is this app's device admin active.
     */
    public boolean isAdminEnabled(Context context) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm.isAdminActive(DeviceOwnerReceiver.getComponentName(context));
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside isAdminEnabled() Exception is : " + e.toString());
            return false;
        }
    }

    public boolean checkStatus(Context context) {
        return isAdminEnabled(context);
    }

    public boolean isKnoxSupported() {
        return DpcUtil.isKnoxSupported;
    }

    /**
     * Can the Knox admin be activated on this device.
     */
    public boolean isActivated() {
        // Answers true whenever Knox is supported, whether or not anything has been activated.
        return isKnoxSupported();
    }

    public boolean isKnoxLicensed() {
        // Read from ConfigStore, which onLicenseStatus sets to true on a successful Knox
        // activation and clear resets.
        return ConfigStore.getKnoxLicenseStatus(MyApplication.getAppContext());
    }

    public boolean isKnoxEnabled() {
        return isKnoxSupported() && isKnoxLicensed();
    }

    /**
     * Is the Knox admin active: device admin granted and Knox licence activated.
     */
    public boolean isActive() {
        // True only when Knox is supported, its licence is stored as activated and the device
        // admin is active; if any one is missing, the result is false.
        return isKnoxEnabled() && isAdminEnabled(MyApplication.getAppContext());
    }

    public boolean isPolicyActive() {
        return isActive();
    }

    /**
     * Is a licence activation stored.
     */
    public boolean isSet(Context context) {
        // True when either licence is stored; clear is what turns both off.
        return ConfigStore.getKnoxLicenseStatus(context) || ConfigStore.getBackwardLicenseStatus(context);
    }

    /**
     * Forgets the stored activation (before the app is removed).
     */
    public void clear(Context context) {
        ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside clear() ");
        ConfigStore.setKnoxLicenseStatus(context, false);
        ConfigStore.setBackwardLicenseStatus(context, false);
        ConfigStore2.setAppAdminRights(context, false);
    }

    /**
     * Records that the admin rights of this app are granted.
     */
    public void enableAdmin(Context context) {
        ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside enableAdmin() admin active " + isAdminEnabled(context));
        // Stores the live admin state, so calling this while the admin is not active stores false.
        ConfigStore2.setAppAdminRights(context, isAdminEnabled(context));
    }

    public void requestAdminActivation(Activity activity, String explanation) {
        try {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestAdminActivation() ");
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceOwnerReceiver.getComponentName(activity));
            // A null explanation leaves the system screen with its default text.
            if (explanation != null) {
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_KNOX);
        } catch (Exception e) {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestAdminActivation() Exception is : " + e.toString());
        }
    }

    /**
     * Result of the device-admin request started by requestAdminActivation.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode != REQUEST_CODE_KNOX) {
                return;
            }
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminPolicyStatus] inside handleResult() resultCode " + resultCode);
            // With no listener the result is dropped; it is not kept for a listener registered
            // later.
            if (licenseListener == null) {
                return;
            }
            // Any result other than RESULT_OK, including a cancel, goes to
            // onDeviceAdminActivationCancelled.
            if (resultCode == Activity.RESULT_OK) {
                licenseListener.onDeviceAdminActivated();
            } else {
                licenseListener.onDeviceAdminActivationCancelled();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AdminPolicyStatus] inside handleResult() Exception is : " + e.toString());
        }
    }

    public void requestKnoxLicense(Activity activity, String licenseKey) {
        try {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestKnoxLicense() ");
            // The receiver is registered before activation starts, so the status broadcast cannot
            // arrive first. registerReceiver does nothing if a receiver already exists.
            registerReceiver(activity);
            // The flag is set before activateLicense because onLicenseStatus reads it to tell
            // which licence answered. With a single flag, only the latest request is tracked.
            backwardLicenseRequested = false;
            KnoxEnterpriseLicenseManager.getInstance(activity.getApplicationContext()).activateLicense(licenseKey);
        } catch (Exception e) {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestKnoxLicense() Exception is : " + e.toString());
        }
    }

    public void requestBackwardLicense(Activity activity, String licenseKey) {
        try {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestBackwardLicense() ");
            registerReceiver(activity);
            backwardLicenseRequested = true;
            EnterpriseLicenseManager.getInstance(activity.getApplicationContext()).activateLicense(licenseKey);
        } catch (Exception e) {
            ErrorLogger.getInstance(activity).log("[AdminPolicyStatus] inside requestBackwardLicense() Exception is : " + e.toString());
        }
    }

    public void registerListener(Activity activity, LicenseListener listener) {
        licenseListener = listener;
        registerReceiver(activity);
    }

    public boolean isRegistered() {
        // A receiver registered by a licence request alone, without a listener, does not count as
        // registered.
        return licenseListener != null && licenseReceiver != null;
    }

    public void unregister(Context context) {
        try {
            // The listener is cleared first, so no late broadcast reaches it. The references below
            // are cleared even if unregisterReceiver throws, so the next registration starts
            // fresh.
            licenseListener = null;
            if (licenseReceiver != null) {
                receiverContext.unregisterReceiver(licenseReceiver);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside unregister() Exception is : " + e.toString());
        }
        licenseReceiver = null;
        receiverContext = null;
    }

    private void registerReceiver(Context context) {
        if (licenseReceiver != null) {
            return;
        }
        // Using the application context keeps the registration alive after the activity that asked
        // for it is gone.
        receiverContext = context.getApplicationContext();
        licenseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLicenseStatus(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter(KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS);
        // From API 33, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from the system and from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            receiverContext.registerReceiver(licenseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(licenseReceiver, filter);
        }
    }

    private void onLicenseStatus(Context context, Intent intent) {
        try {
            String status = intent.getStringExtra(KnoxEnterpriseLicenseManager.EXTRA_LICENSE_STATUS);
            // An intent without an error code gives -1, and that -1 is what a failure then
            // reports.
            int errorCode = intent.getIntExtra(KnoxEnterpriseLicenseManager.EXTRA_LICENSE_ERROR_CODE, -1);
            AppLogger.logInfo("[AdminPolicyStatus] inside onLicenseStatus() status " + status + " errorCode " + errorCode);
            ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside onLicenseStatus() backward " + backwardLicenseRequested + " status " + status + " errorCode " + errorCode);
            // The status text is compared case-insensitively. Any other value, including null,
            // counts as a failure and goes to onLicenseActivateFailed.
            if ("success".equalsIgnoreCase(status)) {
                // A backward-compatible success is only reported; unlike the Knox branch, nothing
                // is stored for it here.
                if (backwardLicenseRequested) {
                    if (licenseListener != null) {
                        licenseListener.onBackwardLicenseActivated();
                    }
                } else {
                    // Stored before the listener is told, so isKnoxLicensed already answers true
                    // inside onKnoxLicenseActivated.
                    ConfigStore.setKnoxLicenseStatus(context, true);
                    if (licenseListener != null) {
                        licenseListener.onKnoxLicenseActivated();
                    }
                }
            } else if (licenseListener != null) {
                licenseListener.onLicenseActivateFailed(errorCode, "License activation failed, error code " + errorCode);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AdminPolicyStatus] inside onLicenseStatus() Exception is : " + e.toString());
        }
    }
}
