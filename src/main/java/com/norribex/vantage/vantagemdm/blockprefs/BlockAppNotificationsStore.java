package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Whether the notifications of an app package are blocked, in the "blockAppNotificationsPref"
 * file.
 */
public class BlockAppNotificationsStore {
    /**
     * The result is true whenever no exception was thrown.
     */
    public static boolean setConfiguration(Context context, String packageName, boolean blocked) {
        try {
            SharedPreferences.Editor edit = MyApplication.getAppContext().getSharedPreferences("blockAppNotificationsPref", Context.MODE_PRIVATE).edit();
            edit.putBoolean(packageName, blocked);
            edit.commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "[BlockAppNotificationsStore]: Exception occured inside setConfiguration");
            return false;
        }
    }

    /**
     * Returns defaultValue for an absent package or when the read threw.
     */
    public static boolean getConfiguration(Context context, String packageName, boolean defaultValue) {
        boolean blocked = defaultValue;
        try {
            blocked = MyApplication.getAppContext().getSharedPreferences("blockAppNotificationsPref", Context.MODE_PRIVATE).getBoolean(packageName, defaultValue);
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "\r\n[BlockAppNotificationsStore]: Exception occured inside getConfiguration");
        }
        return blocked;
    }

    public static boolean clearAllConfigurations(Context context) {
        try {
            MyApplication.getAppContext().getSharedPreferences("blockAppNotificationsPref", Context.MODE_PRIVATE).edit().clear().commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "[BlockAppNotificationsStore]: Exception occured inside clearAllConfigurations");
            return false;
        }
    }
}
