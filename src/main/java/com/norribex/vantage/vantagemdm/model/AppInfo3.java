/*
 * Describes an app by id, name, package, version, icon URL and description, filled through the
 * constructor or setters. hashCode mixes only name, versionName, iconUrl and description. equals
 * is inherited, so two instances are equal only when they are the same object.
 */
package com.norribex.vantage.vantagemdm.model;

import android.graphics.drawable.Drawable;

public class AppInfo3
{
    private Long id;
    private String name;
    private String packageName;
    private String versionName;
    private String iconUrl;
    private String description;


    @Override
    public String toString() {
        // Returns name as is, which is null after the no-argument constructor.
        return name;
    }

    public AppInfo3()
    {
    }

    public AppInfo3(Long id, String name, String packageName, String versionName, String iconUrl, String description) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.iconUrl = iconUrl;
        this.description = description;
    }

    // Getters & setters
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }

    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    /**
     * Takes the drawable and keeps nothing; the class has no icon field.
     */
    public void setIcon(Drawable loadIcon) {
    }


    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Override
    public int hashCode() {
        // A 31-multiplier fold: with only name "a" set, the result is 97 times 31 cubed, 2889727,
        // and all-null fields give 0.
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

}
