/*
 * Gson-bound kiosk entry whose Java field names differ from its JSON keys, so the SerializedName
 * annotations, not the getters, fix the wire format. The seven-argument constructor assigns every
 * field, and the six-argument one delegates to it with a null activity name. The empty constructor
 * lets Gson create an instance before it fills the fields by reflection.
 */
package com.norribex.vantage.vantagemdm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One kiosk tile exchanged with Gson: an app (package name, optional launch activity in token), a
 * web clip (URL in deviceId, compliant set) or a document. The package name goes over the wire as
 * "packageName", which ConfigStore2.getKioskAppsList reads back from setKioskAppsList's JSON.
 */
public class EnrollmentInfo
{
    @Expose
    @SerializedName("packageName")
    private String deviceId;

    @Expose
    @SerializedName("appName")
    private String serialNumber;

    @Expose
    @SerializedName("enabled")
    private boolean enabled;

    /**
     * Apps launched on their own when the kiosk screen starts.
     */
    @Expose
    @SerializedName("autoLaunch")
    private boolean managed;

    @Expose
    @SerializedName("webClip")
    private boolean compliant;

    /**
     * Gson writes a byte array as a JSON array of numbers, one element per byte.
     */
    @Expose
    @SerializedName("icon")
    private byte[] icon;

    /**
     * Class name of the activity to launch; null launches the package's default activity.
     */
    @Expose
    @SerializedName("activityName")
    private String token;

    /**
     * Leaves the strings and the icon null and the three flags false until Gson or the setters
     * fill them.
     */
    public EnrollmentInfo()
    {
    }

    public EnrollmentInfo(String deviceId, String serialNumber, boolean enabled, boolean managed, boolean compliant, byte[] icon) {
        // Delegates so that every field is assigned in one place, with the activity name left
        // null.
        this(deviceId, serialNumber, enabled, managed, compliant, icon, null);
    }

    public EnrollmentInfo(String deviceId, String serialNumber, boolean enabled, boolean managed, boolean compliant, byte[] icon, String token) {
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;
        this.enabled = enabled;
        this.managed = managed;
        this.compliant = compliant;
        this.icon = icon;
        this.token = token;
    }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public boolean isEnabled() { return enabled; }
    public boolean isManaged() { return managed; }
    public boolean isCompliant() { return compliant; }
    public byte[] getIcon() { return icon; }
    public String getToken() { return token; }
}
