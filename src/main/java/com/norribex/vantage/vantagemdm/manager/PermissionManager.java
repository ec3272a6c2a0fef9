/*
 * Helpers for Android runtime permissions: checkPermission reports whether a permission is
 * currently granted, and requestPermission asks the user for it through the support library.
 * Before Marshmallow, permissions are granted at install, so the check returns true without asking
 * the platform. Errors are logged, and the check then reports false.
 */
package com.norribex.vantage.vantagemdm.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class PermissionManager {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The PermissionChecker result decides the answer, and anything other than PERMISSION_GRANTED
     * returns false, including a denial through app ops. The ContextCompat result is only logged.
     */
    public static boolean checkPermission(Context context, String permission) {

        try {
            if (!isMarshmallowOrLater()) {
                return true;
            }

            AppLogger.logInfo("[PermissionManager] inside checkPermission() permission : " + permission + "code " + ContextCompat.checkSelfPermission(context, permission));

            int status = PermissionChecker.checkSelfPermission(context, permission);
            AppLogger.logInfo("[PermissionManager] inside checkPermission()  status is : " + (status == PackageManager.PERMISSION_GRANTED));

            if (status == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[PermissionManager] " + "inside checkPermission() Exception :" + e.toString());
            return false;
        }
    }

    public static void requestPermission(Activity activity, String permission, int actionCode) {

        try {
            // The same request is sent whether or not a rationale should be shown, and this method
            // displays no rationale itself. The answer arrives in the activity's
            // onRequestPermissionsResult with actionCode as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                // Coarse location, matched case-insensitively, is requested together with fine
                // location in one dialog.
                if (permission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission, "android.permission.ACCESS_FINE_LOCATION"}, actionCode);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission}, actionCode);
                }

            } else {
                if (permission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission, "android.permission.ACCESS_FINE_LOCATION"}, actionCode);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission}, actionCode);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(activity.getApplicationContext()).log("[PermissionManager] " + "inside requestPermission() Exception :" + e.toString());
        }
    }

}
