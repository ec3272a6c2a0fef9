/*
 * Stand-in for com.samsung.android.knox.kiosk.KioskMode of the Samsung Knox SDK, which no registry
 * here serves: keeps the status bar state in memory.
 */
package com.samsung.android.knox.kiosk;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class KioskMode {

    private boolean statusBarHidden;

    public synchronized boolean hideStatusBar(boolean hide) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        statusBarHidden = hide;
        return true;
    }

    public synchronized boolean isStatusBarHidden() {
        return statusBarHidden;
    }
}
