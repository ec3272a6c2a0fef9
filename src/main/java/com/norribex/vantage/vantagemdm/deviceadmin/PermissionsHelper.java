/*
 * Checks and grants runtime permissions for this app, and manages the kiosk home launcher and
 * location settings through DevicePolicyManager. ensureRequiredPermissions reads a package's
 * requested permissions, then passes each required one to grantRuntimePermission. That method lets
 * non-dangerous permissions through, refuses when the app is neither device nor profile owner, and
 * otherwise sets the grant state unless it is already granted. setDefaultHomeLauncher and
 * removeDefaultHomeLauncher form a pair: the first pins KioskLauncherScreen as the persistent home
 * activity, and the second clears this admin's persistent preferred activities for a package.
 */
package com.norribex.vantage.vantagemdm.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.util.Log;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Utility methods for dealing with permissions.
 */
public class PermissionsHelper {

    public static String TAG = "PermissionsHelper";

    /**
     * Verifies that all permissions are in the manifest and, optionally, grants them.
     */
    public static boolean ensureRequiredPermissions(
            String[] permissions,
            ComponentName adminName,
            Context context, String packageName) {

        PackageInfo packageInfo;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in on the returned
            // PackageInfo.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_PERMISSIONS);
        } catch (NameNotFoundException e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionsHelper] inside ensureRequiredPermissions() Could not find own package.");
            return false;
        }
        List<String> granted = Arrays.asList(packageInfo.requestedPermissions);
        // Stops at the first permission that is missing from the manifest or cannot be granted, so
        // permissions earlier in the array may already be granted when false is returned.
        for (String permission : permissions) {
            if (!granted.contains(permission)) {
                Log.e(TAG, "Missing required permission from manifest: " + permission);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionsHelper] inside ensureRequiredPermissions()" +
                        "Missing required permission from manifest: " + permission);
                return false;
            } else {
                // Only permissions declared in the manifest reach the grant step, because the
                // grant can only apply to permissions the package requests.
                if (!grantRuntimePermission(permission, adminName,context)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets the location mode to high accuracy (GPS, WiFi, cell and sensors).
     */
    public static void setHighAccuracyLocationMode(Context context,ComponentName adminComponent) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Writing a secure setting needs the admin component, and its value is a string, so the
        // mode number is passed through String.valueOf.
        devicePolicyManager.setSecureSetting(adminComponent,
                Settings.Secure.LOCATION_MODE, String.valueOf(3)
        );
    }


    /**
     * Grants a runtime permission to the DPC.
     */
    private static boolean grantRuntimePermission(String permission,
                                                  ComponentName adminName, Context context) {

        // Checked before the owner test, so normal and signature permissions report success even
        // when the app holds no owner role.
        if (!isDangerousPermission(permission,  context )) {
            // No need to grant - not a dangerous permission
            return true;
        }
        // Shouldn't attempt to grant permissions if you're not the owner app
        if (!DeviceOwnerChecker.isOwnerApp( context)) {
            return false;
        }
        // Skips the DevicePolicyManager write when the permission is already granted; other
        // states, such as default or denied, fall through and are overwritten with granted.
        if (isPermissionGranted(adminName, context, permission)) {
            return true;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The grant always targets this app's own package, and the returned boolean becomes the
        // result for this permission in the caller's loop.
        return devicePolicyManager.setPermissionGrantState(adminName,
                context.getPackageName(), permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }

    /**
     * True only for PERMISSION_GRANT_STATE_GRANTED; a permission the user granted while the policy
     * state is still default counts as not granted.
     */
    private static boolean isPermissionGranted(ComponentName componentName,Context context,String permission){

        final DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        final int state = dpm.getPermissionGrantState(componentName,
                context.getPackageName(), permission);

        if(state == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED)
            return true;
        else
            return false;
    }

    public static boolean isDangerousPermission(String permission, Context context) {
        PermissionInfo permissionInfo;
        try {
            // A permission name the system does not know is logged and treated as not dangerous.
            permissionInfo = context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Failed to look up permission.", e);
            return false;
        }

        // protectionLevel mixes a base level in its low bits with flag bits; masking keeps the
        // base, so a level of 0x11 masks to 0x1, which equals PROTECTION_DANGEROUS.
        return permissionInfo != null &&
                (permissionInfo.protectionLevel &
                        PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
    }

    /**
     * Set this device to 'sticky' kiosk mode, which means the user will always be taken to the
     * launcher after using other apps.
     */
    public static void setDefaultHomeLauncher(Context context,
                                               ComponentName adminName) {
        try {

            AppLogger.logInfo("[PermissionsHelper] inside setDefaultHomeLauncher() code disabled for device owner mode no need to enable ");
            // The launcher is pinned only for a device owner, only while AdminPolicyStatus is
            // inactive and only outside profile owner mode; in every other case the method does
            // nothing.
            if(DpcUtil.isDeviceOwner(context)){
                if(!AdminPolicyStatus.getInstance().isActive()){
                    if(!DpcUtil.isProfileOwnerMode) {
                        // Set Kiosk Launcher for Managed Devices
                        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
                        homeFilter.addCategory(Intent.CATEGORY_HOME);
                        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        ComponentName launcher = new ComponentName(context, KioskLauncherScreen.class);
                        // The kiosk activity is enabled first so the home intent can resolve to it
                        // once it is made the persistent preferred activity.
                        context.getPackageManager().setComponentEnabledSetting(launcher,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                        manager.addPersistentPreferredActivity(adminName, homeFilter, launcher);
                    }
                }
            }
        }catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell whether the launcher
            // was pinned.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionsHelper] inside setDefaultHomeLauncher() " + e.toString());
        }
    }

    /**
     * Clears the persistent preferred activities set for the given package, so the
     * device is no longer held to the kiosk launcher.
     */
    public static void removeDefaultHomeLauncher(
            Context context,
            DevicePolicyManager dpm,
            ComponentName adminName,
            String app) {
        AppLogger.logInfo("[PermissionsHelper] inside RemoveDefaultHomeLauncher() isDeviceOwner ");
        // Unlike setDefaultHomeLauncher, this also runs in profile owner mode.
        if(DpcUtil.isDeviceOwner(context) || DpcUtil.isProfileOwnerMode){
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
            homeFilter.addCategory(Intent.CATEGORY_HOME);
            homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName launcher = new ComponentName(context, KioskLauncherScreen.class);
            context.getPackageManager().setComponentEnabledSetting(launcher,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            // Clears every persistent preferred activity this admin set for the package app, not
            // only the home filter built above; the KioskLauncherScreen component stays enabled.
            manager.clearPackagePersistentPreferredActivities(adminName, app);
            AppLogger.logInfo("[PermissionsHelper] inside RemoveDefaultHomeLauncher() isDeviceOwner removed" );
        }
    }
}
