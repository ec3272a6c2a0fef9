package com.norribex.vantage.vantagemdm.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * The app's accessibility service (enabled by the user in the accessibility settings). While it
 * is connected it can leave a browser page for the VPN filter: UC Browser keeps showing a page
 * whose domain was blocked, so handleBlockedBrowser goes back from it.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static MyAccessibilityService instance = null;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        AppLogger.logInfo("[MyAccessibilityService] inside onServiceConnected() ");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // No event is acted on; the service is used for its global actions.
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Called from the VPN worker when UC Browser looked up a blocked domain: performs the global
     * Back action. Does nothing while the service is not enabled.
     */
    public static void handleBlockedBrowser() {
        try {
            if (instance != null) {
                instance.performGlobalAction(GLOBAL_ACTION_BACK);
            } else {
                AppLogger.logInfo("[MyAccessibilityService] inside handleBlockedBrowser() service not connected");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MyAccessibilityService] inside handleBlockedBrowser() Exception is :" + e.toString());
        }
    }
}
