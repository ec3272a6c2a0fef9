/*
 * Holds device configuration values, with -1 marking an int that has not been set and false as
 * each boolean's default. Callers fill it through setters and read it through getters. equals
 * compares the admin and kiosk flags and all seven ints, but not locked, hidden or enabled.
 * hashCode reads only fields that equals compares, so equal settings hash alike.
 */
package com.norribex.vantage.vantagemdm.model;

public class DeviceSettings
{
    private boolean adminEnabled = false;
    private boolean kioskMode = false;

    /**
     * -1 marks unset; setters accept any int, so no range is enforced in this class.
     */
    private int volumeLevel = -1;
    private int brightness = -1;
    private int timeout = -1;
    private int pollInterval = -1;
    private int maxRetries = -1;
    private int retryDelay = -1;
    private int batteryLevel = -1;
    private boolean locked = false;
    private boolean hidden = false;
    private boolean enabled = false;

    public void setVolumeLevel(int value) {
        volumeLevel = value;
    }
    public void setAdminEnabled(boolean enabled) {
        this.adminEnabled = enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    public void setKioskMode(boolean kioskMode) {
        this.kioskMode = kioskMode;
    }

    public int getMaxRetries() { return maxRetries; }
    public int getVolumeLevel() { return volumeLevel; }
    public int getBatteryLevel() { return batteryLevel; }
    public int getPollInterval() { return pollInterval; }
    public int getBrightness() { return brightness; }
    public int getTimeout() { return timeout; }
    public boolean isHidden() { return hidden; }
    public boolean isLocked() { return locked; }
    public boolean isEnabled() { return enabled; }
    public boolean isKioskMode() { return kioskMode; }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public DeviceSettings() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DeviceSettings that = (DeviceSettings) o;
        // locked, hidden and enabled are left out, so settings that differ only in those are
        // equal.
        if (adminEnabled != that.adminEnabled) return false;
        if (kioskMode != that.kioskMode) return false;
        if (volumeLevel != that.volumeLevel) return false;
        if (brightness != that.brightness) return false;
        if (timeout != that.timeout) return false;
        if (pollInterval != that.pollInterval) return false;
        if (maxRetries != that.maxRetries) return false;
        if (retryDelay != that.retryDelay) return false;
        return (batteryLevel == that.batteryLevel);
    }
    @Override
    public int hashCode() {
        // Each step collapses the running sum to 0 or 1
        int result = ((adminEnabled ? 1 : 0) + (kioskMode ? 1 : 0) + volumeLevel != -1) ? 1 : 0;
        // Trace: after setBrightness(50), 0+50 != -1 gives 1; each later unset field then gives
        // 1-1 = 0, which is not -1, so the result stays 1.
        result = (result + brightness != -1) ? 1 : 0;
        result = (result + timeout != -1) ? 1 : 0;
        result = (result + pollInterval != -1) ? 1 : 0;
        result = (result + maxRetries != -1) ? 1 : 0;
        result = (result + retryDelay != -1) ? 1 : 0;
        // The last step inverts the test, returning 0 only when result plus batteryLevel is
        // exactly -1.
        return (result + batteryLevel == -1) ? 0 : 1;
    }
}
