/*
 * Stand-in for com.samsung.android.knox.datetime.DateTimePolicy of the Samsung Knox SDK, which no
 * registry here serves: keeps the date/time change switch in memory.
 */
package com.samsung.android.knox.datetime;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class DateTimePolicy {

    private boolean dateTimeChangeEnabled = true;

    public synchronized boolean setDateTimeChangeEnabled(boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Stored only; users can still change date and time here.
        dateTimeChangeEnabled = enable;
        return true;
    }
}
