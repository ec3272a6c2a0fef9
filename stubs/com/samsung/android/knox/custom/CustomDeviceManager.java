/*
 * Stand-in for com.samsung.android.knox.custom.CustomDeviceManager of the Samsung Knox SDK, which
 * no registry here serves: one instance per process that hands out the device's system manager.
 */
package com.samsung.android.knox.custom;

public class CustomDeviceManager {

    private static CustomDeviceManager instance;

    private final SystemManager systemManager = new SystemManager();

    private CustomDeviceManager() {
    }

    public static synchronized CustomDeviceManager getInstance() {
        if (instance == null) {
            instance = new CustomDeviceManager();
        }
        return instance;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }
}
