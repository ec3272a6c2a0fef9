/*
 * Static helpers that apply device-management policies through the Knox enterprise APIs. They
 * cover enabling and disabling apps, the force-stop, clear-cache, clear-data and notification
 * black lists, admin and app removal protection, Wi-Fi SSID allow and deny lists, power off and
 * reboot, uninstall, app data wipe, and Exchange account setup. Each method gets an
 * EnterpriseDeviceManager (from DpcUtil.getEnterpriseDeviceManager or
 * EnterpriseDeviceManager.getInstance) or is handed a policy object, calls the policy, and logs
 * through ErrorLogger or AppLogger. Exceptions are caught in every method and turned into a false
 * or -1 result or a FAILURE callback instead of being thrown. Both SSID add methods call
 * clearSsids first, so each call replaces the previous SSID setup. Exchange setup keeps the last
 * applied payload in PreferenceStore under "exchangeActiveSync", keyed by each entry's hashCode,
 * and compares each new payload against it.
 */
package com.norribex.vantage.vantagemdm.knox;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.BlockAppNotificationsStore;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.model.BlacklistGroup;
import com.norribex.vantage.vantagemdm.model.ExchangeAccountModal;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.ExchangeAccount;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields; every method is static and works only on the context, policy objects and lists it
 * is given or looks up.
 */
public class KnoxUtil {

    /**
     * This method can be used to disable applications
     * @param context The context
     * @param enterpriseDeviceManager The instance of enterprise device manager
     * @param applicationPolicy The instance of application policy in knox
     * @param packageNamesArray The array of package names to disable
     */
    public static void suspendApps(Context context, EnterpriseDeviceManager enterpriseDeviceManager,
                                   ApplicationPolicy applicationPolicy, String[] packageNamesArray){
        try {
            // Passing false disables every package in the array in one policy call; any exception,
            // including one from a null policy or array, is only logged, so the caller gets no
            // signal of failure.
            applicationPolicy.setApplicationStateList(packageNamesArray, false);
        }
        catch (Exception e){
            // The exception text goes to ErrorLogger through the given context, not the
            // application context.
            ErrorLogger.getInstance(context).log("[KnoxUtil] isKnox inside suspendApp() Exception is :" + e.toString());
        }
    }

    /**
     * This method can be used to enable applications
     * @param context The context
     * @param enterpriseDeviceManager The instance of enterprise device manager
     * @param applicationPolicy The instance of application policy in knox
     * @param packageNamesArray The array of package names to enable
     */
    public static void unSuspendApps(Context context, EnterpriseDeviceManager enterpriseDeviceManager, ApplicationPolicy applicationPolicy, String[] packageNamesArray){
        try {
            // Same call as suspendApps with true, which re-enables the listed packages.
            applicationPolicy.setApplicationStateList(packageNamesArray, true);
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).log("[KnoxUtil] isKnox inside unSuspendApp() Exception is :" + e.toString());
        }
    }

    /**
     * Adds the packages to, or removes all packages from, the force stop, clear cache and clear data black lists.
     * When removing against all apps, only this application is added back to the black lists.
     * @param context The context
     */
    public static boolean manageClearCacheBlackList(Context context, List<String> packageNamesList, boolean forBlackOrRemove, boolean isForAll) {
        // result holds the return of the last policy call made, so in the all-apps branches it
        // reflects only the final add call.
        boolean result = false;
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager enterpriseDeviceManager = DpcUtil.getEnterpriseDeviceManager(context);
            // With no Knox manager available the black lists are left as they are and false is
            // returned.
            if (enterpriseDeviceManager != null) {
                ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();

                // isForAll selects the all-apps or per-app path; forBlackOrRemove selects adding
                // the given list or emptying the lists.
                if (isForAll) {
                    if (forBlackOrRemove) {
                        // The same list is added to all three black lists in the order force stop,
                        // clear cache, clear data.
                        result = applicationPolicy.addPackagesToForceStopBlackList(packageNamesList);
                        result = applicationPolicy.addPackagesToClearCacheBlackList(packageNamesList);
                        result = applicationPolicy.addPackagesToClearDataBlackList(packageNamesList);
                        // Only the size of the list is logged, not the package names.
                        AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToClearCacheBlackList() addPackagesToClearDataBlackList " + packageNamesList.size());
                    } else {
                        // Removal reads back each list's current contents and removes all of them,
                        // so packageNamesList is not read on this path until it is reused below.
                        result = applicationPolicy.removePackagesFromForceStopBlackList(applicationPolicy.getPackagesFromForceStopBlackList());
                        result = applicationPolicy.removePackagesFromClearCacheBlackList(applicationPolicy.getPackagesFromClearCacheBlackList());
                        result = applicationPolicy.removePackagesFromClearDataBlackList(applicationPolicy.getPackagesFromClearDataBlackList());
                        // Keep this application protected
                        packageNamesList.clear();
                        // The caller's list is changed in place: a list passed in as [a, b] holds
                        // only this application's package name once the method returns.
                        packageNamesList.add(context.getPackageName());
                        // Re-adding after the lists were emptied leaves this application as the
                        // only entry in each of the three lists.
                        result = applicationPolicy.addPackagesToForceStopBlackList(packageNamesList);
                        result = applicationPolicy.addPackagesToClearCacheBlackList(packageNamesList);
                        result = applicationPolicy.addPackagesToClearDataBlackList(packageNamesList);
                    }
                } else {
                    if (forBlackOrRemove) {
                        result = applicationPolicy.addPackagesToForceStopBlackList(packageNamesList);
                        result = applicationPolicy.addPackagesToClearCacheBlackList(packageNamesList);
                        applicationPolicy.addPackagesToClearDataBlackList(packageNamesList);
                    } else {
                        // Per-app removal also empties each list completely, the same as the
                        // all-apps removal before it.
                        result = applicationPolicy.removePackagesFromForceStopBlackList(applicationPolicy.getPackagesFromForceStopBlackList());
                        result = applicationPolicy.removePackagesFromClearCacheBlackList(applicationPolicy.getPackagesFromClearCacheBlackList());
                        applicationPolicy.removePackagesFromClearDataBlackList(applicationPolicy.getPackagesFromClearDataBlackList());
                    }
                    // The per-app path reports true whenever no exception was thrown, whatever the
                    // individual policy calls returned.
                    result = true;
                }

                if (result)
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside add_remove_PackagesToClearCacheBlackList() applied successfully");
                else
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside add_remove_PackagesToClearCacheBlackList() failed to applied");
            }
            // Reached with false when the Knox manager is null.
            return result;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[MainActivity] inside enable_disable_app_removal_protection() Exception is :" + e.toString());
            // On exception the value from the last call that completed is returned, which is false
            // if the failure came before any call.
            return result;
        }
    }

    /**
     * This method will add or remove an application from black list of packages
     * @param context The context
     */
    public static boolean manageNotificationBlackList(Context context, List<String> packageNamesList, boolean forBlackOrRemove, boolean isForAll) {
        // Starts false so that a missing Knox manager and the all-apps path both return false.
        boolean result = false;
        try {
            AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToNotificationBlackList() ");

            EnterpriseDeviceManager enterpriseDeviceManager = DpcUtil.getEnterpriseDeviceManager(context);
            if (enterpriseDeviceManager != null) {
                ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();

                // The all-apps path changes nothing and only logs, leaving result false for either
                // value of forBlackOrRemove.
                if (isForAll) {
                    if (forBlackOrRemove) {// If need to add/enable the feature -
                        AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToNotificationBlackList() will add later if need to block against all apps");
                    } else { // If need to remove/disable the feature.
                        AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToNotificationBlackList() will add later if need to unblock against all apps");
                    }
                } else {
                    if (forBlackOrRemove) {// If need to add/enable the feature -
                        // The notification mode is set to 2 both before and after the packages are
                        // added.
                        applicationPolicy.setApplicationNotificationMode(2);
                        result = applicationPolicy.addPackagesToNotificationBlackList(packageNamesList);
                        AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToNotificationBlackList() addPackagesToNotificationBlackList");

                        applicationPolicy.setApplicationNotificationMode(2);
                    } else { // If need to remove/disable the feature.
                        // Removal clears the whole notification list and never reads
                        // packageNamesList, which is why blockAppNotifications can pass null here.
                        result = applicationPolicy.clearPackagesFromNotificationList();
                        AppLogger.logInfo("[KnoxUtil] inside add_remove_PackagesToNotificationBlackList() clearPackagesFromNotificationList");
                    }
                    // As in manageClearCacheBlackList, the per-app path reports true once no
                    // exception occurred.
                    result = true;
                }

                if (result)
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside add_remove_PackagesToNotificationBlackList() applied successfully");
                else
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside add_remove_PackagesToNotificationBlackList() failed to applied");

            }
            return result;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[MainActivity] inside add_remove_PackagesToNotificationBlackList() Exception is :" + e.toString());
            // Returns false if the exception came before any policy result was stored.
            return result;
        }
    }

    /**
     * Sends the SUCCESS callback before calling powerOff, so the report goes out before the
     * power-off is attempted; if an exception follows, a FAILURE callback with the exception text
     * is sent as well.
     */
    public static boolean powerOffDevice(Context context1){
        try {
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside powerOffDevice() ");
            MpcUtil.sendPolicyCallback("PowerOffDevice", "SUCCESS", "" );
            // Power-off goes through CustomDeviceManager, whose getInstance takes no context,
            // unlike the other Knox calls in this class.
            CustomDeviceManager.getInstance().getSystemManager().powerOff();
            return true;
        }
        catch (Exception e ){
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside powerOffDevice() Exception is :" + e.toString());
            MpcUtil.sendPolicyCallback("PowerOffDevice", "FAILURE", e.toString());
            return  false;
        }

    }

    /**
     * Follows the same order as powerOffDevice: SUCCESS is reported first, then the reboot is
     * requested, and an exception sends FAILURE and returns false.
     */
    public static boolean rebootDevice(Context context1){
        try {
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside rebootDevice() ");
            MpcUtil.sendPolicyCallback("RebootDevice", "SUCCESS", "" );

            // EnterpriseDeviceManager.getInstance is used without a null check, so a null instance
            // throws here and ends in the FAILURE branch; "admin" is the reason string passed to
            // reboot.
            EnterpriseDeviceManager.getInstance(context1).getPasswordPolicy().reboot("admin");
            return true;
        }
        catch (Exception e ){
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside rebootDevice() Exception is :" + e.toString());
            MpcUtil.sendPolicyCallback("RebootDevice", "FAILURE", e.toString());
            return false;
        }
    }

    /**
     * Replaces the device's SSID restriction with an allow list and returns whether the
     * restriction was activated.
     */
    public static boolean addWhiteListSsids(List<String> wifiSsidList){
        boolean result = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addWhiteListSSIDs() ");
            // Clearing first makes the new list replace earlier allow or deny entries; it runs
            // before the empty check, so a null or empty list clears all SSIDs and returns true.
            clearSsids();
            // Uses the application context, not a caller-supplied one, for both the Knox manager
            // and logging.
            WifiPolicy wifiPolicy = EnterpriseDeviceManager.getInstance(MyApplication.getAppContext()).getWifiPolicy();
            if(null != wifiSsidList && wifiSsidList.size() > 0 ) {
                if (wifiPolicy.addWifiSsidsToWhiteList(wifiSsidList, true))
                    //Adding SSIDs to WhiteList and blocks SSIDs by default
                    {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addWhiteListSSIDs() Addition to list is a Success");
                        // Restriction enforcement is switched on only after the add succeeded, and
                        // the method then returns the activation result.
                        result = wifiPolicy.activateWifiSsidRestriction(true);
                        return result;
                    } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addWhiteListSSIDs() Addition to either whitelist or default blacklist is a Failure");
                    return false;
                }

            }
            else
                return true;
        }
        catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addWhiteListSSIDs() Exception is :" + e.toString());
        }
        // Only reached after an exception, when result is still false.
        return result;
    }

    /**
     * Set or remove the admin removal protection.
     *
     * @param packageNamesArray
     *            the array of package names to be configured.
     * @param to_execute
     *            the value passed to setAdminRemovable.
     * @param isForAll
     *            true if need to apply the restriction against all the apps.
     * @return true if the restriction has been applied; otherwise false.
     */
    public static boolean enableDisableAdminRemovalProtection(Context context, String[] packageNamesArray, boolean to_execute, boolean isForAll)
    {
        // Stays false if the manager is missing or an exception occurs before a result is set.
        boolean result = false;

        try {
            AppLogger.logInfo("[KnoxUtil] inside enable_disable_admin_removal_protection() ");
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager enterpriseDeviceManager = DpcUtil.getEnterpriseDeviceManager(context);
            // Without a Knox manager the method returns false before logging success or failure.
            if (enterpriseDeviceManager == null) {
                return false;
            }
            if (isForAll) {
                // The all-apps form of setAdminRemovable takes no package and its return value
                // becomes the result.
                result = enterpriseDeviceManager.setAdminRemovable(to_execute);
            } else {
                // Per-package calls ignore each return value; a null array throws here and is
                // caught, leaving result false.
                for (String packageName : packageNamesArray) {
                    enterpriseDeviceManager.setAdminRemovable(to_execute, packageName);
                }
                // The per-package path reports true once the loop finishes without an exception.
                result = true;
            }
            if (result)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enable_disable_admin_removal_protection() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enable_disable_admin_removal_protection() failed to applied");
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log("[KnoxUtil] inside enable_disable_admin_removal_protection() Exception is :" + e.toString());
        }
        return  result;
    }


    /**
     * Same flow as addWhiteListSsids but with a deny list: clear, add, then activate, returning
     * the activation result.
     */
    public static boolean addBlackListSsids(List<String> wifiSsidList){
        boolean result = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addBlackListSSIDs() ");
            // Clearing before the empty check means a null or empty list removes all SSID entries
            // and returns true.
            clearSsids();
            WifiPolicy wifiPolicy = EnterpriseDeviceManager.getInstance(MyApplication.getAppContext()).getWifiPolicy();
            if(null != wifiSsidList && wifiSsidList.size() > 0 )
            {
                // Unlike the allow-list call, the add takes no extra flag.
                if (wifiPolicy.addWifiSsidsToBlackList(wifiSsidList)) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addBlackListSSIDs() Addition to list is a Success");
                    result = wifiPolicy.activateWifiSsidRestriction(true);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addBlackListSSIDs() Addition to either Blacklist or default blacklist is a Failure");
                    return false;
                }
            }
            else
                return true;
        }
        catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside addBlackListSSIDs() Exception is :" + e.toString());
        }
        // Holds the activation result after a successful add, or false after an exception.
        return result;
    }

    /**
     * Empties the device's SSID list and returns true unless an exception occurs; both add methods
     * call it first and don't check its result.
     */
    public static boolean clearSsids(){
        boolean result = false;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside clearSSIDs() ");
            EnterpriseDeviceManager.getInstance(MyApplication.getAppContext()).getWifiPolicy().clearWifiSsidsFromList();
            return true;
        }

        catch (Exception e ) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside clearSSIDs() Exception is :" + e.toString());
        }
        return result;
    }



    /**
     * This method is used to un install an application for a specified package name
     *
     * @param context     The context
     * @param packageName The package name of application to un install
     * @return True if the application has been un installed or is not installed, otherwise false
     */
    public static boolean unInstallApp( Context context,  EnterpriseDeviceManager enterpriseDeviceManager1 , String packageName) {
        // Starts true so that a package that isn't installed counts as success without any policy
        // call.
        boolean result = true;
        try {
            if (MpcUtil.isPackageExisted(packageName)) {
                AppLogger.logInfo("[DPCUtil] inside KnoxUtil() enable this code and check return values and call back ");

                // The policy comes from the manager the caller passes in, not from a lookup inside
                // this method.
                ApplicationPolicy applicationPolicy = enterpriseDeviceManager1.getApplicationPolicy();

                // The policy call's boolean is returned as the method's result.
                result = applicationPolicy.uninstallApplication(packageName, false);// Always set it to false


            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KnoxUtil] KnoxUtil inside unInstallApp() Exception is :" + e.toString());
            // Any exception, including a null manager, turns the result into false.
            result = false;
        }
        return result;

    }

    public static boolean wipeApplicationData(Context context1, String apkIdentifier) {

        boolean result = false;

        try {
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside wipeApplicationData() ");
            // Checks the DpcUtil.isKnoxSupported flag first; without Knox only a log line is
            // written and false is returned.
            if (DpcUtil.isKnoxSupported) {
                // wipeApplicationData's boolean becomes the result and picks which log line is
                // written.
                result = EnterpriseDeviceManager.getInstance(context1).getApplicationPolicy().wipeApplicationData(apkIdentifier);
                if (result)
                    ErrorLogger.getInstance(context1).log("[KnoxUtil] inside wipeApplicationData()  Wiping the data of an application package has been successful!");
                else
                    ErrorLogger.getInstance(context1).log("[KnoxUtil] inside wipeApplicationData()  Wiping the data of an application package has failed.");
            }
            else
                ErrorLogger.getInstance(context1).log("[KnoxUtil] inside wipeApplicationData()  Wiping the data of an application package Supported in KNOX only.");
        } catch (Exception e) {
            // Exceptions are logged through the application context rather than context1.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxUtil] inside wipeApplicationData() Exception is :" + e.toString());

        }
        return result;
    }

    /**
     * Set or remove the application removal protection for the specified packages.
     *
     * @param packageNamesArray
     *            the array of package names to be configured.
     * @param to_execute
     *            true in order to set the application removal protection; otherwise, false.
     * @param isForAll
     *            true if need to apply the restriction against all the apps.
     * @return true if the running of this Enterprise SDK API is operating in an environment that is supported;
     *         otherwise false.
     */
    public static boolean enableDisableAppRemovalProtection(Context context, String[] packageNamesArray, boolean to_execute, boolean isForAll)
    {
        // Stays false unless a policy call or the per-package loop completes.
        boolean result = false;

        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager enterpriseDeviceManager = DpcUtil.getEnterpriseDeviceManager(context);
            // applicationPolicy stays null when no Knox manager exists; the first policy call
            // below then throws and the catch leaves result false.
            ApplicationPolicy applicationPolicy = null;
            if (enterpriseDeviceManager != null) {
                applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();
            }
            // The all-apps path changes the global uninstallation mode and returns its result; the
            // per-app path changes each package on its own.
            if (isForAll) {
                if (to_execute) {
                    result = applicationPolicy.setApplicationUninstallationMode(1); // Enables the restrictions
                } else {
                    result = applicationPolicy.setApplicationUninstallationMode(0); // Disables the restrictions
                }
            } else {
                // to_execute true calls setApplicationUninstallationEnabled for each package,
                // false calls setApplicationUninstallationDisabled; per-call results aren't
                // checked.
                for (String packageName : packageNamesArray) {
                    if (to_execute) {
                        AppLogger.logInfo("[KnoxUtil] inside enable_disable_app_removal_protection() setApplicationUninstallationEnabled packageName" + packageName);
                        applicationPolicy.setApplicationUninstallationEnabled(packageName);
                    } else {
                        AppLogger.logInfo("[KnoxUtil] inside enable_disable_app_removal_protection() setApplicationUninstallationDisabled packageName " + packageName);
                        applicationPolicy.setApplicationUninstallationDisabled(packageName);
                    }
                }
                // The per-app path reports true once every package in the array has been handled
                // without an exception.
                result = true;
            }
            if (result)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enable_disable_app_removal_protection() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enable_disable_app_removal_protection() failed to applied");
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(context).log("[MainActivity] inside enable_disable_app_removal_protection() Exception is :" + e.toString());
        }
        return  result;
    }

    /**
     * Applies an Exchange payload by adding new accounts, deleting accounts that were dropped,
     * saving the payload with its account ids, and reporting the outcome through MpcUtil.
     */
    public static void configureKnoxExchangeMailSetting(Context context1, ExchangeAccountModal exchangeAccountModal)
    {
        try {
            // messageList and statusList grow together: each failed add appends the account's
            // email address and "FAILURE", and the callback status is SUCCESS only while they stay
            // empty.
            List<String> messageList = new ArrayList<>();
            List<String> statusList = new ArrayList<>();
            PreferenceStore preferenceStore = new PreferenceStore(context1);
            // Loads the accounts applied last time, keyed by each entry's hashCode; null means
            // nothing has been saved yet.
            Map<Integer,Object> oldVantageWiFiObjectHashMap = preferenceStore.getObjectMap("exchangeActiveSync", ExchangeAccountModal.ExchangeAccountData.class);
            ErrorLogger.getInstance(context1).log("[KnoxUtil] START configureKnoxExchangeMailSetting() ");
            // Nothing is applied, saved or reported unless the admin policy is active; otherwise
            // only the start and end log lines are written.
            if(AdminPolicyStatus.getInstance().isPolicyActive())
            {
                List<ExchangeAccountModal.ExchangeAccountData> exchangeAccountDataList = exchangeAccountModal.getData();
                if(exchangeAccountDataList != null) // if exchangeAccountData is not null then add or remove exchange account data
                {
                    // On the first payload every entry is added, and each returned account id is
                    // stored in its entry so that a later delete can find the account.
                    if (oldVantageWiFiObjectHashMap == null) // for first time newly added all PayLoad value needs to be added into configuration
                    {
                        for (ExchangeAccountModal.ExchangeAccountData exchangeAccountData : exchangeAccountDataList) {
                            long accountId = configureKnoxMailSetting(context1,exchangeAccountData,false);
                            if(accountId < 0 ) {
                                messageList.add(exchangeAccountData.getEmailAddress());
                                statusList.add("FAILURE");
                            }
                            else
                            {
                                exchangeAccountData.setAccountId(accountId);
                            }
                        }
                        if(messageList.size() == 0)
                        {
                            MpcUtil.sendPolicyCallbackWithMessages(exchangeAccountModal.getName(), "SUCCESS",messageList,statusList);
                        }else
                        {
                            MpcUtil.sendPolicyCallbackWithMessages(exchangeAccountModal.getName(), "FAILURE",messageList,statusList);
                        }
                    }else{
                        // The two lists drive opposite actions: entries only in the new payload
                        // are added, and entries only in the stored map are deleted by their saved
                        // account id.
                        List<ExchangeAccountModal.ExchangeAccountData>  wifiConfigurationForNewPayLoad = MpcUtil.subtractLists(context1,exchangeAccountDataList, oldVantageWiFiObjectHashMap, true,ExchangeAccountModal.ExchangeAccountData.class);            // used for if exit in new payLoad but not available in old payLoad
                        List<ExchangeAccountModal.ExchangeAccountData>  wifiNotConfiguredPayLoad  = MpcUtil.subtractLists(context1,exchangeAccountDataList, oldVantageWiFiObjectHashMap, false,ExchangeAccountModal.ExchangeAccountData.class);           // used for if exit in old payload but not available in new payload
                        if(wifiConfigurationForNewPayLoad != null)
                        {
                            for(int i=0; i<wifiConfigurationForNewPayLoad.size(); i++)
                            {
                                // New entries are handled exactly as on the first payload: a
                                // negative id is recorded as a failure and a valid id is stored in
                                // the entry.
                                long accountId = configureKnoxMailSetting(context1,wifiConfigurationForNewPayLoad.get(i),false);
                                if(accountId < 0 ) {
                                    messageList.add(wifiConfigurationForNewPayLoad.get(i).getEmailAddress());
                                    statusList.add("FAILURE");
                                } else {
                                    wifiConfigurationForNewPayLoad.get(i).setAccountId(accountId);
                                }
                            }
                        }
                        if(wifiNotConfiguredPayLoad != null)
                        {
                            for(int i=0; i<wifiNotConfiguredPayLoad.size(); i++)
                            {
                                // Delete results aren't checked, so a failed delete doesn't affect
                                // the callback status.
                                configureKnoxMailSetting(context1,wifiNotConfiguredPayLoad.get(i),true);
                            }
                        }
                        // Entries present in both payloads were not re-added, so they take the
                        // account id saved with the stored entry of the same hashCode. For a new
                        // payload [A, B] and a stored map {A}, B gets its id from addNewAccount
                        // and A keeps the id saved earlier.
                        for (ExchangeAccountModal.ExchangeAccountData exchangeAccountData : exchangeAccountDataList) {
                            Object oldExchangeAccountData = oldVantageWiFiObjectHashMap.get(exchangeAccountData.hashCode());
                            if (oldExchangeAccountData instanceof ExchangeAccountModal.ExchangeAccountData) {
                                exchangeAccountData.setAccountId(((ExchangeAccountModal.ExchangeAccountData) oldExchangeAccountData).getAccountId());
                            }
                        }
                         // The old map is removed before the rebuilt map is written below.
                         preferenceStore.removeObjectMap("exchangeActiveSync",oldVantageWiFiObjectHashMap);
                    }
                    // The saved map is rebuilt from the whole current payload, so entries whose
                    // add failed are saved too, with whatever account id they carry.
                    Map<Integer,Object> newPayLoadObjectHashMap = new HashMap<>();
                    for(int i = 0 ; i< exchangeAccountDataList.size();i++)
                    {
                        newPayLoadObjectHashMap.put(exchangeAccountDataList.get(i).hashCode(), exchangeAccountDataList.get(i));
                    }
                    // The saved map becomes the baseline for the next call's comparison.
                    preferenceStore.putObjectMap("exchangeActiveSync", newPayLoadObjectHashMap); // sub-payLoad values added into configuration
                    if(messageList.size() == 0)
                    {
                        MpcUtil.sendPolicyCallbackWithMessages(exchangeAccountModal.getName(), "SUCCESS",messageList,statusList);
                    }else
                    {
                        MpcUtil.sendPolicyCallbackWithMessages(exchangeAccountModal.getName(), "FAILURE",messageList,statusList);
                    }
                }
                else
                {
                    // A payload with no data list means every saved account is removed.
                    ErrorLogger.getInstance(context1).log("[KnoxUtil] END configureKnoxExchangeMailSetting() ");
                    if (oldVantageWiFiObjectHashMap != null) {

                        // The false variant of the comparison gives the saved accounts that are
                        // absent from the new payload, which here is all of them.
                        List<ExchangeAccountModal.ExchangeAccountData>  exchangeAccountDataList1  = MpcUtil.subtractLists(context1,exchangeAccountDataList, oldVantageWiFiObjectHashMap, false,ExchangeAccountModal.ExchangeAccountData.class);           // used for if exit in old payload but not available in new payload
                        for(int i=0; i<exchangeAccountDataList1.size(); i++)
                        {
                            configureKnoxMailSetting(context1,exchangeAccountDataList1.get(i),true);
                        }
                        preferenceStore.removeObjectMap("exchangeActiveSync",oldVantageWiFiObjectHashMap);
                    }
                    // This path reports SUCCESS with empty message lists, even when no accounts
                    // were saved before.
                    MpcUtil.sendPolicyCallbackWithMessages(exchangeAccountModal.getName(), "SUCCESS",messageList,statusList);
                }
            }
            // Written on every call that doesn't throw, whether or not the policy was active.
            ErrorLogger.getInstance(context1).log("[KnoxUtil] END configureKnoxExchangeMailSetting() ");
        }
        catch (Exception e) {
            ErrorLogger.getInstance(context1).log("[KnoxUtil] inside configureKnoxExchangeMailSetting() Exception is :" + e.toString());
        }

    }

    /**
     * With isDelete false, builds and adds an account and returns its id or a negative value; with
     * isDelete true, deletes the account by its saved id and returns -1.
     */
    public static long configureKnoxMailSetting(Context context, ExchangeAccountModal.ExchangeAccountData exchangeAccountData1,boolean isDelete)
    {
        try {

            ErrorLogger.getInstance(context).log("[KnoxUtil] START configureKnoxMailSetting(VantageExchangeAccountModal.Data data) isDelete : " + isDelete);

            // -1 signals failure to callers; the delete path never changes it, so delete calls
            // also return -1.
            long result = -1;
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();

            if (!isDelete) {
                // The account is built from the five required fields, and each optional field is
                // copied below only when it is set.
                ExchangeAccount exchangeAccount = new ExchangeAccount(exchangeAccountData1.getEmailAddress(),
                                                                  exchangeAccountData1.getUserName(),
                                                                  exchangeAccountData1.getDomain(),
                                                                  exchangeAccountData1.getServerAddress(),
                                                                  exchangeAccountData1.getServerPassword());

                // Null strings and -1 numbers mark an optional field as unset, so the
                // ExchangeAccount keeps its own value for that field.
                if (exchangeAccountData1.getSignature() != null) {
                    exchangeAccount.signature = exchangeAccountData1.getSignature();
                }
                // acceptAllCertificates and isDefault are booleans and are copied without any
                // unset check.
                exchangeAccount.acceptAllCertificates = exchangeAccountData1.acceptAllCertificates;

                if (exchangeAccountData1.certificateAlias != null) {
                    exchangeAccount.certificateAlias = exchangeAccountData1.certificateAlias;
                }
                if (exchangeAccountData1.certificateData != null) {
                    exchangeAccount.certificateData = exchangeAccountData1.certificateData;
                }
                if (exchangeAccountData1.certificatePassword != null) {
                    exchangeAccount.certificatePassword = exchangeAccountData1.certificatePassword;
                }
                if (exchangeAccountData1.certificateStorageName != null) {
                    exchangeAccount.certificateStorageName = exchangeAccountData1.certificateStorageName;
                }
                if (exchangeAccountData1.displayName != null) {
                    exchangeAccount.displayName = exchangeAccountData1.displayName;
                }
                if (exchangeAccountData1.easDomain != null) {
                    exchangeAccount.easDomain = exchangeAccountData1.easDomain;
                }
                if (exchangeAccountData1.easUser != null) {
                    exchangeAccount.easUser = exchangeAccountData1.easUser;
                }
                exchangeAccount.isDefault = exchangeAccountData1.isDefault;

                if (exchangeAccountData1.offPeak != -1) {
                    exchangeAccount.offPeak = exchangeAccountData1.offPeak;
                }
                if (exchangeAccountData1.peakDays != -1) {
                    exchangeAccount.peakDays = exchangeAccountData1.peakDays;
                }
                if (exchangeAccountData1.peakEndTime != -1) {
                    exchangeAccount.peakEndTime = exchangeAccountData1.peakEndTime;
                }
                if (exchangeAccountData1.peakStartTime != -1) {
                    exchangeAccount.peakStartTime = exchangeAccountData1.peakStartTime;
                }
                if (exchangeAccountData1.periodCalendar != -1) {
                    exchangeAccount.periodCalendar = exchangeAccountData1.periodCalendar;
                }
                if (exchangeAccountData1.protocolVersion != null) {
                    exchangeAccount.protocolVersion = exchangeAccountData1.protocolVersion;
                }
                if (exchangeAccountData1.retrivalSize != -1) {
                    exchangeAccount.retrivalSize = exchangeAccountData1.retrivalSize;
                }
                if (exchangeAccountData1.roamingSchedule != -1) {
                    exchangeAccount.roamingSchedule = exchangeAccountData1.roamingSchedule;
                }
                if (exchangeAccountData1.senderName != null) {
                    exchangeAccount.senderName = exchangeAccountData1.senderName;
                }
                if (exchangeAccountData1.syncCalendar != -1) {
                    exchangeAccount.syncCalendar = exchangeAccountData1.syncCalendar;
                }
                // The code treats a non-negative return as the new account's id and a negative one
                // as failure; configureKnoxExchangeMailSetting stores the id for later deletion.
                result = exchangeAccountPolicy.addNewAccount(exchangeAccount);

                ErrorLogger.getInstance(context).log("[KnoxUtil] inside configureKnoxExchangeMailSetting() Account ID is " + result);

                if (result >= 0) {
                    ErrorLogger.getInstance(context).log("[KnoxUtil] inside configureKnoxExchangeMailSetting() Email account Added successfully");
                } else {
                    ErrorLogger.getInstance(context).log("[KnoxUtil] inside configureKnoxExchangeMailSetting() Failed add email Account");
                }
            }
            else
            {
                // Deletes by the id saved when the account was added; the delete call's own result
                // isn't returned.
                exchangeAccountPolicy.deleteAccount(exchangeAccountData1.getAccountId());
            }
            return result;
        }catch (Exception e) {
                ErrorLogger.getInstance(context).log("[KnoxUtil] inside configureKnoxExchangeMailSetting(VantageExchangeAccountModal.Data data) Exception is :" + e.toString());
        }
        // Reached only after an exception, signalling failure the same way as a failed add.
        return -1;
    }

    /**
     * This method blocks notifications of given applications
     */
    public static boolean blockAppNotifications(Context context , BlacklistGroup blacklistGroup , boolean to_execute)
    {
        boolean isblocked = false;
        // errorJson2 maps each package that isn't installed to "App not exist" and is sent as the
        // message of the SUCCESS callback.
        JSONObject errorJson2 = new JSONObject();
        try {
            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() start");
            // Continues if the app is device owner, profile owner or Knox is supported, but
            // manageNotificationBlackList still needs a Knox manager and returns false without
            // one.
            if (DpcUtil.isDeviceOwner(context) || DpcUtil.isKnoxSupported || DpcUtil.isProfileOwner(context)) {
                // IMP NOTE : In case of blocking app notifications, the configurations for each app notification is maintained in Preference store
                manageNotificationBlackList(context,null,false,false);// Unblock all the apps.
                // Saved per-app configurations are cleared along with the black list, so after the
                // loop the store matches the new group.
                BlockAppNotificationsStore.clearAllConfigurations(context);// Clearing all blocking notification configurations
                AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() previously blocked removal done");
                // A missing or empty entry list stops here with every app unblocked and isblocked
                // true.
                if (blacklistGroup.getData() != null && blacklistGroup.getData().size() > 0)// if size is 0 then means previous block configurations are removed/unblocked all the apps
                {
                    AppLogger.logInfo("[DPCUtil] inside blockAppNotifications()  ");
                    // Collects only the packages that are installed; the loop below adds to it one
                    // entry at a time.
                    List<String> blockAppNotiPackageNames = new ArrayList<>();
                    for (BlacklistGroup.BlacklistEntry blacklistEntry : blacklistGroup.getData())// iterating over all the applications to block notifications
                    {
                        // adding all the configurations to the Preference store
                        BlockAppNotificationsStore.setConfiguration(context, blacklistEntry.getAppIdentifier(), true);
                        // Every entry is saved in the store even if its package isn't installed,
                        // but only installed packages go on the black list.
                        if (MpcUtil.isPackageExisted(blacklistEntry.getAppIdentifier())) {// if app exists
                            blockAppNotiPackageNames.add(blacklistEntry.getAppIdentifier());
                            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() adding package to blocklist" + blacklistEntry.getAppIdentifier());

                        } else  {// if app does not exist
                            errorJson2.put(blacklistEntry.getAppIdentifier(), "App not exist");
                            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() package not exist " + blacklistEntry.getAppIdentifier());
                        }
                        // The black list is applied inside the loop with the packages collected so
                        // far, so for installed entries a, b and c it is called with [a], then [a,
                        // b], then [a, b, c]; isblocked keeps the last call's result.
                        if(blockAppNotiPackageNames.size() > 0)// if there is at least one app to block
                        {
                            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() blockNotipackageNames size " + blockAppNotiPackageNames.size());
                            isblocked = manageNotificationBlackList(context, blockAppNotiPackageNames, true, false);
                        }
                        else
                        {
                            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() blockNotipackageNames size " + blockAppNotiPackageNames.size());
                        }
                    }
                }
                else
                {
                    isblocked = true;
                }
            }
            else
            {
                // Without device owner, profile owner or Knox nothing is changed, FAILURE
                // callbacks are sent, and false is returned.
                isblocked = false;
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(blacklistGroup.getName(), "FAILURE","");
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(blacklistGroup.getName(), "FAILURE","No DO/PO/KNOX");
                return isblocked;
            }
            // to_execute only controls whether the SUCCESS callback is sent; the blocking itself
            // is done either way.
            if(to_execute) {
                DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(blacklistGroup.getName(), "SUCCESS", errorJson2.toString());
            }
            AppLogger.logInfo("[KnoxUtil] inside blockAppNotifications() end");
        }
        catch (Exception e)
        {
            // On exception a FAILURE callback carries the message, and isblocked keeps whatever
            // value it had reached.
            ErrorLogger.getInstance(context).log("[KnoxUtil] inside blockAppNotifications() Exception is :" + e.toString());
            DeviceRestrictionManager.getInstance(MyApplication.getAppContext()).sendPolicyCallback(blacklistGroup.getName(), "FAILURE",e.toString());
        }
        return isblocked;
    }
}
