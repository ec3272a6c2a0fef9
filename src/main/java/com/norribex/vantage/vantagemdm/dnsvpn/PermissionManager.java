/*
 * Builds the blocked-host list from the stored web URL list on a background thread, and answers,
 * for each DNS query, which address a domain should resolve to. beginLoadRules fills both fields
 * and getRedirectForDomain reads them. The two methods share only the volatile fields, and each
 * field is swapped whole, so a reader sees either the old list or the new one, never a half-built
 * one. Calling beginLoadRules again reloads the list and replaces it.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import android.net.Uri;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.ui.webfilter.WebUrlItem;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS redirect rules of the filtering VPN: the hosts of the kiosk web URL list entries marked
 * "BLOCKED" (WebUrlFragment) resolve to the loopback address, as blocked domains do in VpnImpl.
 */
public class PermissionManager {

    /**
     * Starts empty, so every lookup made before the first load finishes returns "" and nothing is
     * redirected. If a load fails, the previous list stays in place.
     */
    private volatile List<String> blockedHosts = new ArrayList<>();
    private volatile String loopbackAddress = "";

    /**
     * Loads the rules on a background thread; until then no domain is redirected.
     */
    public void beginLoadRules() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> hosts = new ArrayList<>();
                    for (WebUrlItem item : DatabaseHelper.getInstance(MyApplication.getAppContext()).getWebUrlList()) {
                        if ("BLOCKED".equalsIgnoreCase(item.getStatus()) && item.getUrl() != null) {
                            String url = item.getUrl().trim().toLowerCase();
                            String host = url.contains("://") ? Uri.parse(url).getHost() : url.split("/")[0];
                            if (host != null && host.length() > 0) {
                                hosts.add(host.startsWith("www.") ? host.substring(4) : host);
                            }
                        }
                    }
                    // The IPv4 loopback, the answer the DNS reply takes for a blocked domain
                    for (InetAddress address : InetAddress.getAllByName(null)) {
                        if (address instanceof Inet4Address) {
                            loopbackAddress = address.getHostAddress();
                        }
                    }
                    // Written after loopbackAddress, so once a reader can see the new hosts, the
                    // address they need is already set.
                    blockedHosts = hosts;
                    AppLogger.logInfo("[PermissionManager] inside beginLoadRules() blocked hosts : " + hosts.size());
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionManager] inside beginLoadRules() Exception is :" + e.toString());
                }
            }
        }).start();
    }

    /**
     * The address the domain is to resolve to, or "" to leave it alone. The domain matches a rule
     * host itself or as a sub-domain of it, whichever browser (browserTitle) asked.
     */
    public String getRedirectForDomain(String domain, String browserTitle) {
        // domain must not be null. The "." prefix in the suffix test keeps partial labels apart:
        // with rule example.com, ads.example.com matches but badexample.com does not. Hosts are
        // checked in list order and the first match wins.
        String name = domain.toLowerCase();
        for (String host : blockedHosts) {
            if (name.equals(host) || name.endsWith("." + host)) {
                AppLogger.logInfo("[PermissionManager] inside getRedirectForDomain() " + domain + " redirected, browser : " + browserTitle);
                return loopbackAddress;
            }
        }
        return "";
    }
}
