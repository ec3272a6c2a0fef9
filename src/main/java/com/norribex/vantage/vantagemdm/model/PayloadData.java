/*
 * Gson wrapper that reads a PayloadDataDetails from the key "data" and returns it through getData;
 * DeviceConfig collects these instances with addPayloadData.
 */
package com.norribex.vantage.vantagemdm.model;

public class PayloadData {
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private PayloadDataDetails data;

    public PayloadDataDetails getData() {
        return this.data;
    }

    public static class PayloadDataDetails {
        public String getDetail() {
            throw null;
        }
    }
}
