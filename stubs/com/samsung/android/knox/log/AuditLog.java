/*
 * Stand-in for com.samsung.android.knox.log.AuditLog of the Samsung Knox SDK, which no registry
 * here serves. The stand-in device audits its own audit-log settings: each change is an entry
 * with its time, and dumpLogFile writes the entries of a time range into a zip file.
 */
package com.samsung.android.knox.log;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AuditLog {

    private boolean enabled;
    private AuditLogRulesInfo rules;
    private final List<Long> entryTimes = new ArrayList<>();
    private final List<String> entries = new ArrayList<>();

    private void record(String text) {
        entryTimes.add(System.currentTimeMillis());
        entries.add(text);
    }

    public synchronized boolean enableAuditLog() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        enabled = true;
        record("audit log enabled");
        return true;
    }

    public synchronized boolean disableAuditLog() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        record("audit log disabled");
        enabled = false;
        return true;
    }

    public synchronized boolean isAuditLogEnabled() {
        return enabled;
    }

    public synchronized boolean setAuditLogRules(AuditLogRulesInfo rulesInfo) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (!enabled || rulesInfo == null) {
            return false;
        }
        rules = rulesInfo;
        record("audit log rules set: " + rulesInfo);
        return true;
    }

    /**
     * Writes the entries from begin to end (ms), those containing filter when it is given, as
     * "audit.log" into a zip file on the descriptor. False while the audit log is disabled or the
     * write fails. The descriptor stays open; the caller owns it.
     */
    public synchronized boolean dumpLogFile(long begin, long end, String filter, ParcelFileDescriptor descriptor) {
        if (!enabled || descriptor == null) {
            return false;
        }
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));
            zip.putNextEntry(new ZipEntry("audit.log"));
            for (int i = 0; i < entries.size(); i++) {
                long time = entryTimes.get(i);
                if (time >= begin && time <= end && (filter == null || entries.get(i).contains(filter))) {
                    zip.write((time + " " + entries.get(i) + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            zip.closeEntry();
            zip.finish();
            zip.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
