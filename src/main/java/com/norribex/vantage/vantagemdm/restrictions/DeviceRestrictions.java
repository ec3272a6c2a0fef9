/*
 * Static helpers that apply admin policy through DevicePolicyManager: an always-on VPN package,
 * the status bar, a kiosk mode that hides installed packages outside an allowed list, and a block
 * list enforced by suspending packages. Kiosk entry and exit are paired. hideAllAppsExceptAllowed
 * hides packages and saves both the allowed list and a JSON description of each hidden app in
 * ConfigStore2. unhideAllAppsExceptAllowed clears the stored kiosk list and unhides the
 * DpcUtil.getInstalledApps(true) result. The block list saved by suspendAppsList is read back on
 * kiosk exit to decide whether Settings is suspended again. Each public method catches any
 * exception, logs it to ErrorLogger and returns false instead of throwing.
 */
package com.norribex.vantage.vantagemdm.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.model.AppIdentifier;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.ItemListResponse;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeviceRestrictions {
    /**
     * With allow true the given package becomes the always-on VPN; the third argument, false,
     * turns lockdown off, so traffic is not blocked while that VPN is disconnected.
     */
    public static boolean setAlwaysOnVpnState(DevicePolicyManager dpm, Context context, ComponentName mAdminComponentName, boolean allow, String pkgName) {
        try
        {
            if (DpcUtil.isDeviceOwner(context) || DpcUtil.isProfileOwner(context))
            {
                if (allow)
                {
                    dpm.setAlwaysOnVpnPackage(mAdminComponentName, pkgName, false);
                }
                else
                {
                    // A null package clears the always-on VPN setting for this admin.
                    dpm.setAlwaysOnVpnPackage(mAdminComponentName, null, false);
                }
            }
            // Also returns true when the app is neither device nor profile owner, because in that
            // case no policy call is made at all.
            return true;
        }
        catch (Exception ex)
        {
            ErrorLogger.getInstance(context).log("[DeviceRestrictions] inside enabledisableVPNstate() Exception is :" + ex.toString());
            return false;
        }
    }


    /**
     * Clears the stored kiosk list first, then unhides every package from
     * DpcUtil.getInstalledApps(true). Settings is then unsuspended, and suspended again only if
     * it is on the stored block list. This keeps the block list in force after the reset.
     */
    public static boolean unhideAllAppsExceptAllowed(DevicePolicyManager dpm, ComponentName mAdminComponentName){

        JSONArray hiddenAppsArray = new JSONArray();
        Context context = MyApplication.getAppContext();

        try
        {

            // The kiosk list is cleared before any app is unhidden. If a later step throws, it
            // stays cleared even though some packages may still be hidden, and the method returns
            // false.
            ConfigStore2.setKioskAppsList(context,new ArrayList<EnrollmentInfo>());
            List<String> packageNamesList = DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner packageNamesList " + packageNamesList.size());
            for (String packageName :
                    packageNamesList) {
                AppLogger.logInfo("[DeviceRestrictions] isDeviceOwner inside unhideallappsExceptallowedList() " + packageName);
                DpcUtil.unhideApp(context,dpm,mAdminComponentName,packageName);
            }

            //Unsuspend Settings app
            String settingsAppPackageName = DpcUtil.querySettingsPackageName(context);
            // Settings is only unsuspended when it is currently suspended. The block-list check
            // below may suspend it again straight away.
            if (dpm.isPackageSuspended(mAdminComponentName, settingsAppPackageName))
            {
                // SettingsApp is suspended
                AppLogger.logInfo("[DeviceRestrictions] inside unhideallappsExceptallowedList() settingsAppPackageName unSuspendApp " + settingsAppPackageName);
                DpcUtil.unsuspendApp(context, dpm, mAdminComponentName, new String[]{settingsAppPackageName});
            }

            //Check if Settings app in block list
            ItemListResponse al =  ConfigStore2.getSuspendedAppsList(context);
            // No block list stored yet: nothing to suspend again
            for(AppIdentifier packageId:al.getItems() != null ? al.getItems() : new ArrayList<AppIdentifier>())
            {
                // The match ignores case, so a stored identifier that differs only in letter case
                // still re-suspends Settings. A block list holding the same identifier twice
                // produces two suspend calls.
                if (packageId.getAppIdentifier().equalsIgnoreCase(settingsAppPackageName))
                {
                    //Setting App should be suspend
                    AppLogger.logInfo("[DeviceRestrictions] inside unhideallappsExceptallowedList() settingsAppPackageName blocked " + settingsAppPackageName);
                    DpcUtil.suspendApp(context,dpm,mAdminComponentName,new String[]{settingsAppPackageName});
                }
            }

            AppLogger.logInfo("[DeviceRestrictions] inside  isDeviceOwner unhideallappsExceptallowedList() done");

            return true;
        }
        catch(Exception ex)
        {
            ErrorLogger.getInstance(context).log("[DeviceRestrictions] inside unhideallappsExceptallowedList() Exception is :" + ex.toString());
            return false;
        }
    }

    /**
     * Makes the suspended set exactly match il. Example: installed [a, b, c] and block list [b, x]
     * give suspend [b, x] and unsuspend [a, c]. A name that is not installed, such as x, is still
     * passed to suspendApp.
     */
    public static boolean suspendAppsList(DevicePolicyManager dpm , ComponentName mAdminComponentName, ItemListResponse il) {

        Context context = MyApplication.getAppContext();
        JSONArray hiddenAppsArray = new JSONArray();
        try
        {

           // This list is edited in place, so it must be modifiable. If remove throws, the
           // exception ends in the FAILURE callback.
           List<String> packageNamesListNotSuspend=DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner packageNamesListNotSuspend " + packageNamesListNotSuspend.size());

            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner packageNamesTosuspend " + il.getItems().size());

            // A null il.getItems() throws here. The exception is caught, the FAILURE callback is
            // sent, and the stored block list keeps its previous value.
            String[] packageNames=new String[il.getItems().size()];
            int i=0;
            for(AppIdentifier appInfo: il.getItems()) {

                packageNames[i] = appInfo.getAppIdentifier();
                AppLogger.logInfo("[DeviceRestrictions] inside suspendAppsList() adding packageNames " + packageNames[i]);

                if(packageNamesListNotSuspend.contains(appInfo.getAppIdentifier())){

                    // List.remove(Object) drops only the first occurrence, so a package that
                    // appears twice in the installed list would still be unsuspended once.
                    packageNamesListNotSuspend.remove(appInfo.getAppIdentifier());
                }
                i++;
            }


            AppLogger.logInfo("[DeviceRestrictions] inside  isDeviceOwner suspendAppsList()  packageNames " + packageNames.length);
            //Suspend all packages
            DpcUtil.suspendApp(context,dpm,mAdminComponentName,packageNames);
            //UnSuspend all packages
            DpcUtil.unsuspendApp(context,dpm,mAdminComponentName,packageNamesListNotSuspend.toArray(new String[packageNamesListNotSuspend.size()]));

            // Saved only after both DevicePolicyManager passes return. unhideAllAppsExceptAllowed
            // reads this list to decide whether Settings stays suspended.
            ConfigStore2.setSuspendedAppsList(context, il);


            //Send Callback
            MpcUtil.sendPolicyCallback("blockedApps", "SUCCESS", "");
            return true;
        }
        catch(Exception ex)
        {

            ErrorLogger.getInstance(context).log("[DeviceRestrictions] inside suspendAppsList() Exception is :" + ex.toString());
            MpcUtil.sendPolicyCallback("blockedApps", "FAILURE", ex.toString());
            return false;
        }
    }


    /**
     * Each allowed entry's getDeviceId() value is used as a package name. Allowed packages are
     * unhidden first, all other installed packages are hidden, both lists are stored, and the
     * allowed packages are unhidden once more as the final step.
     */
    public static boolean hideAllAppsExceptAllowed(DevicePolicyManager dpm , ComponentName mAdminComponentName, List<EnrollmentInfo> allowedAppsList){

        JSONArray hiddenAppsArray = new JSONArray();
        Context context = MyApplication.getAppContext();

        try
        {

            List<String> packageNamesList=DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner packageNamesList " + packageNamesList.size());

            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner allowedAppsList  " + allowedAppsList.size());
            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner new hiddenAppsArray  " + hiddenAppsArray.length());
            //Unhide allowed apps and remove from packageNamesList
            for (EnrollmentInfo appInfo :
                    allowedAppsList) {
                DpcUtil.unhideApp(context, dpm, mAdminComponentName, appInfo.getDeviceId());
                // Removing the allowed package here keeps it out of the hide loop below. Only one
                // occurrence is removed.
                if(packageNamesList.contains(appInfo.getDeviceId())){
                    packageNamesList.remove(appInfo.getDeviceId());
                }
            }

            //packageNamesList contains the apps to hide
            AppLogger.logInfo("[DeviceRestrictions] inside isDeviceOwner hideallappsExceptallowedList() packageNamesList after" + packageNamesList.size());

            //Donot hide Settings App
            String settingsAppPackageName = DpcUtil.querySettingsPackageName(context);
            AppLogger.logInfo("[DeviceRestrictions] inside hideallappsExceptallowedList() settingsAppPackageName"+settingsAppPackageName);
            for (String packageName :
                    packageNamesList) {
                //don't hide settings app, suspend it instead
                if(settingsAppPackageName.equalsIgnoreCase(packageName)){
                    // Settings is suspended instead of hidden and is never added to the
                    // hidden-apps array. If Settings is in the allowed list, it was removed above
                    // and is neither hidden nor suspended.
                    DpcUtil.suspendApp(context,dpm,mAdminComponentName,new String[]{settingsAppPackageName});
                    continue;
                }
                // Failures while building this entry are swallowed inside addToHiddenAppList. The
                // package is then still hidden but missing from the stored array.
                addToHiddenAppList(hiddenAppsArray, packageName ,MyApplication.getAppContext());
                DpcUtil.hideApp(context,dpm,mAdminComponentName,packageName);

            }

            AppLogger.logInfo("[DeviceRestrictions] inside  isDeviceOwner hideallappsExceptallowedList() done");

            // Both lists are written only after the hide loop finishes. An exception in the loop
            // leaves some apps hidden with neither list updated.
            ConfigStore2.setKioskAppsList(context,allowedAppsList);
            // Hidden apps drop out of the launcher query: the stored list is how leaving kiosk
            // mode (getInstalledApps) finds them again
            ConfigStore2.setHiddenAppsList(context, hiddenAppsArray);

            //Unhide allowed apps again
            for (EnrollmentInfo appInfo:allowedAppsList)
            {
                DpcUtil.unhideApp(context,dpm,mAdminComponentName,appInfo.getDeviceId());
            }
            return true;
        }
        catch (Exception ex){

            ErrorLogger.getInstance(context).log("[DeviceRestrictions] inside hideallappsExceptallowedList() Exception is :" + ex.toString());
            return false;
        }

    }


    /**
     * Appends one JSON object describing packageName to hiddenAppsArray, which the caller owns.
     * Any exception, for example an unknown package name, is logged and the package is skipped
     * without affecting the caller.
     */
    private static void addToHiddenAppList(JSONArray hiddenAppsArray, String packageName, Context context) {

        try{

            String uniqueAppId = MpcUtil.generateNameUuid(packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()) +"";

            //System apps get system flag 1
            String systemFlag= "0";
            // Tests the FLAG_SYSTEM bit of the flags. A preinstalled system package has that bit
            // set and gets "1"; any other package keeps "0".
            boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystemApp)
            {
                AppLogger.logInfo(">>>>>>packages is system package" + packageName);
                systemFlag = "1";
            }


            // PackageManager returns null when no installer is recorded for the package. The null
            // is replaced with an empty string so the JSON field always holds a string.
            String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);
            if (installerPackageName == null)
                installerPackageName = "";


            // firstInstallTime is epoch milliseconds and is formatted with the given pattern into
            // a compact timestamp string.
            hiddenAppsArray.put(JsonHandler.createAppInfoJson(uniqueAppId, packageName, appName, "android", versionName, "android",
                    "1" , MpcUtil.formatDate("yyyyMMddHHmmss.SSSSSS",packageInfo.firstInstallTime), installerPackageName, systemFlag, null, null, null,
                    MpcUtil.generateComponentsArray(context,packageName)));
            
        }
        catch (Exception ex){

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DeviceRestrictions] inside addInHiddenApplist() Exception is :" + ex.toString());
        }
    }

    //Notification bar enable disable; true disables the status bar
    public static boolean enableDisableStatusBar(DevicePolicyManager dpm, Context context, ComponentName mAdminComponentName, boolean enable)
    {
        try
        {
            // setStatusBarDisabled throws SecurityException when the platform does not accept this
            // admin for the call. The exception is caught and the method returns false.
            dpm.setStatusBarDisabled(mAdminComponentName, enable);
            return true;
        }
        catch (Exception ex)
        {
            ErrorLogger.getInstance(context).log("[DeviceRestrictions] inside enabledisableStatusBar() Exception is :" + ex.toString());
            return false;
        }
    }
}
