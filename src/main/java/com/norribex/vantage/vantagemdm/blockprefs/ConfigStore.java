/*
 * Persists device and kiosk settings as string, int and boolean entries in one private
 * SharedPreferences file named configurations, reached through the application context. Four
 * generic setters and getters do all reading and writing; they catch every exception, log it
 * through ErrorLogger and return a fallback result. Each named accessor below binds one fixed key
 * to one of those generic methods. Setters write with commit, so the value is on disk when they
 * return, while clearCache empties the whole file with apply. Defaults for a missing key differ by
 * type: null for strings, -1 for ints, and true or false for booleans depending on the key.
 */
package com.norribex.vantage.vantagemdm.blockprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONObject;

public class ConfigStore {

    /**
     * Key for the stored volume level, used only by getVolumeValue and setVolumeValue.
     */
    private static String volumeKey = "KIOSK_VOLUME_Value";
    /**
     * Key for the flag read by getPasswordSetOnServer and written by setPasswordSetOnServer.
     */
    private static String passwordSetOnServerKey = "KIOSK_PASSWORD_SET_STATUS_ON_SERVER";

    //set configurations
    public static boolean setConfiguration(String Key, String Value) {
        try {
            // Every setter opens an editor on this same configurations file. Passing a null Value
            // removes the key, which is how setWifiSsidFiltering clears its entry.
            SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE).edit();
            editor.putString(Key, Value);
            // commit writes synchronously but its boolean result is ignored, so the true returned
            // below means only that nothing threw.
            editor.commit();
            return true;
        } catch (Exception ex) {
            // Any exception is logged and reported as false instead of propagating to the caller.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "[FalcoVpnConfigurations]: Exception occured inside setConfiguration");
            return false;
        }
    }

    /**
     * Returns null when the key was never set or was removed, and the empty string only when the
     * lookup throws, for example when the key holds a non-string value. Callers such as
     * getKioskPassword and getWifiSsidFiltering test for null.
     */
    public static String getConfiguration(String Key) {
        String Val = "";
        try {
            SharedPreferences configPrefs = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE);
            Val = configPrefs.getString(Key, null);
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "\r\n[SecureTeenConfigurations]: Exception occured inside getConfigurations and Key is : " + Key);
        }
        return Val;
    }

    /**
     * Ints share the file with strings and booleans, so a key must keep one type. Reading a key
     * back with a getter of another type throws, and that getter's catch returns its fallback.
     */
    public static boolean setIntConfiguration(String Key, int Value) {
        try {
            SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE).edit();
            editor.putInt(Key, Value);
            editor.commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "[FalcoVpnConfigurations]: Exception occured inside setIntConfiguration");
            return false;
        }
    }

    /**
     * Returns -1 both for a missing key and after a caught exception, so a caller cannot tell an
     * unset value from a stored -1. For example, getBrightnessValue returns -1 until a brightness
     * is stored.
     */
    public static int getIntConfiguration(String Key) {
        int Val = -1;
        try {
            SharedPreferences configPrefs = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE);
            Val = configPrefs.getInt(Key, -1);
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "\r\n[FalcoVpnConfigurations]: Exception occured inside getIntConfiguration and Key is : " + Key);
        }
        return Val;
    }

    /**
     * Same commit and false-on-exception behaviour as setIntConfiguration, for booleans.
     */
    public static boolean setBooleanConfiguration(String Key, boolean Value) {
        try {
            SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE).edit();
            editor.putBoolean(Key, Value);
            editor.commit();
            return true;
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "[FalcoVpnConfigurations]: Exception occured inside setBooleanConfiguration");
            return false;
        }
    }

    /**
     * The default depends on the key: the listed access-restriction keys read as true (allowed)
     * when unset, and every other key reads as false. A null Key throws inside the try and yields
     * false.
     */
    public static boolean getBooleanConfiguration(String Key) {
        try {
            SharedPreferences configPrefs = MyApplication.getAppContext().getSharedPreferences("configurations", Context.MODE_PRIVATE);
            // access restrictions default to allowed, everything else to false
            if (Key.equals("wifi_access_pref") || Key.equals("wifi_tether_access_pref") || Key.equals("wifi_p2p_access_pref") || Key.equals("bt_access_pref") ||
                    Key.equals("auto_sync_access_pref") || Key.equals("RESTRICTION_CAMERA_STATUS")) {
                // For example, after clearCache, getWifiAccess returns true because
                // wifi_access_pref is missing and falls to this default.
                return configPrefs.getBoolean(Key, true);
            } else {
                return configPrefs.getBoolean(Key, false);
            }

        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log(ex + "\r\n[FalcoVpnConfigurations]: Exception occured inside getBooleanConfigurations and Key is : " + Key);
        }
        // Reached only after an exception, so a failed read looks like a stored false, even for
        // keys whose unset default is true.
        return false;
    }

    /**
     * The Context parameter of these wrappers is not used; every write goes to the
     * application-context file.
     */
    public static boolean setAllowPhoneBrightness(Context context, int int_value) {
        return ConfigStore.setIntConfiguration("kiosk_allowPhoneBrightness", int_value);
    }

    public static boolean setBrightnessValue(Context context, int int_value) {
        return ConfigStore.setIntConfiguration("kiosk_brightnessValue", int_value);
    }

    public static boolean setWallpaperValue(Context context, int int_value) {
        return ConfigStore.setIntConfiguration("KIOSK_wallpaperValue", int_value);
    }

    public static boolean setWallpaperColorValue(Context context, int int_value) {
        return ConfigStore.setIntConfiguration("KIOSK_wallpaperColorValue", int_value);
    }

    /**
     * Read back by getKioskAction, which returns null until this has been called.
     */
    public static boolean setKioskAction(String char_value) {
        return ConfigStore.setConfiguration("KIOSK_ACTION_PREF", char_value);
    }

    public static boolean setShowWifi(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("kiosk_show_wifi_pref", log_value);
    }

    public static boolean setToggleWifi(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("kiosk_toggle_wifi_pref", log_value);
    }

    /**
     * getKioskPassword substitutes a fixed default string while this key is unset.
     */
    public static boolean setKioskPassword(Context context, String char_value) {
        return ConfigStore.setConfiguration("kiosk_password_pref", char_value);
    }

    public static boolean setWifiAccess(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("wifi_access_pref", log_value);
    }

    public static boolean setWifiTetherAccess(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("wifi_tether_access_pref", log_value);
    }

    public static boolean setWifiP2pAccess(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("wifi_p2p_access_pref", log_value);
    }

    public static boolean setBtAccess(Context context, boolean log_value) {
        return ConfigStore.setBooleanConfiguration("bt_access_pref", log_value);
    }

    /**
     * setBooleanConfiguration already catches its own exceptions, so in practice this returns that
     * method's true or false.
     */
    public static boolean setKnoxLicenseStatus(Context context, boolean log_value) {
        try {
            return setBooleanConfiguration("license_activated", log_value);
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setKnoxLicenseStatus");
            return false;
        }
    }

    public static boolean setBackwardLicenseStatus(Context context, boolean log_value) {
        try {
            return setBooleanConfiguration("key_backward_license_activated", log_value);
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setKnoxLicenseStatus");
            return false;
        }
    }

    public static boolean setFirstTimePermissionAllowed(Context context, boolean log_value) {
        try {
            return setBooleanConfiguration("is_1st_time_permission_allowed", log_value);
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setPushNotificationRegisteredStatus");
            return false;
        }
    }

    /**
     * Uses the key kiosk_status_pref, which getPushNotificationRegistered reads back.
     */
    public static boolean setPushNotificationRegistered(Context context, boolean log_value) {
        try {
            return setBooleanConfiguration("kiosk_status_pref", log_value);
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:Exception occured in setPushNotificationRegisteredStatus");
            return false;
        }
    }

    /**
     * Reads false when unset, because kiosk_status_pref is not among the keys that default to
     * true.
     */
    public static boolean getPushNotificationRegistered(Context context) {
        try {
            return getBooleanConfiguration("kiosk_status_pref");
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getPushNotificationRegisteredStatus");
            return false;
        }
    }

    public static boolean getKnoxLicenseStatus(Context context) {
        try {
            return getBooleanConfiguration("license_activated");
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getKnoxLicenseStatus");
            return false;
        }
    }

    public static boolean getBackwardLicenseStatus(Context context) {
        try {
            return getBooleanConfiguration("key_backward_license_activated");
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getKnoxLicenseStatus");
            return false;
        }
    }

    public static boolean getFirstTimePermissionAllowed(Context context) {
        try {
            return getBooleanConfiguration("is_1st_time_permission_allowed");
        } catch (Exception ble) {
            ErrorLogger.getInstance(context).log("[SecureTeenConfigurations]:exception occured in getPushNotificationRegisteredStatus");
            return false;
        }
    }

    public static int getBrightnessValue(Context context) {
        return ConfigStore.getIntConfiguration("kiosk_brightnessValue");
    }

    public static int getAllowPhoneBrightness(Context context) {
        return ConfigStore.getIntConfiguration("kiosk_allowPhoneBrightness");
    }

    public static int getWallpaperValue(Context context) {
        return ConfigStore.getIntConfiguration("KIOSK_wallpaperValue");
    }

    public static int getWallpaperColorValue(Context context) {
        return ConfigStore.getIntConfiguration("KIOSK_wallpaperColorValue");
    }

    public static String getKioskAction() {
        return ConfigStore.getConfiguration("KIOSK_ACTION_PREF");
    }

    public static boolean getShowWifi(Context context) {
        return ConfigStore.getBooleanConfiguration("kiosk_show_wifi_pref");
    }

    public static boolean getToggleWifi(Context context) {
        return ConfigStore.getBooleanConfiguration("kiosk_toggle_wifi_pref");
    }

    /**
     * A null result (key never set, or removed by clearCache) falls back to a fixed default
     * string, so a password is always available. An empty string from a failed read is returned
     * unchanged.
     */
    public static String getKioskPassword(Context context) {
        String password = ConfigStore.getConfiguration("kiosk_password_pref");
        if (password == null) {
            password = "1234";
        }
        return password;
    }

    /**
     * Reads true until written, like the Bluetooth and auto-sync accessors below.
     */
    public static boolean getWifiAccess(Context context) {
        return ConfigStore.getBooleanConfiguration("wifi_access_pref");
    }

    public static boolean getBtAccess(Context context) {
        return ConfigStore.getBooleanConfiguration("bt_access_pref");
    }

    /**
     * This class has no setter for auto_sync_access_pref, so here the value reads as true until
     * something stores it.
     */
    public static boolean getAutoSyncAccess(Context context) {
        return ConfigStore.getBooleanConfiguration("auto_sync_access_pref");
    }

    public static String getScreenResolution() {
        return ConfigStore.getConfiguration("SCREEN_RESOLUTION_KEY");
    }

    /**
     * This void wrapper and the others like it drop setConfiguration's success flag, so a failed
     * write shows only in the log.
     */
    public static void setScreenResolution(String char_value) {
        ConfigStore.setConfiguration("SCREEN_RESOLUTION_KEY", char_value);
    }

    public static void setKioskBrowserStatus(boolean bool_value) {
        ConfigStore.setBooleanConfiguration("KIOSK_BROWSER_STATUS", bool_value);
    }

    public static boolean getKioskBrowserStatus() {
        return ConfigStore.getBooleanConfiguration("KIOSK_BROWSER_STATUS");
    }

    public static void setLoginRequired(boolean bool_value) {
        ConfigStore.setBooleanConfiguration("LOGIN_REQUIRED", bool_value);
    }

    public static void setLoginUrl(String char_value) {
        ConfigStore.setConfiguration("LOGIN_URL", char_value);
    }

    public static void setPremiumInfoFlag(boolean bool_value) {
        ConfigStore.setBooleanConfiguration("PREMIUM_INFO_FLAG", bool_value);
    }

    public static void setCastingPort(int int_value) {
        ConfigStore.setIntConfiguration("CASTING_PORT", int_value);
    }

    public static boolean setSrCompressionValue(int int_value) {
        return ConfigStore.setIntConfiguration("SR_COMPRESSION_VALUE", int_value);
    }

    public static boolean setSrFrameRate(int int_value) {
        return ConfigStore.setIntConfiguration("SR_FRAME_RATE_VALUE", int_value);
    }

    public static String getStreamDeviceResolution() {
        return ConfigStore.getConfiguration("STREAM_DEVICE_RESOLUTION");
    }

    public static void setStreamDeviceResolution(String device_resolution) {
        ConfigStore.setConfiguration("STREAM_DEVICE_RESOLUTION", device_resolution);
    }

    public static void setCastingHost(String char_value) {
        ConfigStore.setConfiguration("CASTING_HOST", char_value);
    }

    public static void setCastingProtocol(String char_value) {
        ConfigStore.setConfiguration("CASTING_PROTOCOL", char_value);
    }

    public static String getOwnerDeviceId() {
        return ConfigStore.getConfiguration("OWNER_DEVICE_ID");
    }

    public static void setOwnerDeviceId(String char_value) {
        ConfigStore.setConfiguration("OWNER_DEVICE_ID", char_value);
    }

    public static String getOwnerDeviceName() {
        return ConfigStore.getConfiguration("OWNER_DEVICE_NAME");
    }

    public static void setOwnerDeviceName(String char_value) {
        ConfigStore.setConfiguration("OWNER_DEVICE_NAME", char_value);
    }

    public static String getPassToken() {
        return ConfigStore.getConfiguration("PASS_TOKEN");
    }

    public static void setPassToken(String char_value) {
        ConfigStore.setConfiguration("PASS_TOKEN", char_value);
    }

    /**
     * Reads false when the flag was never stored.
     */
    public static boolean getPasswordSetOnServer() {
        return ConfigStore.getBooleanConfiguration(passwordSetOnServerKey);
    }

    public static void setPasswordSetOnServer(boolean char_value) {
        ConfigStore.setBooleanConfiguration(passwordSetOnServerKey, char_value);
    }

    public static boolean getLastReportedInternet() {
        return ConfigStore.getBooleanConfiguration("LAST_REPORTED_INTERNET");
    }

    public static void setLastReportedInternet(boolean char_value) {
        ConfigStore.setBooleanConfiguration("LAST_REPORTED_INTERNET", char_value);
    }

    /**
     * Returns null when nothing is stored. It also returns null when the stored text is not valid
     * JSON, because the JSONException is caught and logged.
     */
    public static JSONObject getWifiSsidFiltering() {
        try {
            JSONObject data = null;
            String data_str = ConfigStore.getConfiguration("WIFI_SSID_FILTERING");
            if (data_str != null) {
                data = new JSONObject(data_str);
            }
            return data;
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[LocalCache] inside setWiFiFilteringData() Exception is :" + ex.toString());
            return null;
        }
    }

    public static void setWifiSsidFiltering(JSONObject data) {
        // A null object is written as a null string, which removes the key, so a later
        // getWifiSsidFiltering returns null.
        if (data != null) {
            ConfigStore.setConfiguration("WIFI_SSID_FILTERING", data.toString());
        } else {
            ConfigStore.setConfiguration("WIFI_SSID_FILTERING", null);
        }
    }

    /**
     * Returns -1 when no volume has been stored.
     */
    public static int getVolumeValue() {
        return getIntConfiguration(volumeKey);
    }

    public static void setVolumeValue(int int_value) {
        setIntConfiguration(volumeKey, int_value);
    }

    public static void setEnrollCompanyUrl(String url_value) {
        ConfigStore.setConfiguration("ENROLL_COMPANY_URL", url_value);
    }

    public static String getEnrollCompanyUrl() {
        return ConfigStore.getConfiguration("ENROLL_COMPANY_URL");
    }

    /**
     * Removes every entry in the configurations file, so afterwards each getter returns its unset
     * default; for example, access flags read true and the password falls back to its default.
     * apply writes asynchronously, unlike the commit the setters use. This method goes through ctx
     * rather than the application context, so a null ctx throws and is only logged.
     */
    public static void clearCache(Context ctx) {
        try {
            ctx.getSharedPreferences("configurations", Context.MODE_PRIVATE).edit().clear().apply();
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[LocalCache] inside clearCache() Exception is :" + ex.toString());
        }
    }

    public static boolean setLocationFeatureStatus(boolean bool_value) {
        return ConfigStore.setBooleanConfiguration("LOCATION_FEATURE_STATUS", bool_value);
    }

    public static boolean getLocationFeatureStatus() {
        return ConfigStore.getBooleanConfiguration("LOCATION_FEATURE_STATUS");
    }

    /**
     * Stores the flag and also copies it into the static MpcUtil.isAutoReenableEnabled. The
     * in-memory copy changes even if the write failed. RESTRICTION_CAMERA_STATUS reads as true
     * when unset.
     */
    public static void setRestrictionCameraStatus(boolean bool_value) {
        ConfigStore.setBooleanConfiguration("RESTRICTION_CAMERA_STATUS", bool_value);
        MpcUtil.isAutoReenableEnabled = bool_value;
    }

}
