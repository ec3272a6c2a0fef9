/*
 * Gson-bound payload that pairs a name with a list of entries, each mapping one package name to a
 * list of component strings. Gson fills everything by reflection, and callers read it through
 * getters.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Policy payload naming, per app, the components (activity class names) to block.
 */
public class ComponentGroup {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private List<ComponentEntry> data;

    public String getName() { return name; }
    public List<ComponentEntry> getData() { return data; }

    /**
     * One app and its blocked components; also stored on its own as Gson JSON.
     */
    public static class ComponentEntry {
        @Expose
        @SerializedName("appIdentifier")
        private String appIdentifier;

        @Expose
        @SerializedName("components")
        private List<String> components;

        public String getAppIdentifier() { return appIdentifier; }
        /**
         * Null when the entry's JSON has no components key, while an empty array yields an empty
         * list.
         */
        public List<String> getComponents() { return components; }
    }
}
