/*
 * Models one app entry exchanged as JSON through Gson, with @Expose marking which fields take
 * part. Identity rests on bundleId, falling back to downloadUrl. equals and hashCode follow that
 * same rule, so entries work as keys in hash sets and maps. The other members are plain getters
 * and setters.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norribex.vantage.vantagemdm.app.detail.AppsStatusReporter;
import java.util.List;

public class AppDetails
{
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("bundleId")
    private String bundleId;
    @Expose
    @SerializedName("type")
    private String type;

    private String label;

    @Expose
    @SerializedName("uuid")
    private String uuid; // Universaly unique Identifier


    @Expose(deserialize = false, serialize = false)
    private boolean excluded;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int statusValue) {
        this.status = statusValue;
    }
    public String getUuid() {  return uuid;   }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getLabel() {
        return label;
    }
    /**
     * Accepts the list and stores nothing; the three setters below behave the same way with their
     * strings.
     */
    public void setDetailItems(List<AppsStatusReporter> detailItems) {}
    public void setSummary(String summary) {}
    public void setTag(String address) {}
    public void setDescription(String address) {}
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public boolean isExcluded() {
        return excluded;
    }
    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
    public String getBundleId() {
        return bundleId;
    }
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * Uses bundleId when either side has one, otherwise downloadUrl. Name, status, type and uuid are
     * ignored. For example, two entries with the same bundleId and different statuses are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AppDetails that = (AppDetails) o;
        // Trace: bundleId "a" against null makes "a".equals(null) false, so the entries differ;
        // null against null falls through to a null-safe downloadUrl compare.
        if (bundleId != null || that.bundleId != null ? (bundleId == null || !bundleId.equals(that.bundleId))
                : ((downloadUrl != null) ? !downloadUrl.equals(that.downloadUrl) : that.downloadUrl != null))
            return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Hashes the same field that equals picks, so equal entries hash alike; with both fields
        // null the hash is 0.
        return (bundleId!= null) ? bundleId.hashCode() : ((downloadUrl != null) ? downloadUrl.hashCode() : 0);
    }
}
