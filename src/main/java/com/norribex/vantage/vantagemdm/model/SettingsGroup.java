package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Policy payload of managed app configurations (e.g. "chromeSettings", "gmailConfigurations"),
 * one ConfigurationGroup per app; empty data removes them.
 */
public class SettingsGroup {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private List<ConfigurationGroup> data;

    public String getName() { return name; }
    public List<ConfigurationGroup> getData() { return data; }
}
