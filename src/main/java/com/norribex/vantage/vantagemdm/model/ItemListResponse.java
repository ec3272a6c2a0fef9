/*
 * Gson wrapper that reads a list of AppIdentifier from the key "data"; getItems returns null when
 * the key is missing.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class ItemListResponse {
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private List<AppIdentifier> items = null;

    public List<AppIdentifier> getItems() {
        return this.items;
    }
}
