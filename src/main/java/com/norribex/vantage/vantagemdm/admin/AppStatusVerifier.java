/*
 * AppStatusVerifier re-applies saved device policy to one package, held in packageName together
 * with a Context, which are the only state its methods share. Each no-argument method reads one
 * kind of saved setting from a preference store, usually a Base64 string of JSON decoded with
 * Gson, and hands it to DpcUtil, KnoxUtil, KnoxRestrictions or DeviceRestrictionManager. The class
 * enforces no call order between these methods, and a failure inside one does not stop a caller
 * from running the others, because most methods catch every Exception and only log it. Several
 * methods choose a Samsung Knox path when ConfigStore reports an active Knox license, and the
 * platform DevicePolicyManager path otherwise. checkAndUpdateManagedAppsPermissionsStatus and
 * isPermissionDangerous use the Context and package passed to them instead of the fields.
 */
package com.norribex.vantage.vantagemdm.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Base64;

import com.google.gson.Gson;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.BlockAppComponentsStore;
import com.norribex.vantage.vantagemdm.blockprefs.BlockAppNotificationsStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.ManagedAppsConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.UpdateAppPermissionStore;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.knox.KnoxRestrictions;
import com.norribex.vantage.vantagemdm.knox.KnoxUtil;
import com.norribex.vantage.vantagemdm.model.AppIdentifier;
import com.norribex.vantage.vantagemdm.model.AppPermission;
import com.norribex.vantage.vantagemdm.model.ComponentGroup;
import com.norribex.vantage.vantagemdm.model.ConfigurationGroup;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.FirewallResponse2;
import com.norribex.vantage.vantagemdm.model.PermissionGroup;
import com.norribex.vantage.vantagemdm.model.WhitelistGroup;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logic related to verification of installed apps on device
 */
public class AppStatusVerifier {

    /**
     * Used for every store read, system service lookup and log call, except two log calls that go
     * through MyApplication.getAppContext().
     */
    private final Context context;
    /**
     * The package that every no-argument method acts on; the constructor always replaces the empty
     * default.
     */
    String packageName = "";

    public AppStatusVerifier(Context context, String packagename) {
        this.packageName = packagename;
        this.context = context;
    }

    // APPLIES THE SAVED MANAGED CONFIGURATION FOR THIS PACKAGE, AND THE SAVED CHROME STARTUP
    // SETTINGS WHEN THIS PACKAGE IS CHROME
    public void checkAndApplyAppConfigurations() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyAppConfigurations() ");
            // The value saved for this package is the Base64 text of a JSON ConfigurationGroup;
            // null means nothing was saved.
            String pkgConfig = ManagedAppsConfigStore.getManagedAppsConfiguration(context, packageName);
            if (pkgConfig != null) {
                // Values of length five or less are treated as no configuration and skip the
                // decode.
                if (pkgConfig.length() > 5) {
                    // The Base64 is decoded to bytes, turned into a String with the platform
                    // default charset, and then parsed by Gson.
                    ConfigurationGroup config = new Gson().fromJson(new String(Base64.decode(pkgConfig, Base64.DEFAULT)), ConfigurationGroup.class);
                    DevicePolicyManager deviceManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
                    DpcUtil.applySingleAppConfiguration(context, deviceManager, adminName, true, config);
                    ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyAppConfigurations() done");
                }
            }
            // Chrome gets a second configuration saved under the key "chromeStartupSettings" in
            // the same store, applied after the per-package one. A missing per-package value does
            // not skip this block, but an exception thrown while applying the first configuration
            // jumps to the catch and does skip it.
            if (packageName.equalsIgnoreCase("com.android.chrome")) {
                String startupPkgConfig = ManagedAppsConfigStore.getManagedAppsConfiguration(context, "chromeStartupSettings");
                if (startupPkgConfig != null) {
                    if (startupPkgConfig.length() > 5) {
                        ConfigurationGroup startupConfig = new Gson().fromJson(new String(Base64.decode(startupPkgConfig, Base64.DEFAULT)), ConfigurationGroup.class);
                        DevicePolicyManager startupDeviceManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName startupAdminName = DeviceOwnerReceiver.getComponentName(context);
                        DpcUtil.applySingleAppConfiguration(context, startupDeviceManager, startupAdminName, true, startupConfig);
                        ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyAppConfigurations() done");
                    }
                }
            }

            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyAppConfigurations() done");
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyAppConfigurations() Exception is :" + ex.toString());
        }
    }

    // WE ADD APP PACKAGE NAME IN HIDDEN APP LIST VIA THIS METHOD AND AGAINST THIS PACKAGE NAME
    // INFORMATION FOR THAT APP IS ADDED LIKE ITS LOAD NAME VERSION ETC
    private void addToHiddenAppList(String alPackages) {
        try {
            // The id is derived from the package name by MpcUtil.generateNameUuid and becomes the
            // first field of the stored JSON entry.
            String appid = MpcUtil.generateNameUuid(alPackages);
            // Throws NameNotFoundException when the package is not installed; the catch logs it
            // and nothing is stored.
            PackageInfo info = context.getPackageManager().getPackageInfo(alPackages, 0);
            String version = info.versionName;
            String applicationName = info.applicationInfo.loadLabel(context.getPackageManager()) + "";
            String issystemPackage = "0";
            // FLAG_SYSTEM is tested as a bit mask, so the entry records "1" for a system app and
            // "0" for any other.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                AppLogger.logInfo("[AppStatusVerifier] >>>>>>packages is system package" + alPackages);
                issystemPackage = "1";
            }
            String installFrom = "";
            // The installer name can be null when the installer is not known, in which case
            // installFrom stays empty.
            String installerPackageName = context.getPackageManager().getInstallerPackageName(alPackages);
            if (installerPackageName != null) {
                installFrom = installerPackageName;
            }
            String apkHash = MpcUtil.getApkHash(context, alPackages);
            // firstInstallTime is in milliseconds since the epoch and is formatted with the
            // yyyyMMddHHmmss.SSSSSS pattern; the three null arguments leave those fields unset for
            // a hidden app.
            JSONObject oo = JsonHandler.createAppJson(appid, alPackages, applicationName, "android", version, "android", "1", MpcUtil.formatDate("yyyyMMddHHmmss.SSSSSS", info.firstInstallTime), installFrom, issystemPackage, null, null, null, apkHash);

            // Read, append and write back the whole array. No duplicate check is made here, so
            // callers must check first, as verifyInAppList does.
            JSONArray alreadyHiddenApps = ConfigStore2.getHiddenAppsList(context);
            alreadyHiddenApps.put(oo);
            ConfigStore2.setHiddenAppsList(context, alreadyHiddenApps);
            AppLogger.logInfo("[AppStatusVerifier] inside addInHiddenApplist() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AppStatusVerifier] inside addInHiddenApplist() Exception is :" + e.toString());

        }
    }

    // WE VERIFY HTHAT APP IS IN LIST OF HIDDEN APPS OR NOT VIA THIS FUCNTION IF NOT PRESENT THEN IT
    // ADD ITS ENTRY BY CALLING ADD METHOD
    public void verifyInAppList() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside verifyInAppList() ");
            // Membership is tested with List.contains, so the saved name must match packageName
            // exactly, including case.
            List<String> hiddenApps = DpcUtil.getHiddenApps(true);
            if (hiddenApps.contains(packageName)) {
                AppLogger.logInfo("[AppStatusVerifier] already contains ignore" + "  " + packageName);
            } else {
                AppLogger.logInfo("[AppStatusVerifier] inside verifyInAppList() adding in app list" + packageName);
                addToHiddenAppList(packageName);
            }
            AppLogger.logInfo("[AppStatusVerifier] inside verifyInAppList() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside verifyInAppList() Exception is :" + e.toString());
        }
    }
    // WE RE-EXECUTE SAVED RESTRICTIONS VIA THIS FUNCTION AFTER AN APP IS INSTALLED ON DEVICE
    public void reapplyRestrictionsOnAppInstall() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside reapplyRestirictionsOnappInstall() ");
            // The whole saved map of restriction names to flags is applied again, not only entries
            // for this package, so that the newly installed app falls under the restrictions
            // already in force.
            Map<String, Boolean> appliedRestrictionsAsMap = ConfigStore2.getAppliedRestrictions(context);
            DeviceRestrictionManager deviceRestrictionManager = DeviceRestrictionManager.getInstance(context);
            deviceRestrictionManager.applyRestrictions(appliedRestrictionsAsMap, false, null);
            AppLogger.logInfo("[AppStatusVerifier] inside reapplyRestirictionsOnappInstall() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside reapplyRestirictionsOnappInstall() Exception is :" + e.toString());
        }
    }
    // WE SUSPEND THIS APP AGAIN IF IT IS IN THE SAVED LIST OF SUSPENDED APPS
    public void verifyBlockingStatus() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside verifyBlockingStatus() ");
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            ApplicationPolicy appPolicy = null;
            if (edm != null) {
                appPolicy = edm.getApplicationPolicy();
            }
            // Every saved entry is checked, without a break, and names match ignoring case. A
            // package that appears twice in the saved list is suspended twice.
            for (AppIdentifier pr : ConfigStore2.getSuspendedAppsList(context).getItems()) {
                if (pr.getAppIdentifier().equalsIgnoreCase(packageName)) {
                    // The Knox path needs both an active license and isKnoxFullyManaged false;
                    // otherwise the platform suspend is used. edm and appPolicy can still be null
                    // when the Knox path is taken.
                    if (ConfigStore.getKnoxLicenseStatus(context) && !DpcUtil.isKnoxFullyManaged) {
                        KnoxUtil.suspendApps(context, edm, appPolicy, new String[]{packageName});
                    } else {
                        DpcUtil.suspendApp(context, dpm, adminName, new String[]{packageName});
                    }
                }
            }
            AppLogger.logInfo("[AppStatusVerifier] inside verifyBlockingStatus() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside verifyBlockingStatus() Exception is :" + e.toString());
        }
    }
    // WE VERIFY WHETHER THIS APP IS NEEDED TO BE SUSPENDED OR NOT ON THE BASIS OF THE KIOSK APPS LIST
    public void verifyKioskStatus() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside verifyKIOSKStatus() ");
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            ApplicationPolicy appPolicy = null;
            if (edm != null) {
                appPolicy = edm.getApplicationPolicy();
            }
            List<EnrollmentInfo> kioskPkgs = ConfigStore2.getKioskAppsList(context);
            // found means the app may stay visible. An empty kiosk list means kiosk mode is off,
            // so found starts true and nothing is hidden.
            Boolean found = false;
            if (kioskPkgs.size() == 0) {
                found = true;
                AppLogger.logInfo("[AppStatusVerifier] inside verifyKIOSKStatus() kiosk disabled so ignore");
            }
            // Example with the saved list [A, B]: package "b" matches B ignoring case and is
            // unsuspended or unhidden; package C matches nothing, so found stays false and C is
            // suspended or hidden below.
            for (EnrollmentInfo eii : kioskPkgs) {
                // The kiosk entry carries the allowed package name in its device id field.
                if (eii.getDeviceId().equalsIgnoreCase(packageName)) {
                    found = true;
                    // The Knox branch here depends only on the license status. isKnoxFullyManaged
                    // is not checked, unlike in verifyBlockingStatus.
                    if (ConfigStore.getKnoxLicenseStatus(context)) {
                        KnoxUtil.unSuspendApps(context, edm, appPolicy, new String[]{packageName});
                    } else {
                        DpcUtil.unhideApp(context, dpm, adminName, packageName);
                    }
                    // Stop at the first match, so later duplicate entries are not processed.
                    break;

                }
            }
            AppLogger.logInfo("[AppStatusVerifier] inside verifyKIOSKStatus() found " + found);
            // Apps outside a non-empty kiosk list are suspended under Knox and hidden otherwise.
            // The Knox check matches the one used to unsuspend above, so one mechanism both blocks
            // and unblocks.
            if (!found) {
                if (ConfigStore.getKnoxLicenseStatus(context)) {
                    KnoxUtil.suspendApps(context, edm, appPolicy, new String[]{packageName});
                } else {
                    DpcUtil.hideApp(context, dpm, adminName, packageName);
                }
            }

            AppLogger.logInfo("[AppStatusVerifier] inside verifyKIOSKStatus() done");

        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside verifyKIOSKStatus() Exception is :" + e.toString());
        }
    }

    // WE APPLY THE GIVEN PERMISSION STATES TO THE DANGEROUS PERMISSIONS THAT THE PACKAGE REQUESTS
    // IN ITS MANIFEST
    public boolean checkAndUpdateManagedAppsPermissionsStatus(Context context, String packageName, List<AppPermission> appPermissionModels) {
        boolean result = false;
        try {
            if (appPermissionModels != null) {
                AppLogger.logInfo("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() installAppPermissionModel " + appPermissionModels.size());
            }
            if (MpcUtil.isPackageExisted(packageName)) {

                ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
                DevicePolicyManager dpm = null;

                EnterpriseDeviceManager edm = null;

                // When Knox is supported only edm is fetched and dpm stays null; otherwise only
                // dpm is fetched.
                if (DpcUtil.isKnoxSupported) {

                    edm = DpcUtil.getEnterpriseDeviceManager(context);

                } else {

                    dpm = context.getSystemService(DevicePolicyManager.class);

                }

                // Continue only when some policy channel exists: a Knox manager, or device owner
                // or profile owner status.
                if (edm != null || DpcUtil.isDeviceOwner(context) || DpcUtil.isProfileOwner(context)) {

                    ApplicationPolicy appPolicy = null;

                    if (edm != null) {
                        appPolicy = edm.getApplicationPolicy();
                    }

                    AppIdentity appIdentity = new AppIdentity();
                    appIdentity.setPackageName(packageName);
                    List<String> nameList = new ArrayList<String>();
                    nameList.add(packageName);

                    // GET_PERMISSIONS is needed, or requestedPermissions is not filled in.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                    List<String> permissionsList = new ArrayList<>();
                    List<String> permissions = Arrays.asList(packageInfo.requestedPermissions);
                    if (permissions != null) {
                        AppLogger.logInfo("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() manifestPermissions " + permissions.size());
                    }
                    // A saved permission is applied only when the manifest requests it and the
                    // platform marks it dangerous; any other saved entry is skipped silently.
                    for (AppPermission model : appPermissionModels) {
                        if (permissions.contains(model.getName())) {
                            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndUpdatePermissionsStatus() Missing required permission from manifest: " + model.getName());
                            if (isPermissionDangerous(model.getName(), context)) {
                                AppLogger.logInfo("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() isPermissionDangerous true permission state " + model.getValue());
                                // permissionsList holds exactly one name during each Knox call: it
                                // is added here and removed after the call, so every call carries
                                // only the current permission.
                                permissionsList.add(model.getName());
                                // the saved value names a DevicePolicyManager PERMISSION_GRANT_STATE_* constant
                                if (appPolicy != null) {
                                    // Reflection reads the public static int field of
                                    // DevicePolicyManager named by the saved value, for example
                                    // "PERMISSION_GRANT_STATE_GRANTED" gives that constant. The
                                    // argument to getInt is ignored for a static field, and a name
                                    // that matches no field throws NoSuchFieldException.
                                    appPolicy.applyRuntimePermissions(appIdentity, permissionsList, DevicePolicyManager.class.getField(model.getValue()).getInt(model.getValue()));
                                } else {
                                    // Reached when no Knox ApplicationPolicy is available, so the
                                    // state is set through the platform DevicePolicyManager for
                                    // this one permission.
                                    dpm.setPermissionGrantState(adminName, packageName, model.getName(), DevicePolicyManager.class.getField(model.getValue()).getInt(model.getValue()));
                                }
                                permissionsList.remove(model.getName());
                            } else {
                                AppLogger.logInfo("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() isPermissionDangerous false");
                            }
                        }
                    }
                    result = true;
                } else {
                    ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() edm null");
                }
            } else {
                ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndUpdateManagedAppsPermissionsStatus() not exist" + packageName);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndUpdatePermissionsStatus() Exception is :" + e.toString());

        }
        return result;
    }
    // WE VERIFIED THAT ARE THESE PERMISSION IS MARKED AS DANGEROUS OR NOT  VIA THIS FUNCTION
    public boolean isPermissionDangerous(String permission, Context context) {
        PermissionInfo pi = null;
        try {
            // getPermissionInfo throws for a permission the system does not define. pi then stays
            // null and the method returns false.
            pi = context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside isPermissionDangerous() Failed to look up permission.");
        }
        // PROTECTION_MASK_BASE drops the extra protection flag bits, so a dangerous permission
        // that also has flags set still compares equal to PROTECTION_DANGEROUS.
        return pi != null && (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
    }
    // IF PERMISSION CHANGES ARE SAVED FOR THIS PACKAGE THEN WE APPLY THEM VIA THIS FUNCTION
    public void checkAndApplyPermissionChanges() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyPermissionChanges() ");
            // The Base64 JSON of the permission set saved for packageName.
            String savedPermissions = UpdateAppPermissionStore.getUpdateAppPermission(context, packageName);

            if (savedPermissions != null) {
                // The same length guard as the other stores: values of five characters or fewer
                // are treated as nothing saved.
                if (savedPermissions.length() > 5) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AppStatusVerifier] inside checkAndApplyPermissionChanges() packageName found" + packageName);
                    // The decoded JSON is a PermissionGroup.AppPermissions, and only its
                    // permission list is passed on for this package.
                    PermissionGroup.AppPermissions permission = new Gson().fromJson(new String(Base64.decode(savedPermissions, Base64.DEFAULT)), PermissionGroup.AppPermissions.class);
                    DpcUtil.updateSingleAppPermissionsStatus(context, packageName, permission.getPermissions());
                }
            }
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyPermissionChanges() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyPermissionChanges() Exception is :" + e.toString());
        }
    }

    // APPLIED COMPONENT LEVEL RESTRICTION ON SPECIFIC APP VIA THIS FUNCTION
    public void checkAndApplyBlockSingleAppComponents() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBlockSingleAppComponets() ");

            // The Base64 JSON of a ComponentGroup.ComponentEntry listing the component class names
            // saved for this package; null means none were saved.
            String blockedComponets = BlockAppComponentsStore.getConfiguration(this.context, packageName);
            if (blockedComponets != null) {
                if (blockedComponets.length() > 5) {

                    ComponentGroup.ComponentEntry allowedBlockComponent = new Gson().fromJson(new String(Base64.decode(blockedComponets, Base64.DEFAULT)), ComponentGroup.ComponentEntry.class);
                    for (String blockAppComponent : allowedBlockComponent.getComponents()) {

                        AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBlockSingleAppComponets() blockAppComponent " + blockAppComponent);
                        // Each saved string becomes the class part of a ComponentName inside this
                        // package, and each one is passed to DpcUtil with the state false.
                        ComponentName componentName = new ComponentName(packageName, blockAppComponent);
                        DpcUtil.setApplicationComponentState(this.context, componentName, false);
                    }
                }
            }
            ErrorLogger.getInstance(this.context).log("[AppStatusVerifier] inside checkAndApplyBlockSingleAppComponets() done");

        } catch (Exception e) {
            ErrorLogger.getInstance(this.context).log("[AppStatusVerifier] inside checkAndApplyBlockSingleAppComponets() Exception is :" + e.toString());
        }
    }

    //APPLIED SAVED FIREWALL RULES VIA THIS FUNCTION WHEN THE KNOX LICENSE IS ACTIVE
    public void checkAndApplyFireWallRules() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyFireWallRules() ");
            // Firewall rules apply only under an active Knox license. The key "defenderFirewall"
            // is not tied to a package, so the whole saved rule set is applied again whichever app
            // triggered the call.
            if (ConfigStore.getKnoxLicenseStatus(context)) {
                String firewallSettings = ConfigStore2.getConfiguration(context, "defenderFirewall");
                if (firewallSettings != null) {
                    if (firewallSettings.length() > 5) {
                        // The decoded JSON is a FirewallResponse2, passed with a freshly fetched
                        // EnterpriseDeviceManager.
                        FirewallResponse2 firewallSetting = new Gson().fromJson(new String(Base64.decode(firewallSettings, Base64.DEFAULT)), FirewallResponse2.class);
                        KnoxRestrictions.applyFirewallSettings(DpcUtil.getEnterpriseDeviceManager(context), firewallSetting);
                        ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyFireWallRules() done");
                    }
                }
            }
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyFireWallRules() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplyFireWallRules() Exception is :" + e.toString());
        }
    }

    //APPLIED SAVED BATTERY OPTIMIZATION EXCEPTIONS VIA THIS FUNCTION WHEN THE KNOX LICENSE IS ACTIVE
    public void checkAndApplyBatteryOptimizationSettings() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() ");
            if (ConfigStore.getKnoxLicenseStatus(this.context)) {
                // Like the firewall key, "batteryOptimizationExceptions" is one device-wide
                // setting, and the whole saved WhitelistGroup is applied again.
                String batteryOptimizationSettings = ConfigStore2.getConfiguration(this.context, "batteryOptimizationExceptions");
                // Unlike the other readers, null and short values are checked in a single
                // condition, and the else branch logs that nothing was found.
                if (batteryOptimizationSettings != null && batteryOptimizationSettings.length() > 5) {
                    AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() settings available");
                    WhitelistGroup batteryOptimizationWhiteListGroupSetting = new Gson().fromJson(new String(Base64.decode(batteryOptimizationSettings, Base64.DEFAULT)), WhitelistGroup.class);
                    DpcUtil.addPackagesToBatteryOptimizationWhitelist(this.context, batteryOptimizationWhiteListGroupSetting, false);
                    ErrorLogger.getInstance(this.context).log("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() done");
                } else {
                    AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() settings null");
                }
            }
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(this.context).log("[AppStatusVerifier] inside checkAndApplyBatteryOptimizationSettings() Exception is :" + e.toString());
        }
    }

    //APPLIED NOTIFICATION LIMITATION ON APP LEVEL VIA THIS FUNCTION
    public void checkAndApplySingleAppNotificationBlocking() {
        try {
            AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplySingleAppNotificationBlocking() ");
            // The stored flag is read with a default of false, so a package with no saved value is
            // treated as not blocked.
            Boolean blockedNotificationSettings = Boolean.valueOf(BlockAppNotificationsStore.getConfiguration(context, packageName, false));
            // Only a true flag acts, adding the package to the notification blacklist; a false
            // flag removes nothing here.
            if (blockedNotificationSettings) {
                AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplySingleAppNotificationBlocking() block notification settings found against " + packageName);
                // A one-element list holding only this package is passed to
                // KnoxUtil.manageNotificationBlackList.
                List<String> arrayList = new ArrayList<>();
                arrayList.add(packageName);
                KnoxUtil.manageNotificationBlackList(context, arrayList, true, false);
            } else {
                AppLogger.logInfo("[AppStatusVerifier] inside checkAndApplySingleAppNotificationBlocking() no block notification settings found against " + packageName);
            }
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplySingleAppNotificationBlocking() done against packageName : " + packageName);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside checkAndApplySingleAppNotificationBlocking() Exception is :" + e.toString());
        }
    }
}
