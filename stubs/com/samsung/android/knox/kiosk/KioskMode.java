/*
 * Stand-in for com.samsung.android.knox.kiosk.KioskMode of the Samsung Knox SDK, which no registry
 * here serves: keeps the status bar state in memory.
 */
package com.samsung.android.knox.kiosk;

public class KioskMode {

    private boolean statusBarHidden;

    public synchronized boolean hideStatusBar(boolean hide) {
        statusBarHidden = hide;
        return true;
    }

    public synchronized boolean isStatusBarHidden() {
        return statusBarHidden;
    }
}
