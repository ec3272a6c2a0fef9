/*
 * Stand-in for com.samsung.android.knox.net.wifi.WifiPolicy of the Samsung Knox SDK, which no
 * registry here serves: keeps the Wi-Fi state-change switch and the SSID white and black lists in
 * memory.
 */
package com.samsung.android.knox.net.wifi;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WifiPolicy {

    private boolean wifiStateChangeAllowed = true;
    private final Set<String> ssidWhiteList = new LinkedHashSet<>();
    private final Set<String> ssidBlackList = new LinkedHashSet<>();
    private boolean ssidRestrictionActive;

    public synchronized boolean isWifiStateChangeAllowed() {
        return wifiStateChangeAllowed;
    }

    public synchronized boolean setWifiStateChangeAllowed(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        wifiStateChangeAllowed = allow;
        return true;
    }

    /**
     * Adds the SSIDs to the white list; with defaultBlackList every other SSID is black-listed
     * ("*").
     */
    public synchronized boolean addWifiSsidsToWhiteList(List<String> ssids, boolean defaultBlackList) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (ssids == null) {
            return false;
        }
        ssidWhiteList.addAll(ssids);
        if (defaultBlackList) {
            ssidBlackList.add("*");
        }
        return true;
    }

    public synchronized boolean addWifiSsidsToBlackList(List<String> ssids) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (ssids == null) {
            return false;
        }
        ssidBlackList.addAll(ssids);
        return true;
    }

    public synchronized boolean activateWifiSsidRestriction(boolean activate) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        ssidRestrictionActive = activate;
        return true;
    }

    public synchronized boolean clearWifiSsidsFromList() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        ssidWhiteList.clear();
        ssidBlackList.clear();
        return true;
    }

    // Reading back (the SDK wraps each list in WifiControlInfo; here the SSIDs themselves)
    public synchronized List<String> getWifiSsidsFromWhiteLists() {
        return new ArrayList<>(ssidWhiteList);
    }

    public synchronized List<String> getWifiSsidsFromBlackLists() {
        return new ArrayList<>(ssidBlackList);
    }

    public synchronized boolean isWifiSsidRestrictionActive() {
        return ssidRestrictionActive;
    }
}
