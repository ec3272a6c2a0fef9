/*
 * Callback that gets a single boolean for the Wi-Fi switch state.
 */
package com.norribex.vantage.vantagemdm.wifi.listener;

/**
 * Told when Wi-Fi is switched on (true) or off (false).
 */
public interface ConnectionListener {

    void onWifiEnabled(boolean result);
}
