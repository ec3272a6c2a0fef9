/*
 * Keeps the device-management client's settings in Android SharedPreferences. Most values go in
 * the private "st_configurations" file, feature flags go in "featuresconfigurations", and
 * emergency contacts go in "emergencyNumbers". All members are static: most readers return a fixed
 * default when a key is absent, and most readers and writers catch and log exceptions instead of
 * throwing. Writers commit synchronously and report true unless an exception occurs. Structured
 * values (restriction maps, app lists, misc kiosk settings) are stored as JSON text, most of them
 * Base64-encoded, and each getter reverses its setter's encoding. Every key shares one namespace
 * per file, so a key must always be written and read with the same type.
 */
package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.ItemListResponse;
import com.norribex.vantage.vantagemdm.model.KioskFeature;
import com.norribex.vantage.vantagemdm.service.DeviceInfoProcessor;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.EmptyValues;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigStore2 {

    /**
     * Returns the model that uploadSystemFileInfo last saved under phone_model. Because
     * getConfiguration has no default, this is null until that upload path has run once.
     */
    public static String getStoredPhoneModel(Context context){
        return getConfiguration(context, "phone_model");
    }
    public static String readDevicePhoneModel(Context context){
        // Reads Build.MODEL live rather than the stored copy. The marker "error" is used both for
        // a null model and for any exception, so callers see one value for both cases.
        String devicePhoneModel = "error";
        try {
            devicePhoneModel = Build.MODEL;
            if(devicePhoneModel == null) {
            devicePhoneModel = "error";
            }
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString()+"[SecureTeenConfigurations]: Exception occured inside getPhoneModelForPref");
            devicePhoneModel = "error";
        }
        return devicePhoneModel;
    }

    /**
     * getLine1Number can throw when the app lacks phone-state permission, and it can also return
     * null. Both reach the caller as null; uploadSystemFileInfo then substitutes "TargetPhone".
     */
    public static String readPhoneNumber(Context context) {

        String phoneNumber = null;
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telMgr.getLine1Number();
        } catch (Exception err) {
            phoneNumber = null;
            ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: Exception occured inside getPhoneNumber");
        }
        return phoneNumber;
    }

    /**
     * The context argument is unused here; the application context from MyApplication opens the
     * same st_configurations file. Returns an empty string until setPushNotificationKeyText has
     * stored a token, and also when the read throws.
     */
    public static String getPushNotificationKeyText(Context context){
        String gcmKey="";
        try {
            gcmKey = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("push_notification_key_text", "");
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getPushNotificationRegisteredKey");
        }
        return gcmKey;
    }

    /**
     * Reads the flag that setPushNotificationKeyText sets to true together with the token.
     * Defaults to false when the key is absent or the read fails.
     */
    public static boolean getPushNotificationKeyStatus(Context context){
        Boolean keyregistered=false;
        try {
            keyregistered = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("push_notification_key", false);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getPushNotificationRegisteredStatus");
        }
        return keyregistered;
    }

    /**
     * Stores the push token and marks the key as registered.
     */
    public static boolean setPushNotificationKeyText(Context context, String pushNotificationKeyText){
        // Token and flag go into one editor and one commit, so they are saved together or not at
        // all. The boolean result of commit() is ignored, so a true return only means no exception
        // was thrown.
        try {
            Editor editor = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit();
            editor.putString("push_notification_key_text", pushNotificationKeyText);
            editor.putBoolean("push_notification_key", true);
            editor.commit();
            return true;
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in setPushNotificationKeyText");
        }
        return false;
    }

    /**
     * The schedule is kept as text. "-1" is returned both when setReenableSchedule never wrote a
     * value and when reading fails, so any caller parsing the result must handle that marker.
     */
    public static String getReenableTime(Context context){
        String reenableTime="-1";
        try {
            reenableTime = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("re_enable_time", "-1");
        } catch(Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getReenableSchedule");
        }
        return reenableTime;
    }

    /**
     * The default is the current clock time, so before setRegistrationTime runs, each call returns
     * a different value. For example, calls at 5000 ms and 6000 ms return 5000 and 6000.
     * getAppUsageEndTime and getAuditLogEndTime inherit this fallback.
     */
    public static long getRegistrationTime(Context context) {
        long registrationTime = System.currentTimeMillis();
        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            registrationTime = prefrences.getLong("registeration_time-pref",registrationTime);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getAppUsageStrtTime()");
        }
        return registrationTime;
    }

    public static String getRegisteredEmailAddress(Context context){
        String emailaddress="";
        try {
            emailaddress = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("registered_email_id", "");
        } catch(Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getRegisteredEmailAddress");
        }
        return emailaddress;
    }

    /**
     * Only a null result (key absent) triggers the default "20". A stored empty string is returned
     * unchanged, as is the empty string getConfiguration gives when its read throws.
     */
    public static String getSecondServiceTime(Context context) {
        String logUploadDate = getConfiguration(context, "second_service_time");
        if(logUploadDate == null){
            logUploadDate = "20";
        }
        return logUploadDate;
    }

    /**
     * Defaults to "LIVE" when SELECTED_SERVER was never written; getDashboardUrl compares against
     * that value.
     */
    public static String getSelectedServer(Context context) {
            String selectedServer = getConfiguration(context, "SELECTED_SERVER");
            if(selectedServer == null) {
                selectedServer = "LIVE";
            }
        return selectedServer;
    }

    /**
     * Reads the value that updateServerName stores from the server's serverName field through
     * setFtpServerIp. Null until a download stored one or setFtpServerIp was called directly.
     */
    public static String getFtpServerIp(Context context){
        return getConfiguration(context,"ftp_server_ip");
    }

    /**
     * Defaults to false, and each read result is also written to the ErrorLogger log.
     * setSignInUpShownOneTime writes this key.
     */
    public static boolean isSignInUpShownOneTime(Context context) {
        boolean alreadyShown = false;

        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            alreadyShown = prefrences.getBoolean("signInUpShownOneTime",false);
            ErrorLogger.getInstance(context).log("getSignInUpShownOneTime " + alreadyShown);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getSignInUpShownOneTime");
        }
        return alreadyShown;
    }

    /**
     * Returns an empty ItemListResponse when nothing is stored. If decoding or Gson parsing
     * throws, that empty instance is still returned. If parsing succeeds but a later step throws
     * (for example getItems() returning null), the parsed object is returned, because the
     * assignment has already happened. Decoded text "null" makes Gson return null, and null is
     * then returned.
     */
    public static ItemListResponse getSuspendedAppsList(Context context) {
        JSONArray appsJsonArray = new JSONArray();
        ItemListResponse applicationList = new ItemListResponse();
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = context.getSharedPreferences("st_configurations",
                    Context.MODE_PRIVATE);
            String strReceivedResult = prefs.getString("suspendedAppsList", "");
            if (!strReceivedResult.equalsIgnoreCase("")) {
                // Must mirror setSuspendedAppsList: Base64 decode first, then Gson parse of the
                // resulting JSON text.
                strReceivedResult = new String(Base64.decode(strReceivedResult, Base64.DEFAULT));
                Gson gson = new Gson();
                applicationList = gson.fromJson(strReceivedResult, ItemListResponse.class);
            }
            AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner getSuspendedAppsList() " + strReceivedResult);
            if(applicationList != null)
                AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner getSuspendedAppsList() " + applicationList.getItems().size());
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception isDeviceOwner occured in getSuspendedAppsList()");
        }
        return applicationList;
    }

    /**
     * Copies the read value into the shared static MpcUtil.lastAppliedRule before returning it, so
     * code reading that field sees the latest stored rule after each call. Absent keys give "ALL".
     * On an exception "ALL" is returned and the field keeps its earlier value, because the
     * assignment never completes.
     */
    public static String getUrlsToReport(Context context) {
        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            MpcUtil.lastAppliedRule = prefrences.getString("urlsToReport", "ALL");
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getUrlsToReportStatus()");
            return "ALL";
        }
        return MpcUtil.lastAppliedRule;
    }

    /**
     * Reads username_pref, written by setUsername; empty string when absent or on failure.
     */
    public static String getUsername(Context context){
        String username="";
        try {
            username = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("username_pref", "");
        } catch(Exception err) {
             ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in DEVICE_LOCKING_PASSWORD");
        }
        return username;
    }

    /**
     * Besides returning the stored flag, this sets the shared MpcUtil.vpnStatus to "YES" or "NO"
     * to match it. A failed read leaves vpnStatus untouched and returns false. A null context is
     * replaced by the application context before the read.
     */
    public static boolean isVpnEnabled(Context context) {
        boolean vpnEnablePref = false;
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences pref = context.getSharedPreferences("st_configurations",
                    Context.MODE_PRIVATE);
            vpnEnablePref = pref.getBoolean("enable_vpn", false);
            if(vpnEnablePref)
                MpcUtil.vpnStatus = "YES";
            else
                MpcUtil.vpnStatus = "NO";
        } catch (Exception err) {
            ErrorLogger.getInstance(context)
                    .log("[SecureTeenConfigurations]:exception occured in getVPNEnableState" + err.toString());
        }
        return vpnEnablePref;
    }

    /**
     * Returns true until setFirstLaunchCompleted stores a value. After that, whatever that method
     * stored is returned as-is, so storing true keeps reporting a first launch.
     */
    public static boolean isFirstLaunch(Context context)
    {
        Boolean isFirstLaunch =true;
        try {
            isFirstLaunch = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("app_first_launch", true);
            AppLogger.logInfo("isFirstLaunch=" + isFirstLaunch);
            return isFirstLaunch ;
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString()+ "[SecureTeenConfigurations]: exception occured while checking isFirstLaunch ");
        }
        return isFirstLaunch;
    }

    /**
     * The local starts as true but the stored default is false. An absent key therefore gives
     * false, and true without a stored value is returned only when the read throws.
     */
    public static boolean isParentApp(Context context){
        Boolean isParentApp = true;
        try {
            if(context == null) {
                context = MyApplication.getAppContext();
            }
            isParentApp = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("is_parent_app", false);
            AppLogger.logInfo("isFirstLaunch=" + isParentApp);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString()+ "[SecureTeenConfigurations]: exception occured while checking isParentApp ");
        }
        return isParentApp ;
    }

    /**
     * Pairs with setPushNotifyToServer; false when the key is absent or the read fails.
     */
    public static boolean isPushNotifyToServer(Context context){
        Boolean isPushNotifyToServer= false;
        try {
            AppLogger.logInfo("[SecureTeenConfigurations]: inside setPushNotifyToServer");
            isPushNotifyToServer = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("is_push_notify_to_server", false);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in setPushNotifyToServer");
        }
        return isPushNotifyToServer;
    }

    /**
     * Reports only two kinds of network.
     */
    public static String getNetworkType(Context context){
        String networkTypeStr = "CDMA";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            int type = telephonyManager.getPhoneType();
            // getPhoneType returns 1 for TelephonyManager.PHONE_TYPE_GSM. Every other type,
            // including devices with no phone radio, is reported as "CDMA", and so is any failure
            // such as a null TelephonyManager.
            if (type == 1) {
                networkTypeStr = "GSM";
            } else {
                networkTypeStr = "CDMA";
            }
        }
        catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: Exception occured inside readNetworkType");
            networkTypeStr = "CDMA";
        }
        return networkTypeStr;
    }

    /**
     * Generic long writer for st_configurations, read back by getLongConfiguration.
     * setActivationTime, setDebugFileSize and setAuditLogEndTime route through it.
     */
    public static boolean setLongConfiguration(String key, long value) {
        boolean isConfigSaved = false;
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.commit();
            isConfigSaved = true;
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "[FalcoVpnConfigurations]: Exception occured inside setLongConfiguration");
        }
        return isConfigSaved;
    }

    /**
     * Zero stands for both "absent" and "read failed". getDebugFileSize and getAuditLogEndTime use
     * this to apply their own defaults, so a long stored as exactly 0 cannot be told apart from no
     * value.
     */
    public static long getLongConfiguration(String key) {
        long configValue = 0;

        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);

            configValue = prefs.getLong(key, 0);
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "\r\n[FalcoVpnConfigurations]: Exception occured inside " + "getLongConfigurations" + " and Key is : " + key);

        }

        return configValue;
    }

    /**
     * Passes a null context; getConfiguration replaces it with the application context before
     * reading.
     */
    public static String getLicenseKey() {
        return getConfiguration(null, "license_key_key");
    }
    /**
     * Central string reader. An absent key yields null (the getString default), which the typed
     * getters below turn into their fallbacks. An empty string comes back only when reading
     * throws, for example a ClassCastException because the key holds a non-string. The read always
     * uses the application context; the passed or substituted context is used only for the error
     * log.
     */
    public static String getConfiguration(Context context, String key) {
        String configValue = "";
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);

            configValue = prefs.getString(key, null);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "\r\n[SecureTeenConfigurations]: Exception occured inside " + "getConfiguration");

        }

        return configValue;
    }

    /**
     * Any string key can be read here; "ON" is returned for an absent key. Because the local
     * starts as null, a failed read returns null rather than "ON".
     */
    public static String getSafeSearchSetting(Context context, String key) {

        AppLogger.logInfo("KEY: " + key);
        String configValue = null;
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);

            configValue = prefs.getString(key, "ON");
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "\r\n[SecureTeenConfigurations]: Exception occured inside " + "getGoogeSafeSearchStatus");

        }

        return configValue;
    }

    /**
     * Stores the given value under app_first_launch, the key isFirstLaunch reads. Passing false
     * ends the first-launch state.
     */
    public static void setFirstLaunchCompleted(Context context, boolean value){
        try {
            SharedPreferences prefrences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = prefrences.edit();
            editor.putBoolean("app_first_launch", value);
            editor.commit();
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: Exception occured while checking setFirstLaunchCompleted");
        }
    }

    /**
     * Written under lock_all_option and read by getLockAllOption, which defaults to false.
     */
    public static boolean setLockAllOption(Context context, boolean lockall) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("lock_all_option", lockall);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setLockAllOption");
        }
        return false;
    }

    /**
     * Kept as text under admin_righ_status; getAdminRightStatus returns an empty string until this
     * is called.
     */
    public static boolean setAdminRightStatus(Context context,String admin_righ_status) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("admin_righ_status", admin_righ_status);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setAdminRightStatus");
        }
        return false;
    }

    public static int getAppUsageHistoryDays(Context context) {
        // getIntConfiguration gives -1 for a key never set
        int appUsageHistoryDays = getIntConfiguration("app_usage_history_days");
            // Any value at or below 0 falls back to 7 days. Unset (-1) gives 7, a stored 0 gives
            // 7, and a stored 14 gives 14.
            if(appUsageHistoryDays <= 0) {
                appUsageHistoryDays = 7;
            }
        return appUsageHistoryDays;
    }

    /**
     * Stored under uploading_status, the key getUploadingStatus reads. Its default
     * START_FUNCTIONING applies only while the key is absent; passing null removes the key and
     * brings the default back.
     */
    public static boolean setUploadingStatus(Context context,String value) {
        return setConfiguration(context, "uploading_status", value);
    }

    /**
     * Once stored, this value replaces the fixed fallback address in getDashboardUrl.
     */
    public static boolean setDashboardUrl(Context context, String dashboardUrl) {
       return setConfiguration(context, "dashboard_url", dashboardUrl);
    }

    /**
     * The password is stored exactly as given under device_lock_password and read back by
     * getDeviceLockPassword.
     */
    public static boolean setDeviceLockPassword(Context context,String device_lock_password) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("device_lock_password", device_lock_password);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setDeviceLockPassword");
        }
        return false;
    }

    public static long getDebugFileSize(Context context) {
        long debugFileSize = getLongConfiguration("DEBUG_FILE_SIZE");
            // Zero from getLongConfiguration means absent or failed read, and both give the
            // default 3145728. Storing 0 through setDebugFileSize therefore also reads back as
            // 3145728.
            if(debugFileSize == 0) {
                debugFileSize = 3145728L;
            }
        return debugFileSize;
    }

    /**
     * Unlike most writers, failures here go only to AppLogger. getLicenseStatus reads the key back
     * with "ACTIVE" as its default.
     */
    public static boolean setLicenseStatus(Context context,String license_status) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("license_status", license_status);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            AppLogger.logInfo("[SecureTeenConfigurations]:exception occured in setLicenseStatus");
        }
        return false;
    }

    /**
     * Kept as a long under activation_time through setLongConfiguration; the context argument is
     * not used.
     */
    public static boolean setActivationTime(Context context, long activationTime) {
        return setLongConfiguration("activation_time", activationTime);
    }

    /**
     * Boolean flags such as this one go through setBooleanConfiguration, where the context is used
     * only for the error log.
     */
    public static boolean setRegistrationPending(Context context, boolean registrationPending) {
        return setBooleanConfiguration(context, "registration_pending", registrationPending);
    }

    public static boolean setBlockingStatusLaunch(Context context, String blockingStatusLaunch) {
        return setConfiguration(context, "blocking_status_launch", blockingStatusLaunch);
    }

    public static boolean setErrorOccured(Context context, boolean errorOccured) {
        return setBooleanConfiguration(context, "error_occured", errorOccured);
    }

    public static boolean setSettingsApplied(Context context, boolean settingsApplied) {
        return setBooleanConfiguration(context, "settings_applied", settingsApplied);
    }

    public static boolean setSelectedSettingId(Context context, String selectedSettingId) {
        return setConfiguration(context, "selected_setting_id", selectedSettingId);
    }

    public static boolean setUninstallFlag(Context context, String uninstallFlag) {
        return setConfiguration(context, "uninstall_flag", uninstallFlag);
    }

    /**
     * True once this device is registered: its mapping made on the server and stored
     * (SubUserSelectingActivity).
     */
    public static boolean isDeviceRegistered(Context context) {
        return getBooleanConfiguration(context, "device_registered", false);
    }

    /**
     * Written under the key ation_interval, which getActivationInterval reads back with default
     * "30"; the two methods must keep the same key.
     */
    public static boolean setActivationInterval(Context context,String interval_time) {
        return  setConfiguration(context, "ation_interval", interval_time);
    }

    /**
     * Returns nothing and reports failures only to AppLogger. getLogUploadDate reads the same
     * logupload_date key and defaults to "0".
     */
    public static void setLogUploadDate(Context context,String date) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("logupload_date", date);
            editor.commit();
        } catch (Exception err) {
            AppLogger.logInfo("[SecureTeenConfigurations]:exception occured in setLogUploadDate");
        }
    }

    /**
     * Stores the mapping id that getMappingId returns. Until this succeeds, getMappingId returns
     * null.
     */
    public static boolean setMappingId(Context context,String app_mapping_id) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("app_mapping_id", app_mapping_id);
            editor.commit();

            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in setMappingId");
        }

        return false;
    }

    /**
     * Refreshes three device values in the store, then asks DeviceInfoProcessor to send the system
     * file info and returns that call's result. The setConfiguration results are not checked, so a
     * failed write still goes on to the upload. Any exception, including one from the processor,
     * gives false.
     */
    public static boolean uploadSystemFileInfo(Context context){
        try {
            setConfiguration(context,"phone_typ",getNetworkType(context));

            String phoneNumberForPref = readPhoneNumber(context);

            // A null number from readPhoneNumber is stored as "TargetPhone". An empty string is
            // stored as-is.
            if(phoneNumberForPref ==null){
                phoneNumberForPref = "TargetPhone";
            }
            setConfiguration(context,"al_phone_number",phoneNumberForPref);

            setConfiguration(context,"phone_model",readDevicePhoneModel(context));

            AppLogger.logInfo("[SecureTeenConfigurations] : Going to create  sys-file info  ");

            final  DeviceInfoProcessor processor = new DeviceInfoProcessor();
           return  processor.sendSysFileInfo(context);

        } catch (Exception e){
            ErrorLogger.getInstance(context).log(e.toString()+"[SecureTeenConfigurations]Exception occuered in getInfoAndUploadSysFile");
        }
        return false;

    }

    /**
     * "ACTIVE" is assumed until setLicenseStatus writes a value. A failed read returns the empty
     * string from getConfiguration instead.
     */
    public static String getLicenseStatus(Context context) {

        String status = getConfiguration(context,"license_status");
            if(status == null)
            {
                status = "ACTIVE";
            }
        return status;
    }

    /**
     * The getter for this key, getSecondServiceTime, defaults to "20" while it is absent.
     */
    public static void setSecondServiceTime(Context context,String second_service_time) {
        setConfiguration(context, "second_service_time", second_service_time);
    }

    /**
     * No default: null when license_version was never stored.
     */
    public static String getLicenseVersion(Context context){
       return getConfiguration(context,"license_version");

    }

    public static boolean setFtpServerIp(Context context, String ftp_server_ip){
       return setConfiguration(context,"ftp_server_ip",ftp_server_ip);
    }

    /**
     * Writes username_pref, the key getUsername reads.
     */
    public static boolean setUsername(Context context,String username) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("username_pref", username);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setDeviceLockPassword");
        }
        return false;
    }

    /**
     * "0" stands for "no upload date yet" while logupload_date is absent.
     */
    public static String getLogUploadDate(Context context){
        String logUploadDate = getConfiguration(context,"logupload_date");
        if(logUploadDate == null){
            logUploadDate  = "0";
        }
        return logUploadDate;
    }

    /**
     * Null when no mapping id was stored or the read fails. A null context is replaced only so the
     * error log has one; the read always uses the application context.
     */
    public static String getMappingId(Context context) {
        String app_mapping_id = null;

        try {
            if(context == null) {
                context = MyApplication.getAppContext();
            }
            app_mapping_id = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("app_mapping_id", null);

        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getMappingId");
        }
        return app_mapping_id;
    }

    /**
     * Reads the flag set by setParentalProcessDownloadingStatus; false when absent.
     */
    public static boolean isParentalProcessDownloading(Context context){
        Boolean isParentalProcessDownloading=false;
        try {
            isParentalProcessDownloading = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("parental_processes_downloading_status", false);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getParentalProcessSettingsDownloadStatus");
        }
        return isParentalProcessDownloading;
    }

    /**
     * Uses a null context like getLicenseKey. Both go through the generic string accessors under
     * license_key_key.
     */
    public static boolean setLicenseKey(String licenseKey) {
        return setConfiguration(null, "license_key_key", licenseKey);
    }

    /**
     * A separate key from admin_righ_status, read by getAdminRightStatusDisabledByApp with an
     * empty-string default.
     */
    public static boolean setAdminRightStatusDisabledByApp(Context context,String admin_righ_status) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("admin_righ_status_disabled_by_app", admin_righ_status);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setAdminRightStatusDisabledByApp");
        }
        return false;
    }

    public static boolean setParentalProcessDownloadingStatus(Context context,boolean parental_processes_downloading_status) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("parental_processes_downloading_status", parental_processes_downloading_status);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setParentalProcessSettingsDownloadStatus");
        }
        return false;
    }

    /**
     * A null context is replaced before the read. When no URL is stored, a fixed dashboard address
     * is returned after checking getSelectedServer against "LIVE". A stored empty string is
     * returned unchanged, because only null triggers the fallback.
     */
    public static String getDashboardUrl(Context context){
        String dashboard_url = getConfiguration((context==null?MyApplication.getAppContext():context),"dashboard_url");

        if(dashboard_url ==null){

            if(getSelectedServer(MyApplication.getAppContext()).equalsIgnoreCase("LIVE")) {
                dashboard_url = "https://dashboard.example:8443/MDM";
            } else{
                dashboard_url = "https://dashboard.example:8443/MDM";
            }
        }
        return dashboard_url;
    }

    /**
     * Read back by getHomePageUrl, which falls back to MpcUtil.DEFAULT_HOME_PAGE_URL while the key
     * is absent.
     */
    public static boolean setHomePageUrl(Context context,String homePageUrl) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("home_page_url", homePageUrl);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in setHomePageUrl");
        }

        return false;
    }

    /**
     * Rebuilds two parallel arrays from the emergencyNumbers file, where setEmergencyNumbers
     * stores each phone number as a key with the contact name as its value. Index i in both arrays
     * refers to the same entry. The order follows the map returned by getAll, not the order in
     * which the numbers were saved.
     */
    public static ArrayList<String[]> getEmergencyNumbers(Context context)
    {

        ArrayList<String[]> emergencyNumber = new ArrayList<String[]>();

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("emergencyNumbers", Context.MODE_PRIVATE);

            int size = prefs.getAll().size();
            int index = 0;
            String numbersArray [] = null;
            String [] namesArray = null;
            // An empty file returns an empty list rather than a list with two empty arrays, so
            // callers must check the list size before reading element 0 or 1. Any exception
            // returns null instead.
            if(size!=0){

                numbersArray = new String[size];
                namesArray = new String[size];

                for (Map.Entry<String, ?> entry : prefs.getAll()
                        .entrySet()) {

                    numbersArray [index] = entry.getKey().toString();
                    namesArray[index] = entry.getValue().toString();

                    index++;
                }

                // first entry holds the contact names, second the phone numbers
                emergencyNumber.add(namesArray);
                emergencyNumber.add(numbersArray);
                ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]: stored  EmergencyNumbers length" + numbersArray.length);
            }

        }
        catch(Exception ex)
        {
            ErrorLogger.getInstance(context).log(ex.toString()+"[SecureTeenConfigurations]: Exception occured inside setEmergencyNumbers");
            return null;
        }

        return emergencyNumber;
    }

    /**
     * Read back by getRegisteredEmailAddress, which returns an empty string while the key is
     * absent.
     */
    public static boolean setRegisteredEmailAddress(Context context,String registered_email_id) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("registered_email_id", registered_email_id);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setRegisteredEmailAddress");
        }

        return false;
    }

    /**
     * "Trail" is the value assumed while APP_LICENSE_TYPE is absent; setLicenseType writes the
     * key.
     */
    public static String getLicenseType(Context context)
    {
        String appType = getConfiguration(context,"APP_LICENSE_TYPE");

        if (appType == null)
        {
            appType = "Trail";
        }

        return appType;
    }

    /**
     * Read by getSelectedServer, which falls back to "LIVE" while this key is absent.
     */
    public static boolean setSelectedServer(Context context ,String selected_server) {
        return setConfiguration(context, "SELECTED_SERVER", selected_server);
    }

    /**
     * Reads the key ation_interval written by setActivationInterval; "30" when absent.
     */
    public static String getActivationInterval(Context context) {

        String interval_time = getConfiguration(context,"ation_interval");
            if(interval_time == null)
            {
                interval_time = "30";
            }
        return interval_time;
    }

    /**
     * Null means the key was never written, and it is reported as START_FUNCTIONING.
     */
    public static String getUploadingStatus(Context context){
        String uploadingStatus = getConfiguration(context,"uploading_status");
        if(uploadingStatus == null){
            uploadingStatus = "START_FUNCTIONING";
        }
        return uploadingStatus;
    }

    /**
     * Goes through setLongConfiguration. A value of 0 reads back as the default in
     * getDebugFileSize.
     */
    public static void setDebugFileSize(Context context,long debug_file_size){
        setLongConfiguration("DEBUG_FILE_SIZE",debug_file_size);
    }

    /**
     * A generic string writer equivalent to setConfiguration, differing only in what it logs. Any
     * key can be written, so it can overwrite a key that other members here read with a different
     * type.
     */
    public static boolean setConfigurationValue(Context context, String key, String value) {

        AppLogger.logInfo("KEY: " + key);
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(
                    "st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
            AppLogger.logInfo("KEY: Stored successfully " + key);
            return true;
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString()
                    + "\r\n[SecureTeenConfigurations]: Exception occured inside "
                    + "setGoogeSafeSearchStatus");
            return false;
        }

    }

    /**
     * Read back by getIntConfiguration, which returns -1 for an absent key.
     */
    public static boolean setIntConfiguration(String key, int value) {
        boolean isConfigSaved = false;
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            edit.putInt(key, value);
            edit.commit();
            isConfigSaved = true;
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "[FalcoVpnConfigurations]: Exception occured inside setIntConfiguration");
        }
        return isConfigSaved;
    }

    /**
     * Fetches settings for the given mapping id and stores the server name they carry. True is
     * returned both when no response arrived after all retries and when a name was stored. False
     * comes from updateServerName finding no usable name, or from an exception.
     */
    public static boolean downloadAndStoreConfigurations(Context context,String mappingId){
        AppLogger.logInfo("[SecureTeenConfigurations] : inside downloadAndStoreConfiguratrions");
        try {
            final JSONObject serverResult = fetchSettingsFromServer(context, mappingId);
            if (serverResult != null) {
               return  updateServerName(context, serverResult);

            } else {
                AppLogger.logInfo("[SecureTeenConfigurations]: Server responce  is null");
                return true;
            }
        } catch (Exception err) {
            AppLogger.logInfo("[SecureTeenConfigurations]:" + err.toString());
            ErrorLogger.getInstance(context).log(err.toString() + "\r\n[SecureTeenConfigurations]: exception inside downloadAndStoreConfiguratrions");

        }
        return false;
    }

    /**
     * The only writer of APP_LICENSE_TYPE, which getLicenseType reads. It takes no context, and
     * failures are reported only to AppLogger.
     */
    public static boolean setLicenseType(String appType) {

        try {
            SharedPreferences editPref = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = editPref.edit();
            editor.putString("APP_LICENSE_TYPE", appType);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            AppLogger.logInfo("[SecureTeenConfigurations]:exception occured in setLicenseStatus");
        }
        return false;
    }

    /**
     * Empty string when setAdminRightStatusDisabledByApp never ran or the read fails.
     */
    public static String getAdminRightStatusDisabledByApp(Context context) {
        String admin_righ_status_disabled_by_app="";
        try {
            admin_righ_status_disabled_by_app = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("admin_righ_status_disabled_by_app", "");
        } catch(Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getAdminRightStatusDisabledByApp");
        }
        return admin_righ_status_disabled_by_app;
    }

    /**
     * Defaults to true, so app blocking counts as on until setAppBlockingStatus stores false. The
     * boxed Boolean returned is never null.
     */
    public static Boolean getAppBlockingStatus(Context context){
        boolean appBlockingStatus = true;
        try {
            appBlockingStatus = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("app_blocking_status", true);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getAppBlockingStatus");
        }
        return appBlockingStatus;
    }

    /**
     * Returns an empty JSONArray when nothing is stored, and also when Base64 decoding or JSON
     * parsing fails. The stored string must be Base64 of the array's JSON text, as
     * setHiddenAppsList writes it.
     */
    public static JSONArray getHiddenAppsList(Context context) {
        JSONArray hiddentsJsonArray = new JSONArray();
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = context.getSharedPreferences("st_configurations",
                    Context.MODE_PRIVATE);
            String strReceivedResult = prefs.getString("hiddenAppsList", "");
            if (!strReceivedResult.equalsIgnoreCase("")) {
                strReceivedResult = new String(Base64.decode(strReceivedResult, Base64.DEFAULT));
                hiddentsJsonArray = new JSONArray(strReceivedResult);
            }
            AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner getHiddenAppsList() " + hiddentsJsonArray.length());
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception isDeviceOwner occured in getHiddenAppsList()");
        }
        return hiddentsJsonArray;
    }

    public static boolean isFeatureEnabled(Context context, String key) {
        boolean isFeatureEnabled = false;
        try {
            SharedPreferences pref = MyApplication.getAppContext().getSharedPreferences(
                    "featuresconfigurations", Context.MODE_PRIVATE);
            isFeatureEnabled = pref.getBoolean(key, false);
            AppLogger.logInfo("[SecureTeenConfigurations]: feature enabled status against key :"+key+"is " + isFeatureEnabled);
            // Three feature codes are reported as enabled whatever the stored flag says, matched
            // without regard to case. Example: isFeatureEnabled(ctx, "url_filtering") returns true
            // even after clearFeatureList, while any other key returns false once cleared.
            if("WEBHISTORY_LOG".equalsIgnoreCase(key) || "CATEGORY_FILTERING".equalsIgnoreCase(key) || "URL_FILTERING".equalsIgnoreCase(key)){
                AppLogger.logInfo("[SecureTeenConfigurations] inside isFeatureEnabled() returning true for category and url ");
                isFeatureEnabled = true;
            }
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "[SecureTeenConfigurations]:exception occured in isFeatureEnabled");
        }
        return isFeatureEnabled;
    }

    /**
     * Falls back to the registration time, which itself falls back to the current time. So with
     * neither end_time-pref nor registeration_time-pref stored, the result is the moment of the
     * call.
     */
    public static long getAppUsageEndTime(Context context) {
        long registrationTime = getRegistrationTime(context);

        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            registrationTime = prefrences.getLong("end_time-pref",registrationTime);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getAppUsageStrtTime()");
        }
        return registrationTime;
    }

    /**
     * Writes the flag that isPushNotifyToServer reads. Returns nothing, so failures are visible
     * only in the error log.
     */
    public static void setPushNotifyToServer(Context context, boolean isPushNotify){
        try {
            AppLogger.logInfo("[SecureTeenConfigurations]: Going to store setPushNotifyToServer" + isPushNotify);
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("is_push_notify_to_server", isPushNotify);
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations]: setPushNotifyToServer stored successfully");
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in setAdminRightsRequestStatus");
        }
    }

    /**
     * Stored under sms_backupdone_key; the mms and call variants below follow the same pattern
     * with their own keys.
     */
    public static boolean setSmsBackupStatus(Context context, boolean smsBackupstatus) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("sms_backupdone_key", smsBackupstatus);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setSMSBackupStatus");
        }
        return false;
    }

    /**
     * Returns the value stored by setDeviceLockPassword, or an empty string when absent or on
     * failure.
     */
    public static String getDeviceLockPassword(Context context){
        String device_lock_password="";
        try {
            device_lock_password = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("device_lock_password", "");
        } catch(Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in DEVICE_LOCKING_PASSWORD");
        }
        return device_lock_password;

    }

    /**
     * MpcUtil.DEFAULT_HOME_PAGE_URL is used both for an absent key and when the read throws.
     */
    public static String getHomePageUrl(Context context){
        String homepageUrl="";
        try {
            homepageUrl = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("home_page_url", MpcUtil.DEFAULT_HOME_PAGE_URL);
        } catch(Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getHomePageUrl");
            homepageUrl = MpcUtil.DEFAULT_HOME_PAGE_URL;
        }
        return homepageUrl;
    }

    /**
     * Reads the flag written by setLockAllOption; false when absent or on failure.
     */
    public static boolean getLockAllOption(Context context){
        boolean isLockWholeDevice=false;
        try {
            isLockWholeDevice = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("lock_all_option", false);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getLockAllOption");
        }
        return isLockWholeDevice;
    }

    public static boolean setMmsBackupStatus(Context context,boolean mmsbackupstatus) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("mms_backupdone_key", mmsbackupstatus);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setMMSBackupStatus");
        }
        return false;
    }

    /**
     * Decodes the Base64 JSON object written by setAppliedRestrictions into a map. If any value is
     * not a boolean, getBoolean throws and the whole stored map is discarded in favor of the
     * defaults. The defaults are the object held in EmptyValues.restrictionDefaults itself; no
     * copy is made here.
     */
    public static Map<String,Boolean> getAppliedRestrictions(Context context) {
        JSONObject restrictionJsonObject = new JSONObject();
        Map<String, Boolean> appliedRestrictions = new HashMap<>();
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = context.getSharedPreferences("st_configurations",
                    Context.MODE_PRIVATE);
            String strReceivedResult = prefs.getString("restrictionsSet", "");
            if (!strReceivedResult.equalsIgnoreCase("")) {
                strReceivedResult = new String(Base64.decode(strReceivedResult, Base64.DEFAULT));
                restrictionJsonObject = new JSONObject(strReceivedResult);
                Iterator<String> iter = restrictionJsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    boolean value = restrictionJsonObject.getBoolean(key);
                    appliedRestrictions.put(key, value);
                }
            }
            AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner get AppliedRestrictions() " + appliedRestrictions.size());
            // An empty stored object is treated like no stored value, and
            // EmptyValues.restrictionDefaults is returned.
            if(appliedRestrictions.isEmpty()){
                return EmptyValues.restrictionDefaults;
            }
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception isDeviceOwner occured in getAppliedRestrictions()");
            return EmptyValues.restrictionDefaults;
        }
        return appliedRestrictions;
    }

    /**
     * Uses the passed context directly, so unlike most writers here it needs a non-null context to
     * succeed.
     */
    public static boolean setSignInUpShownOneTime(Context context, boolean shownOneTime) {
        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor edit = prefrences.edit();
            edit.putBoolean("signInUpShownOneTime", shownOneTime);
            edit.commit();
            ErrorLogger.getInstance(context).log("setSignInUpShownOneTime true" );
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occuered in setSignInUpShownOneTime");
        }
        return false;
    }

    /**
     * Reads the flag written by setUpgradeStatus; false when absent or on failure.
     */
    public static boolean getUpgradeStatus(){
        boolean upgrade_status=false;
        try {
            upgrade_status = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("UPGRADE_STATUS", false);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in setUpgradeStatus");
        }
        return upgrade_status;
    }

    /**
     * -1 means absent or failed read. getAppUsageHistoryDays turns any value at or below 0 into
     * its own default.
     */
    public static int getIntConfiguration(String key) {
        int configValue = -1;

        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            configValue = prefs.getInt(key, -1);
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "\r\n[FalcoVpnConfigurations]: Exception occured inside " + "getIntConfiguration" + " and Key is : " + key);

        }

        return configValue;
    }

    /**
     * The shared MpcUtil.vpnStatus is updated only after the commit call returns. An exception
     * before that leaves the field as it was and returns false.
     */
    public static boolean setVpnEnabled(Context context, boolean enable) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putBoolean("enable_vpn", enable);
            editor.commit();
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations] inside setVPNEnableState() storinf status " + enable);
            if(enable)
                MpcUtil.vpnStatus="YES";
            else
                MpcUtil.vpnStatus="NO";
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setVPNEnableState");
        }
        return false;
    }

    /**
     * Generic string read with an empty-string default, paired with setStoredBuildInfo under a
     * caller-chosen key.
     */
    public static String getStoredBuildInfo(Context context, String key) {
        AppLogger.logInfo("KEY: " + key);
        String value = "";
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            value = prefs.getString(key, "");
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "\r\n[SecureTeenConfigurations]: Exception occured inside " + "getStoredBuildInfo");

        }

        return value;
    }

    /**
     * Returns the text stored by setAdminRightStatus, or an empty string.
     */
    public static String getAdminRightStatus(Context context)
    {
        String admin_righ_status="";
        try {
            admin_righ_status = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("admin_righ_status", "");
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getAdminRightStatus");
        }

        return admin_righ_status;
    }

    /**
     * MpcUtil.maxRetries serves as the default both for an absent key and after a failed read. The
     * key is chosen by the caller and must hold an int, as setPreviousDataDays writes it.
     */
    public static int getPreviousDataDays(Context context, String key) {
        int configValue = MpcUtil.maxRetries;

        AppLogger.logInfo("KEY: " + key);
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            configValue = prefs.getInt(key, MpcUtil.maxRetries);
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString() + "\r\n[Configurations]: Exception occured inside " + "getpreviousDataDays");
            configValue = MpcUtil.maxRetries;
        }

        return configValue;
    }

    /**
     * The flag passed as isLoggedIn is stored under the key logout_state, so readers of that key
     * get the logged-in value.
     */
    public static boolean setLoggedInStatus(Context context, boolean isLoggedIn) {
        try {
            SharedPreferences prefrences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = prefrences.edit();
            editor.putBoolean("logout_state", isLoggedIn);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setLoggedInStatus");
        }
        return false;
    }

    /**
     * Generic boolean writer used by the flag setters; getBooleanConfiguration reads the same
     * keys.
     */
    public static boolean setBooleanConfiguration(Context context,String key, boolean value) {

        try {
            SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor preferenceEditor = sharedPreferences.edit();
            preferenceEditor.putBoolean(key, value);
            preferenceEditor.commit();
            return true;
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: Exception occured inside "
                    + "setConfiguration");
            return false;
        }

    }

    /**
     * Each successful save is also written to the ErrorLogger log.
     */
    public static boolean setDebugFileUploadingStatus(Context context, boolean debugFileUploadingStatus) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("debug_file_uploading_status", debugFileUploadingStatus);
            editor.commit();
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]: debugFileUploadingStatus is saved" + debugFileUploadingStatus);
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in setDebugFileUploadingStatus");
        }
        return false;
    }

    /**
     * Defaults to true, so debug-file uploading counts as active until setDebugFileUploadingStatus
     * stores false.
     */
    public static boolean getDebugFileUploadingStatus(Context context){
        boolean debugFileUploadingStatus=true;
        try {
           debugFileUploadingStatus = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("debug_file_uploading_status", true);
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Saved debugFileUploadingStatus is " + debugFileUploadingStatus);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getDebugFileUploadingStatus");
        }
        return debugFileUploadingStatus;
    }

    /**
     * Writes the text that getReenableTime returns, where "-1" means nothing stored.
     */
    public static boolean setReenableSchedule(Context context,String re_enable_time) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("re_enable_time", re_enable_time);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setReenableSchedule");
        }

        return false;
    }

    /**
     * Non-positive values read back as 7 through getAppUsageHistoryDays.
     */
    public static void setAppUsageHistoryDays(Context context, int appUsageHistoryDays) {
        setIntConfiguration("app_usage_history_days", appUsageHistoryDays);

    }

    /**
     * Builds the settings URL from MpcUtil.getServerUrl, with mappingId appended as given, without
     * URL encoding. The first non-null JSON response is returned; null means every attempt failed.
     */
    private static JSONObject fetchSettingsFromServer(final Context context, final String mappingId) {

        // prepare URL
        JSONObject serverResult = null;
        final String serverUrl = MpcUtil.getServerUrl(context)
                + "/secure/cmd/settings?mappingId=" + mappingId
                + "&settingType=UPDATE_CONFIG";

        AppLogger.logInfo("[SecureTeenConfigurations ]: inside checkServerForSettings url is :"+ serverUrl);

        // Tries at most MpcUtil.permissionRetryCount times and waits one second after each failed
        // attempt, including the last. With a count of 3 and no answer, that means three requests,
        // about three seconds of waiting, and a null result. A count of 0 sends no request.
        for (int retry = 0; retry < MpcUtil.permissionRetryCount;retry++) {
            serverResult =  HttpsClient.getJson(context, serverUrl);
            if (serverResult != null) {
                break;
            } else {
                try {
                    // If this thread is interrupted, the retry loop still continues after logging.
                    // Catching InterruptedException clears the thread's interrupt flag.
                    Thread.sleep(1000);
                } catch (InterruptedException err) {
                    AppLogger.logException(err, "[SecureTeenConfigurations]: Exception in checkServerForCommands");
                }
            }
        }

        return serverResult;

    }

    /**
     * Stored under call_backupdone_key; no reader for this key is shown here.
     */
    public static boolean setCallBackupStatus(Context context,boolean callbackupstatus) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("call_backupdone_key", callbackupstatus);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setCALLBackupStatus");
        }
        return false;
    }

    /**
     * Reads the flag written by setAppListUploadingStatus; false when absent or on failure.
     */
    public static boolean getAppListUploadingStatus(Context context){
        boolean appUploadingStstus =false;
        try {
            appUploadingStstus = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("app_uploading_status", false);
        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getAppListUploaingStatus");
        }
        return appUploadingStstus;
    }

    public static boolean setAppListUploadingStatus(Context context,boolean appListUpoadingStatus) {
        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("app_uploading_status", appListUpoadingStatus);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setAppListUploaingStatus");
        }

        return false;
    }

    /**
     * Generic string writer behind most of the setters here. Passing a null value makes putString
     * remove the key, so the matching getter falls back to its default again.
     */
    public static boolean setConfiguration(Context context, String key, String value) {

        try {
            AppLogger.logInfo("[SecureTeenConfigurations] inside setConfiguration() key" + key);
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
            return true;
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: Exception occured inside "
                    + "setConfiguration");
            return false;
        }

    }

    /**
     * Gson returns null when getConfiguration yields null (key never written). getMiscSetting
     * treats that as "all off", while setMiscSetting cannot change entries in that case.
     */
    public static Map<String, Boolean> getMiscSettings() {
        Map<String, Boolean> miscSettingsMap = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            miscSettingsMap = gson.fromJson(ConfigStore2.getConfiguration(MyApplication.getAppContext(), "MISC_SETTINGS_PREF"), type);
        } catch (Exception err) {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations] inside getMiscSettings() Exception is :" + err.toString());
        }
        return miscSettingsMap;
    }

    /**
     * Stores the server name only when the response has a non-null code equal to "100" (compared
     * without case) and a non-empty serverName. True then reflects setFtpServerIp's result; every
     * other response leaves the stored address alone and returns false.
     */
    private static boolean updateServerName(Context context, JSONObject serverResult) {
            boolean isSettingsStored = false;
        try{
                if(((!serverResult.isNull("code"))) && (serverResult.getString("code").equalsIgnoreCase("100")))
                {

                    if(!serverResult.isNull("serverName"))
                    {
                        String serverName = serverResult.getString("serverName");
                        AppLogger.logInfo("[SecureTeenConfigurations]:Server name returned from server is : "+ serverName);
                        if(!serverName.equalsIgnoreCase("")) {
                            isSettingsStored = setFtpServerIp(context, serverName);
                        }else{
                            AppLogger.logInfo("[SecureTeenConfigurations]:Server name returned from server is empty String ");
                        }


                    }else{
                        AppLogger.logInfo("[SecureTeenConfigurations]:Server name Not exsist in JSONOBJECT : ");
                    }

                }
            } catch(Exception err) {
                ErrorLogger.getInstance(context).log(err.toString() + "[SecureTeenConfigurations]: exception occured inside updateMessageList");

            }
        return isSettingsStored;
    }

    /**
     * Writes the time that getRegistrationTime, getAppUsageEndTime and getAuditLogEndTime use as
     * their fallback.
     */
    public static boolean setRegistrationTime(Context context, long regTime) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putLong("registeration_time-pref", regTime);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setAppUsageStrtTime()");
        }

        return false;
    }

    /**
     * Writes the flag that getAppBlockingStatus reads with default true.
     */
    public static boolean setAppBlockingStatus(Context context,boolean appBlockingStatus) {

        try {
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("app_blocking_status", appBlockingStatus);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setAppBlockingStatus");
        }

        return false;
    }

    /**
     * Reads KIOSK_APP_PREMIUM_STATUS; false when absent or on failure.
     */
    public static boolean getKioskAppPremiumStatus(){
        boolean getKioskAppPremiumStatus = false;
        try {
            getKioskAppPremiumStatus = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getBoolean("KIOSK_APP_PREMIUM_STATUS", false);
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:exception occured in getKioskappPremiumStatus");
        }
        return getKioskAppPremiumStatus;
    }

    /**
     * defaultValue applies only to an absent key. If the read throws, for example because the key
     * holds a non-boolean, false is returned regardless of defaultValue.
     */
    public static boolean getBooleanConfiguration(Context context,String key,boolean defaultValue) {

        boolean preferences = false;
        try {
            SharedPreferences prefrences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            preferences = prefrences.getBoolean(key,defaultValue);
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString() + "\r\n[SecureTeenConfigurations]: Exception occured inside "
                    + "getConfiguration");
        }
        return preferences;
    }

    /**
     * A null array throws inside the try, so nothing is stored and false is returned.
     */
    public static boolean setHiddenAppsList(Context context, JSONArray hiddenAppList) {
        try {
            // The array is stored as Base64 of its JSON text, the form getHiddenAppsList decodes.
            String strApplicationList = hiddenAppList.toString();
            String encodedStr = MpcUtil.toBase64(strApplicationList);
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("hiddenAppsList", encodedStr);
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations] isDeviceOwner  inside setHiddenAppsList()  " + hiddenAppList.length());
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:isDeviceOwner Exception occured in setHiddenAppsList()");
        }
        return false;
    }

    /**
     * Same behavior as setConfigurationValue, logged under a different name; read back by
     * getStoredBuildInfo.
     */
    public static boolean setStoredBuildInfo(Context context, String key, String value) {

        AppLogger.logInfo("KEY: " + key);
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(
                    "st_configurations", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
            AppLogger.logInfo("KEY: Stored successfully " + key);
            return true;
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log(err.toString()
                    + "\r\n[SecureTeenConfigurations]: Exception occured inside "
                    + "setStoredBuildInfo");
            return false;
        }

    }

    /**
     * Returns an empty list when nothing is stored. Each stored object contributes only its
     * "packageName" entry, which is copied into EnrollmentInfo through setDeviceId.
     */
    public static List<EnrollmentInfo> getKioskAppsList(Context context) {
        JSONArray appsJsonArray = new JSONArray();
        List<EnrollmentInfo> applicationList = new ArrayList<EnrollmentInfo>();
        try {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = context.getSharedPreferences("st_configurations",
                    Context.MODE_PRIVATE);
            String strReceivedResult = prefs.getString("kioskAppsListData", "");
            if (!strReceivedResult.equalsIgnoreCase("")) {
                strReceivedResult = new String(Base64.decode(strReceivedResult, Base64.DEFAULT));
                appsJsonArray = new JSONArray(strReceivedResult);
                AppLogger.logInfo("[JsonHandler] inside parseKioskJson() appsJsonArray" +appsJsonArray.length());
                EnrollmentInfo enrollmentInfo;
                if(appsJsonArray.length()>0) {
                    for (int i = 0; i < appsJsonArray.length(); i++) {
                        enrollmentInfo = new EnrollmentInfo();
                        // An object without packageName makes get throw. The catch then returns
                        // the entries built before it, so a bad element cuts the list short rather
                        // than failing the whole call.
                        enrollmentInfo.setDeviceId(appsJsonArray.getJSONObject(i).get("packageName").toString());
                        AppLogger.logInfo("[JsonHandler] inside parseKioskJson() added in list " );
                        applicationList.add(enrollmentInfo);
                    }
                }
            }
            AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner getALLOWEDKIOSKAppsList() " + strReceivedResult);
            AppLogger.logInfo("[SecureTeenConfigurations] inside isDeviceOwner getALLOWEDKIOSKAppsList() " + applicationList.size());
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception isDeviceOwner occured in getALLOWEDKIOSKAppsList()");
        }
        return applicationList;

    }

    /**
     * Stored under app_admin_rights; no reader for this key is shown here.
     */
    public static void setAppAdminRights(Context context,boolean adminRightsRequestStatus) {
        try {
            AppLogger.logInfo("[SplashScreenActivity]: Going to store setAdminRightsRequestStatus" + adminRightsRequestStatus);
            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("app_admin_rights", adminRightsRequestStatus);
            editor.commit();
            AppLogger.logInfo("[SplashScreenActivity]: AdminRightsRequestStatus stored successfully");
        } catch (Exception err) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in setAdminRightsRequestStatus");
        }
    }


    /**
     * Marks each given code as enabled but never removes codes already present. To replace the
     * set, call clearFeatureList first. A null array throws and is logged, and nothing is written.
     */
    public static void initFeatureList(Context context, String[] data) {
        try {
        SharedPreferences prefs =
              MyApplication.getAppContext().getSharedPreferences("featuresconfigurations", Context.MODE_PRIVATE);

            Editor editor = prefs.edit();
            for (int i = 0; i < data.length; i++) {
            editor.putBoolean(data[i], true);
            }
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations]:featureListCodes saved successfully ");
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext())
                    .log("[SecureTeenConfigurations]:exception occured in initializFeatureList");
        }
    }

    /**
     * Empties the whole "featuresconfigurations" file. Afterwards isFeatureEnabled returns false
     * for every key except the three it always enables.
     */
    public static void clearFeatureList(Context context) {
        try {
        SharedPreferences prefs =
              MyApplication.getAppContext().getSharedPreferences("featuresconfigurations", Context.MODE_PRIVATE);

            Editor editor = prefs.edit();

            editor.clear();

            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations]:featureListCodes cleared successfully ");
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext())
                    .log("[SecureTeenConfigurations]:exception occured in clearFeatureList");
        }
    }

    /**
     * Replaces the stored contacts. The file is cleared first, then each object's phoneNumber
     * becomes a key with contactName as its value. A missing field becomes an empty string, so
     * entries without a number share the key "", and a repeated number keeps the last name.
     * Example: numbers 555 with name A, then 555 with name B, store a single entry 555 mapped to
     * B.
     */
    public static boolean setEmergencyNumbers(Context context, JSONArray emergencyNumbers)
    {


        try
        {

            SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("emergencyNumbers", Context.MODE_PRIVATE);

            int size = preferences.getAll().size();

            if(size!=0){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:clearing previously stored emergency numbers ");
            preferences.edit().clear().commit();
            }

            // For a null array the stored numbers are cleared. The loop's length() call then
            // throws into the catch, so the method returns false with the file left empty.
            if(emergencyNumbers==null){
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:new values null so clearing ");
                preferences.edit().clear().commit();
            }


            SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("emergencyNumbers", Context.MODE_PRIVATE).edit();

            for(int i=0;i<emergencyNumbers.length();i++)
            {
                JSONObject phoneObject=emergencyNumbers.getJSONObject(i);

                String phoneNumber = "";
                String contactName = "";

                if(phoneObject.has("phoneNumber"))
                {
                    phoneNumber = phoneObject.getString("phoneNumber");
                }
                if(phoneObject.has("contactName"))
                {
                    contactName = phoneObject.getString("contactName");
                }

                editor.putString(phoneNumber, contactName);
            }

            editor.commit();
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:EmergencyNumbers stored successfully ");
            return true;
        }
        catch(Exception ex)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex.toString()+"[SecureTeenConfigurations]: Exception occured inside setEmergencyNumbers");
        }
        return false;
    }

    /**
     * Writes the flag that getUpgradeStatus reads; failures are only logged.
     */
    public static void setUpgradeStatus(boolean upgrade_status){
        try {
            MyApplication.getAppContext().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit().putBoolean("UPGRADE_STATUS", upgrade_status).commit();

        } catch(Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations]:Exception occured in setUpgradeStatus");
        }

    }

    /**
     * Writes an int under a caller-chosen key, read back by getPreviousDataDays with
     * MpcUtil.maxRetries as its default.
     */
    public static boolean setPreviousDataDays(Context context, String key, int value) {


        AppLogger.logInfo("KEY: " + key);
        try {
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(
                    "st_configurations", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
            AppLogger.logInfo("KEY: Stored successfully " + key);
            return true;
        } catch (Exception err) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(err.toString()
                    + "\r\n[Configurations]: Exception occured inside "
                    + "setpreviousDataDays");
        return false;
       }
    }

    /**
     * Serialized with Gson as a HashMap<String, Boolean> and stored under MISC_SETTINGS_PREF, the
     * form getMiscSettings parses.
     */
    public static void setMiscSettings(Map<String, Boolean> miscSetting) {
        // Any exception is logged and nothing is written, leaving the earlier stored map in place.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            String strReceivedResult = gson.toJson(miscSetting, type);
            ConfigStore2.setConfiguration(MyApplication.getAppContext(),
                    "MISC_SETTINGS_PREF", strReceivedResult);

        } catch (Exception err) {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations] inside setMiscSettings() Exception is :" + err.toString());
        }
    }

    public static boolean getMiscSetting(KioskFeature type) {
        boolean status = false;
        try {
            Map<String, Boolean> miscSetting = getMiscSettings();
            if (miscSetting != null) {
                // A key missing from the map gives a null Boolean. Unboxing it throws, and the
                // catch leaves status false. An enum constant not listed in the switch also
                // returns false.
                switch (type) {
                    case START_ON_DEVICE_REBOOT:
                        status = miscSetting.get("Start on device reboot");
                        break;
                    case DISPLAY_STATUS_BAR:
                        status = miscSetting.get("Display Status Bar");
                        break;
                    case LOCK_HOME_BUTTON:
                        status = miscSetting.get("Lock home button");
                        break;
                    case WIFI_TOGGLE:
                        status = miscSetting.get("Wifi Toggle");
                        break;
                    case LOCK_NOTIFICATION_BAR:
                        status = miscSetting.get("Lock Notification Bar");
                        break;
                    case ALLOW_INTERNET_CONNECTION:
                        status = miscSetting.get("Allow internet connection");
                        break;
                    case LOCK_DEVICE_VOLUME_CONTROL:
                        status = miscSetting.get("Lock device volume control");
                        break;

                }
            }
        } catch (Exception err) {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations] inside getMiscSetting() Exception is :" + err.toString());
        }
        return status;
    }

    public static boolean setMiscSetting(KioskFeature type, boolean isActive) {
        // status receives the value Map.put returns, which is the previous entry, not isActive.
        // Turning a setting from true to false therefore returns true; a setting not yet in the
        // map (only the defaults are seeded) gives false.
        boolean status = false;
        try {
            // The map comes from MISC_SETTINGS_PREF. When that key was never written,
            // getMiscSettings returns null, the switch throws, and nothing is saved. The map must
            // be seeded through setMiscSettings before single settings can be changed.
            Map<String, Boolean> miscSetting = getMiscSettings();
            switch (type) {
                case START_ON_DEVICE_REBOOT:
                    status = Boolean.TRUE.equals(miscSetting.put("Start on device reboot", isActive));
                    break;
                case DISPLAY_STATUS_BAR:
                    status = Boolean.TRUE.equals(miscSetting.put("Display Status Bar", isActive));
                    break;
                case LOCK_HOME_BUTTON:
                    status = Boolean.TRUE.equals(miscSetting.put("Lock home button", isActive));
                    break;
                case WIFI_TOGGLE:
                    status = Boolean.TRUE.equals(miscSetting.put("Wifi Toggle", isActive));
                    // The kiosk's Wi-Fi row, list and toggle read this choice from ConfigStore
                    ConfigStore.setShowWifi(MyApplication.getAppContext(), isActive);
                    ConfigStore.setToggleWifi(MyApplication.getAppContext(), isActive);
                    break;
                case LOCK_NOTIFICATION_BAR:
                    status = Boolean.TRUE.equals(miscSetting.put("Lock Notification Bar", isActive));
                    break;
                case ALLOW_INTERNET_CONNECTION:
                    status = Boolean.TRUE.equals(miscSetting.put("Allow internet connection", isActive));
                    break;
                case LOCK_DEVICE_VOLUME_CONTROL:
                    status = Boolean.TRUE.equals(miscSetting.put("Lock device volume control", isActive));
                    break;

            }
            // The whole map is written back even when one entry changed. For an enum constant
            // outside the switch, the map is saved unchanged and false is returned.
            ConfigStore2.setMiscSettings(miscSetting);
        } catch (Exception err) {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SecureTeenConfigurations] inside getMiscSetting() Exception is :" + err.toString());
        }
        return status;
    }

    /**
     * Serializes the map as a JSON object, then Base64, under restrictionsSet, the form
     * getAppliedRestrictions decodes. A null value in the map throws on booleanValue, so nothing
     * is stored and false is returned.
     */
    public static boolean setAppliedRestrictions(Context context, Map<String, Boolean> appliedRestrictions) {
        JSONArray restrictionJsonArray = new JSONArray();
        JSONObject restrictionJsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Boolean> keyEntry : appliedRestrictions.entrySet()) {
                restrictionJsonObject.put(keyEntry.getKey(), keyEntry.getValue().booleanValue());
            }
            String strApplicationList = restrictionJsonObject.toString();
            String encodedStr = MpcUtil.toBase64(strApplicationList);
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("restrictionsSet", encodedStr);
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations] isDeviceOwner  inside setAppliedRestrictions()  " + appliedRestrictions.size());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations] inside setAppliedRestrictions() Stored in Preference successfully" + appliedRestrictions.size());
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:isDeviceOwner Exception occured in set AppliedRestrictions()");
        }
        return false;
    }

    /**
     * A null list or a null items collection throws in the size log before anything is stored, and
     * the method returns false.
     */
    public static boolean setSuspendedAppsList(Context context, ItemListResponse applicationList) {
        try {
            AppLogger.logInfo("[SecureTeenConfigurations] inside setSuspendedAppsList() " + applicationList.getItems().size());
            Gson gson = new Gson();
            // Written as Gson JSON and then Base64. getSuspendedAppsList undoes the two steps in
            // reverse order.
            String strReceivedResult = gson.toJson(applicationList);
            String encodedStr = MpcUtil.toBase64(strReceivedResult);
            AppLogger.logInfo("[SecureTeenConfigurations] inside setSuspendedAppsList() " + encodedStr);
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("suspendedAppsList", encodedStr);
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations] isDeviceOwner  inside setSuspendedAppsList()  " + applicationList.getItems().size());
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:isDeviceOwner Exception occured in setSuspendedAppsList()");
        }
        return false;
    }

    /**
     * The list is Gson-serialized and Base64-encoded under kioskAppsListData. getKioskAppsList
     * reads back only a "packageName" entry from each element.
     */
    public static boolean setKioskAppsList(Context context, List<EnrollmentInfo> applicationList) {

        try {
            AppLogger.logInfo("[SecureTeenConfigurations] inside setALLOWEDKIOSKAppsList() " + applicationList.size());
            Gson gson = new Gson();
            String strReceivedResult = gson.toJson(applicationList);
            String encodedStr = MpcUtil.toBase64(strReceivedResult);
            AppLogger.logInfo("[SecureTeenConfigurations] inside setALLOWEDKIOSKAppsList() " + encodedStr);
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("kioskAppsListData", encodedStr);
            editor.commit();
            AppLogger.logInfo("[SecureTeenConfigurations] isDeviceOwner  inside setALLOWEDKIOSKAppsList()  " + applicationList.size());
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:isDeviceOwner Exception occured in setSuspendedAppsList()");
        }
        return false;
    }

    /**
     * Stores the end time that getAppUsageEndTime reads; when it is absent, that getter falls back
     * to the registration time.
     */
    public static boolean setAppUsageEndTime(Context context, long endTime){
        try {
            SharedPreferences preferences = context.getSharedPreferences("st_configurations", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putLong("end_time-pref", endTime);
            editor.commit();
            return true;
        } catch (Exception err) {
            AppLogger.logInfo(err.toString());
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setAppUsageStrtTime()");
        }

        return false;
    }

    /**
     * Stored as a long through setLongConfiguration; storing 0 makes getAuditLogEndTime fall back
     * to the registration time.
     */
    public static boolean setAuditLogEndTime(long endTime){

        return setLongConfiguration("AUDIT_LOG_END_TIME", endTime);

    }
    /**
     * Zero (absent, failed read, or stored 0) is replaced by the registration time, which itself
     * defaults to the current time. The boxed Long is unboxed on return.
     */
    public static long getAuditLogEndTime(){
        Long endTime = getLongConfiguration("AUDIT_LOG_END_TIME");
            if(endTime == 0)
                endTime = getRegistrationTime(MyApplication.getAppContext());
        return endTime;
    }

}
