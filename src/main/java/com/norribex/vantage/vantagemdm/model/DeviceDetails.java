/*
 * Mutable record built with one string fixed at construction and two more strings filled later
 * through setters. Only the first string has a getter.
 */
package com.norribex.vantage.vantagemdm.model;

/**
 * Callback record of one server command: the command uuid (model) reported back with the result
 * status (manufacturer) and error text (osVersion) of applying it.
 */
public class DeviceDetails {
    private String model;
    private String manufacturer;
    private String osVersion;

    public DeviceDetails(String model) {
        this.model = model;
    }

    public String getModel() { return model; }
    /**
     * The two setters may be called in any order, and a field never set stays null.
     */
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
}
