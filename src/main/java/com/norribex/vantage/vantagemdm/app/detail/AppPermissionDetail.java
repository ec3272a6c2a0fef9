/*
 * Holds one permission's name and granted flag, filled through the two setters; granted is false
 * until set.
 */
package com.norribex.vantage.vantagemdm.app.detail;

/**
 * One requested permission of an app and whether it is granted (MpcUtil.getPermissions).
 */
public class AppPermissionDetail {
    private String name;
    private boolean granted;

    public void setName(String name) {
        this.name = name;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
