/*
 * Stand-in for com.samsung.android.knox.restriction.RestrictionPolicy of the Samsung Knox SDK,
 * which no registry here serves. Every switch the app sets is kept in memory; everything starts
 * allowed, as on a device without restrictions.
 */
package com.samsung.android.knox.restriction;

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
        return set("cellularData", allow);
    }

    public boolean setScreenCapture(boolean allow) {
        return set("screenCapture", allow);
    }

    public boolean setCameraState(boolean enable) {
        return set("camera", enable);
    }

    public boolean isCameraEnabled(boolean showMsg) {
        return get("camera");
    }

    public boolean isScreenCaptureEnabled(boolean showMsg) {
        return get("screenCapture");
    }

    public boolean allowSafeMode(boolean allow) {
        return set("safeMode", allow);
    }

    public boolean allowAirplaneMode(boolean allow) {
        return set("airplaneMode", allow);
    }

    public boolean allowAndroidBeam(boolean allow) {
        return set("androidBeam", allow);
    }

    public boolean allowBluetooth(boolean allow) {
        return set("bluetooth", allow);
    }

    public boolean setTethering(boolean enable) {
        return set("tethering", enable);
    }

    public boolean allowVpn(boolean allow) {
        return set("vpn", allow);
    }

    public boolean allowUsbHostStorage(boolean allow) {
        return set("usbHostStorage", allow);
    }

    public boolean allowWallpaperChange(boolean allow) {
        return set("wallpaperChange", allow);
    }

    public boolean setMicrophoneState(boolean enable) {
        return set("microphone", enable);
    }

    public boolean setAllowNonMarketApps(boolean allow) {
        return set("nonMarketApps", allow);
    }

    public boolean allowDeveloperMode(boolean allow) {
        return set("developerMode", allow);
    }

    public boolean allowFactoryReset(boolean allow) {
        return set("factoryReset", allow);
    }
}
