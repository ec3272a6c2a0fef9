/*
 * Gson model of one app permission as a name and a value. The implicit no-arg constructor runs the
 * field initializers, so a key missing from the JSON leaves name as "" and value as
 * PERMISSION_GRANT_STATE_DEFAULT.
 */
package com.norribex.vantage.vantagemdm.model;

public class AppPermission {
    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name = "";
    @com.google.gson.annotations.SerializedName("value")
    @com.google.gson.annotations.Expose
    private String value = "PERMISSION_GRANT_STATE_DEFAULT";

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
