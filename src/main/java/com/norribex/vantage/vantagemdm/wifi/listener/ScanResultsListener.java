/*
 * Callback receiving the list of android.net.wifi.ScanResult from a finished scan.
 */
package com.norribex.vantage.vantagemdm.wifi.listener;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Told when a Wi-Fi scan has new results.
 */
public interface ScanResultsListener {

    void onScanResults(List<ScanResult> results);
}
