package com.norribex.vantage.vantagemdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Screen on / off broadcasts, registered at run time by MyApplication (API 26+); records the
 * device's screen state in the app log.
 */
public class DeviceStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ErrorLogger.getInstance(context).log("[DeviceStatusReceiver] inside onReceive() action : " + intent.getAction());
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DeviceStatusReceiver] inside onReceive() Exception is :" + e.toString());
        }
    }
}
