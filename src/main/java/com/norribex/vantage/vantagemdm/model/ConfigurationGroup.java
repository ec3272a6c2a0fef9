/*
 * Gson-bound record of one app's managed configuration. It holds the package name, read from the
 * appIdentifier key into the identifier field, and a list of named entries whose values keep their
 * raw JSON type.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Managed configuration of one app: its package and the restriction entries to put in its bundle.
 */
public class ConfigurationGroup {
    @Expose
    @SerializedName("appIdentifier")
    private String identifier;

    @Expose
    @SerializedName("configurations")
    private List<ConfigurationItem> configurations;

    public String getIdentifier() { return identifier; }
    public List<ConfigurationItem> getConfigurations() { return configurations; }

    /**
     * One restriction entry. The value keeps the JSON type Gson gives it (String, Boolean,
     * Double, List or Map); dataType names the bundle type it is meant for.
     */
    public static class ConfigurationItem {
        @Expose
        @SerializedName("name")
        private String name;

        /**
         * Because the declared type is Object, Gson turns every JSON number into a Double. A value
         * of 5 therefore arrives as 5.0 and must be converted according to dataType before use.
         */
        @Expose
        @SerializedName("value")
        private Object value;

        @Expose
        @SerializedName("dataType")
        private String dataType;

        public String getName() { return name; }
        public Object getValue() { return value; }
        public String getDataType() { return dataType; }
    }
}
