/*
 * Stand-in for com.samsung.android.knox.license.KnoxEnterpriseLicenseManager of the Samsung Knox
 * SDK, which no registry here serves. Activation goes to a licence server that refuses every
 * key: the result arrives as the ACTION_LICENSE_STATUS broadcast with status "fail" and
 * ERROR_INVALID_LICENSE. So no Knox licence is ever active here, and the stand-in's policy objects
 * refuse each call that changes the device (enforceLicense), as a Knox device does.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
    public static final int ERROR_INVALID_LICENSE = 201;

    private static KnoxEnterpriseLicenseManager instance;

    private Context context;

    private KnoxEnterpriseLicenseManager() {
    }

    public static synchronized KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxEnterpriseLicenseManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public void activateLicense(String licenseKey) {
        sendRefusal(context);
    }

    /**
     * The device's check before a policy call that changes it: with no active Knox licence the
     * call is refused with a SecurityException.
     */
    public static void enforceLicense() {
        throw new SecurityException("Knox licence not active");
    }

    /**
     * The licence server's answer: the key is refused.
     */
    static void sendRefusal(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(intent);
    }
}
