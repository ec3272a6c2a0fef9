/*
 * Gson model of a named list of VPN profiles under the keys "data" and "name". The fields here
 * carry @SerializedName but no @Expose, so a Gson instance that requires @Expose would skip all of
 * them.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class VpnProfileList {
    @com.google.gson.annotations.SerializedName("data")
    private List<VpnProfile> profiles;
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public List<VpnProfile> getProfiles() {
        return profiles;
    }

    public String getName() {
        return name;
    }

    /**
     * One VPN profile: connection type, server, user name, password, and IPsec and L2TP secrets as
     * plain strings, plus two booleans that default to false when absent.
     */
    public static class VpnProfile {
        @com.google.gson.annotations.SerializedName("advance")
        private VpnAdvanceSettings advanceSettings;
        /**
         * advanceOptions and the advance object are read independently, and nothing here ties one
         * to the other.
         */
        @com.google.gson.annotations.SerializedName("advanceOptions")
        private boolean advanceOptions;
        @com.google.gson.annotations.SerializedName("connectionType")
        private String connectionType;
        @com.google.gson.annotations.SerializedName("ipsecIdentifier")
        private String ipsecIdentifier;
        @com.google.gson.annotations.SerializedName("ipsecPreSharedKey")
        private String ipsecPreSharedKey;
        @com.google.gson.annotations.SerializedName("l2tpSecret")
        private String l2tpSecret;
        @com.google.gson.annotations.SerializedName("password")
        private String password;
        @com.google.gson.annotations.SerializedName("pppEncryption")
        private boolean pppEncryption;
        @com.google.gson.annotations.SerializedName("profileName")
        private String profileName;
        @com.google.gson.annotations.SerializedName("server")
        private String server;
        @com.google.gson.annotations.SerializedName("userName")
        private String userName;

        public VpnAdvanceSettings getAdvanceSettings() {
            return this.advanceSettings;
        }

        public boolean isAdvanceOptions() {
            return this.advanceOptions;
        }

        public String getConnectionType() {
            return this.connectionType;
        }

        public String getIpsecIdentifier() {
            return this.ipsecIdentifier;
        }

        public String getIpsecPreSharedKey() {
            return this.ipsecPreSharedKey;
        }

        public String getL2tpSecret() {
            return this.l2tpSecret;
        }

        public String getPassword() {
            return this.password;
        }

        public boolean isPppEncryption() {
            return this.pppEncryption;
        }

        public String getProfileName() {
            return this.profileName;
        }

        public String getServer() {
            return this.server;
        }

        public String getUserName() {
            return this.userName;
        }
    }

    /**
     * Declares no fields, so Gson keeps none of the keys inside "advance".
     */
    public static class VpnAdvanceSettings {
        public List<String> getOptions() {
            throw null;
        }
    }
}
