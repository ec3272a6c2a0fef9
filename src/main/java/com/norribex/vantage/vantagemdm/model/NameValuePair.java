/*
 * Read-only pair of a name and a value. It has no constructor or setters, so only reflection-based
 * code can fill its fields, and both stay null otherwise.
 */
package com.norribex.vantage.vantagemdm.model;

/**
 * One name and its value.
 */
public class NameValuePair {
    private String name;
    private String value;

    public String getName() { return name; }
    public String getValue() { return value; }
}
