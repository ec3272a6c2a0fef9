/*
 * Defers one held packet. The constructor snapshots its bytes, and run, on the pool, asks
 * VpnUrlFilter about the URL and then forwards the packet to the tunnel output stream. The packet
 * is written whether the lookup succeeds, fails or throws, so holding a packet only delays it.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import android.content.Context;

import com.norribex.vantage.vantagemdm.service.MyAccessibilityService;
import com.norribex.vantage.vantagemdm.service.VpnUrlFilter;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * One packet whose domain the filter put on hold ("HOLD": category not known yet). Run on the VPN's
 * pool: checks the domain again with the server lookup (VpnUrlFilter), which caches the category
 * and blocks the domain when a rule says so, then writes the packet to the tunnel.
 */
public class SecureTeenVPNQueRunable implements Runnable {

    private Context context;
    private byte[] packet;
    private int length;
    private FileOutputStream out;
    private boolean checkEnabled;
    /**
     * queueSize and status are only written to the log line in run.
     */
    private int queueSize;
    private String url;
    private String status;
    private String browserTitle;

    public SecureTeenVPNQueRunable(Context context, ByteBuffer buffer, int length, FileOutputStream out, boolean checkEnabled,
                                   int queueSize, String url, String status, String browserTitle) {
        this.context = context;
        // The loop clears and refills the same buffer for the next packet, so the bytes are copied now
        this.packet = new byte[length];
        // Copies from index 0 of the backing array, so buffer must be array-backed and must hold
        // the packet from its start. A length larger than the array throws here, before the object
        // exists.
        System.arraycopy(buffer.array(), 0, packet, 0, length);
        this.length = length;
        this.out = out;
        this.checkEnabled = checkEnabled;
        this.queueSize = queueSize;
        this.url = url;
        this.status = status;
        this.browserTitle = browserTitle;
    }

    @Override
    public void run() {
        try {
            AppLogger.logInfo("[SecureTeenVPNQueRunable] inside run() url : " + url + " status : " + status + " queue : " + queueSize);
            String result = new VpnUrlFilter(checkEnabled).processBrowsedUrl(url, browserTitle, checkEnabled);
            // A null result or a null browserTitle throws NullPointerException here, which is
            // caught below, and the packet is still written.
            if (result.equalsIgnoreCase(VpnUrlFilter.blockedResult) && browserTitle.contains("UC Browser")) {
                MyAccessibilityService.handleBlockedBrowser();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[SecureTeenVPNQueRunable] inside run() Exception is :" + e.toString());
        }
        // A separate try block, so a failed or throwing lookup never keeps the packet from
        // reaching the tunnel.
        try {
            out.write(packet, 0, length);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[SecureTeenVPNQueRunable] inside run() write Exception is :" + e.toString());
        }
    }
}
