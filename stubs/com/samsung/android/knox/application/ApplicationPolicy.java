/*
 * Stand-in for com.samsung.android.knox.application.ApplicationPolicy of the Samsung Knox SDK,
 * which no registry here serves. It keeps the device's application lists and modes in memory: a
 * package added to a black list is listed until removed, a disabled package stays disabled, and
 * app restrictions set for a package read back. Calls that act on an installed package ask the
 * PackageManager whether it is installed, as the device would.
 */
package com.samsung.android.knox.application;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationPolicy {

    private final Context context;

    private final Set<String> forceStopBlackList = new LinkedHashSet<>();
    private final Set<String> clearCacheBlackList = new LinkedHashSet<>();
    private final Set<String> clearDataBlackList = new LinkedHashSet<>();
    private final Set<String> notificationBlackList = new LinkedHashSet<>();
    private final Set<String> preventStartBlackList = new LinkedHashSet<>();
    private final Set<String> disabledPackages = new HashSet<>();
    private final Set<String> uninstallationDisabledPackages = new HashSet<>();
    private final Set<String> batteryOptimizationWhiteList = new HashSet<>();
    private final Set<ComponentName> disabledComponents = new HashSet<>();
    private final Map<String, Bundle> applicationRestrictions = new HashMap<>();
    private final Map<String, Map<String, Integer>> runtimePermissions = new HashMap<>();
    private int notificationMode = -1;
    private int installationMode = 1;
    private int uninstallationMode = 1;

    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    private static boolean addAll(Set<String> list, List<String> packageNames) {
        if (packageNames == null) {
            return false;
        }
        list.addAll(packageNames);
        return true;
    }

    private static boolean removeAll(Set<String> list, List<String> packageNames) {
        if (packageNames == null) {
            return false;
        }
        list.removeAll(new ArrayList<>(packageNames));
        return true;
    }

    private boolean isInstalled(String packageName) {
        if (packageName == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized boolean addPackagesToForceStopBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Only the in-memory list changes in this stub; a listed app can still be force-stopped,
        // unlike on a Knox device.
        return addAll(forceStopBlackList, packageNames);
    }

    public synchronized boolean removePackagesFromForceStopBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return removeAll(forceStopBlackList, packageNames);
    }

    public synchronized List<String> getPackagesFromForceStopBlackList() {
        return new ArrayList<>(forceStopBlackList);
    }

    public synchronized boolean addPackagesToClearCacheBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return addAll(clearCacheBlackList, packageNames);
    }

    public synchronized boolean removePackagesFromClearCacheBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return removeAll(clearCacheBlackList, packageNames);
    }

    public synchronized List<String> getPackagesFromClearCacheBlackList() {
        return new ArrayList<>(clearCacheBlackList);
    }

    public synchronized boolean addPackagesToClearDataBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return addAll(clearDataBlackList, packageNames);
    }

    public synchronized boolean removePackagesFromClearDataBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return removeAll(clearDataBlackList, packageNames);
    }

    public synchronized List<String> getPackagesFromClearDataBlackList() {
        return new ArrayList<>(clearDataBlackList);
    }

    public synchronized boolean addPackagesToNotificationBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return addAll(notificationBlackList, packageNames);
    }

    public synchronized boolean clearPackagesFromNotificationList() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        notificationBlackList.clear();
        return true;
    }

    public synchronized boolean setApplicationNotificationMode(int mode) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Stored only; notifications of listed apps are not blocked here, unlike on a Knox device.
        notificationMode = mode;
        return true;
    }

    public synchronized boolean addPackagesToPreventStartBlackList(List<String> packageNames) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        return addAll(preventStartBlackList, packageNames);
    }

    public synchronized List<String> getPackagesFromPreventStartBlackList() {
        return new ArrayList<>(preventStartBlackList);
    }

    public synchronized List<String> getPackagesFromNotificationBlackList() {
        return new ArrayList<>(notificationBlackList);
    }

    /** False when the package was disabled through setApplicationStateList. */
    public synchronized boolean getApplicationStateEnabled(String packageName) {
        return !disabledPackages.contains(packageName);
    }

    public synchronized boolean getApplicationComponentState(ComponentName component) {
        return !disabledComponents.contains(component);
    }

    public synchronized List<String> getPackagesFromBatteryOptimizationWhiteList() {
        return new ArrayList<>(batteryOptimizationWhiteList);
    }

    public synchronized boolean clearPreventStartBlackList() {
        KnoxEnterpriseLicenseManager.enforceLicense();
        preventStartBlackList.clear();
        return true;
    }

    /**
     * Stops a running application; false when it is not installed.
     */
    public boolean stopApp(String packageName) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Nothing is stopped in this stub; the result only says whether the package is installed,
        // while Knox force-stops the app's processes.
        return isInstalled(packageName);
    }

    /**
     * Enables (true) or disables (false) each listed package. Returns the packages whose state
     * was set, which leaves out the ones not installed.
     */
    public synchronized String[] setApplicationStateList(String[] packageNames, boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        List<String> changed = new ArrayList<>();
        if (packageNames != null) {
            for (String packageName : packageNames) {
                if (isInstalled(packageName)) {
                    if (enable) {
                        disabledPackages.remove(packageName);
                    } else {
                        // Only the in-memory set changes; the PackageManager still reports the
                        // package as enabled and it can still run, unlike on a Knox device, which
                        // disables it.
                        disabledPackages.add(packageName);
                    }
                    changed.add(packageName);
                }
            }
        }
        return changed.toArray(new String[0]);
    }

    /** 0 = installing apps is not allowed, 1 = allowed. */
    public synchronized boolean setApplicationInstallationMode(int mode) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // The mode is stored only; installs are not blocked here, unlike on a Knox device.
        installationMode = mode;
        return true;
    }

    /** 0 = uninstalling apps is not allowed, 1 = allowed. */
    public synchronized boolean setApplicationUninstallationMode(int mode) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        uninstallationMode = mode;
        return true;
    }

    public synchronized void setApplicationUninstallationEnabled(String packageName) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        uninstallationDisabledPackages.remove(packageName);
    }

    public synchronized void setApplicationUninstallationDisabled(String packageName) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (packageName != null) {
            uninstallationDisabledPackages.add(packageName);
        }
    }

    /**
     * Uninstalls an installed package unless its uninstallation is disabled.
     */
    public synchronized boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Nothing is uninstalled in this stub: the package stays installed after a true result,
        // while Knox removes it, and keepDataAndCache is ignored.
        return isInstalled(packageName) && !uninstallationDisabledPackages.contains(packageName);
    }

    public boolean wipeApplicationData(String packageName) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // No data is cleared in this stub; the result only says whether the package is installed.
        return isInstalled(packageName);
    }

    /**
     * Starts the application's launch activity, or the given activity class of the package.
     */
    public boolean startApp(String packageName, String className) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (!isInstalled(packageName)) {
            return false;
        }
        synchronized (this) {
            if (disabledPackages.contains(packageName) || preventStartBlackList.contains(packageName)) {
                return false;
            }
        }
        Intent intent;
        if (className != null) {
            intent = new Intent().setClassName(packageName, className);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Sets the grant state of each listed runtime permission of the application. Returns 0 on
     * success, -1 when the application is not installed.
     */
    public synchronized int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int grantState) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (appIdentity == null || permissions == null || !isInstalled(appIdentity.getPackageName())) {
            return -1;
        }
        Map<String, Integer> states = runtimePermissions.get(appIdentity.getPackageName());
        if (states == null) {
            states = new HashMap<>();
            runtimePermissions.put(appIdentity.getPackageName(), states);
        }
        for (String permission : permissions) {
            // Grant states are kept in memory only; the PackageManager's permission checks for the
            // app are unchanged, unlike on a Knox device.
            states.put(permission, grantState);
        }
        return 0;
    }

    public synchronized Bundle getApplicationRestrictions(ComponentName admin, String packageName) {
        // The admin argument is ignored in this stub, so every admin reads the same restrictions,
        // while Knox keeps restrictions per admin.
        Bundle restrictions = applicationRestrictions.get(packageName);
        return restrictions == null ? new Bundle() : new Bundle(restrictions);
    }

    public synchronized boolean setApplicationRestrictions(ComponentName admin, String packageName, Bundle settings) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (packageName == null) {
            return false;
        }
        applicationRestrictions.put(packageName, settings == null ? new Bundle() : new Bundle(settings));
        return true;
    }

    public synchronized boolean setApplicationComponentState(ComponentName component, boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (component == null || !isInstalled(component.getPackageName())) {
            return false;
        }
        if (enable) {
            disabledComponents.remove(component);
        } else {
            // Only the in-memory set changes; the PackageManager still reports the component's own
            // state, unlike on a Knox device.
            disabledComponents.add(component);
        }
        return true;
    }

    /** Returns 0 when the package was added, -1 when it is not installed. */
    public synchronized int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (appIdentity == null || !isInstalled(appIdentity.getPackageName())) {
            return -1;
        }
        batteryOptimizationWhiteList.add(appIdentity.getPackageName());
        return 0;
    }

    /** Returns 0 when the package was removed, -1 when it was not on the list. */
    public synchronized int removePackageFromBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (appIdentity == null || !batteryOptimizationWhiteList.remove(appIdentity.getPackageName())) {
            return -1;
        }
        return 0;
    }
}
