/*
 * Gson-bound Exchange payload with a name and a list of account entries whose equality is defined
 * by their configuration content. Each entry serves both as parsed server data and as a record
 * that can carry a locally set account id, which equals and hashCode ignore.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * Exchange ActiveSync policy payload: the accounts to configure through Knox.
 */
public class ExchangeAccountModal {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private List<ExchangeAccountData> data;

    public String getName() { return name; }
    public List<ExchangeAccountData> getData() { return data; }

    /**
     * One account. The public fields are copied onto the Knox ExchangeAccount of the same names;
     * a numeric field left at -1 was not given and keeps the Knox default. accountId is the id
     * Knox returned when the account was added, kept for deleting it later.
     *
     * Entries are stored keyed by hashCode and compared with the next payload, so equals and
     * hashCode use the payload content only, never accountId.
     */
    public static class ExchangeAccountData {
        @Expose
        @SerializedName("emailAddress")
        private String emailAddress;
        @Expose
        @SerializedName("userName")
        private String userName;
        @Expose
        @SerializedName("domain")
        private String domain;
        @Expose
        @SerializedName("serverAddress")
        private String serverAddress;
        @Expose
        @SerializedName("serverPassword")
        private String serverPassword;
        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("acceptAllCertificates")
        public boolean acceptAllCertificates;
        @Expose
        @SerializedName("certificateAlias")
        public String certificateAlias;
        @Expose
        @SerializedName("certificateData")
        public byte[] certificateData;
        @Expose
        @SerializedName("certificatePassword")
        public String certificatePassword;
        @Expose
        @SerializedName("certificateStorageName")
        public String certificateStorageName;
        @Expose
        @SerializedName("displayName")
        public String displayName;
        @Expose
        @SerializedName("easDomain")
        public String easDomain;
        @Expose
        @SerializedName("easUser")
        public String easUser;
        @Expose
        @SerializedName("isDefault")
        public boolean isDefault;
        /**
         * The class has a default constructor, so Gson runs these initializers, and a numeric key
         * missing from the JSON leaves the field at -1 instead of 0.
         */
        @Expose
        @SerializedName("offPeak")
        public int offPeak = -1;
        @Expose
        @SerializedName("peakDays")
        public int peakDays = -1;
        @Expose
        @SerializedName("peakEndTime")
        public int peakEndTime = -1;
        @Expose
        @SerializedName("peakStartTime")
        public int peakStartTime = -1;
        @Expose
        @SerializedName("periodCalendar")
        public int periodCalendar = -1;
        @Expose
        @SerializedName("protocolVersion")
        public String protocolVersion;
        @Expose
        @SerializedName("retrivalSize")
        public int retrivalSize = -1;
        @Expose
        @SerializedName("roamingSchedule")
        public int roamingSchedule = -1;
        @Expose
        @SerializedName("senderName")
        public String senderName;
        @Expose
        @SerializedName("syncCalendar")
        public int syncCalendar = -1;

        /**
         * Lacks Expose, so a Gson instance configured to require that annotation never reads or
         * writes it. It holds -1 until setAccountId runs.
         */
        private long accountId = -1;

        public String getEmailAddress() { return emailAddress; }
        public String getUserName() { return userName; }
        public String getDomain() { return domain; }
        public String getServerAddress() { return serverAddress; }
        public String getServerPassword() { return serverPassword; }
        public String getSignature() { return signature; }

        public long getAccountId() { return accountId; }
        public void setAccountId(long accountId) { this.accountId = accountId; }

        /**
         * Packs every payload field except accountId into one array in a fixed order, with
         * booleans and ints boxed. certificateData is reduced to its content hash, because
         * Arrays.equals would otherwise compare a nested array by identity.
         */
        private Object[] content() {
            return new Object[]{emailAddress, userName, domain, serverAddress, serverPassword, signature,
                    acceptAllCertificates, certificateAlias, Arrays.hashCode(certificateData), certificatePassword,
                    certificateStorageName, displayName, easDomain, easUser, isDefault, offPeak, peakDays,
                    peakEndTime, peakStartTime, periodCalendar, protocolVersion, retrivalSize, roamingSchedule,
                    senderName, syncCalendar};
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ExchangeAccountData that = (ExchangeAccountData) o;
            // The content hash of certificateData can collide, so the arrays are also compared in
            // full. For example, two entries that match in every field but have accountId 42 and
            // -1 are equal, because accountId is not part of content.
            return Arrays.equals(content(), that.content()) && Arrays.equals(certificateData, that.certificateData);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: equal content arrays give equal hashes. Setting accountId on an
            // entry already used as a map key keeps lookups working, but changing any public field
            // changes the hash.
            return Arrays.hashCode(content());
        }
    }
}
