/*
 * Stand-in for com.samsung.android.knox.accounts.ExchangeAccountPolicy of the Samsung Knox SDK,
 * which no registry here serves. Accounts added are kept in memory under the id returned; an
 * account without an email or server address is refused with -1, as on the device.
 */
package com.samsung.android.knox.accounts;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeAccountPolicy {

    private final Map<Long, ExchangeAccount> accounts = new LinkedHashMap<>();
    private long nextAccountId = 1;

    public synchronized long addNewAccount(ExchangeAccount account) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (account == null || account.emailAddress == null || account.emailAddress.length() == 0
                || account.serverAddress == null || account.serverAddress.length() == 0) {
            return -1;
        }
        // Account ids here count up from 1 for each policy object, and no account reaches the
        // device's email settings as it would through Knox.
        long accountId = nextAccountId++;
        accounts.put(accountId, account);
        return accountId;
    }

    public synchronized boolean deleteAccount(long accountId) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return accounts.remove(accountId) != null;
    }
}
