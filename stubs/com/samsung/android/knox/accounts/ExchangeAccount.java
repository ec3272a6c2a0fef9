/*
 * Stand-in for com.samsung.android.knox.accounts.ExchangeAccount of the Samsung Knox SDK, which no
 * registry here serves: the settings of one Exchange ActiveSync account. The public fields have
 * the types of the app's ExchangeAccountModal.ExchangeAccountData fields of the same names.
 */
package com.samsung.android.knox.accounts;

public class ExchangeAccount {

    final String emailAddress;
    final String userName;
    final String domain;
    final String serverAddress;
    final String password;

    public String signature;
    public boolean acceptAllCertificates;
    public String certificateAlias;
    public byte[] certificateData;
    public String certificatePassword;
    public String certificateStorageName;
    public String displayName;
    public String easDomain;
    public String easUser;
    public boolean isDefault;
    public int offPeak;
    public int peakDays;
    public int peakEndTime;
    public int peakStartTime;
    public int periodCalendar;
    public String protocolVersion;
    public int retrivalSize;
    public int roamingSchedule;
    public String senderName;
    public int syncCalendar;

    public ExchangeAccount(String emailAddress, String userName, String domain, String serverAddress, String password) {
        this.emailAddress = emailAddress;
        this.userName = userName;
        this.domain = domain;
        this.serverAddress = serverAddress;
        this.password = password;
    }
}
