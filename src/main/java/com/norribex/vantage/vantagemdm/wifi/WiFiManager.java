/*
 * Wraps the platform WifiManager in a process-wide singleton and turns system Wi-Fi broadcasts
 * into listener callbacks. NetworkBroadcastReceiver reads each broadcast and posts a Message with
 * a numeric code to the shared static CallBackHandler. That handler then calls whichever
 * ScanResultsListener, ConnectionListener or WifiEventListener is currently stored in the static
 * fields; the set methods replace them and the clear methods null them, so at most one listener of
 * each kind gets callbacks. Connection methods build or look up a network configuration and pass
 * it to enableNetwork from BaseWiFiManager. The receiver also applies policy: Wi-Fi is switched
 * back off when ConfigStore denies access, and a network that drops is disabled and disconnected.
 */
package com.norribex.vantage.vantagemdm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.model.NetworkConfigResponse;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.wifi.listener.ConnectionListener;
import com.norribex.vantage.vantagemdm.wifi.listener.ScanResultsListener;
import com.norribex.vantage.vantagemdm.wifi.listener.WifiEventListener;

import java.util.List;

public class WiFiManager extends BaseWiFiManager {
    /**
     * Created by the receiver on its first broadcast, not by this class, so it binds to the looper
     * of the thread that runs onReceive and nothing is delivered before that first broadcast.
     */
    public static CallBackHandler callbackHandler;
    private static ScanResultsListener scanListener;
    private static ConnectionListener connectionListener;
    private static WifiEventListener eventListener;
    private static WiFiManager instance;
    private Context context2;

    private WiFiManager(Context context) {
        super(context);
        context2 = context;
    }

    /**
     * Not synchronized, and it keeps the context of its first call; later calls return the same
     * object and ignore their argument.
     */
    public static WiFiManager getInstance(Context context) {
        if (instance == null) {
            instance = new WiFiManager(context);
        }
        return instance;
    }


    /**
     * Each case checks its listener at handling time, because a clear call may run between posting
     * and handling; codes with no case, such as 2, are dropped, and a wrong payload type is caught
     * and logged.
     */
    private static class CallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // 0/1: wifi enabled/disabled, 3: scan results, 4: supplicant state,
                // 5: connected ssid, 6: disconnected/inactive ssid
                switch (msg.what) {
                    case 0:
                        if (connectionListener != null) connectionListener.onWifiEnabled(true);
                        break;
                    case 1:
                        if (connectionListener != null) connectionListener.onWifiEnabled(false);
                        break;
                    case 3:
                        if (scanListener != null) scanListener.onScanResults((List) msg.obj);
                        break;
                    case 4:
                        if (eventListener != null) eventListener.onWiFiConnectLog((String) msg.obj);
                        break;
                    case 5:
                        if (eventListener != null) eventListener.onWiFiConnectSuccess((String) msg.obj);
                        break;
                    case 6:
                        if (eventListener != null) eventListener.onWiFiConnectFailure((String) msg.obj);
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[CallBackHandler] inside handleMessage()  Exception is : " + e.toString());

            }
        }
    }

    public boolean connectWpa2Network(final String ssid, final String password) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WiFiManager] inside connectWPA2Network() ssid : " + ssid);
            // The typed credentials go through setWPA2Network, then the resulting id through
            // enableNetwork; any exception is logged and the result is false.
            return enableNetwork(setWPA2Network(typedNetwork(ssid, password)));
        } catch (Exception e) {
            ErrorLogger.getInstance(context2).log("[BaseWiFiManager] inside connectWPA2Network() Exception is : " + e.toString());
        }
        return false;
    }


    public boolean connectNetwork(String ssid, String password) {
        // Same chain as connectWpa2Network but through setWEPNetwork, and with no try/catch, so
        // exceptions from either step reach the caller.
        return enableNetwork(setWEPNetwork(typedNetwork(ssid, password)));
    }


    /**
     * The network the user typed a password for, in the form of the server's network
     * configurations (NetworkConfigResponse's "SSID" and "Passphrase").
     */
    private static NetworkConfigResponse.NetworkData.WifiNetwork typedNetwork(String ssid, String password) {
        // Going through Gson means these keys must match the serialized names of WifiNetwork's
        // fields; a key that matches nothing is ignored and leaves that field at its default
        // rather than failing.
        JsonObject network = new JsonObject();
        network.addProperty("SSID", ssid);
        network.addProperty("Passphrase", password);
        return new Gson().fromJson(network, NetworkConfigResponse.NetworkData.WifiNetwork.class);
    }


    public void closeWifi() {
        try {
            // setWifiEnabled is only requested when Wi-Fi is currently on; failures are logged,
            // not thrown.
            if (isWifiEnabled() && wifiManager != null) wifiManager.setWifiEnabled(false);
        } catch (Exception e) {
            ErrorLogger.getInstance(context2).log("[BaseWiFiManager] inside closeWiFi() Exception is : " + e.toString());
        }
    }

    public void openWifi() {
        try {
            if (!isWifiEnabled() && wifiManager != null) wifiManager.setWifiEnabled(true);
        } catch (Exception e) {
            ErrorLogger.getInstance(context2).log("[BaseWiFiManager] inside openWiFi() Exception is : " + e.toString());
        }
    }

    public void clearEventListener() {
        eventListener = null;
    }

    public void clearConnectionListener() {
        connectionListener = null;
    }

    public void clearScanListener() {
        scanListener = null;
    }


    public void setConnectionListener(ConnectionListener connectionListener) {
        WiFiManager.connectionListener = connectionListener;
    }


    public void setScanListener(ScanResultsListener scanListener) {
        WiFiManager.scanListener = scanListener;
    }


    public void setEventListener(WifiEventListener eventListener) {
        WiFiManager.eventListener = eventListener;
    }


    public boolean certificateFromString(String translatedCetificate) {
        return false;
    }


    /**
     * Joins the open network with this SSID: its saved entry, else a new open configuration.
     */
    public boolean joinOpenNetwork(String ssid) {
        try {
            WifiConfiguration wifiConfiguration = getConfigFromConfiguredNetworksBySsid(ssid);
            if (wifiConfiguration == null) {
                wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = quoteSsid(ssid);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // addNetwork returns -1 when the system rejects the configuration, and that id
                // goes on unchanged to enableNetwork.
                wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
            }
            return enableNetwork(wifiConfiguration.networkId);
        } catch (Exception e) {
            ErrorLogger.getInstance(context2).log("[WiFiManager] inside joinOpenNetwork() Exception is : " + e.toString());
        }
        return false;
    }


    public static class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // In profile-owner mode on a device where this app is not the profile owner, every
                // broadcast is ignored before any handler or callback is touched.
                if (DpcUtil.isProfileOwnerMode && (!DpcUtil.isProfileOwner(MyApplication.getAppContext()))) {
                    ErrorLogger.getInstance(context).log("[NetworkBroadcastReceiver] inside run() For BYOD CLIENT   not required");
                    return;
                }
                if (callbackHandler == null) callbackHandler = new CallBackHandler();
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                Message msg;
                String ssid;
                // A broadcast with no action makes this string switch throw, which the outer catch
                // logs; actions not listed fall through with no effect.
                switch (intent.getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        switch (status) {
                            case WifiManager.WIFI_STATE_DISABLING:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI Is closing...");
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI closed");
                                callbackHandler.sendEmptyMessage(1);
                                break;
                            case WifiManager.WIFI_STATE_ENABLING:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI Is opening...");
                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI Has been opened");
                                callbackHandler.sendEmptyMessage(0);
                                // Code 0 is posted first, then Wi-Fi is turned straight back off
                                // when ConfigStore denies access, which leads to later disabling
                                // and disabled broadcasts and code 1.
                                if (!ConfigStore.getWifiAccess(context)) {
                                    if (wifiManager != null) wifiManager.setWifiEnabled(false);
                                }
                                break;
                            default:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI status is unknown!");
                                break;
                        }
                        break;
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        boolean resultsUpdated = true;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                            resultsUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                        msg = Message.obtain();
                        msg.what = 3;
                        // Scan results are read from the system when the broadcast arrives and
                        // handed to the scan listener as message 3 without filtering.
                        msg.obj = wifiManager.getScanResults();
                        callbackHandler.sendMessage(msg);
                        break;
                    case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:
                        boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                        ErrorLogger.getInstance(context).log("onReceive: SUPPLICANT_CONNECTION_CHANGE_ACTION  isConnected = " + isConnected);

                        break;
                    // This branch and the supplicant-connection branch above only log; connect
                    // success and failure callbacks come from SUPPLICANT_STATE_CHANGED_ACTION
                    // below.
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED) {
                            ssid = info.getSSID();

                            ErrorLogger.getInstance(context).log("onReceive: The network connection is successful ssid = " + ssid);

                        }

                        break;
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        SupplicantState sstate = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        // Every supplicant state change is forwarded as code 4 with the state's
                        // name before the per-state handling; a missing state extra throws here
                        // and skips the rest of this broadcast.
                        msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = sstate.toString();
                        msg.obj = sstate.toString();
                        callbackHandler.sendMessage(msg);
                        int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        switch (sstate) {
                            case COMPLETED:
                                ErrorLogger.getInstance(context).log("onReceive: WIFI_CONNECT_SUCCESS: ");
                                // The SSID comes from the current connection info rather than the
                                // intent; WifiInfo.getSSID returns names in double quotes when
                                // they decode as UTF-8.
                                WifiInfo connectSuccessInfo = wifiManager.getConnectionInfo();
                                if (connectSuccessInfo != null) {
                                    msg = Message.obtain();
                                    msg.what = 5;
                                    msg.obj = connectSuccessInfo.getSSID();
                                    callbackHandler.sendMessage(msg);
                                }
                                break;
                            case DISCONNECTED:
                            case INACTIVE:
                                // DISCONNECTED and INACTIVE share this branch; a null connection
                                // info means no failure callback and nothing is disabled.
                                WifiInfo connectFailureInfo = wifiManager.getConnectionInfo();
                                ErrorLogger.getInstance(context).log("onReceive: INACTIVE inactive  connectFailureInfo = " + connectFailureInfo);

                                if (connectFailureInfo != null) {
                                    msg = Message.obtain();
                                    msg.what = 6;
                                    msg.obj = connectFailureInfo.getSSID();
                                    callbackHandler.sendMessage(msg);
                                    // Disabling the dropped network's id keeps the system from
                                    // rejoining it on its own, and the log below is true only when
                                    // both this call and disconnect succeed.
                                    boolean isRemoveSuccess = wifiManager.disableNetwork(connectFailureInfo.getNetworkId());
                                    boolean isDisconnected = wifiManager.disconnect();
                                    ErrorLogger.getInstance(context).log("onReceive: Disconnect  =  " + (isRemoveSuccess && isDisconnected));
                                }
                                break;
                        }

                        // The supplicant error extra defaults to -1 when the broadcast has none;
                        // it is only logged.
                        AppLogger.logInfo("[NetworkBroadcastReceiver] inside onReceive() werror is : " + supl_error);

                        break;
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(context).log("[NetworkBroadcastReceiver] inside onReceive() Exception is : " + e.toString());
            }
        }
    }
}
