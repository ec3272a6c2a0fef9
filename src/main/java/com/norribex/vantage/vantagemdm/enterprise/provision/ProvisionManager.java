/*
 * Post-provisioning setup, run once the app owns the device or profile. It collects the dangerous
 * permissions from the app's own manifest and grants them through PermissionsHelper with the
 * owner's admin component. Then, for a device owner whose GPS is off, it switches location to high
 * accuracy. Each step catches its own exceptions and only logs them, so no failure ever reaches
 * the caller.
 */
package com.norribex.vantage.vantagemdm.enterprise.provision;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.deviceadmin.PermissionsHelper;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Work done once this app has become device or profile owner.
 */
public class ProvisionManager {

    private final Context context;

    public ProvisionManager(Context context) {
        this.context = context;
    }

    /**
     * After provisioning: grant this app its runtime permissions and, as device owner, turn on
     * high-accuracy location (as PermissionEnablerScreen does when it opens).
     */
    public void runPostProvisioningTasks() {
        try {
            ErrorLogger.getInstance(context).log("[ProvisionManager] inside runPostProvisioningTasks() ");
            // Permissions are granted first. A failure here is logged inside assignPermissions,
            // and the location step still runs.
            assignPermissions();
            // A profile owner skips the location change, and so does a device owner whose GPS is
            // already enabled.
            if (DpcUtil.isDeviceOwner(context) && !MpcUtil.isGpsEnabled(context)) {
                PermissionsHelper.setHighAccuracyLocationMode(context, DeviceOwnerReceiver.getComponentName(context));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[ProvisionManager] inside runPostProvisioningTasks() Exception is : " + e.toString());
        }
    }

    /**
     * Grants every dangerous permission this app requests in its manifest, through the owner's
     * permission grant policy.
     */
    public void assignPermissions() {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions. The array is null when the
            // manifest requests none, hence the check below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> permissions = new ArrayList<>();
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (PermissionsHelper.isDangerousPermission(permission, context)) {
                        permissions.add(permission);
                    }
                }
            }
            ComponentName adminComponent = DeviceOwnerReceiver.getComponentName(context);
            // If no dangerous permission is found, an empty array is passed. The returned flag is
            // only logged; nothing else depends on it.
            boolean granted = PermissionsHelper.ensureRequiredPermissions(permissions.toArray(new String[0]), adminComponent, context, context.getPackageName());
            AppLogger.logInfo("[ProvisionManager] inside assignPermissions() " + permissions.size() + " permissions granted " + granted);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[ProvisionManager] inside assignPermissions() Exception is : " + e.toString());
        }
    }
}
