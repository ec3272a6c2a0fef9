/*
 * Gson-bound payload that maps each package name to a list of named boolean flags. Unlike the
 * other payloads, it has no name key, only data.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Policy payload giving, per app, the runtime permissions to grant (true) or deny (false).
 */
public class PermissionGroup {
    @Expose
    @SerializedName("data")
    private List<AppPermissions> data;

    public List<AppPermissions> getData() { return data; }

    /**
     * One app's permission settings; also stored on its own as Gson JSON.
     */
    public static class AppPermissions {
        @Expose
        @SerializedName("appIdentifier")
        private String appIdentifier;

        /**
         * Null when an entry has no permissions key.
         */
        @Expose
        @SerializedName("permissions")
        private List<PermissionFlag> permissions;

        public String getAppIdentifier() { return appIdentifier; }
        public List<PermissionFlag> getPermissions() { return permissions; }
    }

    public static class PermissionFlag {
        @Expose
        @SerializedName("name")
        private String name;

        /**
         * A primitive boolean, so a flag whose JSON omits value reads as false, the same as an
         * explicit false.
         */
        @Expose
        @SerializedName("value")
        private boolean value;

        public String getName() { return name; }
        public boolean getValue() { return value; }
    }
}
