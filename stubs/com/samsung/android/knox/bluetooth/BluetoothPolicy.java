/*
 * Stand-in for com.samsung.android.knox.bluetooth.BluetoothPolicy of the Samsung Knox SDK, which
 * no registry here serves: keeps the Bluetooth data transfer switch in memory.
 */
package com.samsung.android.knox.bluetooth;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class BluetoothPolicy {

    private boolean dataTransferAllowed = true;

    public synchronized boolean setAllowBluetoothDataTransfer(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Stored only; Bluetooth transfers are not blocked here.
        dataTransferAllowed = allow;
        return true;
    }
}
