/*
 * isDeviceRooted returns true at the first sign found, checking the "test-keys" build tag first
 * and then each listed path, and returns false otherwise, also when a check throws.
 */
package com.norribex.vantage.vantagemdm.util;

import android.os.Build;

import com.norribex.vantage.vantagemdm.MyApplication;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys build or an su binary in one of the usual
 * places. Boxed, as the device-info lookup returns it through a type variable.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static Boolean isDeviceRooted() {
        try {
            String buildTags = Build.TAGS;
            // Build.TAGS can be null, so it is checked before contains.
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true;
            }
            for (String path : SU_PATHS) {
                // Only existence is tested; the file is never run or read.
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // The exception is logged and the method falls through to false, so an error reads as
            // not rooted.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[RootChecker] inside isDeviceRooted() Exception is : " + e.toString());
        }
        return false;
    }
}
