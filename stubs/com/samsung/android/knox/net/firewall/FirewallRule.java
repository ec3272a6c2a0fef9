/*
 * Stand-in for com.samsung.android.knox.net.firewall.FirewallRule of the Samsung Knox SDK, which
 * no registry here serves: one IP rule as the app builds it.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

public class FirewallRule {

    public enum RuleType {ALLOW, DENY, REDIRECT, REDIRECT_EXCEPTION}

    private final RuleType ruleType;
    private final Firewall.AddressType addressType;
    private String ipAddress = "*";
    private String portNumber = "*";
    private Firewall.Direction direction = Firewall.Direction.ALL;
    private Firewall.Protocol protocol = Firewall.Protocol.ALL;
    private Firewall.NetworkInterface networkInterface = Firewall.NetworkInterface.ALL_NETWORKS;
    private AppIdentity application;
    private String targetIpAddress;
    private int targetPortNumber = -1;

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    RuleType getRuleType() {
        return ruleType;
    }

    String getTargetIpAddress() {
        return targetIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public void setDirection(Firewall.Direction direction) {
        this.direction = direction;
    }

    public void setProtocol(Firewall.Protocol protocol) {
        this.protocol = protocol;
    }

    public void setNetworkInterface(Firewall.NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    public void setTargetIpAddress(String targetIpAddress) {
        this.targetIpAddress = targetIpAddress;
    }

    public void setTargetPortNumber(int targetPortNumber) {
        this.targetPortNumber = targetPortNumber;
    }
}
