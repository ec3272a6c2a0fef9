/*
 * Stand-in for com.samsung.android.knox.devicesecurity.PasswordPolicy of the Samsung Knox SDK,
 * which no registry here serves. The lock state and password settings are kept in memory; reboot
 * asks the PowerManager, as the device does.
 */
package com.samsung.android.knox.devicesecurity;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

public class PasswordPolicy {

    private final Context context;
    private boolean locked;
    private int minPasswordComplexChars;
    private boolean passwordVisibilityEnabled = true;
    private boolean screenLockPatternVisibilityEnabled = true;
    private boolean multifactorAuthenticationEnabled;

    public PasswordPolicy(Context context) {
        this.context = context;
    }

    public synchronized boolean lock() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        locked = true;
        return true;
    }

    public synchronized boolean unlock() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        locked = false;
        return true;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized int getMinPasswordComplexChars(ComponentName admin) {
        return minPasswordComplexChars;
    }

    public synchronized boolean setMinPasswordComplexChars(ComponentName admin, int value) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (value < 0) {
            return false;
        }
        minPasswordComplexChars = value;
        return true;
    }

    public synchronized boolean setPasswordVisibilityEnabled(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        passwordVisibilityEnabled = enable;
        return true;
    }

    public synchronized boolean setScreenLockPatternVisibilityEnabled(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        screenLockPatternVisibilityEnabled = enable;
        return true;
    }

    public synchronized boolean setMultifactorAuthenticationEnabled(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        multifactorAuthenticationEnabled = enable;
        return true;
    }

    public void reboot(String reason) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        PowerManager powerManager = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.reboot(reason);
        }
    }
}
