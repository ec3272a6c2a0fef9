package com.norribex.vantage.vantagemdm.registration;

import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies and records sent to the server. Each builder returns null when the
 * object can't be built. A null value leaves its key out.
 */
public class JsonHandler {

    public static JSONObject createSignUpJson(Context context, String name, String email, String phone, String company, String deviceCount,
                                              String password, String product, String platform, String deviceId, String appVersion) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("email", email);
            json.put("phone", phone);
            json.put("company", company);
            json.put("deviceCount", deviceCount);
            json.put("password", password);
            json.put("product", product);
            json.put("platform", platform);
            json.put("deviceId", deviceId);
            json.put("appVersion", appVersion);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(context).log("[JsonHandler] inside createSignUpJson() Exception is :" + e.toString());
            return null;
        }
    }

    public static JSONObject createSignInJson(Context context, String userName, String password, String reseller, String platform,
                                              String deviceId, String appVersion) {
        try {
            JSONObject json = new JSONObject();
            json.put("userName", userName);
            json.put("password", password);
            json.put("reseller", reseller);
            json.put("platform", platform);
            json.put("deviceId", deviceId);
            json.put("appVersion", appVersion);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(context).log("[JsonHandler] inside createSignInJson() Exception is :" + e.toString());
            return null;
        }
    }

    public static JSONObject createSubUserJson(Context context, String licenseKey, String userName, String email, String birthYear,
                                               String gender, String country, String isAdmin) {
        try {
            JSONObject json = new JSONObject();
            json.put("licenseKey", licenseKey);
            json.put("userName", userName);
            json.put("email", email);
            json.put("birthYear", birthYear);
            json.put("gender", gender);
            json.put("country", country);
            json.put("isAdmin", isAdmin);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(context).log("[JsonHandler] inside createSubUserJson() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * Maps this device (deviceUdid, shown as deviceLabel) to the sub-user userKey of the licence.
     */
    public static JSONObject createSubUserMappingJson(Context context, String licenseKey, String userKey, String platform,
                                                      String deviceUdid, String deviceLabel) {
        try {
            JSONObject json = new JSONObject();
            json.put("licenseKey", licenseKey);
            json.put("userKey", userKey);
            json.put("platform", platform);
            json.put("deviceUdid", deviceUdid);
            json.put("deviceLabel", deviceLabel);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(context).log("[JsonHandler] inside createSubUserMappingJson() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * One installed app. "processName" holds the package name (read back by DpcUtil). extra1 to
     * extra3 are passed as null by every caller.
     */
    public static JSONObject createAppInfoJson(String uuid, String packageName, String name, String osType, String version, String osName,
                                               String description, String installedOn, String installer, String systemApp,
                                               String extra1, String extra2, String extra3, JSONArray components) {
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("processName", packageName);
            json.put("name", name);
            json.put("osType", osType);
            json.put("version", version);
            json.put("osName", osName);
            json.put("description", description);
            json.put("installedOn", installedOn);
            json.put("installer", installer);
            json.put("systemApp", systemApp);
            json.put("extra1", extra1);
            json.put("extra2", extra2);
            json.put("extra3", extra3);
            json.put("components", components);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[JsonHandler] inside createAppInfoJson() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * The installed-app record of createAppInfoJson, with the hash of the APK instead of the
     * components.
     */
    public static JSONObject createAppJson(String uuid, String packageName, String name, String osType, String version, String osName,
                                           String description, String installedOn, String installer, String systemApp,
                                           String extra1, String extra2, String extra3, String apkHash) {
        try {
            JSONObject json = createAppInfoJson(uuid, packageName, name, osType, version, osName, description, installedOn, installer,
                    systemApp, extra1, extra2, extra3, null);
            return json == null ? null : json.put("apkHash", apkHash);
        } catch (JSONException e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[JsonHandler] inside createAppJson() Exception is :" + e.toString());
            return null;
        }
    }

    public static JSONObject createSystemFileJson(Context context, String mappingId, String phoneNumber, String model, String systemInfo,
                                                  String product, String appVersion) {
        try {
            JSONObject json = new JSONObject();
            json.put("mappingId", mappingId);
            json.put("phoneNumber", phoneNumber);
            json.put("model", model);
            json.put("systemInfo", systemInfo);
            json.put("product", product);
            json.put("appVersion", appVersion);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(context).log("[JsonHandler] inside createSystemFileJson() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * One browsing-log record: a visited URL with its category, the matched keyword and whether it
     * was allowed or blocked.
     */
    public static JSONObject createBlockedKeywordLogJson(String time, String category, String keyword, String status, String url,
                                                         String domain, String os, String platform, String urlSource, String browser,
                                                         String provider) {
        try {
            JSONObject json = new JSONObject();
            json.put("time", time);
            json.put("category", category);
            json.put("keyword", keyword);
            json.put("status", status);
            json.put("url", url);
            json.put("domain", domain);
            json.put("os", os);
            json.put("platform", platform);
            json.put("urlSource", urlSource);
            json.put("browser", browser);
            json.put("provider", provider);
            return json;
        } catch (JSONException e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[JsonHandler] inside createBlockedKeywordLogJson() Exception is :" + e.toString());
            return null;
        }
    }
}
