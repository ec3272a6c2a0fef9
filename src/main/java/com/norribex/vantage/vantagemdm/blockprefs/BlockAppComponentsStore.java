package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Blocked components per app package: Base64 of the Gson JSON of its
 * ComponentGroup.ComponentEntry, in the "blockAppComponentsPref" file.
 */
public class BlockAppComponentsStore {
    /**
     * A null value removes the package's entry. The result is true whenever no exception was
     * thrown.
     */
    public static boolean setConfiguration(Context context, String packageName, String value) {
        try {
            SharedPreferences.Editor edit = MyApplication.getAppContext().getSharedPreferences("blockAppComponentsPref", Context.MODE_PRIVATE).edit();
            if (value == null) {
                edit.remove(packageName);
            } else {
                edit.putString(packageName, value);
            }
            edit.commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "[BlockAppComponentsStore]: Exception occured inside setConfiguration");
            return false;
        }
    }

    /**
     * Returns null for an absent package, and "" only when the read threw.
     */
    public static String getConfiguration(Context context, String packageName) {
        String string = "";
        try {
            string = MyApplication.getAppContext().getSharedPreferences("blockAppComponentsPref", Context.MODE_PRIVATE).getString(packageName, null);
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex + "\r\n[BlockAppComponentsStore]: Exception occured inside getConfiguration");
        }
        return string;
    }
}
