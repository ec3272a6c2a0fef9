package com.norribex.vantage.vantagemdm.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Utility methods for checking the device owner status.
 */
public class DeviceOwnerChecker {

    /**
     * Returns whether the given context belongs to a device or profile owner.
     */
    public static boolean isOwnerApp(Context context) {
        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();

        // True if this app is either profile owner or device owner, checked by its own package
        // name.
        return dpm.isProfileOwnerApp(packageName) || dpm.isDeviceOwnerApp(packageName);
    }
}
