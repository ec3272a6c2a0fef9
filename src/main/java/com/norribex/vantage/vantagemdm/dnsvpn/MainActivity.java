package com.norribex.vantage.vantagemdm.dnsvpn;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Status sink of the filtering VPN (VpnImpl): "Starting", "Running", "Stopped", "Error: ..." or
 * "RequestRestart: ...". Called from the VPN worker thread; not a screen.
 */
public class MainActivity {

    private static String status = "";

    public static void updateStatus(String newStatus) {
        status = newStatus;
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MainActivity] inside updateStatus() VPN status : " + status);
    }
}
