/*
 * Stand-in for com.samsung.android.knox.net.firewall.Firewall of the Samsung Knox SDK, which no
 * registry here serves. It keeps the firewall switch, the IP rules and the domain filter rules in
 * memory: rules added are returned by getRules / getDomainFilterRules until cleared.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Firewall {

    public enum AddressType {IPV4, IPV6}

    public enum Direction {INPUT, OUTPUT, FORWARD, ALL}

    public enum NetworkInterface {ALL_NETWORKS, WIFI_DATA_ONLY, MOBILE_DATA_ONLY}

    public enum Protocol {ALL, TCP, UDP}

    private boolean enabled;
    private final List<FirewallRule> rules = new ArrayList<>();
    private final List<DomainFilterRule> domainFilterRules = new ArrayList<>();

    /** The bit of a rule type in the ruleTypes masks: ALLOW 1, DENY 2, REDIRECT 4, REDIRECT_EXCEPTION 8. */
    private static int bitOf(FirewallRule.RuleType type) {
        return 1 << type.ordinal();
    }

    public synchronized boolean isFirewallEnabled() {
        return enabled;
    }

    public synchronized FirewallResponse[] enableFirewall(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        enabled = enable;
        return new FirewallResponse[]{new FirewallResponse(FirewallResponse.Result.SUCCESS, enable ? "Firewall enabled" : "Firewall disabled")};
    }

    /**
     * Removes the rules of the types in the mask (15 = all four types); the domain filter rules go
     * with them when the mask holds every type.
     */
    public synchronized FirewallResponse[] clearRules(int ruleTypes) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        int removed = 0;
        for (Iterator<FirewallRule> it = rules.iterator(); it.hasNext(); ) {
            if ((bitOf(it.next().getRuleType()) & ruleTypes) != 0) {
                it.remove();
                removed++;
            }
        }
        if ((ruleTypes & 15) == 15) {
            removed += domainFilterRules.size();
            domainFilterRules.clear();
        }
        return new FirewallResponse[]{new FirewallResponse(FirewallResponse.Result.SUCCESS, removed + " rules removed")};
    }

    /**
     * Adds each rule; a REDIRECT rule without a target address fails, as the device refuses it.
     */
    public synchronized FirewallResponse[] addRules(FirewallRule[] newRules) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (newRules == null) {
            return new FirewallResponse[0];
        }
        FirewallResponse[] responses = new FirewallResponse[newRules.length];
        for (int i = 0; i < newRules.length; i++) {
            FirewallRule rule = newRules[i];
            if (rule == null || (rule.getRuleType() == FirewallRule.RuleType.REDIRECT && rule.getTargetIpAddress() == null)) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED, "Invalid rule");
            } else {
                rules.add(rule);
                responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS, "Rule added");
            }
        }
        return responses;
    }

    public synchronized FirewallResponse[] addDomainFilterRules(List<DomainFilterRule> newRules) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (newRules == null) {
            return new FirewallResponse[0];
        }
        FirewallResponse[] responses = new FirewallResponse[newRules.size()];
        for (int i = 0; i < responses.length; i++) {
            DomainFilterRule rule = newRules.get(i);
            if (rule == null || rule.getApplication() == null) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED, "Invalid domain filter rule");
            } else {
                domainFilterRules.add(rule);
                responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS, "Domain filter rule added");
            }
        }
        return responses;
    }

    /**
     * The rules of the types in the mask. Every rule of the stand-in is applied when added, so
     * status (enabled, disabled, pending) does not narrow the answer.
     */
    public synchronized FirewallRule[] getRules(int ruleTypes, String status) {
        List<FirewallRule> found = new ArrayList<>();
        for (FirewallRule rule : rules) {
            if ((bitOf(rule.getRuleType()) & ruleTypes) != 0) {
                found.add(rule);
            }
        }
        return found.toArray(new FirewallRule[0]);
    }

    /**
     * The domain filter rules of the given packages, or every one when packageNames is null.
     */
    public synchronized List<DomainFilterRule> getDomainFilterRules(List<String> packageNames) {
        List<DomainFilterRule> found = new ArrayList<>();
        for (DomainFilterRule rule : domainFilterRules) {
            AppIdentity app = rule.getApplication();
            if (packageNames == null || packageNames.contains(app.getPackageName())) {
                found.add(rule);
            }
        }
        return found;
    }
}
