/*
 * Creates, updates, enables and removes saved Wi-Fi networks from server-supplied network data,
 * and reads scan results and connection info, all through one WifiManager taken in the
 * constructor. Each set…Network method first looks up a saved entry by quoted SSID through
 * getConfigFromConfiguredNetworksBySsid. When none is found it builds a new WifiConfiguration and
 * passes it to addNetwork; when one is found it changes that entry and passes it to updateNetwork,
 * except for open networks. The id these return is what enableNetwork and deleteConfig take.
 * Exceptions are caught and logged through ErrorLogger, so callers see only -1, null or false.
 */
package com.norribex.vantage.vantagemdm.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.model.NetworkConfigResponse;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

public class BaseWiFiManager {

    /**
     * Kept only so later failures can be logged through ErrorLogger.
     */
    private Context context;

    /**
     * Null when the constructor failed; every method that uses it then returns -1, null or false
     * instead of calling the platform.
     */
    WifiManager wifiManager;

    /**
     * Failures here are logged, not thrown, so the object always exists even when wifiManager
     * stayed null.
     */
    public BaseWiFiManager(Context mContext) {
       try {
           context = mContext;
           // Taken from the application context, which is the context Android lint requires for
           // WIFI_SERVICE.
           wifiManager =  (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
           ConnectivityManager cm = (ConnectivityManager) mContext
                   .getSystemService(Context.CONNECTIVITY_SERVICE);

       }catch (Exception e){
           ErrorLogger.getInstance(mContext).log("[BaseWiFiManager] inside BaseWiFiManager() "+ "Exception is : " + e.toString());
       }
    }

    /**
     * Returns null when wifiManager is absent or the platform call throws; callers must treat null
     * as "nothing saved".
     */
    private List<WifiConfiguration> getConfiguredNetworks() {

        List<WifiConfiguration> configuredNetworks = null;

        try {
            if (null != wifiManager) {
                configuredNetworks = wifiManager.getConfiguredNetworks();
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside getConfiguredNetworks() "+ "Exception is : " + e.toString());
        }

        return configuredNetworks;
    }

    /**
     * Returns a network id or -1. An empty SSID is refused before any lookup. An entry already
     * saved under the same SSID is reused and its id returned without calling addNetwork.
     */
    public int setOpenNetwork(NetworkConfigResponse.NetworkData.WifiNetwork wifiNetworkData) {
        try {

            if (TextUtils.isEmpty(wifiNetworkData.getSsid()))
                return -1;

            // A null result also covers a missing wifiManager, and then the addNetwork call below
            // returns -1.
            WifiConfiguration wifiConfiguration = getConfigFromConfiguredNetworksBySsid(wifiNetworkData.getSsid());

            if (wifiConfiguration == null) {
                wifiConfiguration = new WifiConfiguration();
                // Stored in double quotes, e.g. Office becomes "\"Office\"", the same form the
                // SSID lookup compares against.
                wifiConfiguration.SSID = quoteSsid(wifiNetworkData.getSsid());
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();

                // KeyMgmt.NONE marks the entry as needing no authentication; the protocol and
                // cipher bits below are set alongside it.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfiguration.allowedAuthAlgorithms.clear();
                wifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);

                return addNetwork(wifiConfiguration);
            } else {
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();
                return wifiConfiguration.networkId;
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside setOpenNetwork() "+ "Exception is : " + e.toString());
        }
        return -1;
    }

    /**
     * Returns the network id or -1. Both SSID and passphrase must be non-empty. An existing entry
     * gets the new key through updateNetwork.
     */
    public int setWEPNetwork(NetworkConfigResponse.NetworkData.WifiNetwork wifiNetworkData) {
        try {

            // Both values are required, so an empty key returns -1 before any lookup or platform
            // call.
            if (TextUtils.isEmpty(wifiNetworkData.getSsid()) || TextUtils.isEmpty(wifiNetworkData.getPassphrase())) {
                return -1;
            }

            WifiConfiguration wifiConfiguration = getConfigFromConfiguredNetworksBySsid(wifiNetworkData.getSsid());

            if (wifiConfiguration == null) {
                wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = quoteSsid(wifiNetworkData.getSsid());
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();
                // Quotes mark an ASCII WEP key, e.g. abcde becomes "\"abcde\"". Slot 0 is used,
                // which is the transmit slot because wepTxKeyIndex keeps its default of 0.
                wifiConfiguration.wepKeys[0] = "\"" + wifiNetworkData.getPassphrase() + "\"";
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                // OPEN and SHARED are both allowed.
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                return addNetwork(wifiConfiguration);
            } else {
                // The new key replaces slot 0 of the saved entry, and updateNetwork writes it back
                // under the entry's existing networkId.
                wifiConfiguration.wepKeys[0] = "\"" + wifiNetworkData.getPassphrase() + "\"";
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();
                return updateNetwork(wifiConfiguration);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside setWEPNetwork() "+ "Exception is : " + e.toString());
        }
        return -1;
    }

    /**
     * Returns the network id or -1. Both SSID and passphrase must be non-empty. A new entry uses
     * WPA_PSK key management; an existing entry gets the new passphrase through updateNetwork.
     */
    public int setWPA2Network(NetworkConfigResponse.NetworkData.WifiNetwork wifiNetworkData) {
        try {

            if (TextUtils.isEmpty(wifiNetworkData.getSsid()) || TextUtils.isEmpty(wifiNetworkData.getPassphrase()))
                return -1;

            WifiConfiguration wifiConfiguration = getConfigFromConfiguredNetworksBySsid(wifiNetworkData.getSsid());
            if (wifiConfiguration == null) {
                wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = quoteSsid(wifiNetworkData.getSsid());
                // Quotes mark an ASCII passphrase, e.g. secret123 becomes "\"secret123\"".
                wifiConfiguration.preSharedKey = "\"" + wifiNetworkData.getPassphrase() + "\"";
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();
                // Setting a BitSet bit a second time leaves it set. The resulting bits are RSN and
                // WPA for protocols, TKIP and CCMP for pairwise ciphers, and TKIP, CCMP, WEP40 and
                // WEP104 for group ciphers.
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                return addNetwork(wifiConfiguration);

            } else {
                // Only the passphrase and hidden flag are replaced; the saved entry keeps its
                // other settings.
                wifiConfiguration.preSharedKey = "\"" + wifiNetworkData.getPassphrase() + "\"";
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();
                return updateNetwork(wifiConfiguration);
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside setWPA2Network() "+ "Exception is : " + e.toString());
        }
        return -1;
    }

    /**
     * Returns the network id or -1. Only the SSID is required. A new or existing entry gets the
     * passphrase, when there is one, as its EAP password.
     */
    public int setWPAEAPNetwork(NetworkConfigResponse.NetworkData.WifiNetwork wifiNetworkData, List<NetworkConfigResponse.NetworkData.CertificateEntry> allCertificateData) {
        try {
            if (TextUtils.isEmpty(wifiNetworkData.getSsid()))
                return -1;

            WifiConfiguration wifiConfiguration = getConfigFromConfiguredNetworksBySsid(wifiNetworkData.getSsid());

            if (wifiConfiguration == null) {

                wifiConfiguration = new WifiConfiguration();
                wifiConfiguration.SSID = quoteSsid(wifiNetworkData.getSsid());
                wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();

                // Both WPA_EAP and IEEE8021X key management are allowed on the new entry.
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

                    WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                // The EAP method arrives as the name of a WifiEnterpriseConfig.Eap constant
                int eapMethodType = WifiEnterpriseConfig.Eap.class.getField(wifiNetworkData.getEapMethod()).getInt(wifiNetworkData.getEapMethod());
                   // getField throws for a name that is not an Eap constant, e.g. "peap" where the
                   // field is PEAP, and the catch then returns -1 before anything is added. getInt
                   // ignores its argument because the field is static.
                   ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "methodType " + eapMethodType);
                    enterpriseConfig.setEapMethod(eapMethodType);
                    // With an empty passphrase no password is set, as for methods that
                    // authenticate by certificate alone.
                    if (!TextUtils.isEmpty(wifiNetworkData.getPassphrase())) {
                        enterpriseConfig.setPassword(wifiNetworkData.getPassphrase());
                    }

                // Both stay null when no entry matches; the client key and CA steps below are then
                // skipped with a log line.
                NetworkConfigResponse.NetworkData.CertificateEntry clientCertt = null, serverCertt = null;


                   if (null != allCertificateData) {
                       // Every entry is checked against both references, so a later match
                       // overwrites an earlier one, and one entry can fill both roles if its GUID
                       // matches both. A null reference never matches, because
                       // equalsIgnoreCase(null) is false.
                       for (int i = 0; i < allCertificateData.size(); i++) {

                           if (allCertificateData.get(i).getGuid().equalsIgnoreCase(wifiNetworkData.getClientCertRef())) {
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "clientCertRef found in certificates: " + wifiNetworkData.getClientCertRef());

                               clientCertt = allCertificateData.get(i);
                           }

                           if (allCertificateData.get(i).getGuid().equalsIgnoreCase(wifiNetworkData.getServerCaRef())) {
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "serverCARef found in certificates: " + wifiNetworkData.getServerCaRef());

                               serverCertt = allCertificateData.get(i);
                           }
                       }
                   }

                   if (clientCertt != null) {

                       // The client entry holds a Base64 PKCS#12 bundle. Bad Base64 throws, and
                       // the catch then returns -1 with nothing added.
                       byte[] certificate = Base64.decode(clientCertt.getCertificate(), Base64.NO_WRAP);

                       KeyStore keyStore = KeyStore.getInstance("pkcs12");

                       // getKey() is the bundle's password, used both here and to recover the
                       // private key below; a wrong password throws and ends in -1.
                       keyStore.load(new ByteArrayInputStream(certificate), clientCertt.getKey().toCharArray());

                       // Aliases without a private key are skipped. Each alias with both a key and
                       // a certificate calls setClientKeyEntry, so the last such alias is the one
                       // kept.
                       for (String alias : Collections.list(keyStore.aliases())) {
                           AppLogger.logInfo("[BaseWiFiManager] inside setWPAEAPNetwork() " + "alias : " + alias);

                           if (alias == null) {
                               AppLogger.logInfo("[BaseWiFiManager] inside setWPAEAPNetwork() " + "alias is null");
                               continue;
                           }
                           PrivateKey privateKeyy = (PrivateKey) keyStore.getKey(alias, clientCertt.getKey().toCharArray());
                           if (privateKeyy == null) {
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFimanager] inside setWPAEAPNetwork() " + "privateKey is null");
                               continue;
                           }
                           ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "privateKey algorithm : " + privateKeyy.getAlgorithm());
                           X509Certificate c = (X509Certificate) keyStore.getCertificate(alias);
                           if (c != null) {
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "clientCertt is not null so assigning it to setCleintEntryKey");
                               enterpriseConfig.setClientKeyEntry(privateKeyy, c);
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "After setClientKeyEntry()");

                           } else {
                               ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "clientCertt is null");
                           }
                       }
                   } else {
                       ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "clientCert is null");
                   }

                   if (serverCertt != null) {
                       // parseCertificate returns null on bad Base64 or a bad certificate,
                       // and then the call returns -1 with nothing added.
                       X509Certificate caCert = parseCertificate(serverCertt.getCertificate());
                       if (caCert == null) {
                           return -1;
                       }
                       enterpriseConfig.setCaCertificate(caCert);
                   } else {
                       ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside setWPAEAPNetwork() " + "serverCert is null");
                   }

                // Attached only after the client key and CA steps, so a CA parse failure returns
                // -1 before addNetwork is reached.
                wifiConfiguration.enterpriseConfig = enterpriseConfig;
                return addNetwork(wifiConfiguration);

            }

            // For an EAP SSID that is already configured, only the EAP password and the hidden
            // flag change. The EAP method and certificates stay as they are.
            if (!TextUtils.isEmpty(wifiNetworkData.getPassphrase())) {
                // The saved entry's enterpriseConfig is changed in place and sent back by
                // updateNetwork.
                wifiConfiguration.enterpriseConfig.setPassword(wifiNetworkData.getPassphrase());
            }
            wifiConfiguration.hiddenSSID = wifiNetworkData.isHiddenSsid();

            // Returns the same id on success, or -1 when the platform rejects the update.
            return updateNetwork(wifiConfiguration);
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside setWEPNetwork() "+ "Exception is : " + e.toString());
        }
        return -1;
    }

    /**
     * Returns the first saved entry whose SSID equals the quoted form, or null when none matches,
     * the list is unavailable, or a call throws. The comparison is case-sensitive: "Lab" matches
     * "\"Lab\"" but not "\"lab\"".
     */
    public WifiConfiguration getConfigFromConfiguredNetworksBySsid(String ssid) {
        try {
            String quotedPersistentSsid = quoteSsid(ssid);

            List<WifiConfiguration> networks = getConfiguredNetworks();

            if (networks != null) {
                for (WifiConfiguration network : networks) {
                    if (network.SSID.equals(quotedPersistentSsid)) {
                        return network;
                    }
                }
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside getConfigFromConfiguredNetworksBySsid() "+ "Exception is : " + e.toString());
        }
        return null;
    }

    /**
     * Decodes Base64 without line wrapping, then parses X.509 from the bytes. Returns null after
     * logging on any failure, which setWPAEAPNetwork treats as a reason to return -1.
     */
    private X509Certificate parseCertificate(String v2Cert) {
        try {
            byte[] certificate = Base64.decode(v2Cert, Base64.NO_WRAP);
            java.io.ByteArrayInputStream is = new java.io.ByteArrayInputStream(certificate);
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory
                    .getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(is);
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside certificateFromString() "+ "Exception is :" + e.toString());
        }
        return null;
    }

    /**
     * Returns the platform's latest scan results without starting a scan, or null when wifiManager
     * is absent or the call throws.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResults = null;
        try {
            if (null != wifiManager) {
                scanResults = wifiManager.getScanResults();
            }

        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside getScanResults() "+ "Exception is : " + e.toString());
        }
        return scanResults;
    }

    /**
     * Runs disconnect, enableNetwork, saveConfiguration and reconnect in that order, and each step
     * runs even when an earlier one returned false. The result is true only when all four return
     * true. The two-second sleep blocks the calling thread, so this must not run on the main
     * thread; an interrupt lands in the catch and returns false.
     */
    public boolean enableNetwork(int networkId) {
        try {
            if (null != wifiManager) {
                boolean isDisconnect = wifiManager.disconnect();
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside enableNetwork() "+ "isDisconnect : " + isDisconnect);
                // The second argument asks the platform to connect to this network.
                boolean isEnableNetwork = wifiManager.enableNetwork(networkId, true);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside enableNetwork() "+ "isEnableNetwork : " + isEnableNetwork);
                boolean isSave = wifiManager.saveConfiguration();
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside enableNetwork() "+ "isSave : " + isSave);
                Thread.sleep(2000);
                boolean isReconnect = wifiManager.reconnect();
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside enableNetwork() "+ "isReconnect : " + isReconnect);

                return isDisconnect && isEnableNetwork && isSave && isReconnect;
            }else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[BaseWiFiManager] inside enableNetwork() "+ "mWifiManager is NULL");
                return false;
            }

        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside enableNetwork() "+ "Exception is : " + e.toString());
        }
        return false;
    }

    /**
     * Not wrapped in a try, so a platform exception reaches the caller; it returns false only when
     * wifiManager is absent.
     */
    public boolean isWifiEnabled() {
        if (null != wifiManager) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Same contract as addNetwork: the id on success, -1 on rejection or, below Oreo, on a failed
     * save.
     */
    private int updateNetwork(WifiConfiguration wifiConfiguration) {
        try {
            if (null != wifiManager) {
                // The configuration carries the saved entry's networkId, which tells the platform
                // which entry to replace.
                int netId = wifiManager.updateNetwork(wifiConfiguration);
                if (-1 != netId) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android Oreo on, saveConfiguration() is not called
                        return netId;
                    } else {
                        boolean isSave = wifiManager.saveConfiguration();
                        if (isSave) {
                            return netId;
                        }
                    }
                }

            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside updateNetwork() "+ "Exception is : " + e.toString());
        }
        return -1;
    }

    public WifiInfo getConnectionInfo() {
        WifiInfo wifiInfo = null;
        try {
            if (null != wifiManager) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside getConnectionInfo() "+ "Exception is : " + e.toString());
        }
        return wifiInfo;
    }

    /**
     * Returns the new network id, or -1 when wifiManager is absent, the platform rejects the
     * configuration, a call throws, or below Oreo saveConfiguration returns false.
     */
    private int addNetwork(WifiConfiguration wifiConfiguration) {
        try {
            if (null != wifiManager) {
                int netId = wifiManager.addNetwork(wifiConfiguration);
                if (-1 != netId) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android Oreo on, saveConfiguration() is not called
                        return netId;
                    } else {
                        boolean isSave = wifiManager.saveConfiguration();
                        if (isSave) {
                            return netId;
                        }
                    }
                }

            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside addNetwork() "+ "Exception is : " + e.toString());
        }
        return -1;

    }

    /**
     * True only when disable, remove and save all succeed. saveConfiguration() runs here on every
     * SDK level, unlike addNetwork and updateNetwork.
     */
    public boolean deleteConfig(int networkId) {
        try {
            if (null != wifiManager) {
                // All three calls run even when an earlier one returns false, e.g. a failed
                // disable still lets remove and save run.
                boolean disabled = wifiManager.disableNetwork(networkId);
                boolean removed = wifiManager.removeNetwork(networkId);
                boolean isSave = wifiManager.saveConfiguration();
                if (disabled && removed && isSave)
                    return true;
            }
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[BaseWiFiManager] inside deleteConfig() "+ "Exception is : " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Not wrapped in a try, so exceptions reach the caller. The checks run in order, so a
     * capabilities string holding both markers is reported as WPA. For example
     * "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives WEP, and "[ESS]" gives OPEN.
     */
    public SecurityType getSecurityType(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        if (capabilities.contains("WPA")) { //covers both wpa and wpa2
            return SecurityType.WPA;
        } else if (capabilities.contains("WEP")) {
            return SecurityType.WEP;
        } else {
            return SecurityType.OPEN;
        }
    }

    /**
     * Null or empty input gives "", so the lookup then looks for an entry whose SSID is the empty
     * string. Any other input is wrapped in double quotes, e.g. Guest becomes "\"Guest\"".
     */
    public String quoteSsid(String ssid) {

        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            return "\"" + ssid + "\"";
        }
    }
}
