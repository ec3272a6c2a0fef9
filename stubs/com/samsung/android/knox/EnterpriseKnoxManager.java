/*
 * Stand-in for com.samsung.android.knox.EnterpriseKnoxManager of the Samsung Knox SDK, which no
 * registry here serves: one instance per application (as EnterpriseDeviceManager) that hands out
 * the device's audit log policy.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.log.AuditLog;

public class EnterpriseKnoxManager {

    private static EnterpriseKnoxManager instance;

    private final Context context;
    private final AuditLog auditLog = new AuditLog();

    private EnterpriseKnoxManager(Context context) {
        this.context = context;
    }

    public static synchronized EnterpriseKnoxManager getInstance(Context context) {
        Context appContext = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || (appContext != null && appContext != instance.context)) {
            instance = new EnterpriseKnoxManager(appContext);
        }
        return instance;
    }

    public AuditLog getAuditLogPolicy() {
        return auditLog;
    }
}
