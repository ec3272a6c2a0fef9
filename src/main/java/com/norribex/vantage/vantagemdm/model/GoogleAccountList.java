/*
 * Gson model of a named list of Google accounts read from the key "data". Each entry carries an
 * account id and a user id and is read through getters only.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class GoogleAccountList {
    @com.google.gson.annotations.SerializedName("data")
    @com.google.gson.annotations.Expose
    private List<GoogleAccount> accounts = null;
    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;

    public List<GoogleAccount> getAccounts() {
        return this.accounts;
    }

    public String getName() {
        return this.name;
    }

    public class GoogleAccount {
        @com.google.gson.annotations.SerializedName("googleAccountId")
        @com.google.gson.annotations.Expose
        private String googleAccountId;
        @com.google.gson.annotations.SerializedName("googleUserId")
        @com.google.gson.annotations.Expose
        private String googleUserId;

        public String getGoogleAccountId() {
            return this.googleAccountId;
        }

        public String getGoogleUserId() {
            return this.googleUserId;
        }

        /**
         * The hash depends only on googleAccountId and needs it to be non-null. equals is not
         * overridden here, so two entries are equal only when they are the same object.
         */
        @Override
        public int hashCode() {
            return this.googleAccountId.hashCode();
        }
    }
}
