package com.norribex.vantage.vantagemdm.network;

import android.content.Context;
import android.net.NetworkInfo;

import com.norribex.vantage.vantagemdm.util.ConnectivityHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Connection state of the device. Reads the active network only; no network I/O, so it may be
 * called on the UI thread.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo activeNetwork = ConnectivityHelper.getActiveNetworkInfo(context);
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[NetworkUtil] inside isNetworkAvailable() Exception is : " + e.toString());
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isInternetConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
