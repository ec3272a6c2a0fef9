/*
 * Stand-in for com.samsung.android.knox.multiuser.MultiUserManager of the Samsung Knox SDK, which
 * no registry here serves: keeps the user creation, removal and multi-user switches in memory.
 */
package com.samsung.android.knox.multiuser;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class MultiUserManager {

    private boolean userCreationAllowed = true;
    private boolean userRemovalAllowed = true;
    private boolean multipleUsersAllowed = true;

    public synchronized boolean allowUserCreation(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        userCreationAllowed = allow;
        return true;
    }

    public synchronized boolean allowUserRemoval(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        userRemovalAllowed = allow;
        return true;
    }

    public synchronized boolean allowMultipleUsers(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        multipleUsersAllowed = allow;
        return true;
    }
}
