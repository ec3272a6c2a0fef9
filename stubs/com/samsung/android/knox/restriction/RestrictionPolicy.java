/*
 * Stand-in for com.samsung.android.knox.restriction.RestrictionPolicy of the Samsung Knox SDK,
 * which no registry here serves. Every switch the app sets is kept in memory; everything starts
 * allowed, as on a device without restrictions.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.HashMap;
import java.util.Map;

public class RestrictionPolicy {

    private final Map<String, Boolean> settings = new HashMap<>();

    private synchronized boolean set(String name, boolean value) {
        settings.put(name, value);
        return true;
    }

    private synchronized boolean get(String name) {
        Boolean value = settings.get(name);
        return value == null || value;
    }

    public boolean isCellularDataAllowed() {
        return get("cellularData");
    }

    public boolean setCellularData(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("cellularData", allow);
    }

    public boolean setScreenCapture(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("screenCapture", allow);
    }

    public boolean setCameraState(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("camera", enable);
    }

    /**
     * showMsg is ignored in this stub, which only reads back the stored switch; on a Knox device a
     * true value also shows the user a message when the camera is disabled.
     */
    public boolean isCameraEnabled(boolean showMsg) {
        return get("camera");
    }

    /**
     * showMsg is ignored in this stub, which only reads back the stored switch; on a Knox device a
     * true value also shows the user a message when screen capture is disabled.
     */
    public boolean isScreenCaptureEnabled(boolean showMsg) {
        return get("screenCapture");
    }

    public boolean allowSafeMode(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("safeMode", allow);
    }

    public boolean allowAirplaneMode(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("airplaneMode", allow);
    }

    public boolean allowAndroidBeam(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("androidBeam", allow);
    }

    public boolean allowBluetooth(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("bluetooth", allow);
    }

    public boolean setTethering(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("tethering", enable);
    }

    public boolean allowVpn(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("vpn", allow);
    }

    public boolean allowUsbHostStorage(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("usbHostStorage", allow);
    }

    public boolean allowWallpaperChange(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("wallpaperChange", allow);
    }

    public boolean setMicrophoneState(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("microphone", enable);
    }

    public boolean setAllowNonMarketApps(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("nonMarketApps", allow);
    }

    public boolean allowDeveloperMode(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("developerMode", allow);
    }

    public boolean allowFactoryReset(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return set("factoryReset", allow);
    }
}
