/*
 * Stand-in for com.samsung.android.knox.license.EnterpriseLicenseManager (the backward-compatible
 * licence) of the Samsung Knox SDK, which no registry here serves. Its licence server refuses
 * every key, answering with the same broadcast as KnoxEnterpriseLicenseManager.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class EnterpriseLicenseManager {

    private static EnterpriseLicenseManager instance;

    private Context context;

    private EnterpriseLicenseManager() {
    }

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseLicenseManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public void activateLicense(String licenseKey) {
        KnoxEnterpriseLicenseManager.sendRefusal(context);
    }
}
