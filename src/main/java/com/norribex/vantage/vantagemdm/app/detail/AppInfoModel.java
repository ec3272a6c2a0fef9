/*
 * Plain data holder for one app's report fields, each with a getter and a setter. Nothing is
 * checked or converted, and every field stays null until its setter is called.
 */
package com.norribex.vantage.vantagemdm.app.detail;

/**
 * One launcher app as listed for the installed-apps report (DpcUtil.getInstalledApps).
 */
public class AppInfoModel {
    /**
     * All fields are strings, including version and usage, so any number is carried as text.
     */
    private String appPackage;
    private String uuid;
    private String name;
    private String description;
    private String usage;
    private String version;
    private String osName;
    private String osType;

    public String getAppPackage() { return appPackage; }
    public void setAppPackage(String appPackage) { this.appPackage = appPackage; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getOsName() { return osName; }
    public void setOsName(String osName) { this.osName = osName; }

    public String getOsType() { return osType; }
    public void setOsType(String osType) { this.osType = osType; }
}
