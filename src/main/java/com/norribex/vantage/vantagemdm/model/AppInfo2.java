/*
 * Gson model of one app entry: bundle id, name, permissions, publisher, type and url come from the
 * JSON keys shown and are exposed through getters only. localFile has no annotation and is read
 * and written through its own getter and setter. DeviceConfig keeps lists of these as apps,
 * managed apps and excluded apps.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class AppInfo2 {
    /**
     * Starts null and is assigned by setLocalFile; it has no JSON key annotation.
     */
    private String localFile;
    @com.google.gson.annotations.SerializedName("bundleId")
    @com.google.gson.annotations.Expose
    private String bundleId;
    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;
    /**
     * Stays null when the "permissions" key is missing, so callers must check before iterating.
     */
    @com.google.gson.annotations.SerializedName("permissions")
    @com.google.gson.annotations.Expose
    private List<AppPermission> permissions = null;
    @com.google.gson.annotations.SerializedName("publisher")
    @com.google.gson.annotations.Expose
    private String publisher;
    @com.google.gson.annotations.SerializedName("type")
    @com.google.gson.annotations.Expose
    private String type;
    @com.google.gson.annotations.SerializedName("url")
    @com.google.gson.annotations.Expose
    private String url;

    public String getBundleId() {
        return this.bundleId;
    }

    public List<AppPermission> getPermissions() {
        return this.permissions;
    }

    public String getName() {
        return this.name;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }
}
