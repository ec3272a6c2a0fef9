/*
 * Stand-in for com.samsung.android.knox.browser.BrowserPolicy of the Samsung Knox SDK, which no
 * registry here serves: keeps the browser auto-fill setting in memory.
 */
package com.samsung.android.knox.browser;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class BrowserPolicy {

    private boolean autoFillEnabled = true;

    public synchronized boolean setAutoFillSetting(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Stored only; the browser's auto-fill is not changed here.
        autoFillEnabled = enable;
        return true;
    }
}
