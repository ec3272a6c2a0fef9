/*
 * Mutable report entry that is built empty and filled through setters, then written out by Gson
 * under the name, displayName and status keys.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the permission report: permission key, its display name and whether it is granted.
 */
public class PermissionState {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("displayName")
    private String displayName;

    /**
     * Starts false, so an entry whose setStatus was never called reports the permission as not
     * granted.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    public PermissionState() {
    }

    public void setName(String name) { this.name = name; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setStatus(boolean status) { this.status = status; }
}
