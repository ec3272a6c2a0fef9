/*
 * Gson-bound payload with a name and a list of entries, each of which wraps just one package name.
 * Gson fills the fields by reflection, and callers read them only through getters.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Policy payload listing the apps whose notifications are blocked.
 */
public class BlacklistGroup {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private List<BlacklistEntry> data;

    public String getName() { return name; }
    /**
     * Null, not empty, when the JSON omits data.
     */
    public List<BlacklistEntry> getData() { return data; }

    public static class BlacklistEntry {
        @Expose
        @SerializedName("appIdentifier")
        private String appIdentifier;

        public String getAppIdentifier() { return appIdentifier; }
    }
}
