/*
 * Stand-in for com.samsung.android.knox.net.firewall.DomainFilterRule of the Samsung Knox SDK,
 * which no registry here serves: the deny and allow domain lists and DNS servers of one
 * application.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.List;

public class DomainFilterRule {

    private final AppIdentity application;
    private final List<String> denyList;
    private final List<String> allowList;
    private String dns1;
    private String dns2;

    public DomainFilterRule(AppIdentity application, List<String> denyList, List<String> allowList) {
        this.application = application;
        this.denyList = denyList == null ? new ArrayList<String>() : new ArrayList<>(denyList);
        this.allowList = allowList == null ? new ArrayList<String>() : new ArrayList<>(allowList);
    }

    AppIdentity getApplication() {
        return application;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }
}
