/*
 * Stand-in for the device security policy of the Samsung Knox SDK
 * (EnterpriseDeviceManager.getDeviceSecurityPolicy), which no registry here serves: the wipe
 * request is kept in memory.
 */
package com.samsung.android.knox.devicesecurity;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class DeviceSecurityPolicy {

    private int wipedWithFlags = -1;

    /**
     * Wipes the device; flags select internal (1) and external (2) memory.
     */
    public synchronized boolean wipeDevice(int flags) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if ((flags & 3) == 0) {
            return false;
        }
        // Only the flags are recorded; nothing is erased, unlike Knox, which wipes the device.
        wipedWithFlags = flags;
        return true;
    }
}
