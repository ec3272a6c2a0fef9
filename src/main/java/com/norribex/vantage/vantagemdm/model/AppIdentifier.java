/*
 * Wraps a single package name, which Gson writes under appIdentifier, and bases equality and
 * hashing entirely on that string.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One package name of an app list. Two identifiers are equal when their package names are, so a
 * list of them answers contains(new AppIdentifier(pkg)).
 */
public class AppIdentifier {
    @Expose
    @SerializedName("appIdentifier")
    private String appIdentifier;

    public AppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The instanceof test also accepts subclasses, and it returns false for null.
        if (!(o instanceof AppIdentifier))
            return false;
        AppIdentifier that = (AppIdentifier) o;
        // Compares null-safely: two identifiers built with null are equal, and a null name never
        // equals a non-null one.
        return appIdentifier != null ? appIdentifier.equals(that.appIdentifier) : that.appIdentifier == null;
    }

    @Override
    public int hashCode() {
        return appIdentifier != null ? appIdentifier.hashCode() : 0;
    }
}
