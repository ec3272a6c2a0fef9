package com.norribex.vantage.vantagemdm.receiver;

/**
 * Whether the Knox app-focus listener of the kiosk launcher has been registered
 * (KioskLauncherScreen.onStart sets it on Knox devices).
 */
public class FocusRegistrationState {
    public static boolean focusRegistered = false;
}
