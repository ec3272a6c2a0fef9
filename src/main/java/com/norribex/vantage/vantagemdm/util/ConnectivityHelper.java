/*
 * Reports the device's connection state as display strings, all derived from ConnectivityManager's
 * active network, and looks up the Wi-Fi MAC and a local IP address. Each query asks the system
 * afresh; nothing is cached, so two calls in a row can disagree if the network changes between
 * them.
 */
package com.norribex.vantage.vantagemdm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class ConnectivityHelper {

  /**
   * Wi-Fi is checked first; each check fetches the active network on its own.
   */
  public static String getNetworkStatusText(Context context) {
    if (isWifiConnected(context)) {
      return "WIFI Connected";
    } else if (isMobileDataConnected(context))
      return "Mobile Data Connected";

    return "WIFI OFF || Mobile Data OFF";
  }


  public static String getConnectionType(Context context) {
    // Stays empty only when an exception is caught and logged.
    String connectionType = "";
    try {
      NetworkInfo activeNetwork = getActiveNetworkInfo(context);
      if (activeNetwork != null && activeNetwork.isConnected()) {
        int type = activeNetwork.getType();
        int subType = activeNetwork.getSubtype();

        connectionType = getNetworkTypeName(type, subType);
      } else {
        connectionType = "NOT-CONNECTED | NOT-CONNECTED";
      }
    } catch (Exception e) {

      ErrorLogger.getInstance(context)
          .log("[ConnectivityUtil] inside getConnectionType() Exception is : " + e.toString());
    }
    return connectionType;
  }

  /**
   * Get current network info using {@link ConnectivityManager}
   */
  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Can return null when there is no active network, which is why every caller checks for null
    // before using it.
    return connectivityManager.getActiveNetworkInfo();
  }

  /**
   * Get Wifi Mac address using {@link WifiManager}
   */
  public static String getWifiMacAddress(Context context) {
    String macAddr = "";
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      // Returns whatever the platform reports; any exception is logged and the empty default is
      // returned.
      macAddr = wifiManager.getConnectionInfo().getMacAddress();
    } catch (Exception e) {
      ErrorLogger.getInstance(context)
          .log("[ConnectivityUtil] inside getWifiMacAddress() Exception is : " + e.toString());
    }
    return macAddr;
  }

  public static boolean isMobileDataConnected(Context context) {

    NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
    return activeNetworkInfo != null && activeNetworkInfo.isConnected()
        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

  }

  public static boolean isWifiConnected(Context context) {

    NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
    return activeNetworkInfo != null && activeNetworkInfo.isConnected()
        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /**
   * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
   * address of the wanted family, or an empty string when none is found or enumeration fails.
   */
  public static String getIpAddress(boolean useIPv4) {
    try {
      List<NetworkInterface> interfaces =
          java.util.Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf : interfaces) {
        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr : addrs) {
          if (!addr.isLoopbackAddress()) {
            String sAddr = addr.getHostAddress();
            // Only IPv6 text contains ':', so its absence marks an IPv4 address.
            boolean isIPv4 = sAddr.indexOf(':') < 0;

            if (useIPv4) {
              if (isIPv4)
                return sAddr;
            } else {
              if (!isIPv4) {
                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                // For example "fe80::1a2b%wlan0" becomes "FE80::1A2B"; IPv4 results are returned
                // as found, without case change.
                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
              }
            }
          }
        }
      }
    } catch (Exception ignored) {
    }
    return "";
  }


  /**
   * Wi-Fi and each listed mobile subtype get a fixed name and rough speed; NETWORK_TYPE_UNKNOWN or
   * any unlisted mobile subtype leaves the switch and returns "UNKNOWN | UNKNOWN".
   */
  public static String getNetworkTypeName(int type, int subType) {
    String networkTypeName = "UNKNOWN | UNKNOWN";
    if (type == ConnectivityManager.TYPE_WIFI) {
      return "TYPE_WIFI";
    } else if (type == ConnectivityManager.TYPE_MOBILE) {
      switch (subType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          return "NETWORK_TYPE_1xRTT | ~ 50-100 kbps";
        case TelephonyManager.NETWORK_TYPE_CDMA:
          return "NETWORK_TYPE_CDMA | ~ 14-64 kbps";
        case TelephonyManager.NETWORK_TYPE_EDGE:
          return "NETWORK_TYPE_EDGE | ~ 50-100 kbps";
        case TelephonyManager.NETWORK_TYPE_EHRPD:
          return "NETWORK_TYPE_EHRPD | ~ 1-2 Mbps";
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
          return "NETWORK_TYPE_EVDO_0 | ~ 400-1000 kbps";
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
          return "NETWORK_TYPE_EVDO_A | ~ 600-1400 kbps";
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
          return "NETWORK_TYPE_EVDO_B | ~ 5 Mbps";
        case TelephonyManager.NETWORK_TYPE_GPRS:
          return "NETWORK_TYPE_GPRS | ~ 100 kbps";
        case TelephonyManager.NETWORK_TYPE_HSDPA:
          return "NETWORK_TYPE_HSDPA | ~ 2-14 Mbps";
        case TelephonyManager.NETWORK_TYPE_HSPA:
          return "NETWORK_TYPE_HSPA | ~ 700-1700 kbps";
        case TelephonyManager.NETWORK_TYPE_HSPAP:
          return "NETWORK_TYPE_HSPAP | ~ 10-20 Mbps";
        case TelephonyManager.NETWORK_TYPE_HSUPA:
          return "NETWORK_TYPE_HSUPA | ~ 1-23 Mbps";
        case TelephonyManager.NETWORK_TYPE_IDEN:
          return "NETWORK_TYPE_IDEN | ~25 kbps";
        case TelephonyManager.NETWORK_TYPE_LTE:
          return "NETWORK_TYPE_LTE | ~ 10+ Mbps";
        case TelephonyManager.NETWORK_TYPE_UMTS:
          return "NETWORK_TYPE_UMTS | ~ 400-7000 kbps";
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
          break;
      }
    } else {
      // Any type other than Wi-Fi or mobile, such as Ethernet, is reported as not connected, even
      // though getConnectionType only calls this for a connected network.
      networkTypeName = "NOT-CONNECTED | NOT-CONNECTED";
    }
    return networkTypeName;

  }

}
