/*
 * Holds a list of EnrollmentInfo entries and an enabled flag, set and read through plain
 * accessors; entries stays null until setEntries is called.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.List;

public class ProfileState
{
    private List<EnrollmentInfo> entries;
    private boolean enabled;

    public ProfileState()
    {
    }

    public List<EnrollmentInfo> getEntries() { return entries; }
    public boolean isEnabled() { return enabled; }

    public void setEntries(List<EnrollmentInfo> entries) { this.entries = entries; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Each handle method takes its value and stores nothing; only entries and enabled hold state.
     */
    public void handleResultCode(int resultCode) {}
    public void handleMessage(String message) {}
    public void handleStateChange(boolean state) {}
    public void handleIndex(int index) {}

    public void handleFlagC(boolean flagC) {}
    public void handleFlagD(boolean flagD) {}
    public void handleFlagE(boolean flagE) {}
    public void handleFlagF(boolean flagF) {}
}
