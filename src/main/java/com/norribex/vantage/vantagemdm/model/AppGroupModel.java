/*
 * Holds a named policy payload whose data list carries access point entries. Gson fills the
 * private fields by reflection, and the class exposes them only through getters, so nothing here
 * checks them or gives them defaults.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * APN policy payload: the access point settings to apply. Not the managed-app bean
 * model.AppDetails.
 */
public class AppGroupModel {
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Null when the JSON has no data key, while an empty JSON array gives an empty list, so a
     * caller that loops over it must tell the two apart.
     */
    @Expose
    @SerializedName("data")
    private List<AppDetails> data;

    public String getName() { return name; }
    public List<AppDetails> getData() { return data; }

    /**
     * One APN. Fields absent from the JSON stay null; authType and mcc are numbers.
     */
    public static class AppDetails {
        @Expose
        @SerializedName("accessPointName")
        private String accessPointName;
        /**
         * Credentials arrive under two key pairs, accessPointUserName/accessPointPassword and
         * userName/password. Each key has its own field, so a payload may fill either pair and the
         * other stays null.
         */
        @Expose
        @SerializedName("accessPointUserName")
        private String accessPointUserName;
        @Expose
        @SerializedName("userName")
        private String userName;
        @Expose
        @SerializedName("accessPointPassword")
        private String accessPointPassword;
        @Expose
        @SerializedName("password")
        private String password;
        @Expose
        @SerializedName("proxyServer")
        private String proxyServer;
        @Expose
        @SerializedName("proxyServerPort")
        private String proxyServerPort;
        /**
         * Boxed, so a missing authType reads as null rather than 0, and a caller can check for
         * that before passing it on.
         */
        @Expose
        @SerializedName("authType")
        private Integer authType;
        @Expose
        @SerializedName("mnc")
        private String mnc;
        /**
         * Boxed like authType, whereas mnc is a String, so a caller that combines the two must
         * convert mcc itself.
         */
        @Expose
        @SerializedName("mcc")
        private Integer mcc;
        @Expose
        @SerializedName("mmsProxy")
        private String mmsProxy;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("apn")
        private String apn;
        @Expose
        @SerializedName("mmsc")
        private String mmsc;

        public String getAccessPointName() { return accessPointName; }
        public String getAccessPointUserName() { return accessPointUserName; }
        public String getUserName() { return userName; }
        public String getAccessPointPassword() { return accessPointPassword; }
        public String getPassword() { return password; }
        public String getProxyServer() { return proxyServer; }
        public String getProxyServerPort() { return proxyServerPort; }
        public Integer getAuthType() { return authType; }
        public String getMnc() { return mnc; }
        public Integer getMcc() { return mcc; }
        public String getMmsProxy() { return mmsProxy; }
        public String getType() { return type; }
        public String getApn() { return apn; }
        public String getMmsc() { return mmsc; }
    }
}
