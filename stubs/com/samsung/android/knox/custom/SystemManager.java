/*
 * Stand-in for com.samsung.android.knox.custom.SystemManager of the Samsung Knox SDK, which no
 * registry here serves: keeps the power, USB mass storage and volume panel states in memory.
 * The int results are 0 on success.
 */
package com.samsung.android.knox.custom;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class SystemManager {

    private boolean poweredOff;
    private boolean usbMassStorageEnabled = true;
    private boolean volumePanelEnabled = true;

    public synchronized int powerOff() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Only a flag is set in this stub; the device is not shut down, unlike Knox's powerOff.
        poweredOff = true;
        return 0;
    }

    public synchronized boolean isPoweredOff() {
        return poweredOff;
    }

    public synchronized int setUsbMassStorageState(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        usbMassStorageEnabled = enable;
        return 0;
    }

    public synchronized int setVolumePanelEnabledState(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        volumePanelEnabled = enable;
        return 0;
    }
}
