/*
 * Callbacks that AdminPolicyStatus calls for each admin or licence outcome; an implementer
 * receives them only while it is the registered listener.
 */
package com.norribex.vantage.vantagemdm.knox;

/**
 * Results of the device-admin and Knox licence activation started through AdminPolicyStatus.
 */
public interface LicenseListener {

    void onDeviceAdminActivated();

    void onKnoxLicenseActivated();

    void onBackwardLicenseActivated();

    void onDeviceAdminActivationCancelled();

    void onLicenseActivateFailed(int errorCode, String errorMessage);
}
