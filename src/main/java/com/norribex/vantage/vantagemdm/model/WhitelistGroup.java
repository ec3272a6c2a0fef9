package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Policy payload listing the apps to whitelist (battery optimization exceptions).
 */
public class WhitelistGroup {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private List<WhitelistEntry> data;

    public String getName() { return name; }
    public List<WhitelistEntry> getData() { return data; }

    public static class WhitelistEntry {
        @Expose
        @SerializedName("appIdentifier")
        private String appIdentifier;

        public String getAppIdentifier() { return appIdentifier; }
    }
}
