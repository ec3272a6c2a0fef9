/*
 * Saves and reads string values by key in a private SharedPreferences file named
 * UpdateAppPermissionsPreference. Storage goes through the application context, and the passed
 * context is used only for error logging.
 */
package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class UpdateAppPermissionStore {
    /**
     * Writes synchronously with commit and returns false only when an exception was thrown; a null
     * str2 removes the key.
     */
    public static boolean setUpdateAppPermission(Context context, String str, String str2) {
        try {
            SharedPreferences.Editor edit = MyApplication.getAppContext().getSharedPreferences("UpdateAppPermissionsPreference", Context.MODE_PRIVATE).edit();
            edit.putString(str, str2);
            edit.commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "[UpdateAppPermissionsPreference]: Exception occured inside setConfiguration");
            return false;
        }
    }

    /**
     * Returns null for a missing key, and the empty string only when the read throws.
     */
    public static String getUpdateAppPermission(Context context, String str) {
        String string = "";
        try {
            string = MyApplication.getAppContext().getSharedPreferences("UpdateAppPermissionsPreference", Context.MODE_PRIVATE).getString(str, null);
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "\r\n[UpdateAppPermissionsPreference]: Exception occured inside getConfiguration");
        }
        return string;
    }
}
