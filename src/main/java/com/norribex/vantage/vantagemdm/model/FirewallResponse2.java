/*
 * Maps a JSON payload through Gson, where the top-level "data" object holds a list of profiles and
 * a list of rules. FirewallRule and FirewallProfile are flat holders with getters only, so their
 * values arrive only through deserialization. Every value, ports included, is kept as the raw
 * string from the payload, and callers parse it themselves. The nested types are inner, non-static
 * classes.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FirewallResponse2
{
    @Expose
    @SerializedName("data")
    private FirewallData data;

    /**
     * Null when the payload has no "data" key.
     */
    public FirewallData getData() { return data; }

    /**
     * One rule; unlike a profile it carries protocol and interfaceType but no allow or deny lists
     * or DNS servers.
     */
    public class FirewallRule {
        public String getName() { return name; }
        public String getPackageName() { return packageName; }
        public String getSignature() { return signature; }
        public String getApplications() { return applications; }
        public String getAction() { return action; }
        public String getIpAddressRange() { return ipAddressRange; }
        public String getProtocol() { return protocol; }
        public String getPortNumberRange() { return portNumberRange; }
        public String getDirection() { return direction; }
        public String getAddressType() { return addressType; }
        public String getInterfaceType() { return interfaceType; }
        public String getRedirectIpAddress() { return redirectIpAddress; }
        public String getRedirectPortNumber() { return redirectPortNumber; }

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("packageName")
        private String packageName;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("applications")
        private String applications;

        @Expose
        @SerializedName("action")
        private String action;

        /**
         * Raw range text; no format is checked in this class.
         */
        @Expose
        @SerializedName("ipAddressRange")
        private String ipAddressRange;

        @Expose
        @SerializedName("protocol")
        private String protocol;

        /**
         * Kept as text, so a range like "80-443" is not split here.
         */
        @Expose
        @SerializedName("portNumberRange")
        private String portNumberRange;

        @Expose
        @SerializedName("direction")
        private String direction;

        @Expose
        @SerializedName("addressType")
        private String addressType;

        @Expose
        @SerializedName("interfaceType")
        private String interfaceType;

        /**
         * Paired with redirectPortNumber; both stay null unless the payload supplies them.
         */
        @Expose
        @SerializedName("redirectIpAddress")
        private String redirectIpAddress;

        @Expose
        @SerializedName("redirectPortNumber")
        private String redirectPortNumber;
    }

    /**
     * Domain filter profiles and IP rules; a list stays null when its key is absent.
     */
    public class FirewallData
    {
        @Expose
        @SerializedName("profiles")
        private List<FirewallProfile> profiles;

        @Expose
        @SerializedName("rules")
        private List<FirewallRule> rules;

        /**
         * Returns the deserialized list itself, so changes made by one caller are seen by every
         * other holder of this object.
         */
        public List<FirewallProfile> getProfiles() {
            return profiles;
        }

        public List<FirewallRule> getRules() {
            return rules;
        }
    }

    /**
     * A profile; alongside fields shared with rules, it adds allow and deny lists and two DNS
     * server strings.
     */
    public class FirewallProfile
    {
        /**
         * Null when "allowList" is absent, not an empty list.
         */
        public List<String> getAllowList() {
            return allowList;
        }

        public List<String> getDenyList() {
            return denyList;
        }

        public String getDns1() { return dns1; }
        public String getDns2() { return dns2; }

        public String getName() { return name; }
        public String getPackageName() { return packageName; }
        public String getSignature() { return signature; }
        public String getApplications() { return applications; }
        public String getAction() { return action; }
        public String getIpAddressRange() { return ipAddressRange; }
        public String getPortNumberRange() { return portNumberRange; }
        public String getDirection() { return direction; }
        public String getAddressType() { return addressType; }
        public String getRedirectIpAddress() { return redirectIpAddress; }
        public String getRedirectPortNumber() { return redirectPortNumber; }


        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("packageName")
        private String packageName;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("applications")
        private String applications;

        @Expose
        @SerializedName("action")
        private String action;

        @Expose
        @SerializedName("ipAddressRange")
        private String ipAddressRange;

        @Expose
        @SerializedName("portNumberRange")
        private String portNumberRange;

        @Expose
        @SerializedName("direction")
        private String direction;

        @Expose
        @SerializedName("addressType")
        private String addressType;

        @Expose
        @SerializedName("redirectIpAddress")
        private String redirectIpAddress;

        @Expose
        @SerializedName("redirectPortNumber")
        private String redirectPortNumber;

        /**
         * Entries are taken as plain strings; no matching or normalizing happens in this class.
         */
        @Expose
        @SerializedName("allowList")
        private List<String> allowList;

        @Expose
        @SerializedName("denyList")
        private List<String> denyList;

        /**
         * Both DNS values are optional strings and may each be null on its own.
         */
        @Expose
        @SerializedName("dns1")
        private String dns1;

        @Expose
        @SerializedName("dns2")
        private String dns2;
    }
}
