/*
 * Stand-in for com.samsung.android.knox.log.AuditLogRulesInfo of the Samsung Knox SDK, which no
 * registry here serves: which events the audit log records.
 */
package com.samsung.android.knox.log;

import java.util.List;

public class AuditLogRulesInfo {

    private final int severityRule;
    private final int outcomeRule;
    private final List<Integer> groupsRule;
    private final boolean kernelLogsEnabled;
    private final List<Integer> usersRule;

    public AuditLogRulesInfo() {
        this(0, 0, null, false, null);
    }

    public AuditLogRulesInfo(int severityRule, int outcomeRule, List<Integer> groupsRule, boolean kernelLogsEnabled, List<Integer> usersRule) {
        this.severityRule = severityRule;
        this.outcomeRule = outcomeRule;
        this.groupsRule = groupsRule;
        this.kernelLogsEnabled = kernelLogsEnabled;
        this.usersRule = usersRule;
    }

    @Override
    public String toString() {
        return "severity=" + severityRule + " outcome=" + outcomeRule + " groups=" + groupsRule
                + " kernel=" + kernelLogsEnabled + " users=" + usersRule;
    }
}
