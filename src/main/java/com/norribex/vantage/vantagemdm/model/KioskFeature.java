/*
 * Lists seven kiosk-mode options as constants; their order fixes each ordinal() value.
 */
package com.norribex.vantage.vantagemdm.model;

public enum KioskFeature
{
    START_ON_DEVICE_REBOOT,
    LOCK_HOME_BUTTON,
    WIFI_TOGGLE,
    LOCK_NOTIFICATION_BAR,
    ALLOW_INTERNET_CONNECTION,
    DISPLAY_STATUS_BAR,
    LOCK_DEVICE_VOLUME_CONTROL
}
