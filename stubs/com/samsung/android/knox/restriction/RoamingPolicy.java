/*
 * Stand-in for the roaming policy of the Samsung Knox SDK (EnterpriseDeviceManager.getRoamingPolicy),
 * which no registry here serves: keeps the roaming data switch in memory.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class RoamingPolicy {

    private boolean roamingDataEnabled = true;

    public synchronized boolean setRoamingData(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        roamingDataEnabled = enable;
        // Always true here, whereas Knox returns false when the device does not take the change.
        return true;
    }
}
