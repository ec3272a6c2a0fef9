/*
 * Stand-in for com.samsung.android.knox.AppIdentity of the Samsung Knox SDK, which no registry
 * here serves: names the application a policy applies to.
 */
package com.samsung.android.knox;

public class AppIdentity {

    private String packageName;

    public AppIdentity() {
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
