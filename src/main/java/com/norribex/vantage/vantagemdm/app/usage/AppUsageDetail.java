/*
 * Plain holder with setters only; Gson reads its fields by reflection, so the field names appName,
 * packageName and usageTime become the JSON keys.
 */
package com.norribex.vantage.vantagemdm.app.usage;

/**
 * Foreground time of one app in a usage session (MpcUtil.calculateAppsUsageStat*), serialised
 * with Gson into the usage report.
 */
public class AppUsageDetail {
    private String appName;
    private String packageName;
    /**
     * Seconds in the foreground.
     */
    private Long usageTime;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUsageTime(Long usageTime) {
        this.usageTime = usageTime;
    }
}
