/*
 * Gson model of a credential: certificate, encoding, name and password come from JSON through
 * getters only. resolvedValue is held separately and moves only through its setter and getter.
 * ignoreValue accepts a string and does nothing with it.
 */
package com.norribex.vantage.vantagemdm.model;

public class CredentialConfig {
    @com.google.gson.annotations.SerializedName("certificate")
    @com.google.gson.annotations.Expose
    private String certificate;
    @com.google.gson.annotations.SerializedName("encoding")
    @com.google.gson.annotations.Expose
    private String encoding;
    @com.google.gson.annotations.SerializedName("name")
    @com.google.gson.annotations.Expose
    private String name;
    @com.google.gson.annotations.SerializedName("password")
    @com.google.gson.annotations.Expose
    private String password;
    /**
     * Has no JSON annotation and stays null until setResolvedValue is called.
     */
    private String resolvedValue;

    public void setResolvedValue(String value) {
        this.resolvedValue = value;
    }

    public String getResolvedValue() {
        return this.resolvedValue;
    }

    /**
     * Empty body; the value is not stored.
     */
    public void ignoreValue(String value) {
        //do nothing
    }

    public String getEncoding() {
        return this.encoding;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getCertificate() {
        return this.certificate;
    }
}
