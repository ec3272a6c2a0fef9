/*
 * Mutable category row whose id and name are fixed at construction, while the allowed flag changes
 * only through setAllowed.
 */
package com.norribex.vantage.vantagemdm.model;

/**
 * One web-filter category row: its id in the category table, its name and whether it is allowed
 * (1) or blocked (0).
 */
public class AppInfo {
    private int id;
    private String name;
    private int allowed;

    public AppInfo(int id, String name, int allowed) {
        this.id = id;
        this.name = name;
        this.allowed = allowed;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getAllowed() { return allowed; }
    /**
     * Has no range check, so any int is stored, not only 0 or 1.
     */
    public void setAllowed(int allowed) { this.allowed = allowed; }
}
