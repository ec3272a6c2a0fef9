/*
 * Security labels; BaseWiFiManager.getSecurityType picks one for each scan result.
 */
package com.norribex.vantage.vantagemdm.wifi;

public enum SecurityType {
    OPEN,
    WEP,
    WPA,
    WPA2
}
