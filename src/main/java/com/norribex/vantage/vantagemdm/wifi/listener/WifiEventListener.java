/*
 * Three text callbacks for connection progress, success and failure, each passed a string about
 * the event.
 */
package com.norribex.vantage.vantagemdm.wifi.listener;

/**
 * Told about the steps of a Wi-Fi connection: supplicant state changes, connected and
 * disconnected networks (SSID).
 */
public interface WifiEventListener {

    void onWiFiConnectLog(String result);

    void onWiFiConnectSuccess(String result);

    void onWiFiConnectFailure(String result);
}
