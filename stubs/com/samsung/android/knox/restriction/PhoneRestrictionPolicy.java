/*
 * Stand-in for com.samsung.android.knox.restriction.PhoneRestrictionPolicy of the Samsung Knox
 * SDK, which no registry here serves: keeps the SMS switches and the outgoing call restriction
 * pattern in memory.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class PhoneRestrictionPolicy {

    private boolean incomingSmsAllowed = true;
    private boolean outgoingSmsAllowed = true;
    private String outgoingCallRestriction;

    public synchronized boolean allowIncomingSms(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        incomingSmsAllowed = allow;
        return true;
    }

    public synchronized boolean allowOutgoingSms(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        outgoingSmsAllowed = allow;
        return true;
    }

    /**
     * Restricts outgoing calls to numbers matching the pattern (".*" matches every number).
     */
    public synchronized boolean addOutgoingCallRestriction(String pattern) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (pattern == null) {
            return false;
        }
        outgoingCallRestriction = pattern;
        return true;
    }

    public synchronized boolean removeOutgoingCallRestriction() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        outgoingCallRestriction = null;
        return true;
    }
}
