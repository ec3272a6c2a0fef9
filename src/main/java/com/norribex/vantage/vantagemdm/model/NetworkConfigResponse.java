/*
 * Gson model of a network configuration reply. The key "data" holds a NetworkData, which carries a
 * list of Wi-Fi network entries under "NetworkConfigurations" and a list of certificate entries
 * under "certificates". Every type is read-only through getters, with values set by Gson's
 * reflection, and missing lists stay null. CertificateEntry and WifiNetwork are non-static inner
 * classes of NetworkData, and ProxySettings is an inner class of WifiNetwork.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class NetworkConfigResponse {
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private NetworkData data;

    public NetworkData getData() {
        return this.data;
    }

    public static class NetworkData {
        /**
         * Keys here mix capitalised and lower-case spellings. Gson matches them case-sensitively,
         * so each annotation must stay exactly as the JSON spells it.
         */
        @com.google.gson.annotations.SerializedName("NetworkConfigurations")
        @com.google.gson.annotations.Expose
        private List<WifiNetwork> networkConfigs;
        @com.google.gson.annotations.SerializedName("certificates")
        @com.google.gson.annotations.Expose
        private List<CertificateEntry> certificates;

        public List<CertificateEntry> getCertificates() {
            return this.certificates;
        }

        public List<WifiNetwork> getNetworkConfigs() {
            return this.networkConfigs;
        }

        /**
         * One certificate record: certificate text, GUID, key and type, all stored as strings
         * exactly as received.
         */
        public class CertificateEntry {
            @com.google.gson.annotations.SerializedName("certificate")
            @com.google.gson.annotations.Expose
            private String certificate;
            @com.google.gson.annotations.SerializedName("GUID")
            @com.google.gson.annotations.Expose
            private String guid;
            @com.google.gson.annotations.SerializedName("key")
            @com.google.gson.annotations.Expose
            private String key;
            @com.google.gson.annotations.SerializedName("type")
            @com.google.gson.annotations.Expose
            private String type;

            public String getCertificate() {
                return this.certificate;
            }

            public String getGuid() {
                return this.guid;
            }

            public String getKey() {
                return this.key;
            }

            public String getType() {
                return this.type;
            }
        }

        /**
         * One Wi-Fi network. autoConnect and hiddenSsid default to false when their keys are
         * absent, and the string fields default to null.
         */
        public class WifiNetwork {
            @com.google.gson.annotations.SerializedName("AutoConnect")
            @com.google.gson.annotations.Expose
            private boolean autoConnect;
            /**
             * clientCertRef and serverCaRef are plain strings; this class does no lookup with
             * them.
             */
            @com.google.gson.annotations.SerializedName("ClientCertRef")
            @com.google.gson.annotations.Expose
            private String clientCertRef;
            @com.google.gson.annotations.SerializedName("eapMethod")
            @com.google.gson.annotations.Expose
            private String eapMethod;
            @com.google.gson.annotations.SerializedName("HiddenSSID")
            @com.google.gson.annotations.Expose
            private boolean hiddenSsid;
            @com.google.gson.annotations.SerializedName("Passphrase")
            @com.google.gson.annotations.Expose
            private String passphrase;
            /**
             * The proxy object maps onto ProxySettings, which declares no fields, so the keys
             * inside it are not kept.
             */
            @com.google.gson.annotations.SerializedName("proxy")
            @com.google.gson.annotations.Expose
            private ProxySettings proxy;
            @com.google.gson.annotations.SerializedName("Security")
            @com.google.gson.annotations.Expose
            private String security;
            @com.google.gson.annotations.SerializedName("ServerCARef")
            @com.google.gson.annotations.Expose
            private String serverCaRef;
            @com.google.gson.annotations.SerializedName("SSID")
            @com.google.gson.annotations.Expose
            private String ssid;

            public boolean isAutoConnect() {
                return this.autoConnect;
            }

            public String getClientCertRef() {
                return this.clientCertRef;
            }

            public String getEapMethod() {
                return this.eapMethod;
            }

            public boolean isHiddenSsid() {
                return this.hiddenSsid;
            }

            public String getPassphrase() {
                return this.passphrase;
            }

            public ProxySettings getProxy() {
                return this.proxy;
            }

            public String getSecurity() {
                return this.security;
            }

            public String getServerCaRef() {
                return this.serverCaRef;
            }

            public String getSsid() {
                return this.ssid;
            }

            public class ProxySettings {
                public String getAddress() {
                    throw null;
                }
            }
        }
    }
}
