/*
 * Carries out device-management policy through either Android's DevicePolicyManager or the Knox
 * ApplicationPolicy and CertificateProvisioning APIs. The channel is picked per call from the
 * mutable static mode flags below and from the Knox license status read from ConfigStore. Most
 * policy handlers follow the same sequence: check that the app is a device owner, profile owner or
 * Knox client; read the package's current restrictions; copy them; merge the new values; write the
 * bundle back through the same channel; and report SUCCESS or FAILURE through a
 * DeviceRestrictionManager or MpcUtil callback. Several handlers also save the received
 * configuration in a preference store, so a later call can re-enable or clear what an earlier call
 * applied. The flags are shared by every caller and must be set before these helpers run, because
 * they decide which path is taken.
 */
package com.norribex.vantage.vantagemdm.devicepolicy;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.telephony.data.ApnSetting;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.app.detail.AppInfoModel;
import com.norribex.vantage.vantagemdm.blockprefs.BlockAppComponentsStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.ManagedAppsConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.UpdateAppPermissionStore;
import com.norribex.vantage.vantagemdm.config.managed.ManagedConfigConverter;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.enterprise.provision.ProvisionManager;
import com.norribex.vantage.vantagemdm.model.ComponentGroup;
import com.norribex.vantage.vantagemdm.model.ConfigurationGroup;
import com.norribex.vantage.vantagemdm.model.CredentialConfig;
import com.norribex.vantage.vantagemdm.model.GoogleAccountList;
import com.norribex.vantage.vantagemdm.model.PermissionGroup;
import com.norribex.vantage.vantagemdm.model.SettingsGroup;
import com.norribex.vantage.vantagemdm.model.WhitelistGroup;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.keystore.CertificateProvisioning;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DpcUtil {
    /**
     * True only when the build codename is exactly the single character R. A longer codename fails
     * the length test, so every other build gives false here.
     */
    private static final boolean isCodenameR = Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) == 'R';
    /**
     * On that preview build the reported level is 10000, higher than any released API level, so
     * comparisons such as sdkVersion < 23 treat it as newer. On every other build this is the
     * plain Build.VERSION.SDK_INT.
     */
    public static final int sdkVersion = (isCodenameR) ? 10000 : Build.VERSION.SDK_INT;
    public static boolean isEnabledByDefault = true;
    /**
     * When true, getEnterpriseDeviceManager returns null without checking anything else, and
     * getEnterpriseManagementType reports the profile-owner string ahead of all other checks.
     */
    public static boolean isProfileOwnerMode = false;
    /**
     * Lets the policy handlers proceed on a device where the app is neither device owner nor
     * profile owner, and is required before getEnterpriseDeviceManager will hand out a Knox
     * manager.
     */
    public static boolean isKnoxSupported = false;
    /**
     * When set, isDeviceOwner answers true without asking DevicePolicyManager. As a result,
     * getEnterpriseDeviceManager returns null in this mode, and callers fall through to the
     * DevicePolicyManager path.
     */
    public static boolean isKnoxFullyManaged = false;
    public static boolean isCompatibilityMode = false;
    public static boolean isSupported = true;
    public static String screencastPackageName = "com.norribex.vantage.vantagemdm.screencast";
    public static String webScreenActivityName = "com.bbogush.web_screen.MainActivity";

    /**
     * Sends the FRP_CONFIG_CHANGED action to the com.google.android.gms package after its factory
     * reset protection restrictions were written. Returns true once sendBroadcast returns without
     * throwing, and false when any exception is caught. Nothing here waits for or checks a
     * reaction from the receiving package.
     */
    private static boolean sendPlayServicesAppBroadcast(Context context) {
        boolean success=false;
        try {
            AppLogger.logInfo("[DPCUtil] inside sendPlayServicesAppBroadcast() factoryResetProtectionAdmin");
            Intent intent  = new Intent();
            intent.setAction("com.google.android.gms.auth.FRP_CONFIG_CHANGED");
            // setPackage limits delivery to that single package, so no other installed app
            // receives this broadcast.
            intent.setPackage("com.google.android.gms");
            context.sendBroadcast(intent);
            success=true;
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside sendPlayServicesAppBroadcast() factoryResetProtectionAdmin broadcast sent to com.google.android.gms");
            // The local flag only matters on the exception path, where it is still false because
            // the throw happens before it is set.
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside sendPlayServicesAppBroadcast() Exception is :" + e.toString());
            return success;
        }
    }

    /**
     * Turns the account list into the factoryResetProtectionAdmin restriction on the
     * com.google.android.gms package. One account is written as a single string, several as a
     * string array, and an empty list writes only the disable flag. It then reads the restrictions
     * back for logging, sends the change broadcast, and, if shouldSendStatus, reports to
     * DeviceRestrictionManager. The callback payload maps each account id to its user id. The
     * reported status comes only from the broadcast step, not from the restriction write.
     */
    public static void addAccountsForFactoryResetProtection(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, GoogleAccountList accounts, boolean shouldSendStatus) {
        boolean status = false;
        try {
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
            JSONObject jsonObject = new JSONObject();
            // The array is sized to the account list, and the index counts filled slots. After the
            // loop the index equals the list size, which the branch below uses to tell zero, one
            // or many accounts apart.
            String[] allowedGoogleUserIds = new String[accounts.getAccounts().size()];
            int googleUserIdsIndex = 0;
            for (GoogleAccountList.GoogleAccount cfg : accounts.getAccounts()) {
                AppLogger.logInfo("[DPCUtil] inside addAccountsForFactoryResetProtection() getGoogleAccountId" + cfg.getGoogleAccountId());
                AppLogger.logInfo("[DPCUtil] inside addAccountsForFactoryResetProtection() getGoogleUserId " + cfg.getGoogleUserId());
                // Two entries with the same account id leave only the later user id in this
                // object, because JSONObject.put replaces the value. The array below still holds
                // both user ids.
                jsonObject.put(cfg.getGoogleAccountId(), cfg.getGoogleUserId());
                allowedGoogleUserIds[googleUserIdsIndex] = cfg.getGoogleUserId();
                googleUserIdsIndex++;
            }
            Bundle settings = new Bundle();
            // Example: accounts with user ids u1 and u2 give an index of 2, so
            // factoryResetProtectionAdmin becomes the array [u1, u2]. With only u1 it becomes the
            // plain string u1.
            if (googleUserIdsIndex > 0) {
                if (googleUserIdsIndex == 1) {
                    ErrorLogger.getInstance(context).log("[DPCUtil] inside addAccountsForFactoryResetProtection() single account found");
                    settings.putString("factoryResetProtectionAdmin", allowedGoogleUserIds[0]);
                } else {
                    ErrorLogger.getInstance(context).log("[DPCUtil] inside addAccountsForFactoryResetProtection() multi accounts found");
                    settings.putStringArray("factoryResetProtectionAdmin", allowedGoogleUserIds);
                }
                // setApplicationRestrictions replaces the whole restriction bundle for the
                // package, so any key not put into settings, including an earlier disable flag, is
                // dropped by this write.
                devicePolicyManager.setApplicationRestrictions(adminName, "com.google.android.gms", settings);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addAccountsForFactoryResetProtection() setApplicationRestrictions done");
            } else {  //disable FRP
                // With no accounts the bundle holds only this flag, so the write below also
                // removes any earlier admin ids from the package's restrictions.
                settings.putBoolean("disableFactoryResetProtectionAdmin", true);
                devicePolicyManager.setApplicationRestrictions(adminName, "com.google.android.gms", settings);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addAccountsForFactoryResetProtection() disableFactoryResetProtectionAdmin set to true");
            }
            // Only logs what was stored. It catches its own exceptions and has no effect on
            // status.
            verifyNewlyAddedAccounts(context, devicePolicyManager, adminName);
            // The broadcast goes out after the restrictions are written, so the receiving package
            // sees the new values when it is notified.
            status = sendPlayServicesAppBroadcast(MyApplication.getAppContext());
            if (shouldSendStatus) {
                if (!status) {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(accounts.getName(), "FAILURE", jsonObject.toString());
                } else {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(accounts.getName(), "SUCCESS", jsonObject.toString());
                }
            }
        } catch (Exception e) {
            // Any exception while building or applying the restrictions ends here. If
            // shouldSendStatus, a FAILURE callback is sent with the exception text in place of the
            // JSON payload.
            ErrorLogger.getInstance(context).log("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList () Exception is :" + e.toString());
            if (shouldSendStatus) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(accounts.getName(), "FAILURE", e.toString());
            }
        }
    }

    /**
     * Reads the restrictions stored for com.google.android.gms and converts each value with
     * JSONObject.wrap, so a string array turns into a JSON array, then logs the JSON text. A key
     * whose value cannot be converted is skipped without a log entry. Any other error is caught
     * and logged.
     */
    private static void verifyNewlyAddedAccounts(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName) {
        try {
            Bundle accountsInfo = devicePolicyManager.getApplicationRestrictions(adminName, "com.google.android.gms");
            JSONObject bundle_json = new JSONObject();
            for (String key : accountsInfo.keySet()) {
                try {
                    bundle_json.put(key, JSONObject.wrap(accountsInfo.get(key)));
                } catch (JSONException e) {
                }
            }
            AppLogger.logInfo("[DPCUtil] inside  verifyNewlyAddedAccounts() factoryResetProtection" + bundle_json.toString());
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside verifyNewlyAddedAccounts() Exception is :" + e.toString());
        }
    }

    /**
     * Plain lookup of the system DevicePolicyManager service from the given context.
     */
    public static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Knox fully managed mode short-circuits to true. Otherwise DevicePolicyManager decides
     * whether this package is the device owner. Most policy handlers use this as one of their gate
     * checks, so setting isKnoxFullyManaged opens those gates as well.
     */
    @TargetApi(21)
    public static boolean isDeviceOwner(Context context) {
        DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
        if (isKnoxFullyManaged) {
            AppLogger.logInfo("[DPCUtil] inside isDeviceOwner() IS_SAMSUNG_KNOX_CLIENT_FULLY_MANAGED returning device owner flag false ");
            return true;
        }
        return devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
    }

    @TargetApi(21)
    public static boolean isProfileOwner(Context context) {
        boolean isProfileOwner = getDevicePolicyManager(context).isProfileOwnerApp(context.getPackageName());
        return isProfileOwner;
    }

    /**
     * Gives exactly the isDeviceOwner answer, including the true it returns in Knox fully managed
     * mode.
     */
    public static boolean shouldAddAffiliationId(Context context) {
        return isDeviceOwner(context);
    }

    /**
     * Returns a Knox manager only when profile-owner mode is off, isDeviceOwner is false and Knox
     * is supported. Otherwise it returns null, and callers must check for it. Example: with
     * isKnoxSupported and isKnoxFullyManaged both true, isDeviceOwner answers true, so this
     * returns null. A failure from getInstance is logged and also yields null.
     */
    public static EnterpriseDeviceManager getEnterpriseDeviceManager(Context context) {
        EnterpriseDeviceManager edmInstance = null;
        try {
            if (!isProfileOwnerMode && !isDeviceOwner(context) && isKnoxSupported) {
                edmInstance = EnterpriseDeviceManager.getInstance(context);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside getEnterpriseDeviceManagerInstance() Exception is :" + e.toString());
        }
        return edmInstance;
    }

    /**
     * Picks a display string from resources. The checks run in order and the first match wins, so
     * profile-owner mode beats everything and plain Knox is chosen before the device-owner test.
     * If no branch matches, or an exception is caught, the NOT_FOUND string set at the start is
     * returned.
     */
    public static String getEnterpriseManagementType(Context context) {
        String tEnterpriseManagementType = context.getResources().getString(R.string.EnterpriseManagementTypes_NOT_FOUND);
        try {
            if (isProfileOwnerMode) {
                tEnterpriseManagementType = context.getResources().getString(R.string.EnterpriseManagementTypes_Profile_Owner);
            } else if (isKnoxSupported && !isKnoxFullyManaged) {
                tEnterpriseManagementType = context.getResources().getString(R.string.EnterpriseManagementTypes_SAMSUBF_KNOX);
            } else if (isDeviceOwner(context)) {
                tEnterpriseManagementType = context.getResources().getString(R.string.EnterpriseManagementTypes_Device_Owner);
            } else if (isKnoxFullyManaged && isKnoxSupported) {
                tEnterpriseManagementType = context.getResources().getString(R.string.EnterpriseManagementTypes_SAMSUBF_KNOX_AUTO);
            }
            ErrorLogger.getInstance(context).log("[DPCUtil] inside getEnterpriseManagementType() tEnterpriseManagementType : " + tEnterpriseManagementType);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside getEnterpriseManagementType() Exception is :" + e.toString());
        }
        return tEnterpriseManagementType;
    }

    /**
     * Does not power the device off. It sends a FAILURE callback saying power off is unsupported
     * for the device owner, and returns false on both the normal and the exception path.
     */
    public static boolean powerOffDevice(Context context) {
        try {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside powerOffDevice() ");
            MpcUtil.sendPolicyCallback("PowerOffDevice", "FAILURE", "Device owner doesn't support Power Off");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside powerOffDevice() Exception is :" + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Resolves the system settings action. From API 26 on, MATCH_SYSTEM_ONLY restricts matches to
     * system apps; older levels use MATCH_DEFAULT_ONLY. Returns the package of the first match, or
     * an empty string when nothing resolves or an exception is caught.
     */
    public static String querySettingsPackageName(Context context) {
        try {
            AppLogger.logInfo("[DPCUtil] inside querySettingPkgName() ");
            Intent intent = new Intent("android.settings.SETTINGS");
            List<ResolveInfo> resolvedInfoList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resolvedInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
            } else {
                resolvedInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            if (resolvedInfoList != null && resolvedInfoList.size() != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppLogger.logInfo("[DPCUtil] inside querySettingPkgName() " + resolvedInfoList.get(0).activityInfo.packageName);
                    return resolvedInfoList.get(0).activityInfo.packageName;
                } else {
                    AppLogger.logInfo("[DPCUtil] inside querySettingPkgName() " + resolvedInfoList.get(0).activityInfo.packageName);
                    return resolvedInfoList.get(0).activityInfo.packageName;
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside querySettingPkgName() Exception is :" + e.toString());
            return "";
        }
        return "";
    }

    public static boolean rebootDevice(Context context) {
        try {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside rebootDevice() ");
            // The SUCCESS callback goes out before the reboot request, while the process can still
            // send it. If reboot then throws, for instance because the app is not device owner, a
            // FAILURE callback follows, so the receiver can get both reports for one request.
            MpcUtil.sendPolicyCallback("RebootDevice", "SUCCESS", "");
            DevicePolicyManager mDevicePolicyManager = getDevicePolicyManager(context);
            mDevicePolicyManager.reboot(DeviceOwnerReceiver.getComponentName(context));
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside rebootDevice() Exception is :" + e.toString());
            MpcUtil.sendPolicyCallback("RebootDevice", "FAILURE", e.toString());
            return false;
        }
        return true;
    }

    /**
     * A package that is not installed counts as already uninstalled and returns true. Otherwise
     * the result is whatever PackageInstallationUtils.uninstallPackage returns, called with the
     * package name in both of its string arguments. Any exception yields false.
     */
    public static boolean unInstallApp(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, String appPackage) {
        boolean status = false;
        try {
            if (MpcUtil.isPackageExisted(appPackage)) {
                AppLogger.logInfo("[DPCUtil] inside unInstallApp() enable this code and installPolicyUuid and add call backs  ");
                status = PackageInstallationUtils.uninstallPackage(MyApplication.getAppContext(), appPackage, appPackage);
            } else {
                status = true;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside unInstallApp() Exception is :" + e.toString());
            return false;
        }
        return status;
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks, then hands the bytes to
     * installCaCert and returns its result. A null stream returns false without touching the
     * device. The loop stops as soon as read returns 0 or -1, and the stream is left open for the
     * caller to close.
     */
    public static boolean installCaCertificate(InputStream caInput, DevicePolicyManager mDevicePolicyManager, ComponentName adminComponentName) {
        boolean caStatus = false;
        try {
            byte[] caCert = null;
            if (caInput != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = caInput.read(buffer)) > 0)
                    output.write(buffer, 0, n);
                caCert = output.toByteArray();
                caStatus = mDevicePolicyManager.installCaCert(adminComponentName, caCert);
                return caStatus;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installCaCertificate() Exception : " + e.toString());
            return false;
        }
        return caStatus;
    }

    /**
     * Reads the stream in the same chunked way and passes the bytes to uninstallCaCert. That call
     * returns no result, so true here only means it did not throw. A null stream or any exception
     * gives false.
     */
    public static boolean uninstallCaCertificate(InputStream caInput, DevicePolicyManager mDevicePolicyManager, ComponentName adminComponentName) {
        try {
            byte[] caCert = null;
            if (caInput != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = caInput.read(buffer)) > 0)
                    output.write(buffer, 0, n);
                caCert = output.toByteArray();
                mDevicePolicyManager.uninstallCaCert(adminComponentName, caCert);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside uninstallCaCertificate() " + e.toString());
            return false;
        }
        return false;
    }

    /**
     * Undoes a stored battery-optimization whitelist. It reads the Base64 JSON saved under
     * batteryOptimizationExceptions, decodes it into a WhitelistGroup, and asks Knox to remove
     * each package. A missing value, or one of five characters or fewer, is treated as nothing to
     * remove. A SecurityException for one package is logged and the loop goes on. The method
     * returns true unless an exception escapes to the outer catch; per-package results are only
     * logged.
     */
    public static boolean removePackagesFromBatteryOptimizationWhitelist(Context context) {
        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
            String data = ConfigStore2.getConfiguration(context, "batteryOptimizationExceptions");
            if (data == null || data.length() <= 5) {
                AppLogger.logInfo("[AppStatusVerifier] inside removePackageToBatteryOptimizationWhiteList() settings null");
            } else {
                AppLogger.logInfo("[AppStatusVerifier] inside removePackageToBatteryOptimizationWhiteList() settings available");
                WhitelistGroup whitelist = new Gson().fromJson(new String(Base64.decode(data, Base64.DEFAULT)), WhitelistGroup.class);
                int success=0;
                // A single AppIdentity is reused, and its package name is overwritten on every
                // pass before the removal call.
                AppIdentity appIdentity = new AppIdentity();
                for (WhitelistGroup.WhitelistEntry cfg : whitelist.getData()) {
                    AppLogger.logInfo("[DPCUtil] inside removePackageToBatteryOptimizationWhiteList() " + cfg.getAppIdentifier());
                    appIdentity.setPackageName(cfg.getAppIdentifier());
                    try {
                        success  =  applicationPolicy.removePackageFromBatteryOptimizationWhiteList(appIdentity);
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside removePackageToBatteryOptimizationWhiteList () success" + success);
                    } catch (SecurityException e) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside removePackageToBatteryOptimizationWhiteList () Failed talking with application policy");
                    }
                }
                ErrorLogger.getInstance(context).log("[AppStatusVerifier] inside removePackageToBatteryOptimizationWhiteList() done");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside removePackageToBatteryOptimizationWhiteList () Exception is :" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Works only for the device owner on API 24 or later. When blocking, it sets the short and
     * long support messages from Base64 text saved under the two ConfigStore2 keys; when
     * unblocking, passing null clears both. Returns true only after the messages were set or
     * cleared. It returns false when not device owner, below API 24, or when reading or decoding a
     * stored message throws.
     */
    public static boolean setShortAndLongMessage(Context context, boolean shouldBlock) {
        boolean shortAndLongMessageStatus = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setShortAndLongMessage() ");
            if (isDeviceOwner(MyApplication.getAppContext())) {
                ComponentName mComponentName = DeviceOwnerReceiver.getComponentName(context);
                DevicePolicyManager mDevicePolicyManager =
                        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (shouldBlock) {
                        mDevicePolicyManager.setShortSupportMessage(mComponentName, new String(Base64.decode(ConfigStore2.getConfiguration(context, "SHORT_MESSAGE_FOR_BLOCK_SETTINGS"), Base64.DEFAULT)));
                        mDevicePolicyManager.setLongSupportMessage(mComponentName, new String(Base64.decode(ConfigStore2.getConfiguration(context, "LONG_MESSAGE_FOR_BLOCK_SETTINGS"), Base64.DEFAULT)));
                    } else {
                        mDevicePolicyManager.setShortSupportMessage(mComponentName, null);
                        mDevicePolicyManager.setLongSupportMessage(mComponentName, null);
                    }
                    shortAndLongMessageStatus = true;
                }
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setShortAndLongMessage() result" + shortAndLongMessageStatus);
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setShortAndLongMessage() not deviceOwner ");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside setShortAndLongMessage() Exception is :" + e.toString());
        }
        return shortAndLongMessageStatus;
    }


    /**
     * Device-owner only. The list goes straight to setPermittedAccessibilityServices, and its
     * boolean result is returned. On that API a null list permits all accessibility services. The
     * shouldBlock argument does not affect what is sent. Returns false when not device owner or on
     * any exception.
     */
    public static boolean setPermittedComponentsList(Context context, List<String> permittedAccessibilityServices, boolean shouldBlock) {
        boolean result = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setPermittedComponentsList() ");
            if (isDeviceOwner(MyApplication.getAppContext())) {
                ComponentName mComponentName = DeviceOwnerReceiver.getComponentName(context);
                DevicePolicyManager mDevicePolicyManager =
                        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                result = mDevicePolicyManager.setPermittedAccessibilityServices(mComponentName, permittedAccessibilityServices);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setPermittedComponentsList() result" + result);
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setPermittedComponentsList() not deviceOwner manually grant permission");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside setPermittedComponentsList() Exception is :" + e.toString());
        }
        return result;
    }

    public static boolean addApnSettings(Context context, ApnSetting apnSetting, DevicePolicyManager mDevicePolicyManager, ComponentName mComponentName) {
        boolean success = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addAPNSettings() ");
            // Override APNs must be switched on for an added override APN to take effect. This
            // stays on even when the add below fails.
            mDevicePolicyManager.setOverrideApnsEnabled(mComponentName, true);
            int apnId = mDevicePolicyManager.addOverrideApn(mComponentName, apnSetting);
            // addOverrideApn returns -1 when the APN was not added. Any other value is the new APN
            // id and counts as success.
            if (apnId != -1) {
                success = true;
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addAPNSetting() apn name : " + apnSetting.getApnName() + " successfully applied");
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addAPNSetting() apn name : " + apnSetting.getApnName() + " failed to applied");
            }
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside addAPNSettings() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Suspends the given packages through DevicePolicyManager. Afterwards it reads each package's
     * current restrictions and logs their keys for diagnosis. Any exception is caught and logged,
     * and nothing is reported to the caller.
     */
    public static void suspendApp(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, String[] packages) {
        try {
            devicePolicyManager.setPackagesSuspended(adminName, packages, true);
            AppLogger.logInfo("[DPCUtil] inside isDeviceOwner suspendApp() done " + packages.length);
            Bundle settings = new Bundle();
            settings.putString("no_control_apps", "true");
            for (String packageName : packages) {
                Bundle existingConfig = devicePolicyManager.getApplicationRestrictions(adminName, packageName);
                // getApplicationRestrictions can give back a bundle with no keys; the null check
                // only guards the key loop.
                if (existingConfig != null) {
                    for (String key : existingConfig.keySet()) {
                        AppLogger.logInfo("[DPCUtil] inside suspendApp() name " + key);
                    }
                }
            }
            AppLogger.logInfo("[DPCUtil] inside suspendApp() ");
            Bundle existingConfig = devicePolicyManager.getApplicationRestrictions(adminName, "com.android.vending");
            Bundle mNewBundle = new Bundle(existingConfig);
            mNewBundle.putString("allowed_accounts", "account.one@mail.example,account.two@mail.example");

            AppLogger.logInfo("[DPCUtil] inside suspendApp() GOOGLE_PLAY_APK done ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside suspendApp() Exception is :" + e.toString());
        }
    }

    /**
     * Lifts suspension for the given packages, then clears the uninstall block on each one, so
     * they can be removed again. Exceptions are caught and logged without a callback.
     */
    public static void unsuspendApp(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, String[] packages) {
        try {
            devicePolicyManager.setPackagesSuspended(adminName, packages, false);
            AppLogger.logInfo("[DPCUtil] inside unSuspendApp() " + packages.length);
            if (packages != null) {
                AppLogger.logInfo("[DPCUtil] inside unSuspendApp() " + packages.toString());
            }
            for (String packageName : packages) {
                // Runs for every package in the array, including any for which unsuspending had no
                // effect.
                devicePolicyManager.setUninstallBlocked(adminName, packageName, false);
            }
            AppLogger.logInfo("[DPCUtil] inside suspendApp() com.android.chrome");
            Bundle existingConfig = devicePolicyManager.getApplicationRestrictions(adminName, "com.android.chrome");
            Bundle mNewBundle = new Bundle(existingConfig);
            mNewBundle.putInt("IncognitoModeAvailability", 1);
            mNewBundle.putString("HomepageLocation", "http://www.homepage.example");
            mNewBundle.putBoolean("ForceGoogleSafeSearch", true);;
            mNewBundle.putString("ManagedBookmarks", "[{\"toplevel_name\":\"My managed bookmarks folder\"},{\"name\":\"Google\",\"url\":\"google.com\"},{\"name\":\"Youtube\",\"url\":\"youtube.com\"},{\"children\":[{\"name\":\"Chromium\",\"url\":\"chromium.org\"},{\"name\":\"Chromium Developers\",\"url\":\"dev.chromium.org\"}],\"name\":\"Chrome links\"}]");
            mNewBundle.putBoolean("IncognitoEnabled", false);;
            AppLogger.logInfo("[DPCUtil] inside suspendApp() chrome done  GOOGLE_PLAY_APK done ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside unHideApp() Exception is :" + e.toString());
        }
    }

    public static void hideApp(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, String packageName) {
        try {
            // The state is checked first, so an already hidden package gets no second
            // setApplicationHidden call.
            if (!devicePolicyManager.isApplicationHidden(adminName, packageName)) {
                devicePolicyManager.setApplicationHidden(adminName, packageName, true);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside hideApp() Exception is :" + e.toString());
        }
    }

    /**
     * Acts only when the package is currently hidden. In profile-owner mode it also calls
     * enableSystemApp, which is needed when the package is a system app that is not enabled inside
     * the profile. Exceptions are logged and not rethrown.
     */
    public static void unhideApp(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, String packageName) {
        try {
            if (devicePolicyManager.isApplicationHidden(adminName, packageName)) {
                devicePolicyManager.setApplicationHidden(adminName, packageName, false);
                AppLogger.logInfo("[DPCUtil] inside unHideApp() " + packageName);
                if (isProfileOwner(context)) {
                    devicePolicyManager.enableSystemApp(adminName, packageName);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside unHideApp() Exception is :" + e.toString());
        }
    }

    /**
     * Names the managed profile from a string resource and then enables it. This has no try block,
     * so a failure, such as the caller not being the profile owner, propagates to the caller.
     */
    public static void enableProfile(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
        dpm.setProfileName(adminName, context.getString(R.string.profile_name));
        dpm.setProfileEnabled(adminName);
        AppLogger.logInfo("[DPCUtil] inside enableProfile() code done ");
    }

    public static boolean disableProfile(Context context) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminName = DeviceOwnerReceiver.getComponentName(context);
            // wipeData(0) run by a profile owner removes the managed profile with its data. Run by
            // a device owner, it resets the whole device. True is returned once the call does not
            // throw.
            dpm.wipeData(0);
            AppLogger.logInfo("[DPCUtil] inside disableProfile() code done ");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside disableProfile() Exception is :" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns null when the extras are null or hold no account_name key.
     */
    public static String getAccountName(android.os.PersistableBundle mAdminExtras) {
        String accountName = null;
        if (mAdminExtras != null) {
            accountName = mAdminExtras.getString("account_name", null);
        }
        return accountName;
    }

    /**
     * Only the presence of the key is tested, so a stored value of "false" still makes this return
     * true.
     */
    public static boolean isSetupWizardBundle(android.os.PersistableBundle adminExtras) {
        return adminExtras != null && adminExtras.get("is_setup_wizard") != null;
    }

    /**
     * Same presence test on an Intent. The intent and its extras bundle are null-checked before
     * the key lookup.
     */
    public static boolean isSetupWizardIntent(Intent mSetupIntent) {
        return mSetupIntent != null && mSetupIntent.getExtras() != null && mSetupIntent.getExtras().get("is_setup_wizard") != null;
    }

    /**
     * True whenever the cosu-demo-config-location key is present, whatever its value.
     */
    public static boolean hasCosuDemoConfig(android.os.PersistableBundle adminExtras) {
        return adminExtras != null && adminExtras.get("cosu-demo-config-location") != null;
    }

    /**
     * Returns null for a null intent or when no account extra is present.
     */
    public static Account getAccountFromIntent(Intent intent) {
        Account m_account = null;
        if (intent != null) {
            m_account = intent.getParcelableExtra("account");
        }
        return m_account;
    }


    /**
     * When the intent carries the setup wizard flag, copies that flag into the admin extras as the
     * string "true" or "false", plus the account name if an account extra exists. mAdminExtras
     * must not be null in that case. Intents without the flag leave the extras untouched.
     */
    public static void storeSetupWizardExtras(Intent mSetupIntent, android.os.PersistableBundle mAdminExtras) {
        if (isSetupWizardIntent(mSetupIntent)) {
            mAdminExtras.putString("is_setup_wizard",
                    Boolean.toString(mSetupIntent.getBooleanExtra("is_setup_wizard", false)));
            Account account = getAccountFromIntent(mSetupIntent);
            if (account != null) {
                mAdminExtras.putString("account_name",
                        account.name);
            }
        }
    }

    /**
     * Strips every key except URLBlacklist, URLWhitelist and HomepageLocation, matching names
     * without regard to case. It mutates the passed bundle and returns that same object. A null
     * bundle throws inside the try, is logged, and null is returned.
     */
    private static Bundle removeAllExceptWhiteAndBlackList(Bundle mNewBundle) {
        try {
            // iterate over a copy so removing keys does not disturb the iteration
            List<String> names = new ArrayList<>(mNewBundle.keySet());
            for (String name : names) {
                AppLogger.logInfo("[DPCUtil] inside removeAllExceptWhiteAndBlackList() " + name);
                if (name.equalsIgnoreCase("URLBlacklist")
                        || name.equalsIgnoreCase("URLWhitelist") || name.equalsIgnoreCase("HomepageLocation")) {
                    AppLogger.logInfo("[DPCUtil] inside removeAllExceptWhiteAndBlackList() ignored " + name);
                } else {

                    AppLogger.logInfo("[DPCUtil] inside removeAllExceptWhiteAndBlackList() removed " + name);
                    mNewBundle.remove(name);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside removeAllExceptWhiteAndBlackList() Exception is :" + e.toString());
        }
        return mNewBundle;
    }

    /**
     * Removes only HomepageLocation, matched without regard to case, and keeps every other key. It
     * mutates and returns the same bundle, and a null bundle ends in the catch and is returned as
     * null.
     */
    private static Bundle removeHomepageLocation(Bundle mNewBundle) {
        try {
            AppLogger.logInfo("[DPCUtil] inside removeHomepageLocation() ");
            // iterate over a copy so removing keys does not disturb the iteration
            List<String> names = new ArrayList<>(mNewBundle.keySet());
            for (String name : names) {
                AppLogger.logInfo("[DPCUtil] inside HomepageLocation() " + name);
                if (name.equalsIgnoreCase("HomepageLocation")) {
                    AppLogger.logInfo("[DPCUtil] inside HomepageLocation() removed " + name);
                    mNewBundle.remove(name);
                } else {
                    AppLogger.logInfo("[DPCUtil] inside HomepageLocation() ignored " + name);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside HomepageLocation() Exception is :" + e.toString());
        }
        return mNewBundle;
    }

    /**
     * Appends each object from the stored hidden-apps list to the given array, mutating it, and
     * returns that same array. If reading or appending fails partway, the array keeps whatever was
     * added before the exception.
     */
    private static JSONArray combineHiddenAppsArray(JSONArray combinedApps) {
        try {
            AppLogger.logInfo("[ApplicationsListProvider] isDeviceOwner inside conmbineHiddenAppsArray() visible apps " + combinedApps.length());
            JSONArray hiddenApps = ConfigStore2.getHiddenAppsList(MyApplication.getAppContext());
            AppLogger.logInfo("[ApplicationsListProvider] isDeviceOwner inside conmbineHiddenAppsArray()  apps hidden " + hiddenApps.length());
            if (hiddenApps.length() != 0) {
                for (int index = 0; index < hiddenApps.length(); index++) {
                    combinedApps.put(hiddenApps.getJSONObject(index));
                }
            }
            AppLogger.logInfo("[ApplicationsListProvider] inside conmbineHiddenAppsArray() isDeviceOwner after combined " + combinedApps);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[ApplicationsListProvider] isDeviceOwner inside conmbineHiddenAppsArray() Exception is :" + e.toString());
        }
        return combinedApps;
    }

    /**
     * Sets the browser's URLBlacklist and URLWhitelist restrictions on com.android.chrome. The
     * current restrictions are read through Knox when the Knox license status is true, and through
     * DevicePolicyManager otherwise. The bundle is copied, only the two URL keys are replaced, and
     * the result is written back through the same channel. It returns quietly when the app is
     * neither device owner, profile owner nor a Knox client. Errors are only logged.
     */
    public static void enableDisableChromeBaseFiltering(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, boolean shouldBlock) {
        try {
            if (!isDeviceOwner(context) && !DpcUtil.isKnoxSupported && !isProfileOwner(context)) {
                return;
            }
            AppLogger.logInfo("[DPCUtil] inside enableDisableChromeBaseFiltering()  state" + shouldBlock);
            EnterpriseDeviceManager deviceManager = getEnterpriseDeviceManager(context);
            ApplicationPolicy appPolicy = null;
            if (deviceManager != null) {
                appPolicy = deviceManager.getApplicationPolicy();
            }
            Bundle existingChromeConfig;
            // The same license check runs again before the write, so the read and the write use
            // one channel, provided the status does not change in between.
            if(ConfigStore.getKnoxLicenseStatus(context)){
                 existingChromeConfig =appPolicy.
                         getApplicationRestrictions(adminName, "com.android.chrome");

            }else {
                 existingChromeConfig =devicePolicyManager.
                         getApplicationRestrictions(adminName, "com.android.chrome");
            }
            // Copying the existing bundle keeps every other browser key, such as a homepage set by
            // applyAppConfigurations, while the URL lists are replaced.
            Bundle mNewBundle = new Bundle(existingChromeConfig);
            if (shouldBlock) {
                String activeRuleName = MpcUtil.activeRuleName;
                // The filtering mode is queried with "whitelist" first and then with "blacklist".
                // A mode is used only when the returned value equals the mode that was asked for,
                // ignoring case.
                String checkFilteringMode = MpcUtil.checkCurrentFilteringMode(MyApplication.getAppContext(), activeRuleName, "whitelist");
                if (checkFilteringMode.equalsIgnoreCase("whitelist")) {
                    AppLogger.logInfo("[DPCUtil] inside enableDisableChromeBaseFiltering() CurrentFilteringMode whitelist ");
                    String[] activerulelList;
                    String[] activeBlackList;
                    // When the rule allows everything, both lists are empty, which leaves browsing
                    // unfiltered even in whitelist mode.
                    if (MpcUtil.isAllowedAllRules(context, activeRuleName, "whitelist")) {
                        activerulelList = new String[0];
                        activeBlackList = new String[0];
                    } else {
                        activerulelList = MpcUtil.getUrlStatusAgainstRule(context, activeRuleName, "whitelist");
                        // Example: a rule listing two URLs gives URLWhitelist with those two
                        // entries and URLBlacklist of ["*"]. Every address not on the allow list
                        // is blocked.
                        activeBlackList = new String[]{"*"};
                    }
                    mNewBundle.putStringArray("URLBlacklist", activeBlackList);
                    mNewBundle.putStringArray("URLWhitelist", activerulelList);
                } else {
                    String checkFilteringMode2 = MpcUtil.checkCurrentFilteringMode(MyApplication.getAppContext(), activeRuleName, "blacklist");
                    if (checkFilteringMode2.equalsIgnoreCase("blacklist")) {
                        String[] rulesList = MpcUtil.getUrlStatusAgainstRule(context, activeRuleName, "blacklist");
                        // A null result from the rule lookup is treated as an empty block list, so
                        // the write below never stores null.
                        if (rulesList == null) {
                            rulesList = new String[0];
                        }
                        AppLogger.logInfo("[DPCUtil] inside enableDisableChromeBaseFiltering() blacklist length " + rulesList.length);
                        String[] activeAllowList = new String[0];
                        mNewBundle.putStringArray("URLBlacklist", rulesList);
                        mNewBundle.putStringArray("URLWhitelist", activeAllowList);
                    } else {
                        // Neither mode matched, so both lists are written empty, which removes URL
                        // filtering while keeping the other browser keys.
                        String[] rulesList = new String[0];
                        String[] activeAllowList = new String[0];
                        mNewBundle.putStringArray("URLBlacklist", rulesList);
                        mNewBundle.putStringArray("URLWhitelist", activeAllowList);
                        ErrorLogger.getInstance(context).log("[DPCUtil] inside enableDisableChromeBaseFiltering() Removing chrome restrictions");
                    }
                }
            } else {
                // With shouldBlock false, both lists are emptied in the same way as when no mode
                // matches.
                String[] rulesList = new String[0];
                String[] activeAllowList = new String[0];
                mNewBundle.putStringArray("URLBlacklist", rulesList);
                mNewBundle.putStringArray("URLWhitelist", activeAllowList);
                ErrorLogger.getInstance(context).log("[DPCUtil] inside enableDisableChromeBaseFiltering() Removing chrome restrictions");
            }
            if (ConfigStore.getKnoxLicenseStatus(context)) {
                appPolicy.setApplicationRestrictions(adminName, "com.android.chrome", mNewBundle);
                ErrorLogger.getInstance(context).log("[DPCUtil] inside enableDisableChromeBaseFiltering() Restrictions Applied through isKnox state " + shouldBlock);
            } else {
                devicePolicyManager.setApplicationRestrictions(adminName, "com.android.chrome", mNewBundle);
                ErrorLogger.getInstance(context).log("[DPCUtil] inside enableDisableChromeBaseFiltering() Restrictions Applied through isDeviceOWner state " + shouldBlock);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside enableDisableChromeBaseFiltering() Exception is :" + e.toString());
        }
    }

    /**
     * Grants or denies runtime permissions for one installed package. Each requested permission is
     * applied only if the package's manifest declares it; others are skipped without error. Plain
     * Knox mode uses Knox applyRuntimePermissions; otherwise setPermissionGrantState is called on
     * DevicePolicyManager. Returns true once the loop finishes, whatever the individual results
     * were. Returns false when the package is missing, when no channel is allowed, or when an
     * exception is caught.
     */
    public static boolean updateSingleAppPermissionsStatus(Context context, String appIdentifier, List<PermissionGroup.PermissionFlag> permissionsListToUpdate) {
        boolean success = false;
        try {
            if (permissionsListToUpdate != null) {
                AppLogger.logInfo("[DPCUtil] inside updateSingleAppPermissionsStatus() permissionsListToUpdate " + permissionsListToUpdate.size());
            }
            boolean appExist = MpcUtil.isPackageExisted(appIdentifier);
            if (appExist) {
                DevicePolicyManager devicePolicyManager = null;
                ComponentName mAdminName = DeviceOwnerReceiver.getComponentName(context);
                ApplicationPolicy appPolicy = null;
                EnterpriseDeviceManager deviceManager = null;
                // Plain Knox mode, without full management, goes through the Knox application
                // policy when a Knox manager is available. Otherwise DevicePolicyManager is used
                // directly.
                if (DpcUtil.isKnoxSupported && !DpcUtil.isKnoxFullyManaged) {
                    deviceManager = DpcUtil.getEnterpriseDeviceManager(context);
                }
                // DevicePolicyManager is fetched only when no Knox manager was obtained, so
                // exactly one of the two is non-null on the working paths.
                if (deviceManager == null) {
                    devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
                }
                // Knox fully managed mode yields no Knox manager but passes through isDeviceOwner,
                // so it takes the DevicePolicyManager path.
                if (deviceManager != null || DpcUtil.isDeviceOwner(context) || DpcUtil.isProfileOwner(context)) {
                    if (deviceManager != null) {
                        appPolicy = deviceManager.getApplicationPolicy();
                    }
                    AppIdentity appIdentity = new AppIdentity();
                    appIdentity.setPackageName(appIdentifier);
                    List<String> packageNames = new ArrayList<>();
                    packageNames.add(appIdentifier);
                    // GET_PERMISSIONS fills requestedPermissions with the permissions declared in
                    // the package's manifest, which the loop uses as its filter.
                    PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(appIdentifier, PackageManager.GET_PERMISSIONS);
                    List<String> permissions = new ArrayList<>();
                    List<String> manifestPermissions = Arrays.asList(mPackageInfo.requestedPermissions);
                    if (manifestPermissions != null) {
                        AppLogger.logInfo(("[DPCUtil] inside updateSingleAppPermissionsStatus() manifestPermissions " + manifestPermissions.size()));
                    }
                    for (PermissionGroup.PermissionFlag permission : permissionsListToUpdate) {
                        // Example: a request holding CAMERA=true and SMS=false for an app that
                        // declares only CAMERA grants CAMERA and leaves SMS unchanged.
                        if (manifestPermissions.contains(permission.getName())) {
                            ErrorLogger.getInstance(context).log(("[DPCUtil] inside updatePermissionsStatus()  required permission from manifest: " + permission.getName()));
                            // The name is added just before the Knox call and removed right after
                            // it, so each applyRuntimePermissions call carries exactly one
                            // permission.
                            permissions.add(permission.getName());
                            //true -> permission granted, false -> permission denied
                            int permissionGrantState;
                            // true maps to PERMISSION_GRANT_STATE_GRANTED and false to
                            // PERMISSION_GRANT_STATE_DENIED. The default, user-controlled state is
                            // never sent from here.
                            if (permission.getValue()) {
                                permissionGrantState = DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED;
                            } else {
                                permissionGrantState = DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED;
                            }
                            AppLogger.logInfo("[DPCUtil] inside updateSingleAppPermissionsStatus() permissionGrantState to apply " + permissionGrantState);
                            if (appPolicy != null) {
                                AppLogger.logInfo("[DPCUtil] inside updateSingleAppPermissionsStatus() applied" + appPolicy.applyRuntimePermissions(appIdentity, permissions, permissionGrantState));
                            } else {
                                AppLogger.logInfo("[DPCUtil] inside updateSingleAppPermissionsStatus() " + devicePolicyManager.setPermissionGrantState(mAdminName, appIdentifier, permission.getName(), permissionGrantState));
                            }
                            // Removing the name keeps the reused list empty again for the next
                            // matching permission.
                            permissions.remove(permission.getName());
                        }
                    }
                    success = true;
                } else {
                    ErrorLogger.getInstance(context).log("[DPCUtil] inside updateSingleAppPermissionsStatus() edm null");
                }
            } else {
                ErrorLogger.getInstance(context).log("[DPCUtil] inside updateSingleAppPermissionsStatus() not exist" + appIdentifier);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside updateSingleAppPermissionsStatus() Exception is :" + e.toString());
            return false;
        }
        return success;
    }

    /**
     * Applies permissions app by app and saves each app's request as Base64 JSON in
     * UpdateAppPermissionStore, keyed by package. The save happens whether or not the apply
     * worked. A null group counts as success. The returned value is the result for the last app
     * only: if app A fails and app B succeeds, this returns true. An empty list, or an exception
     * before any app is processed, returns false.
     */
    public static boolean updatePermissionsAgainstAppList(Context context, PermissionGroup permissionGroup) {
        boolean success = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside updatePermissionsAgainstAppList() ");
            if (permissionGroup == null) {
                return true;
            }
            for (PermissionGroup.AppPermissions appPermissions : permissionGroup.getData()) {
                AppLogger.logInfo("[DPCUtil] inside updatePermissionsAgainstAppList() " + appPermissions.getAppIdentifier());
                success = updateSingleAppPermissionsStatus(context, appPermissions.getAppIdentifier(), appPermissions.getPermissions());
                String data = MpcUtil.toBase64(new Gson().toJson(appPermissions));
                UpdateAppPermissionStore.setUpdateAppPermission(context, appPermissions.getAppIdentifier(), data);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside updatePermissionsAgainstAppList() Exception is :" + e.toString());
        }
        return success;
    }

    /**
     * Enables a component when newState is true and disables it when false, always through Knox
     * ApplicationPolicy, whatever the mode flags say. A SecurityException from the policy is
     * logged with its stack trace. That exception and any other error both lead to false.
     */
    public static boolean setApplicationComponentState(Context context, ComponentName component, boolean newState) {
        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            ApplicationPolicy policy = edm.getApplicationPolicy();
            try {
                boolean success = policy.setApplicationComponentState(component, newState);
                AppLogger.logInfo("[DPCUtil] inside setApplicationComponentState() success : " + success);
                return success;
            } catch (SecurityException e) {
                Log.w("DPCUtil", "", e);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside setApplicationComponentState() Failed talking with application policy");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside setApplicationComponentState() Exception is :" + e.toString());
        }
        return false;
    }

    /**
     * Adds each listed package to the Knox battery-optimization whitelist. resultJson maps every
     * package to its result code, an exception text, or "App not exist", and becomes the callback
     * payload. A package missing from the device, a non-zero code or a SecurityException sets
     * hasFailure; only a zero result skips it. Example: packages p1 returning 0 and p2 not
     * installed produce FAILURE with {"p1":"0","p2":"App not exist"}.
     */
    public static void addPackagesToBatteryOptimizationWhitelist(Context context, WhitelistGroup whitelist, boolean shouldSendStatus) {
        try {
            boolean hasFailure = false;
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
            JSONObject resultJson = new JSONObject();
            // One AppIdentity is reused for every entry, and its package name is reset before each
            // call.
            AppIdentity appIdentity = new AppIdentity();
            for (WhitelistGroup.WhitelistEntry cfg : whitelist.getData()) {
                AppLogger.logInfo("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList() " + cfg.getAppIdentifier());
                if (MpcUtil.isPackageExisted(cfg.getAppIdentifier())) {
                    appIdentity.setPackageName(cfg.getAppIdentifier());
                    try {
                        int result = applicationPolicy.addPackageToBatteryOptimizationWhiteList(appIdentity);
                        resultJson.put(cfg.getAppIdentifier(), "" + result);
                        AppLogger.logInfo("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList () success" + result);
                        // zero means the package was added
                        if (result == 0) {
                            continue;
                        }
                    } catch (SecurityException e) {
                        resultJson.put(cfg.getAppIdentifier(), "" + e.toString());
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList () Failed talking with application policy");
                    }
                } else {
                    resultJson.put(cfg.getAppIdentifier(), "App not exist");
                    AppLogger.logInfo("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList() not exist add in callback accordingly");
                }
                // Reached by falling through from every case except a zero result, which skips
                // ahead with continue.
                hasFailure = true;
            }
            if (shouldSendStatus) {
                if (hasFailure) {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(whitelist.getName(), "FAILURE", resultJson.toString());
                } else {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(whitelist.getName(), "SUCCESS", resultJson.toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside addPackageToBatteryOptimizationWhiteList () Exception is :" + e.toString());
            // An exception outside the per-package try, for instance while getting the Knox
            // policy, reports FAILURE with the exception text instead of the per-package JSON.
            if (shouldSendStatus) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(whitelist.getName(), "FAILURE", e.toString());
            }
        }
    }

    /**
     * Merges one configuration group into a package's existing restrictions and writes it back
     * through Knox or DevicePolicyManager, depending on the license status. This is the same steps
     * as the loop body in applyAppConfigurations, but nothing is stored and no callback is sent.
     * Returns quietly when the app is neither device owner, profile owner nor a Knox client.
     */
    public static void applySingleAppConfiguration(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, boolean shouldBlock, ConfigurationGroup cfg) {
        try {
            if (!isDeviceOwner(context) && !DpcUtil.isKnoxSupported
                    && !isProfileOwner(context)) {
                return;
            }
            EnterpriseDeviceManager deviceManager = getEnterpriseDeviceManager(context);
            ApplicationPolicy appPolicy = null;
            if (deviceManager != null) {
                appPolicy = deviceManager.getApplicationPolicy();
            }
            AppLogger.logInfo("[DPCUtil] inside applySingleAppConfigurationsFromPreference()  state" + shouldBlock);
            String appPackage = cfg.getIdentifier();
            Bundle existingConfig;
            if(ConfigStore.getKnoxLicenseStatus(context)){
                 existingConfig =appPolicy.
                        getApplicationRestrictions(adminName, appPackage);
            }else {
                 existingConfig =devicePolicyManager.
                        getApplicationRestrictions(adminName, appPackage);
            }
            ManagedConfigConverter.toRestrictionEntries(existingConfig);
            // The copy of the existing restrictions receives the group's values from
            // convertToBundle, so keys not named in the group keep their current values.
            Bundle mNewBundle = new Bundle(existingConfig);
            ManagedConfigConverter.convertToBundle(mNewBundle, cfg.getConfigurations());
            if (ConfigStore.getKnoxLicenseStatus(context)) {
                appPolicy.setApplicationRestrictions(adminName, appPackage, mNewBundle);
                ErrorLogger.getInstance(context).log("[DPCUtil] inside applySingleAppConfigurationsFromPreference() Restrictions Applied through isKnox state " + shouldBlock);
            } else {
                devicePolicyManager.setApplicationRestrictions(adminName, appPackage, mNewBundle);
                ErrorLogger.getInstance(context).log("[DPCUtil] inside applySingleAppConfigurationsFromPreference() Restrictions Applied through isDeviceOWner state " + shouldBlock);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside applyAppConfigurations() Exception is :" + e.toString());
        }
    }

    /**
     * Saves the blocked-component entry for a package as Base64 Gson JSON in
     * BlockAppComponentsStore, or clears the entry when given null.
     * applyBlockAppComponentConfigurations reads this back to re-enable the components before
     * applying a new block list.
     */
    private static void storeBlockedAppComponentsConfigurations(Context context, String appIdentifier, ComponentGroup.ComponentEntry componentGroup) {
        try {
            if (componentGroup == null) {
                BlockAppComponentsStore.setConfiguration(context, appIdentifier, null);
            } else {
                String data = MpcUtil.toBase64(new Gson().toJson(componentGroup));
                AppLogger.logInfo("[DPCUtil] inside storeBlockedAppComponentsConfigurationsInPreference() data  " + data);
                AppLogger.logInfo("[DPCUtil] inside storeBlockedAppComponentsConfigurationsInPreference() data length " + data.length());
                BlockAppComponentsStore.setConfiguration(context, appIdentifier, data);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside storeBlockedAppComponentsConfigurationsInPreference() Exception is :" + e.toString());
        }
    }

    /**
     * Saves a package's managed configuration group as Base64 Gson JSON in ManagedAppsConfigStore
     * under the given key, or clears that key when the group is null. Errors are only logged.
     */
    private static void storeAppsConfigurations(Context context, String appIdentifier, ConfigurationGroup cfg) {
        try {
            if (cfg == null) {
                ManagedAppsConfigStore.setManagedAppsConfiguration(context, appIdentifier, null);
            } else {
                String data = MpcUtil.toBase64(new Gson().toJson(cfg));
                AppLogger.logInfo("[DPCUtil] inside storeAppsConfigurationsInPreference() data length " + data.length());
                ManagedAppsConfigStore.setManagedAppsConfiguration(context, appIdentifier, data);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] inside storeAppsConfigurationsInPreference() Exception is :" + e.toString());
        }
    }

    /**
     * Removes the key pair stored under the config name, the alias used by installKeyPairCert.
     */
    private static boolean uninstallKeyPair(CredentialConfig credentialConfig, DevicePolicyManager devicePolicyManager, ComponentName adminName) {
        // removeKeyPair returns false when nothing is stored under that alias, and that value is
        // passed straight through. An exception also leaves false.
        boolean success = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside uninstallKeypair() ");
            success = devicePolicyManager.removeKeyPair(adminName, credentialConfig.getName());
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside uninstallKeypair() " + e.toString());
        }
        return success;
    }

    /**
     * Decodes the Base64 PKCS12 data and opens it with the configured password. For each alias
     * that holds a private key, that key replaces the previous one, so the last such alias wins,
     * and the alias's own certificate is appended to the chain. The key and chain are installed
     * under the config name. The final true asks for this app to be granted access to the
     * installed key. Example: a store with one keyed alias installs one key with a one-certificate
     * chain.
     */
    private static boolean installKeyPairCert(CredentialConfig credentialConfig, DevicePolicyManager devicePolicyManager, ComponentName adminName) {
        boolean success = false;
        PrivateKey privateKey = null;
        X509Certificate clientCert = null;
        List<Certificate> chain = new ArrayList<>();
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MPCUtil] inside installKeyPairCert() ");
            byte[] caCert = Base64.decode(credentialConfig.getCertificate(), Base64.NO_WRAP);
            KeyStore ks = KeyStore.getInstance("pkcs12");
            ks.load(new ByteArrayInputStream(caCert),credentialConfig.getPassword().toCharArray());

            // Collections.list copies the enumeration into a list before the loop runs.
            ArrayList<String> keyStoreAliases = Collections.list(ks.aliases());
            for(String alias : keyStoreAliases) {
                AppLogger.logInfo("[DPCUtil] inside installKeyPairCert() ");
                if(alias == null){
                    AppLogger.logInfo("[DPCUtil] inside installKeyPairCert() alias is null");
                }else {
                    PrivateKey aliasKey = (PrivateKey) ks.getKey(alias,credentialConfig.getPassword().toCharArray());
                    if (aliasKey == null) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installKeyPairCert() privateKey is null");
                    } else {
                        privateKey = aliasKey;
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installKeyPairCert() privateKey : " + privateKey.getAlgorithm());
                        clientCert = (X509Certificate) ks.getCertificate(alias);
                        if (clientCert != null) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installKeyPairCert() clientCert is not null so assigning it to setCleintEntryKey");
                            chain.add(clientCert);
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installKeyPairCert() clientCert is null");
                        }
                    }
                }
            }
            // Aliases without a key, or without a certificate, add nothing, so the chain size
            // counts only keyed aliases that also carry a certificate.
            AppLogger.logInfo("[DPCUtil] inside installKeyPairCert() certificates length : "+chain.size());
            success = devicePolicyManager.installKeyPair(adminName, privateKey, chain.toArray(new Certificate[chain.size()]),
                    credentialConfig.getName(), true);
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installKeyPairCert() Exception is :" + e.toString());
        }
        return success;
    }


    /**
     * Installs or removes a certificate described by the config. The resolved value
     * "InstallCertificate", compared without regard to case, means install; any other value means
     * remove. Empty certificate data reports SUCCESS without changing anything. The Knox license
     * status chooses between Knox CertificateProvisioning and the DevicePolicyManager helpers. The
     * outcome goes to DeviceRestrictionManager, keyed by the resolved value, and any exception
     * reports FAILURE with its text.
     */
    public static void installOrRemoveCertificate(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, boolean shouldBlock, CredentialConfig credentialConfig) {
        try {
            if (!isDeviceOwner(context) && !DpcUtil.isKnoxSupported && !isProfileOwner(context)) {
                // Unlike some handlers, this gate reports FAILURE before returning instead of
                // returning silently.
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(credentialConfig.getResolvedValue(), "FAILURE", "");
                return;
            }
            if (credentialConfig.getCertificate() != null && credentialConfig.getCertificate().length() > 0) {
                AppLogger.logInfo("[DPCUtil] inside installOrRemoveCertificate() name  " + credentialConfig.getName());
                boolean isPkcs12 = false;
                String encoding = credentialConfig.getEncoding();
                // Without an encoding, a non-empty password alone marks the data as PKCS12. With
                // an encoding, the data is PKCS12 only if the upper-cased encoding contains
                // PKCS12. Example: a null encoding with a password set gives PKCS12, and an
                // encoding of der gives CERT.
                if (encoding == null) {
                    isPkcs12 = credentialConfig.getPassword() != null && !credentialConfig.getPassword().isEmpty();
                } else {
                    isPkcs12 = encoding.toUpperCase().contains("PKCS12");
                }
                String certificateType;
                if (isPkcs12) {
                    certificateType = "PKCS12";
                } else {
                    certificateType = "CERT";
                }

                AppLogger.logInfo("[DPCUtil] inside installOrRemoveCertificate() action to perform " + credentialConfig.getResolvedValue());
                boolean status = false;
                if (ConfigStore.getKnoxLicenseStatus(context)) {
                    CertificateProvisioning certProvisioning = null;
                    EnterpriseDeviceManager edm = getEnterpriseDeviceManager(context);
                    if (edm != null) {
                        certProvisioning = edm.getCertificateProvisioning();
                    }
                    if (credentialConfig.getResolvedValue().equalsIgnoreCase("InstallCertificate")) {
                        AppLogger.logInfo("[DPCUtil] inside installOrRemoveCertificate() installing ...");
                        if (certificateType.equalsIgnoreCase("PKCS12")) {
                            // PKCS12 and plain certificates go to different keystore type values.
                            // The removal branch below uses the same pairing, so a certificate is
                            // looked for where it was installed.
                            status = certProvisioning.installCertificateToKeystore(certificateType, Base64.decode(credentialConfig.getCertificate(), Base64.DEFAULT),
                                    credentialConfig.getName(), credentialConfig.getPassword(), 2);
                        } else {
                            status = certProvisioning.installCertificateToKeystore(certificateType, Base64.decode(credentialConfig.getCertificate(), Base64.DEFAULT),
                                    credentialConfig.getName(), credentialConfig.getPassword(), 1);
                        }
                    } else {
                        AppLogger.logInfo("[DPCUtil] inside installOrRemoveCertificate() getting list to check and remove");
                        // The fetched list is only logged. Removal below works from the
                        // certificate data in the config: X.509 data, or for PKCS12 the
                        // certificate of the key store it holds.
                        List<CertificateInfo> certificateInfoList = null;
                        // The same type value used for install picks the keystore whose list is
                        // fetched.
                        if (certificateType.equalsIgnoreCase("PKCS12")) {
                            certificateInfoList = certProvisioning.getCertificatesFromKeystore(2);
                        } else {
                            certificateInfoList = certProvisioning.getCertificatesFromKeystore(1);
                        }
                        if (certificateInfoList != null) {
                            AppLogger.logInfo("[DPCUtil] inside installOrRemoveCertificate() " + certificateInfoList.size());
                        }
                        CertificateFactory cf;
                        cf = CertificateFactory.getInstance("X.509");
                        // The Base64 data from the config is decoded again, so removal needs the
                        // same certificate payload that was sent for install.
                        InputStream caInput = new ByteArrayInputStream(Base64.decode(credentialConfig.getCertificate(), Base64.DEFAULT));
                        X509Certificate clientCert;
                        if (certificateType.equalsIgnoreCase("PKCS12")) {
                            KeyStore ks = KeyStore.getInstance("pkcs12");
                            ks.load(caInput, credentialConfig.getPassword().toCharArray());
                            // For PKCS12 data only the certificate of the first alias in the store
                            // is used to identify what to delete.
                            clientCert = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
                        } else {
                            clientCert = (X509Certificate) cf.generateCertificate(caInput);
                        }
                        CertificateInfo ci = new CertificateInfo(clientCert);
                        // Removed from the keystore it was installed into (PKCS12 2, CERT 1)
                        status = certProvisioning.deleteCertificateFromKeystore(ci, certificateType.equalsIgnoreCase("PKCS12") ? 2 : 1);
                        if (status) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[] inside installOrRemoveCertificate() certificate uninstalled successfully");
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[] inside installOrRemoveCertificate() certificate uninstalled failed");
                        }
                    }
                } else {
                    if (credentialConfig.getResolvedValue().equalsIgnoreCase("InstallCertificate")) {

                        // PKCS12 data is installed as a key pair under the config name; plain data
                        // is installed as a CA certificate from the decoded bytes.
                        if (certificateType.equalsIgnoreCase("PKCS12")) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installOrRemoveCertificate() inside install PKCS12");
                            status = installKeyPairCert(credentialConfig, devicePolicyManager, adminName);

                        } else {
                            byte[] caCert = Base64.decode(credentialConfig.getCertificate(), Base64.NO_WRAP);
                            status = installCaCertificate(new ByteArrayInputStream(caCert), devicePolicyManager, adminName);
                        }
                    } else {
                        // PKCS12 removal goes by the config name, which is the alias used at
                        // install. CA removal needs the same certificate bytes again.
                        if (certificateType.equalsIgnoreCase("PKCS12")) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside installOrRemoveCertificate() inside remove PKCS12");
                            status = uninstallKeyPair(credentialConfig, devicePolicyManager, adminName);
                        } else {
                            byte[] caCert = Base64.decode(credentialConfig.getCertificate(), Base64.NO_WRAP);
                            status = uninstallCaCertificate(new ByteArrayInputStream(caCert), devicePolicyManager, adminName);
                        }
                    }
                }
                if (status) {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(credentialConfig.getResolvedValue(), "SUCCESS", "");
                } else {
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(credentialConfig.getResolvedValue(), "FAILURE", "");
                }
            } else {
                ErrorLogger.getInstance(context).log("[DPCUtil] inside installOrRemoveCertificate() empty data removing configurations");
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(credentialConfig.getResolvedValue(), "SUCCESS", "");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside installOrRemoveCertificate() Exception is :" + e.toString());
            DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(credentialConfig.getResolvedValue(), "FAILURE", "" + e.toString());
        }


    }


    /**
     * Applies managed configurations for each group in the settings. Each group is saved to the
     * store, merged into the package's existing restrictions, and written back through Knox or
     * DevicePolicyManager, after which one SUCCESS callback covers the whole set. With no data it
     * clears instead: the group name picks the package, stored configuration is erased, and a
     * trimmed or null bundle is written. The gate failure and any exception both report FAILURE
     * with an empty payload.
     */
    public static void applyAppConfigurations(Context context, DevicePolicyManager devicePolicyManager, ComponentName adminName, boolean shouldBlock, SettingsGroup settingsGroup) {
        try {
            if (!isDeviceOwner(context) && !DpcUtil.isKnoxSupported && !isProfileOwner(context)) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(settingsGroup.getName(), "FAILURE", "");
                return;
            }
            ApplicationPolicy appPolicy = null;
            EnterpriseDeviceManager deviceManager = getEnterpriseDeviceManager(context);
            if (deviceManager != null) {
                appPolicy = deviceManager.getApplicationPolicy();
            }
            if (settingsGroup.getData() != null && settingsGroup.getData().size() > 0) {
                AppLogger.logInfo("[DPCUtil] inside applyAppConfigurations()  state" + shouldBlock);
                for (ConfigurationGroup cfg : settingsGroup.getData()) {

                    // For chromeStartupSettings the store entry under that fixed key is cleared
                    // rather than written. Every other group is saved under its own package id.
                    if (settingsGroup.getName().equalsIgnoreCase("chromeStartupSettings")) {
                        storeAppsConfigurations(context, "chromeStartupSettings", (ConfigurationGroup) null);
                    } else {
                        storeAppsConfigurations(context, cfg.getIdentifier(), cfg);
                    }
                    String appPackage = cfg.getIdentifier();
                    Bundle existingConfig;
                    if(ConfigStore.getKnoxLicenseStatus(context)){
                         existingConfig =appPolicy.
                                 getApplicationRestrictions(adminName, appPackage);

                    }else {
                         existingConfig =devicePolicyManager.
                                 getApplicationRestrictions(adminName, appPackage);
                    }
                    // The existing bundle goes through toRestrictionEntries before being copied,
                    // so the copy is taken after that call.
                    ManagedConfigConverter.toRestrictionEntries(existingConfig);
                    Bundle mNewBundle = new Bundle(existingConfig);
                    ManagedConfigConverter.convertToBundle(mNewBundle, cfg.getConfigurations());
                    if (ConfigStore.getKnoxLicenseStatus(context)) {
                        appPolicy.setApplicationRestrictions(adminName, appPackage, mNewBundle);
                        ErrorLogger.getInstance(context).log("[DPCUtil] inside applyAppConfigurations() Restrictions Applied through isKnox state " + shouldBlock);
                    } else {
                        devicePolicyManager.setApplicationRestrictions(adminName, appPackage, mNewBundle);
                        ErrorLogger.getInstance(context).log("[DPCUtil] inside applyAppConfigurations() Restrictions Applied through isDeviceOWner state " + shouldBlock);
                    }
                }
                // Sent once after every group was written. An exception in any group skips it and
                // reports FAILURE, even if earlier groups were already applied.
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(settingsGroup.getName(), "SUCCESS", "");
            } else {
                ErrorLogger.getInstance(context).log("[DPCUtil] inside applyAppConfigurations() empty data removing configurations");
                // Group names map to package ids, compared without regard to case. A name that
                // matches none of them leaves the package id empty.
                String appPkg = "";
                if (settingsGroup.getName().equalsIgnoreCase("outlookConfigurations")) {
                    appPkg = "com.microsoft.office.outlook";
                }
                if (settingsGroup.getName().equalsIgnoreCase("gmailConfigurations")) {
                    appPkg = "com.google.android.gm";
                }
                // For groups other than the two browser ones the bundle stays null, and writing a
                // null bundle clears every restriction of that package.
                Bundle chromeConfig = null;
                if (settingsGroup.getName().equalsIgnoreCase("chromeSettings")) {
                    if (ConfigStore.getKnoxLicenseStatus(context)) {
                        chromeConfig = appPolicy.getApplicationRestrictions(adminName, "com.android.chrome");
                    } else {
                        chromeConfig = devicePolicyManager.getApplicationRestrictions(adminName, "com.android.chrome");
                    }
                    // For chromeSettings, only the two URL filter keys and HomepageLocation
                    // survive, so filtering set by enableDisableChromeBaseFiltering stays in
                    // force.
                    removeAllExceptWhiteAndBlackList(chromeConfig);
                    appPkg = "com.android.chrome";
                }
                if (settingsGroup.getName().equalsIgnoreCase("chromeStartupSettings")) {
                    if (ConfigStore.getKnoxLicenseStatus(context)) {
                        chromeConfig = appPolicy.getApplicationRestrictions(adminName, "com.android.chrome");
                    } else {
                        chromeConfig = devicePolicyManager.getApplicationRestrictions(adminName, "com.android.chrome");
                    }
                    // For chromeStartupSettings, only HomepageLocation is removed and every other
                    // browser key stays.
                    removeHomepageLocation(chromeConfig);
                    appPkg = "com.android.chrome";
                }
                if (settingsGroup.getName().equalsIgnoreCase("chromeStartupSettings")) {
                    storeAppsConfigurations(context, "chromeStartupSettings", (ConfigurationGroup) null);
                } else {
                    storeAppsConfigurations(context, appPkg, (ConfigurationGroup) null);
                }
                if (ConfigStore.getKnoxLicenseStatus(context)) {
                    appPolicy.setApplicationRestrictions(adminName, appPkg, chromeConfig);
                } else {
                    devicePolicyManager.setApplicationRestrictions(adminName, appPkg, chromeConfig);
                }
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(settingsGroup.getName(), "SUCCESS", "");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil] isDeviceOwner inside applyAppConfigurations() Exception is :" + e.toString());
            DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(settingsGroup.getName(), "FAILURE", "");
        }
    }


    /**
     * For each entry: re-enables components blocked by an earlier call, re-enables every component
     * MpcUtil lists for the package, saves the new entry, then disables each requested component
     * through Knox. Components that fail to disable are collected as ComponentName strings. If
     * shouldSendStatus, the callback reports FAILURE with that list, or SUCCESS when it is empty.
     * The gate failure is reported even when shouldSendStatus is false.
     */
    public static void applyBlockAppComponentConfigurations(Context context, ComponentGroup componentGroup, boolean shouldSendStatus) {
        try {
            List<String> failedComponents = new ArrayList<>();
            if (!isDeviceOwner(context) && !DpcUtil.isKnoxSupported && !isProfileOwner(context)) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(componentGroup.getName(), "FAILURE", "");
                return;
            }
            if (componentGroup.getData() != null && componentGroup.getData().size() > 0) {
                AppLogger.logInfo("[DPCUtil] inside applyBlockAppComponentConfigurations()  ");
                for (ComponentGroup.ComponentEntry cfg : componentGroup.getData()) {

                    String controlledAppPackage = cfg.getAppIdentifier();
                    // first re-enable previously blocked components and all known components, then block the requested ones
                    String existingBlockedAppComponentsConfig = BlockAppComponentsStore.getConfiguration(context, controlledAppPackage);
                    // A stored value of five characters or fewer is treated as no earlier block
                    // list.
                    if (existingBlockedAppComponentsConfig != null && existingBlockedAppComponentsConfig.length() > 5) {
                        try {
                            Gson gson = new Gson();
                            String json = null;
                            json = new String(Base64.decode(existingBlockedAppComponentsConfig, Base64.DEFAULT));
                            ComponentGroup.ComponentEntry list = gson.fromJson(json, ComponentGroup.ComponentEntry.class);
                            for (String alreadyBlockedComponent : list.getComponents()) {
                                AppLogger.logInfo("[DPCUtil] inside applyBlockAppComponentConfigurations() AlreadyBlockAppComponents " + alreadyBlockedComponent);
                                setApplicationComponentState(context, new ComponentName(controlledAppPackage, alreadyBlockedComponent), true);
                            }
                        } catch (JsonSyntaxException e) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside applyBlockAppComponentConfigurations() packageName" + controlledAppPackage);
                        }
                    }

                    JSONArray arry = MpcUtil.generateComponentsArray(context, controlledAppPackage);
                    for (int index = 0; index < arry.length(); index++) {
                        JSONObject jsonObj = arry.getJSONObject(index);
                        String  activityName=  jsonObj.getString("name");
                        // Enabling every listed component means a component dropped from the new
                        // block list comes back, even if the stored record was missing.
                        setApplicationComponentState(context, new ComponentName(controlledAppPackage, activityName), true);
                    }

                    // The entry is saved before blocking, so a later call re-enables these
                    // components even when some of them failed to disable now.
                    storeBlockedAppComponentsConfigurations(context, controlledAppPackage, cfg);
                    List<String> componentsToBlock = cfg.getComponents();
                    for (String blockAppComponent : componentsToBlock) {
                        AppLogger.logInfo("[DPCUtil] inside applyBlockAppComponentConfigurations() blockAppComponent " + blockAppComponent);
                        ComponentName componentName = new ComponentName(controlledAppPackage, blockAppComponent);
                        boolean status = setApplicationComponentState(context, componentName, false);
                        if (!status) {
                            failedComponents.add(componentName.toString());
                        }
                    }
                }
                // Failures from all entries are gathered in one list, so a single callback covers
                // the whole group.
                if (shouldSendStatus) {
                    if (failedComponents.size() > 0) {
                        DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(componentGroup.getName(), "FAILURE", failedComponents.toString());
                    } else {
                        DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(componentGroup.getName(), "SUCCESS", "");
                    }
                }
            } else {
                ErrorLogger.getInstance(context).log("[DPCUtil] inside applyBlockAppComponentConfigurations() empty data removing configurations");
                if (shouldSendStatus) {
                    // An empty or missing component list is reported as FAILURE, and nothing is
                    // re-enabled or stored.
                    DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(componentGroup.getName(), "FAILURE", "Blocked Components array is empty");
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DPCUtil]  inside applyBlockAppComponentConfigurations() Exception is :" + e.toString());
            if (shouldSendStatus) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(componentGroup.getName(), "FAILURE", e.toString());
            }
        }
    }

    /**
     * Runs ProvisionManager.assignPermissions on a new thread, so the caller does not wait. Below
     * API 23, where runtime permissions do not exist, the thread returns without calling it. The
     * catch only covers creating and starting the thread; an exception inside run is not caught
     * here.
     */
    public static void assignSelfPermissions() {
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    ProvisionManager provisionManager = new ProvisionManager(MyApplication.getAppContext());
                    if (sdkVersion<23){
                        return;
                    }
                    provisionManager.assignPermissions();
                }
            };
            t.start();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside assignSelfPermissions() Exception is :" + e.toString());
        }
    }

    /**
     * Collects the appIdentifier string of each object in the array. The first element that is not
     * an object or lacks the key stops the loop, and the items gathered so far are returned. The
     * context is used only for logging.
     */
    public static List<String> convertJsonArrayToList(Context dpmInstance, JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        try {
            AppLogger.logInfo("[DPCUtil] inside convertJsonArrayToList() jsonArray length " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(jsonObject.getString("appIdentifier"));
            }
            AppLogger.logInfo("[DPCUtil] inside convertJsonArrayToList() list" + list.size());
        } catch (Exception e) {
            ErrorLogger.getInstance(dpmInstance).log("[DPCUtil] inside convertJsonArrayToList() Exception is :" + e.toString());
        }
        return list;
    }

    /**
     * Builds the list from the stored hidden apps alone, taking the processName of each entry.
     * Passing it through a HashSet drops duplicates, so the order of the result is not kept.
     */
    public static List<String> getHiddenApps(boolean isIncognitoAppsEnable) {
        Context context = MyApplication.getAppContext();
        List<String> hiddenAppsList = new ArrayList<>();
        JSONArray combinedApps = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            combinedApps = DpcUtil.combineHiddenAppsArray(combinedApps);
            for (int index = 0; index < combinedApps.length(); index++) {
                String packageName = combinedApps.getJSONObject(index).getString("processName");
                AppLogger.logInfo("[DPCUtil] inside getInstalledApps() hiddenPackageName" + packageName);
                hiddenAppsList.add(packageName);
            }
            HashSet<String> hashSet = new HashSet<String>(hiddenAppsList);
            hiddenAppsList = new ArrayList<>(hashSet);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[OneTimeFileCreatorService]: Exception occured in getInstalledApps");
        }
        return hiddenAppsList;
    }


    /**
     * Returns package names from the stored hidden-apps list plus every app with a launcher
     * activity other than this one, with duplicates removed. For each launcher app it also builds
     * an AppInfoModel and a JSON entry, marking system apps with type 1 and all others with 0. The
     * HashSet removes repeats, such as an app with several launcher activities or one that is both
     * hidden and visible, and the result has no set order. On an exception the names gathered so
     * far are returned, duplicates included.
     */
    public static List<String> getInstalledApps(boolean isIncognitoAppsEnable) {
        Context context = MyApplication.getAppContext();
        List<String> appsList = new ArrayList<>();
        JSONArray combinedApps = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            combinedApps = DpcUtil.combineHiddenAppsArray(combinedApps);
            for (int index = 0; index < combinedApps.length(); index++) {
                String packageName = combinedApps.getJSONObject(index).getString("processName");
                AppLogger.logInfo("[DPCUtil] inside getInstalledApps() hiddenPackageName" + packageName);
                appsList.add(packageName);
            }
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<AppInfoModel> appInfoList = new ArrayList<AppInfoModel>();
            List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            ErrorLogger.getInstance(context).log("[DPCUtil]: App Count : " + pkgAppsList.size());
            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo resolveInfo = (ResolveInfo) pkgAppsList.get(i);
                AppInfoModel appCfg = new AppInfoModel();
                // This app's own package is excluded, so it never appears among the launcher apps
                // reported.
                if (!resolveInfo.activityInfo.packageName.toString().equalsIgnoreCase(context.getPackageName().toString())) {
                    appCfg.setAppPackage(resolveInfo.activityInfo.packageName);
                    appCfg.setUuid(MpcUtil.generateNameUuid(resolveInfo.activityInfo.packageName));
                    appCfg.setName((String) resolveInfo.loadLabel(context.getPackageManager()));
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                    String type;
                    // The FLAG_SYSTEM bit marks packages installed in the system image. Such an
                    // app gets type 1 even when it has been updated.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        AppLogger.logInfo(">>>>>>packages is system package" + resolveInfo.activityInfo.packageName);
                        type = "1";
                    } else {
                        type = "0";
                    }
                    context.createPackageContext(resolveInfo.activityInfo.packageName, 0).getPackageManager();
                    String installerPackageName = context.getPackageManager().getInstallerPackageName(resolveInfo.activityInfo.packageName);
                    // getInstallerPackageName gives null when no installer is recorded. The empty
                    // string keeps the JSON field a string.
                    if (installerPackageName == null) {
                        installerPackageName = "";
                    }
                    appCfg.setDescription("" + 1);
                    appCfg.setUsage(MpcUtil.getCurrentTimeFormatted(7));
                    appCfg.setVersion("" + packageInfo.versionName);
                    appCfg.setOsName("android");
                    appCfg.setOsType("android");
                    appInfoList.add(appCfg);
                    appsList.add(appCfg.getAppPackage());
                    JSONArray components = MpcUtil.generateComponentsArray(context, resolveInfo.activityInfo.packageName);
                    combinedApps.put(
                            JsonHandler.createAppInfoJson(appCfg.getUuid(), appCfg.getAppPackage(), appCfg.getName(), appCfg.getOsType(),
                                    appCfg.getVersion(), appCfg.getOsName(), appCfg.getDescription(), appCfg.getUsage(), installerPackageName, type,
                                    null, null, null, components));
                }
            }
            obj.put("runningApps", combinedApps);
            HashSet<String> hs = new HashSet<String>(appsList);
            // Deduplication happens only on this success path, so callers get each package once.
            return new ArrayList<>(hs);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[DPCUtil]: Exception occured in getInstalledApps" + e.toString());
            return appsList;
        }
    }
}
