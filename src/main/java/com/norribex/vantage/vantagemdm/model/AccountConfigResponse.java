/*
 * Gson model of an account configuration reply: a named, uuid-tagged list of AccountConfig
 * entries, each holding a mail account's identity, credentials and an AccountSettings that pairs
 * an incoming and an outgoing server description. Gson fills the fields by reflection under the
 * JSON keys in the annotations, and most of them can only be read back through getters. Value
 * equality runs top-down: this class compares its list, List.equals compares AccountConfig entries
 * in order, those compare their AccountSettings, and that compares the two server objects field by
 * field. Each equals is paired with a hashCode over the same fields.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class AccountConfigResponse {
    /**
     * Read from the JSON key "data"; it stays null when the key is absent, so callers of
     * getAccounts must handle null as well as an empty list.
     */
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private List<AccountConfig> accounts = null;
    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;
    /**
     * uuid has no getter in this class; it is used by equals, hashCode and toString.
     */
    @com.google.gson.annotations.SerializedName("uuid")
    @com.google.gson.annotations.Expose
    private String uuid;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in later equals and
     * hashCode results.
     */
    public List<AccountConfig> getAccounts() {
        return this.accounts;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Each field counts as equal when both sides are the same reference (which covers both null)
     * or when this side is non-null and its equals agrees. The accounts comparison goes through
     * List.equals, so element order matters and each element is checked with AccountConfig.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AccountConfigResponse)) {
            return false;
        }
        AccountConfigResponse other = (AccountConfigResponse) o;
        // The && chain stops at the first mismatch, so uuid is only compared when name and
        // accounts already match.
        return (this.name == other.name || (this.name != null && this.name.equals(other.name)))
                && (this.accounts == other.accounts || (this.accounts != null && this.accounts.equals(other.accounts)))
                && (this.uuid == other.uuid || (this.uuid != null && this.uuid.equals(other.uuid)));
    }

    /**
     * Folds name, accounts and uuid with the usual multiplier 31, mapping null to 0. These are the
     * same three fields equals compares, so equal objects get equal hashes. With all three null:
     * 1*31=31, 31*31=961, 961*31=29791.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
        result = result * 31 + (this.accounts == null ? 0 : this.accounts.hashCode());
        result = result * 31 + (this.uuid == null ? 0 : this.uuid.hashCode());
        return result;
    }

    /**
     * Builds "fully.qualified.Name@hex[data=...,name=...,uuid=...]", where the hex part is the
     * identity hash and not the value hash. Null fields print as "<null>", and the list prints
     * through its own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(AccountConfigResponse.class.getName());
        sb.append('@');
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append('[');
        sb.append("data");
        sb.append('=');
        sb.append(this.accounts == null ? "<null>" : this.accounts);
        sb.append(',');
        sb.append("name");
        sb.append('=');
        sb.append(this.name == null ? "<null>" : this.name);
        sb.append(',');
        sb.append("uuid");
        sb.append('=');
        sb.append(this.uuid == null ? "<null>" : this.uuid);
        sb.append(',');
        // replace the trailing separator with the closing bracket
        if (sb.charAt(sb.length() - 1) == ',') {
            // The uuid entry always ends with a comma, so this branch runs and the text ends in
            // "]" rather than ",]".
            sb.setCharAt(sb.length() - 1, ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * One mail account entry. The six annotated fields come from JSON; timestamp carries no Gson
     * annotation and is written through setTimestamp.
     */
    public static class AccountConfig {
        @com.google.gson.annotations.SerializedName("accountName")
        @com.google.gson.annotations.Expose
        private String accountName;
        @com.google.gson.annotations.SerializedName("accountType")
        @com.google.gson.annotations.Expose
        private String accountType;
        @com.google.gson.annotations.SerializedName("configs")
        @com.google.gson.annotations.Expose
        private AccountSettings configs;
        @com.google.gson.annotations.SerializedName("emailAddress")
        @com.google.gson.annotations.Expose
        private String emailAddress;
        @com.google.gson.annotations.SerializedName("password")
        @com.google.gson.annotations.Expose
        private String password;
        @com.google.gson.annotations.SerializedName("userName")
        @com.google.gson.annotations.Expose
        private String userName;
        /**
         * timestamp is not used by equals, hashCode or toString, so two entries that differ only
         * in timestamp are equal and hash alike.
         */
        private long timestamp;

        public long getTimestamp() {
            return this.timestamp;
        }

        public String getAccountName() {
            return this.accountName;
        }

        public String getAccountType() {
            return this.accountType;
        }

        public AccountSettings getConfigs() {
            return this.configs;
        }

        /**
         * Shortcut to the outgoing server that returns null instead of throwing when configs is
         * null. It also returns null when configs has no outgoingServer.
         */
        public EmptyAccountB getOutgoingServer() {
            return this.configs == null ? null : this.configs.getEmptyAccountB();
        }

        public String getEmailAddress() {
            return this.emailAddress;
        }

        /**
         * password and timestamp are not compared, so entries that differ only in those fields are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AccountConfig)) {
                return false;
            }
            AccountConfig other = (AccountConfig) o;
            // configs is checked first and fails fast. The condition is true only when the
            // references differ and this side is null or unequal, so two null configs pass.
            if (this.configs != other.configs && (this.configs == null || !this.configs.equals(other.configs))) {
                return false;
            }
            // The four strings are compared null-safely, in the same style as the outer class.
            return (this.emailAddress == other.emailAddress || (this.emailAddress != null && this.emailAddress.equals(other.emailAddress)))
                    && (this.userName == other.userName || (this.userName != null && this.userName.equals(other.userName)))
                    && (this.accountName == other.accountName || (this.accountName != null && this.accountName.equals(other.accountName)))
                    && (this.accountType == other.accountType || (this.accountType != null && this.accountType.equals(other.accountType)));
        }

        public String getPassword() {
            return this.password;
        }

        public String getUserName() {
            return this.userName;
        }

        /**
         * Covers exactly the five fields equals compares (configs, emailAddress, userName,
         * accountName, accountType), so it stays consistent with equals.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = result * 31 + (this.configs == null ? 0 : this.configs.hashCode());
            result = result * 31 + (this.emailAddress == null ? 0 : this.emailAddress.hashCode());
            result = result * 31 + (this.userName == null ? 0 : this.userName.hashCode());
            result = result * 31 + (this.accountName == null ? 0 : this.accountName.hashCode());
            result = result * 31 + (this.accountType == null ? 0 : this.accountType.hashCode());
            return result;
        }

        /**
         * Prints configs, emailAddress, accountName, accountType and userName in that order.
         * password and timestamp are not printed.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(AccountConfig.class.getName());
            sb.append('@');
            sb.append(Integer.toHexString(System.identityHashCode(this)));
            sb.append('[');
            sb.append("configs");
            sb.append('=');
            sb.append(this.configs == null ? "<null>" : this.configs);
            sb.append(',');
            sb.append("emailAddress");
            sb.append('=');
            sb.append(this.emailAddress == null ? "<null>" : this.emailAddress);
            sb.append(',');
            sb.append("accountName");
            sb.append('=');
            sb.append(this.accountName == null ? "<null>" : this.accountName);
            sb.append(',');
            sb.append("accountType");
            sb.append('=');
            sb.append(this.accountType == null ? "<null>" : this.accountType);
            sb.append(',');
            sb.append("userName");
            sb.append('=');
            sb.append(this.userName == null ? "<null>" : this.userName);
            sb.append(',');
            // replace the trailing separator with the closing bracket
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setCharAt(sb.length() - 1, ']');
            } else {
                sb.append(']');
            }
            return sb.toString();
        }

        /**
         * Only this method writes timestamp; it has no effect on equality.
         */
        public void setTimestamp(long value) {
            this.timestamp = value;
        }
    }

    /**
     * Mail server settings of an account: incoming (EmptyAccountA) and outgoing (EmptyAccountB).
     * Equal when both server settings are equal; the payload object holds no state and is not
     * compared.
     */
    public static class AccountSettings {
        /**
         * Holds the JSON "payload" object. PlaceholderPayload declares no fields, so whatever keys
         * the object has are dropped while parsing.
         */
        @com.google.gson.annotations.SerializedName("payload")
        @com.google.gson.annotations.Expose
        private PlaceholderPayload placeholder;
        @com.google.gson.annotations.SerializedName("incomingServer")
        @com.google.gson.annotations.Expose
        private EmptyAccountA incomingServer;
        @com.google.gson.annotations.SerializedName("outgoingServer")
        @com.google.gson.annotations.Expose
        private EmptyAccountB outgoingServer;

        public PlaceholderPayload getPlaceholder() {
            return this.placeholder;
        }

        /**
         * getEmptyAccountA returns incomingServer and getEmptyAccountB returns outgoingServer.
         * AccountConfig.getOutgoingServer reads through the latter.
         */
        public EmptyAccountA getEmptyAccountA() {
            return this.incomingServer;
        }

        public EmptyAccountB getEmptyAccountB() {
            return this.outgoingServer;
        }

        /**
         * Compares the incoming server and then the outgoing server, null-safely. Because
         * EmptyAccountA.equals tests with instanceof, an EmptyAccountA and an EmptyAccountB
         * holding the same values are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AccountSettings)) {
                return false;
            }
            AccountSettings other = (AccountSettings) o;
            return (this.incomingServer == other.incomingServer || (this.incomingServer != null && this.incomingServer.equals(other.incomingServer)))
                    && (this.outgoingServer == other.outgoingServer || (this.outgoingServer != null && this.outgoingServer.equals(other.outgoingServer)));
        }

        @Override
        public int hashCode() {
            // With both servers null the result is 1*31*31 = 961.
            int result = 1;
            result = result * 31 + (this.incomingServer == null ? 0 : this.incomingServer.hashCode());
            result = result * 31 + (this.outgoingServer == null ? 0 : this.outgoingServer.hashCode());
            return result;
        }
    }

    /**
     * Settings of one mail server. Two instances are equal when all seven fields match.
     */
    public static class EmptyAccountA {
        /**
         * The JSON key is spelled "payloadCertificateUUID", and Gson matches keys
         * case-sensitively, so the annotation has to keep that exact spelling.
         */
        @com.google.gson.annotations.SerializedName("payloadCertificateUUID")
        @com.google.gson.annotations.Expose
        private String payloadCertificateUuid;
        @com.google.gson.annotations.SerializedName("accountType")
        @com.google.gson.annotations.Expose
        private String accountType;
        @com.google.gson.annotations.SerializedName("useCertificate")
        @com.google.gson.annotations.Expose
        private boolean useCertificate;
        @com.google.gson.annotations.SerializedName("mailServer")
        @com.google.gson.annotations.Expose
        private String mailServer;
        /**
         * Integer rather than int, so a missing port stays null and is not read as 0; equals and
         * hashCode both handle the null case.
         */
        @com.google.gson.annotations.SerializedName("serverPort")
        @com.google.gson.annotations.Expose
        private Integer serverPort;
        /**
         * The boolean flags default to false when their keys are absent.
         */
        @com.google.gson.annotations.SerializedName("useTLS")
        @com.google.gson.annotations.Expose
        private boolean useTls;
        @com.google.gson.annotations.SerializedName("useSSL")
        @com.google.gson.annotations.Expose
        private boolean useSsl;

        public String getPayloadCertificateUuid() {
            return this.payloadCertificateUuid;
        }

        public String getAccountType() {
            return this.accountType;
        }

        public boolean isUseCertificate() {
            return this.useCertificate;
        }

        public String getMailServer() {
            return this.mailServer;
        }

        public Integer getServerPort() {
            return this.serverPort;
        }

        public boolean isUseTls() {
            return this.useTls;
        }

        public boolean isUseSsl() {
            return this.useSsl;
        }

        /**
         * The primitive flags are compared before the strings, so cheap mismatches end the check
         * early.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof EmptyAccountA)) {
                return false;
            }
            EmptyAccountA other = (EmptyAccountA) o;
            return this.useCertificate == other.useCertificate && this.useTls == other.useTls && this.useSsl == other.useSsl
                    && (this.payloadCertificateUuid == other.payloadCertificateUuid || (this.payloadCertificateUuid != null && this.payloadCertificateUuid.equals(other.payloadCertificateUuid)))
                    && (this.accountType == other.accountType || (this.accountType != null && this.accountType.equals(other.accountType)))
                    && (this.mailServer == other.mailServer || (this.mailServer != null && this.mailServer.equals(other.mailServer)))
                    && (this.serverPort == other.serverPort || (this.serverPort != null && this.serverPort.equals(other.serverPort)));
        }

        /**
         * Booleans add 1 or 0. With every field null or false the result is 31 to the seventh
         * power, which wraps in int arithmetic to 1742810335.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = result * 31 + (this.payloadCertificateUuid == null ? 0 : this.payloadCertificateUuid.hashCode());
            result = result * 31 + (this.accountType == null ? 0 : this.accountType.hashCode());
            result = result * 31 + (this.useCertificate ? 1 : 0);
            result = result * 31 + (this.mailServer == null ? 0 : this.mailServer.hashCode());
            result = result * 31 + (this.serverPort == null ? 0 : this.serverPort.hashCode());
            result = result * 31 + (this.useTls ? 1 : 0);
            result = result * 31 + (this.useSsl ? 1 : 0);
            return result;
        }
    }

    /**
     * The outgoing server; same settings as the incoming one.
     */
    public static class EmptyAccountB extends EmptyAccountA {
    }

}
