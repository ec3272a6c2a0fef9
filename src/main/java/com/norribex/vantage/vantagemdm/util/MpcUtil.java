/*
 * Static helpers and shared state for a device-management and kiosk app: public static fields hold
 * server settings, filtering rules, category and app block maps and pending command callbacks that
 * other classes assign and read, and the methods read device facts, check permissions, build time
 * ranges and talk to the dashboard. Rule lookups all scan filteringRules for the entry whose
 * "ruleName" matches, with an empty name meaning "PERMANENT". getEnabledPermissionsParams builds
 * the PermissionState list that sendPermissionRequest uploads, and sendPolicyCallback answers a
 * command stored in updateSettingCallbacks through sendUpdateSettingCallback. Most methods catch
 * exceptions, log them and return a fallback such as "", null, false, -1 or an empty list.
 */
package com.norribex.vantage.vantagemdm.util;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norribex.vantage.vantagemdm.AdminBlockScreen;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.app.detail.AppPermissionDetail;
import com.norribex.vantage.vantagemdm.app.detail.InstalledAppsLoader;
import com.norribex.vantage.vantagemdm.app.usage.AppUsageDetail;
import com.norribex.vantage.vantagemdm.app.usage.AppsUsageSession;
import com.norribex.vantage.vantagemdm.capture.CaptureManager;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.database.DatabaseOpenHelper;
import com.norribex.vantage.vantagemdm.dnsvpn.VpnImpl;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.fileexplorer.Dir;
import com.norribex.vantage.vantagemdm.fileexplorer.FileExplorer;
import com.norribex.vantage.vantagemdm.knox.KnoxUtil;
import com.norribex.vantage.vantagemdm.model.AppDetails;
import com.norribex.vantage.vantagemdm.model.AppInfo2;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.DaoMaster;
import com.norribex.vantage.vantagemdm.model.DaoSession;
import com.norribex.vantage.vantagemdm.model.DeviceDetails;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantage.vantagemdm.model.PermissionState;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.manager.PermissionManager;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.ui.App_Setting_Page;
import com.norribex.vantage.vantagemdm.ui.KioskSecureSettingScreen;
import com.norribex.vantage.vantagemdm.ui.Misc_Setting_Page;
import com.norribex.vantage.vantagemdm.ui.VPN_Setting_Page;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantage.vantagemdm.webview.ProgressWebViewClient;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.norribex.vantagemdm.kiosk.R;

/**
 * All members are static and the public fields have no accessors, so any class may reassign them;
 * their values live only as long as the process unless a method copies them into ConfigStore,
 * ConfigStore2 or the database.
 */
public class MpcUtil {
    public static String cachedSafeSearchStatus;
    public static String statusMessage = "";
    public static JSONObject settingsJson;
    public static String syncType = "periodic";
    public static boolean isUpdatePending;
    public static boolean isSyncPending;
    public static String vpnStatus;
    /**
     * Ends with "?", so buildLicenseUrl appends "licenseKey=" directly after it; a value without
     * the trailing "?" would run the first parameter into the path.
     */
    public static String upgradeEndpoint = "/app/ord/upgrade.do?";
    public static ArrayList<String> pendingPackages;
    public static String lastUrl = "";
    public static String lastPackage = "";
    public static String[] blockedKeywords;
    /**
     * Maps a policy key such as "deviceLock" to the DeviceDetails of the pending server command.
     * sendPolicyCallback and sendPolicyCallbackWithMessages read getModel() from the entry as the
     * command uuid and send nothing when the key is absent or the map is null or empty; entries
     * are not removed after sending.
     */
    public static Map<String, DeviceDetails> updateSettingCallbacks;
    public static Bitmap appIconBitmap;
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass with three entries; each
     * key also appears in settingDescriptions, so both maps can be looked up with the same setting
     * title.
     */
    public static Map<String, Boolean> defaultSettingStates = new HashMap<String, Boolean>() {
        {
            put("Lock Notification Bar", false);
            put("Allow internet connection", true);
            put("Lock device volume control", false);
        }
    };
    /**
     * "Lock device volume control" is stored with a null description, so get() returns null both
     * for it and for an unknown title; only containsKey tells the two apart.
     */
    public static Map<String, String> settingDescriptions = new HashMap<String, String>() {
        {
            put("Lock home button",
                    "Enhances home button security by changing Android home temporarily.\n*Recommended*");
            put("Start on device reboot",
                    "Check to start VantageMDM on device reboot, while app is running, to avoid exiting application.");
            put("Wifi Toggle", "Allow kids to turn Wifi on/off");
            put("Lock Notification Bar",
                    "Locks the notification bar displayed on top of the device. Can't prevent pull down in Android 12 and above.");
            put("Allow internet connection",
                    "Please note that this setting only affect WIFI connection. Data connection is not modified.");
            put("Lock device volume control", null);
        }
    };

    public static long lastSyncTime = 0L;

    public static String baseServerUrl = "";
    public static String serverName = "";
    public static String webClipUrlKey = "WEBCLIP_URL";
    public static boolean isAutoReenableEnabled = true;
    public static int retryCounter = 0;
    public static String lastError = "";
    public static int activeRuleCount = 0;

    public static List<String> exceptionDomains = null;
    /**
     * showToast compares against this value ignoring case. startPcmActivity and
     * startPcmSelfActivity write the same package name as a literal, so changing this field does
     * not change which app they launch.
     */
    public static String pcmPackageName = "com.ncptc.safephone";
    /**
     * Read by isCategoryBlocked and passed on as the rule name; the empty default is turned into
     * "PERMANENT" by the rule lookup methods.
     */
    public static String activeRuleName = "";
    /**
     * Array of rule objects, each with a "ruleName" string plus optional keys such as "whitelist",
     * "blacklist", "keywords", "categories", "safeSearch", "youtubeSafeSearch",
     * "deviceBasedFiltering" and "blockAll". While it is null or empty, every rule lookup in this
     * class logs and returns its default.
     */
    public static JSONArray filteringRules = null;
    /**
     * Overwritten as a side effect of each getUrlStatusAgainstRule call that finds a rule: set to
     * the rule's "youtubeSafeSearch" string, or back to "ON" when the rule has no such key.
     */
    public static String youtubeSafeSearch = "ON";

    public static String MODE_NO_LIST = "NO_WHITELIST_NO_BLACKLIST";
    public static String MODE_WHITELIST = "WHITELIST";
    public static String MODE_EXCEPTION_LIST = "EXCEPTION_LIST";
    public static String MODE_NOT_IN_WHITELIST = "NOT_IN_Whitelist";
    public static String MODE_BLACKLIST = "BLACKLIST";
    public static String MODE_KEYWORD = "KEYWORD";

    public static String PROVIDER_KOMODIA = "KOMODIA";
    public static String CACHE_USER = "USER_CACHE";
    public static String CACHE_PARENT = "PARENT_CACHE";
    public static String CACHE_CHILD = "CHILD_CACHE";
    public static String cacheType = "";
    public static Map<String, Boolean> featureStates = new HashMap<>();

    /**
     * getServerUrl returns its own literal rather than reading this field, so assigning a new
     * value here does not change which server getServerUrl picks.
     */
    public static String LIVE_SERVER_URL = "https://live-server.vendor.example";
    public static String WEBSITE_URL = "https://www.vendor.example";

    /**
     * checkScreenTimeReenable sets this to true once the stored re-enable time has passed.
     */
    public static boolean isAppRegistered = true;

    public static String accountId = "";
    public static String SECONDARY_SITE_URL = "http://www.vendor-family.example/";

    public static int maxRetries = 7;
    /**
     * stopAppWorking sets it to "StopPermanently" and preRegister copies the stored uploading
     * status into it.
     */
    public static String currentCommandStatus = "";

    public static int minPasswordLength = 4;
    public static int minDeviceNameLength = 4;
    public static int maxPasswordLength = 50;
    public static int refreshIntervalMinutes = 3;
    public static int maxAttempts = 3;
    public static int threadPoolSize = 3;
    public static int batchSize = 3;
    /**
     * Attempt count for sendManagedAppsCallback, sendManagedDocumentsList and
     * sendUpdateSettingCallback. Each failed attempt, the last one included, sleeps one second, so
     * with 2 a call can block for two requests plus about two seconds.
     */
    public static int sendRetryCount = 2;

    public static int callbackRetryCount = 3;
    /**
     * permissionRetryCount limits attempts in sendPermissionRequest before the report is queued
     * for retry.
     */
    public static int permissionRetryCount = 2;

    /**
     * Category id as a decimal string mapped to a JSONObject with "mainCategoryName" and
     * "blockedStatus". Filled from DatabaseHelper by populateCategoriesContainer, or on first use
     * by isCategoryBlocked; both add the "-999" BlackList entry with blockedStatus "1".
     */
    public static Map blockedCategories = null;

    /**
     * Only the keys matter: isAppBlocked treats any package name present as blocked, whatever its
     * value.
     */
    public static Map blockedApps = null;

    public static Map categoryCache = null;
    public static boolean isTestMode = false;

    public static boolean isSafeSearchEnforced = false;
    public static boolean isNotificationEnabled = true;
    public static boolean isLoggingEnabled = true;
    public static boolean isAutoStartEnabled = true;
    public static boolean isTrialActive = false;
    /**
     * URL-safe device pseudo-id (getUniquePseudoId), set in MyApplication.onCreate and appended
     * to the server requests.
     */
    public static String deviceUdid;
    public static int retryCount = 3;
    public static String URL_FOR_SIGN_IN = "/app-signin";
    public static JSONObject loginResponse;
    public static String loggedInEmail;
    public static ArrayList<String> pendingUrls;
    public static String serverAddress = "";
    public static String screenMode = "";
    /**
     * Set before the home-launcher guide opens; the permission screen is reopened on return.
     */
    public static boolean isVpnRunning = false;
    public static boolean isKioskActive = false;
    public static boolean isTimeManagementEnabled = false;
    public static String syncMode = "";
    /**
     * "" until loaded from the "urlsToReport" preference; "BLOCKED" reports blocked URLs only.
     */
    public static String lastAppliedRule = "";
    public static String DEFAULT_HOME_PAGE_URL = "";
    public static String[] restrictedPackages;

    /**
     * removePrefixFromUrl tries these in order and always skips three characters past the match,
     * so every entry must stay exactly three characters long.
     */
    public static String[] wwwPrefixes = {"www", "ww2"};

    /**
     * Each prefix ends in "guid=", so a string appended directly becomes the value of that query
     * parameter; createUrlForCategoryCheck returns a string that starts with a GUID followed by
     * "&id=" and "&url64=" parameters.
     */
    public static String[] komodiaServerUrls = {"https://thor.komodia.com/url.php?version=w21&guid=","https://optimus.komodia.com/url.php?version=w21&guid=","https://rodimus.komodia.com/url.php?version=w21&guid="};
    public static String settingsTitle = "Settings";
    public static String komodiaGuid = "YOUR_KOMODIA_GUID";
    /**
     * Starts with "&", so it can only follow a URL that already has a query string.
     */
    public static String firstTimeParam = "&isFirstTime=true";

    public static JSONObject cachedCategoryJson = null;
    public static String lastCategoryName = "";
    public static String lastDomainName = "";

    /**
     * Rebuilt by populateDefaultCategories with each category name mapped to itself.
     */
    public static JSONObject defaultCategories = null;

    /**
     * Matched by exact string equality in calculateAppsUsageStat and calculateAppsUsageStatPerDay;
     * packages listed here are left out of their results.
     */
    public static String [] excludedUsagePackages={
            "com.google.android.googlequicksearchbox",
            "com.google.android.gms",
            "com.android.systemui",
            "android",
            "com.google.process.gapps"
    };

    static {
        restrictedPackages = new String[]{"com.norribex.vantage.vantagemdm", "com.android.chrome", "com.google.android.youtube"};
        String registrationUrl = WEBSITE_URL + "cbreg.php?i=";
        Thread.State dbRefreshThreadState = Thread.State.TERMINATED;
        new HashMap<>();
        String[] blockCategories = {"PORNOGRAPHY", "BYPASS", "DATING", "GAMBLING", "ADULT_CONTENT", "SUICIDE", "VIOLENCE", "BL"};
    }


    /**
     * Enables JavaScript, file access and DOM storage, drops cached pages and history, installs
     * the clients and then loads url. The whole sequence sits in one try block, so if a settings
     * call throws, the later steps, including the load, are skipped and only the error log records
     * it.
     */
    public static void initWebViewAndLoad(final Context context, WebView webView, ProgressBar loadingBar, String url)
    {
        try{
            AppLogger.logInfo("[MpcUtil] inside initiateWebViewAndLaunchURL() start "+url);
            WebSettings webSettings;
            webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            // Passing true also deletes disk-cached resources, so each call fetches the page from
            // the network instead of showing an older copy.
            webView.clearCache(true);
            webView.clearHistory();


            // The clients are installed before loadUrl so the first page load already reports to
            // ProgressWebViewClient and its loading bar.
            webView.setWebViewClient(new ProgressWebViewClient(loadingBar, url));
            webView.setWebChromeClient(new ProgressChromeClient());

            webView.loadUrl(url);
            AppLogger.logInfo("[MpcUtil] inside initiateWebViewAndLaunchURL() end");
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside initiateWebViewAndLaunchURL() Exception is :"+e.toString());
        }

    }


    public static void endSession()
    {
    }


    /**
     * The in-memory status is set before the stored one is written, so if
     * ConfigStore2.setUploadingStatus fails or throws, currentCommandStatus still reads
     * "StopPermanently" while the method returns false.
     */
    public static boolean stopAppWorking(Context context){
        try{
            currentCommandStatus="StopPermanently";
            boolean isSaved=ConfigStore2.setUploadingStatus(context,"StopPermanently");
            if(isSaved){
                AppLogger.logInfo("[SecureTeenCommandProcessro]:Inside stopAppWorking status saved successfully");
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e){
            AppLogger.logInfo(e.toString()+"\r\n[SecureTeenCommandProcessro]:Exception occuered in stopAppWorking");
            return false;
        }
    }

    /**
     * Returns null instead of throwing, so a caller that passes the result straight to
     * startActivity must check it first.
     */
    public static Intent buildIntent(Context context, Class<?> cls){
        try{
            return new Intent(context, cls);
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).logError("[MpcUtil]: Exception occurred inside buildNewIntent");
            return null;
        }

    }


    /**
     * Builds the parameters for a category lookup from three parts: a fresh uppercase random UUID,
     * the salted MD5 of that UUID from md5Hash, and the Base64 of url from toBase64. The result
     * has the shape GUID&id=HASH&url64=BASE64, with the GUID first so it can follow a prefix
     * ending in "guid=". Any exception gives null.
     */
    public static String createUrlForCategoryCheck(String url,  Context context) {
        try {
            String guid = MpcUtil.generateUuid();
            String hashedGuid = MpcUtil.md5Hash(guid);
            String base64Url = MpcUtil.toBase64(url);
            return guid + "&id=" + hashedGuid + "&url64=" +base64Url;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MpcUtil]: exception occured in createUrlFormateToCheckCategory");
            return null;
        }
    }

    /**
     * Splits message on commas and parses each token as an int. An empty string, or one made only
     * of commas, has no tokens and gives an empty array. Tokens are not trimmed, so "3, 5" fails
     * on " 5"; the exception is caught after the array is allocated, leaving unparsed slots at
     * zero, so the result is [3, 0]. A null message fails before allocation and returns null.
     */
    public static  int[] parseIntList(String message, Context context) {
        int[] services = null;
        try {
            AppLogger.logInfo("[MpcUtil]: parseMessage " + message);
            StringTokenizer tokenizer = new StringTokenizer(message, ",");

            if (tokenizer.countTokens() == 0) {
                return new int[0];
            }

            services = new int[tokenizer.countTokens()];
            for (int index = 0; index < services.length; index++) {
                String service = tokenizer.nextToken();
                services[index] = Integer.parseInt(service);
            }
        } catch (Exception e) {
            AppLogger.logException(e, "MpcUtil");
            AppLogger.logInfo("[MpcUtil]: error in parseMessage");
        }
        return services;
    }

    /**
     * Looks up the comma-separated category ids stored for url and parses them with parseIntList.
     * An empty stored value, a null one (equalsIgnoreCase then throws and is caught) or any
     * database error all give an empty array, and parseIntList never returns null for a non-empty
     * string, so this method never returns null.
     */
    public static int[] getIdsFromTempCategory(Context context, String url) {
        String id="";
        try {
            id= DatabaseHelper.getInstance(context).getCategoryForUrl(url);
            if (!id.equalsIgnoreCase("")) {
                return MpcUtil.parseIntList(id,context);
            }
            else {
                return new int[0];
            }
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in getIDFromTempCatIDList" + url + "\r\n id returned is " + id);
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MpcUtil]:Exception occurred in getIDFromTempCatIDList" + url + "\r\n id returned is " + id);
            return new int[0];
        }
    }



    /**
     * Returns true only while the CATEGORY_FILTERING feature is on and nodeId is a key of
     * blockedCategories, and then when either its entry has blockedStatus "1" or its name is
     * listed in the active rule's blacklist "categories". If the map has not been loaded yet, it
     * is filled from DatabaseHelper and the method calls itself; the second call finds the map set
     * and takes the lookup branch. An id missing from the map is not blocked, whatever the rule
     * lists.
     */
    public static boolean isCategoryBlocked(Context context, int nodeId){
        boolean isBlocked=false;
        try {
            boolean result=false;
            // With the feature off the result stays false and nothing is loaded, so the map is not
            // filled from here while filtering is disabled.
            if(ConfigStore2.isFeatureEnabled(context,"CATEGORY_FILTERING")){
                AppLogger.logInfo("MPCUTIL: inside isCaetegoryBlocked id to check "+nodeId);
                if (blockedCategories != null) {
                    String key=""+nodeId;
                    if(blockedCategories.containsKey(key)){
                        //found restrictes category
                        JSONObject categoryObject=(JSONObject)blockedCategories.get(key);
                        // blockedStatus is compared as text, so both the string "1" and the number
                        // 1 count as blocked; any other value, or a null or missing key, leaves
                        // the entry unblocked unless the rule check below matches.
                        if(categoryObject!=null && !categoryObject.isNull("blockedStatus")&& categoryObject.get("blockedStatus").toString().equalsIgnoreCase("1")){
                            isBlocked=true;
                        }
                        else {
                            isBlocked=false;
                        }
                        //Check against rules
                        String catName=getCategoryNameById(context,nodeId);
                        AppLogger.logInfo("[EmailDataChangeService]: catName  "+ catName);
                        AppLogger.logInfo("[EmailDataChangeService]: Active rule name "+ MpcUtil.activeRuleName);


                        // This lookup also updates youtubeSafeSearch as a side effect of finding
                        // the rule. It returns null when the rule, its "blacklist" object or that
                        // object's "categories" array is missing or empty, which leaves isBlocked
                        // as set above.
                        String []categories= MpcUtil.getUrlStatusAgainstRule(context,MpcUtil.activeRuleName,"categories");

                        if(categories!=null) {
                            AppLogger.logInfo("[isUrlFound]  category List: " + categories.length);
                            if (categories.length != 0) {
                                for (int i = 0; i < categories.length; i++) {
                                    AppLogger.logInfo("catName : comparing  catName"+ categories[i]);
                                    AppLogger.logInfo("catName : current catName"+ catName);
                                    if(catName!=null){
                                        // Normalises the name the way rule entries are written:
                                        // "Adult Content " becomes "ADULT_CONTENT", which then
                                        // matches a rule entry "adult_content" because the
                                        // comparison ignores case. Repeating this on later
                                        // iterations changes nothing once the name is normalised.
                                        catName=catName.trim().replace(" ","_").toUpperCase();
                                    }
                                    if (categories[i].equalsIgnoreCase(catName)) {
                                        isBlocked = true;
                                        break;
                                    }
                                }
                            }
                        }
                        result=isBlocked;
                    }
                }
                else {
                    // Only reached while blockedCategories is null, so the size test below is
                    // always true here and the database map becomes the shared map itself; both
                    // puts then write the same "-999" entry into one object. A null result from
                    // the database skips the recursion and returns false.
                    Map categoriesMap=DatabaseHelper.getInstance(context).getCategoriesMap();
                    if (categoriesMap != null) {
                        if (categoriesMap.size() != 0 || MpcUtil.blockedCategories == null) {
                            MpcUtil.blockedCategories = categoriesMap;
                        }
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("mainCategoryName","BlackList");
                        jsonObject.put("blockedStatus","1");
                        categoriesMap.put("-999",jsonObject);
                        MpcUtil.blockedCategories.put("-999",jsonObject);
                        // The recursive call sees a non-null blockedCategories and goes to the
                        // lookup branch, so the recursion is one level deep.
                        return isCategoryBlocked(context, nodeId);
                    }
                }
            }
            else {
                ErrorLogger.getInstance(context).logError("[MPCUTIL]:CATEGORY_FILTERING is disabled");
            }

            return result;
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MPCUTIL]: Exception occurred in isCaetegoryBlocked");
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MpcUtil]: exception occured in isCaetegoryBlocked");
            // An exception returns the value isBlocked had reached, so a blocked status already
            // found still counts if a later step throws.
            return isBlocked;
        }
    }


    /**
     * Appends each value as given, with no encoding, in the order licenseKey, productId, userName,
     * remoteTransactionId, paidAmount, deviceAllowed, platform. remoteTransactionId is the current
     * time in milliseconds, so two calls give different URLs; paidAmount is always "0.0",
     * deviceAllowed "10" and platform "Android".
     */
    public static String buildLicenseUrl(Context context, String productId) {
        String url = "";
        url = MpcUtil.getServerUrl(context) + MpcUtil.upgradeEndpoint + "licenseKey=" + ConfigStore2.getLicenseKey();
        url = url + "&productId=" + productId;
        url = url + "&userName=" + ConfigStore2.getUsername(context);
        url = url + "&remoteTransactionId=" + System.currentTimeMillis();
        url = url + "&paidAmount=" + 0.0;
        url = url + "&deviceAllowed=" + 10;
        url = url + "&platform=" + "Android";

        return url;
    }

    public static String getServerUrl(Context context) {
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        String urlString = ConfigStore2.getFtpServerIp(context);
        if (urlString == null) {
            String serverType = ConfigStore2.getSelectedServer(MyApplication.getAppContext());
            if (serverType.equalsIgnoreCase("LIVE")) {
                return "https://live-server.vendor.example";
            } else {
                return "https://ns-server.vendor.example";
            }
        } else {
            if (urlString.startsWith("http")) {
                return urlString;
            } else {
                return "https://" + urlString;
            }
        }

    }



    /**
     * Encodes the string's bytes in the platform default charset with Base64.DEFAULT, which
     * inserts a line break every 76 output characters, ends with one, and may contain '+', '/' and
     * '='. A null url throws inside the try and gives "". The URL is written to the info log on
     * every call.
     */
    public static String toBase64(String url) {
        try {
            String base64URL = "";
            AppLogger.logInfo("[MpcUtil]: url " + url);
            base64URL = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
            return base64URL;
        } catch (Exception e) {
            AppLogger.logException(e, "[MpcUtil]: error in toBase64fromString");
            return "";
        }
    }

    /**
     * Accepts one or more ASCII letters, digits, hyphens, underscores or spaces: "My-Phone_1"
     * passes and "Tab#2" fails, and a name made only of spaces also passes. The hyphen right after
     * the 0-9 range is taken literally. A null name throws inside the try and returns false. The
     * pattern is compiled again on every call.
     */
    public static boolean isValidDeviceName(Context context,String username) {
        try {
            String pattern= "^[a-zA-Z0-9-_ ]+$";
            Pattern pattern1 = Pattern.compile(pattern);
            Matcher matcher = pattern1.matcher(username);
            return matcher.matches();

        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in isValidDeviceName");
            return false;
        }
    }

    /**
     * Only ASCII letters and spaces, at least one: "Ann Lee" passes, while an apostrophe, a digit
     * or an accented letter such as "é" fails. Null returns false.
     */
    public static boolean isValidFullName(Context context,String username) {
        try {
            String pattern= "^[a-zA-Z ]+$";
            Pattern pattern1 = Pattern.compile(pattern);
            Matcher matcher = pattern1.matcher(username);
            return matcher.matches();

        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in isValidFullName");
            return false;
        }
    }

    /**
     * ASCII letters, digits and spaces, at least one; unlike isValidDeviceName, hyphens and
     * underscores fail. Null returns false.
     */
    public static boolean isValidSubUserName(Context context,String username) {
        try {
            String pattern= "^[a-zA-Z0-9 ]+$";
            Pattern pattern1 = Pattern.compile(pattern);
            Matcher matcher = pattern1.matcher(username);
            return matcher.matches();

        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in isValidSubUserName");
            return false;
        }
    }


    /**
     * Only MEDIA_MOUNTED counts; a read-only mount, a removed card or any exception gives false.
     */
    public static boolean isExternalStorageMounted() {
        try{
            String extStorageState = Environment.getExternalStorageState();
            if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e){
            return false;
        }
    }

    public static String removePrefixFromUrl(Context context, String url) {
        String domainName = url;
        try {
            boolean replaced = false;
            for (int index = 0; index < wwwPrefixes.length; index++) {
                int startIndex = url.indexOf(wwwPrefixes[index]);
                // "www" right after "http://" is at 7, after "https://" at 8
                if ((startIndex != -1) && (startIndex <= 8)) {
                    domainName = url.substring(startIndex + 3);
                    if (domainName.startsWith(".")) {
                        domainName = domainName.substring(1);
                    }
                    if (domainName.endsWith("/")) {
                        domainName = domainName.substring(0, domainName.length() - 1);
                    }
                    replaced = true;
                }

                // The break leaves the loop after the first prefix that matches, so "ww2" is only
                // tried when "www" is absent or appears too late in the string.
                if (replaced) {
                    break;
                }
            }

            // A null url throws in the loop, is logged, and the method returns null because
            // domainName started as url.
            if (!replaced) {
                int startIndex = url.indexOf("//");
                // a domain without a scheme, as the VPN filter blocks it, is kept whole
                if (startIndex != -1) {
                    domainName = url.substring(startIndex + 2);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MPCUtil]:  Exception occured inside removePrefixFromUrl");
        }
        return domainName;
    }




    /**
     * The map is replaced when the database returns entries or none is held yet. It then gets the
     * "-999" BlackList entry. When the map is non-empty, result and blockedCategories are the same
     * object, so the second put rewrites the same entry.
     */
    public static void populateCategoriesContainer() {
        Map result = null;
        try {
            result = DatabaseHelper.getInstance(MyApplication.getAppContext()).getCategoriesMap();
            if (result != null) {
                if (result.size() != 0 || MpcUtil.blockedCategories == null) {
                    MpcUtil.blockedCategories = result;
                }
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("mainCategoryName","BlackList");
                jsonObject.put("blockedStatus","1");
                result.put("-999",jsonObject);
                MpcUtil.blockedCategories.put("-999",jsonObject);
            }
            // result is read here outside the null check, so a null map from the database ends in
            // the catch block and is logged as an exception rather than as a count.
            AppLogger.logInfo("\r\n[MpcUtil]: Blocked categories number : " + result.size());

            // Logs every key of the database map and then of the shared map; when they are the
            // same object, each key appears twice in the log.
            Iterator subUsersArrayIterator = result.keySet().iterator();
            while (subUsersArrayIterator.hasNext()) {
                AppLogger.logInfo("subUsersList is :" + subUsersArrayIterator.next().toString());
            }
            Iterator subUsersArrayIterator1 = blockedCategories.keySet().iterator();
            while (subUsersArrayIterator1.hasNext()) {
                AppLogger.logInfo("subUsersList is :" + subUsersArrayIterator1.next().toString());
            }
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("\r\n[MpcUtil]:populateCategorisContainer done :   categories number : " + result.size());
        } catch (Exception e) {
            AppLogger.logException(e, "[MpcUtil]: Exception occuered in populateCategorisContainer");
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError(e.toString() + "\r\n[MpcUtil]: Exception occuered in populateCategorisContainer");
        }
    }


    /**
     * Replaces defaultCategories with a new object on every call, with each of the ten names as
     * both key and value, so a lookup by name returns the name itself.
     */
    public static void populateDefaultCategories() {
        defaultCategories = new JSONObject();
        try {
            defaultCategories.put("Empty Sites", "Empty Sites");
            defaultCategories.put("Unavailable", "Unavailable");
            defaultCategories.put("Under Construction Or Unavailable", "Under Construction Or Unavailable");
            defaultCategories.put("DNS error cannot be resolved", "DNS error cannot be resolved");
            defaultCategories.put("Advertisement", "Advertisement");
            defaultCategories.put("Reference", "Reference");
            defaultCategories.put("Unknown Images Type", "Unknown Images Type");
            defaultCategories.put("Tracker", "Tracker");
            defaultCategories.put("CDN", "CDN");
            defaultCategories.put("Online Marketing", "Online Marketing");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static String getDeviceModel(Context c) {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getDeviceModel() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * Prefers the Bluetooth adapter name. On a device with no adapter getDefaultAdapter returns
     * null, the inner catch absorbs the failure, and Build.MODEL is used instead; a null name from
     * the adapter also falls back to the model.
     */
    private static String getDeviceName(Context c) {
        try {
            String name = null;
            try {
                BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
                name = myDevice.getName();
            } catch (Exception e) {
                ErrorLogger.getInstance(c).logError("[MpcUtil] inside getDeviceName() Exception is : " + e.toString());
            }

            if (name == null) {
                return getDeviceModel(c);
            }
            return name;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getDeviceName() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * getDeviceId throws SecurityException when the app lacks the required phone-state permission,
     * and that exception becomes "".
     */
    public static String getImei(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getIMEI() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * Builds a device id from Build values without any permission. The short id is "35" plus seven
     * digits, each the last digit of a Build string's length: a BOARD of length 7 adds "7" and a
     * BRAND of length 10 adds "0". The UUID's high 64 bits are that string's hashCode and the low
     * 64 bits SERIAL's hashCode, each an int sign-extended to long, so a negative hash fills the
     * upper 32 bits with ones. If SERIAL cannot be read, the literal "serial" is hashed instead,
     * and devices with the same seven digits then share an id.
     */
    public static String getUniquePseudoId(Context c) {
        try {
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) +
                    (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
            String serial = null;
            try {
                // SERIAL is read through reflection; a missing field or a null value throws and
                // sends control to the fallback below.
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
                return deviceUuid.toString();
            } catch (Exception e) {
                serial = "serial";
                UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
                return deviceUuid.toString();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getUniquePsuedoID");
            return "";
        }
    }

    /**
     * Joins the kernel version from the os.version property with the incremental build id in
     * parentheses, e.g. "4.14.190(1234567)".
     */
    private static String getOsVersion(Context c) {
        try {
            return System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getOSVersion() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * getSimSerialNumber needs phone-state access; a SecurityException or any other failure
     * returns "".
     */
    public static String getIccid(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getICCID() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * getLine1Number returns null when the number is unavailable; only exceptions are turned into
     * "".
     */
    public static String getPhoneNumber(Context c) {
        try {
            TelephonyManager tMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String mPhoneNumber = tMgr.getLine1Number();
            return mPhoneNumber;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getPhoneNumber() Exception is : " + e.toString());
            return "";
        }
    }

    private static String getProductName(Context c) {
        try {
            return Build.PRODUCT;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getProductName() Exception is : " + e.toString());
            return "";
        }
    }

    private static String getSerialNumber(Context c) {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getSerialNumber() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * Returns the name of the network the device is registered on, the same call
     * getNetworkOperatorName makes, so getDeviceKey's "SIMCarrierNetwork" and
     * "CurrentCarrierNetwork" report the same value.
     */
    private static String getSimCarrierNetwork(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getSimCarrierNetwork() Exception is : " + e.toString());
            return "";
        }
    }

    public static String getNetworkOperatorName(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getNetworkOperatorName() Exception is : " + e.toString());
            return "";
        }
    }

    public static String getBrandName(Context c) {
        try {
            return Build.BRAND;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getBrandName() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * Reads the android_id value through the content resolver; the result is null if the setting
     * is absent, and only exceptions give "".
     */
    private static String getUdid(Context c) {
        try {
            return Settings.System.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getUDID() Exception is : " + e.toString());
            return "";
        }
    }

    /**
     * isWifiApEnabled is not public API, so it is found by name among WifiManager's declared
     * methods and invoked by reflection. If no such method exists the result stays false; if
     * several match, the last one invoked wins; an access or invocation failure is caught and
     * returns false.
     */
    private static Boolean isWifiTetheringEnabled(Context c) {
        try {
            Boolean isEnabled = false;
            WifiManager manager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            Method[] methods = manager.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("isWifiApEnabled")) {
                    isEnabled = (Boolean) method.invoke(manager);
                }
            }
            return isEnabled;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getWifiTetheringStatus() Exception is : " + e.toString());
            return false;
        }
    }

    /**
     * From API 17 the roaming flag lives in Settings.Global, earlier in Settings.Secure. A stored
     * 1 means roaming is on and any other value is false; a missing setting throws
     * SettingNotFoundException, which also gives false.
     */
    private static Boolean isDataRoamingEnabled(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.DATA_ROAMING) == 1;
            } else {
                return android.provider.Settings.Secure.getInt(c.getContentResolver(), android.provider.Settings.Secure.DATA_ROAMING) == 1;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside isDataRoamingEnabled() Exception is : " + e.toString());
            return false;
        }
    }

    /**
     * On API 19+ location_mode 0 means location is off, so any other mode counts as enabled. Older
     * releases keep a comma-separated list of allowed providers, and an empty or missing list
     * means off.
     */
    private static Boolean isLocationEnabled(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                return Settings.Secure.getInt(c.getContentResolver(), "location_mode") != 0;
            } else {
                return !TextUtils.isEmpty(Settings.Secure.getString(c.getContentResolver(), "location_providers_allowed"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside isLocationEnabled() Exception is : " + e.toString());
            return false;
        }
    }

    /**
     * Returns the raw mode on API 19+: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy.
     * Older releases and read failures both return -1, so callers can't tell those two cases
     * apart.
     */
    public static int getLocationMode(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                return Settings.Secure.getInt(c.getContentResolver(), "location_mode");
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[LocatinoUtil] inside getLocationMode() Exception is : " + e.toString());
            return -1;
        }
    }

    /**
     * zen_mode 0 means Do Not Disturb is off and higher values are its active levels. Below API
     * 17, or when the setting is missing, the result is -1.
     */
    private static Integer getDndStatus(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                return Settings.Global.getInt(c.getContentResolver(), "zen_mode");
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getDNDStatus() Exception is : " + e.toString());
            return -1;
        }
    }

    /**
     * The operator string is the 3-digit MCC followed by a 2- or 3-digit MNC, so "310260" gives
     * MCC 310 and MNC 260, and "23415" gives 234 and 15. parseInt drops leading zeros, so an MNC
     * "001" becomes 1. Any type other than "mcc" returns the MNC; no registered network, which
     * gives an empty string, returns -1.
     */
    private static Integer getMccOrMnc(Context c, String type) {
        try {
            Integer defaultValue = -1;
            String networkOperator = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            if (TextUtils.isEmpty(networkOperator)) {
                return defaultValue;
            }
            if (type.equals("mcc")) {
                return Integer.parseInt(networkOperator.substring(0, 3));
            }
            return Integer.parseInt(networkOperator.substring(3));
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getMNCandMCC() Exception is : " + e.toString());
            return -1;
        }
    }

    /**
     * Reads the secure setting by name; an absent setting gives null, and only exceptions give "".
     */
    private static String getBluetoothMacAddress(Context c) {
        try {
            return Settings.Secure.getString(c.getContentResolver(), "bluetooth_address");
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getBlueToothMacAddress() Exception is : " + e.toString());
            return "";
        }
    }

    // Returns true when this app's device admin component is not active.
    public static boolean isDeviceAdminActive(Context c) {
        // Built up only when no admin list exists; otherwise it stays empty.
        StringBuilder statusBuilder = new StringBuilder();
        boolean adminInActive = true;
        try {
            DevicePolicyManager manager = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // getActiveAdmins returns null when no admin is active at all, which leaves
            // adminInActive true and makes the method return true.
            List<ComponentName> admins = manager.getActiveAdmins();
            if (admins != null) {
                ComponentName adminComponent = null;
                boolean activeAdmin = false;
                // Stops at the first component from this app's package, compared after trimming
                // and ignoring case; components of other apps are only logged. If no component
                // matches, activeAdmin stays false and the method returns true.
                for (int index = 0; index < admins.size(); index++) {
                    adminComponent = admins.get(index);
                    if (adminComponent.getPackageName().trim().equalsIgnoreCase(c.getPackageName().trim())) {
                        activeAdmin = manager.isAdminActive(adminComponent);
                        AppLogger.logInfo("[MpcUtil]: Found admin component and enable status : " + activeAdmin);
                        break;

                    } else {
                        AppLogger.logInfo("[MpcUtil]: Found other app admin component " + adminComponent.getClassName());
                    }
                }
                adminInActive = !activeAdmin;
            } else {
                statusBuilder.append("[MpcUtil]: No admin application found on this device");
            }
            // statusBuilder is filled only in the null-list case, so in the normal path this
            // writes an empty entry to the error log.
            ErrorLogger.getInstance(c).logError(statusBuilder.toString());
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError(statusBuilder.toString() + e.toString() + "\r\n[MPCUtil]:" + "Exception occurred in DeviceLockAction");
            // Any failure also reports the admin as not active.
            return true;
        }
        return adminInActive;
    }


    /**
     * The sticky ACTION_BATTERY_CHANGED broadcast is read by registering a null receiver, which
     * returns the last broadcast without keeping a registration. The result is level divided by
     * scale, so 45 and 100 give 0.45. When either extra is missing the method returns 50.0, and a
     * null intent throws and returns -1.
     */
    private static Float getBatteryLevel(Context c) {
        try {
            Float level = -1.f;
            Intent batteryIntent = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (batteryLevel != -1 && batteryScale != -1) {
                level = batteryLevel / (float) batteryScale;
            } else {
                level = 50.f;
            }
            return level;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getBatteryLevel() Exception is : " + e.toString());
            return -1f;
        }
    }


    /**
     * Country name of the default locale in the default display language, e.g. "United States" for
     * en_US under an English locale; "" when the locale has no country.
     */
    public static String getDisplayCountry(Context c) {
        try {
            return Locale.getDefault().getDisplayCountry();
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil]:Exception occuered in  getCountry returning N/A");
            return "N/A";
        }
    }


    /**
     * Returns the zone id, e.g. "Europe/Berlin"; "N/A" when the id is null or reading it throws.
     */
    public static String getTimeZoneId(Context context) {
        try {

            TimeZone tz = TimeZone.getDefault();
            if (tz.getID() != null) {
                AppLogger.logInfo("[MpcUtil] inside getTimeZone() " + tz.getID());
                return tz.getID();
            } else {
                AppLogger.logInfo("[MpcUtil] inside getTimeZone() timezone is null");
                return "N/A";
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  getCountry returning N/A");
            return "N/A";
        }
    }

    /**
     * Offset from UTC in seconds at this instant, daylight saving included, as a decimal string:
     * UTC+05:30 gives "19800" and UTC-05:00 gives "-18000". Failure returns "nill".
     */
    public static String getTimeZoneOffset(Context context) {
        try {
            return "" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside getTimeZoneOffset() Exception is :" + e.toString());
            return "nill";
        }
    }

    /**
     * Formats the current time with pattern "z", giving a short zone name such as "CET", or a form
     * like "GMT+05:30" when the locale has no abbreviation for the zone.
     */
    public static String getDeviceTimeZone(Context context) {
        try {
            String tzShort = new SimpleDateFormat("z", Locale.getDefault()).format(System.currentTimeMillis());
            return tzShort;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  getDeviceTimeZone returning N/A");
            return "N/A";
        }
    }


    /**
     * ISO 639 language code of the default locale, e.g. "en".
     */
    public static String getLanguageCode(Context context) {
        try {

            String languageCode = Locale.getDefault().getLanguage();
            return languageCode;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  getLanguageCode returning N/A");
            return "N/A";
        }
    }


    /**
     * Starts from the locale's country, e.g. "US", and replaces it with the network country when a
     * SIM is ready; that value is lower case, e.g. "us", so the case of the result depends on
     * which source was used. An empty result becomes "N/A". If the telephony lookup throws, the
     * locale value read before it is returned.
     */
    public static String getCountryCode(Context context) {
        String countryCode="N/A";
        try {

            countryCode = Locale.getDefault().getCountry();

            TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int simState = manager.getSimState();
            if (simState==TelephonyManager.SIM_STATE_READY) {
                // Use the network country while a SIM card is ready
                countryCode = manager.getNetworkCountryIso();
            }

            if(countryCode.equalsIgnoreCase("")){
                countryCode="N/A";
            }
            AppLogger.logInfo("countryCode" + countryCode);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  getCountryCode returning ");
        }
        return countryCode;
    }

    /**
     * Reports the network location provider as "Enabled" or "Disabled"; a failure, such as no
     * LocationManager, also gives "Disabled".
     */
    public static String getNetworkProviderStatusText(Context context)
    {
        try{
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(isEnabled)
                return "Enabled";
            else
                return "Disabled";
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).logError("[LocatinoUtil] inside isNetwrokProviderEnabled() Exception is : " + e.toString());
            return "Disabled";
        }
    }


    /**
     * Same text form as getNetworkProviderStatusText, for the GPS provider.
     */
    public static String getGpsStatusText(Context context)
    {
        try{
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isEnabled)
                return "Enabled";
            else
                return "Disabled";
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).logError("[LocatinoUtil] inside isGPSProviderEnabled() Exception is : " + e.toString());
            return "Disabled";
        }
    }

    /**
     * Boolean form of the GPS provider check; false on any exception.
     */
    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in getStatusOfGPS");
            return false;
        }
    }


    /**
     * Does blocking network I/O on the calling thread; on the main thread Android throws
     * NetworkOnMainThreadException, which is caught and gives false. The connect timeout is 1.5
     * seconds, no read timeout is set, and only an HTTP 200 response counts as working.
     */
    public static boolean isInternetWorking(Context context) {
        boolean success = false;
        try {
            URL url = new URL("https://www.google.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            success = (urlc.getResponseCode() == 200);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  isInternetWorking returning false");
        }
        return success;
    }


    private static Integer getBuildVersion(Context c) {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside getBuildVersion() Exception is : " + e.toString());
            return -1;
        }
    }

    /**
     * Compares items only by hashCode. With isSame true it returns the items of list1 whose hash
     * is not a key of list2, in list1 order; otherwise the values of list2 whose key matches no
     * list1 hash, cast to clazz, in the map's iteration order. Example: list1 hashes {10, 20} and
     * list2 keys {20, 30} give [item 10] or [value 30]. On an exception, such as a null list1 with
     * isSame true or a failed cast, the entries collected so far are returned.
     */
    public static <T> List<T> subtractLists(Context c, List<T> list1, Map<Integer, Object> list2, boolean isSame, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        try {
            if (isSame) {
                for (int i = 0; i < list1.size(); i++) {
                    if (!list2.containsKey(list1.get(i).hashCode())) {
                        result.add(list1.get(i));
                    }
                }
            } else {
                for (Map.Entry<Integer, Object> entry : list2.entrySet()) {
                    boolean contains = false;
                    // A null list1 counts as empty here, so every value of list2 is returned.
                    if (list1 != null) {
                        for (int i = 0; i < list1.size(); i++) {
                            if (list1.get(i).hashCode() == entry.getKey()) {
                                contains = true;
                                break;
                            }
                        }
                    }
                    if (!contains) {
                        result.add(clazz.cast(entry.getValue()));
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside subtract() Exception : " + e.toString());
        }
        return result;
    }

    /**
     * getMetrics reports the height available to apps and getRealMetrics the full panel height, so
     * the gap is the navigation bar: 2280 - 2136 gives 144 pixels. The same DisplayMetrics object
     * is reused, which works because the first height is saved before the second call.
     * getRealMetrics needs API 17, so older releases return 0.
     */
    private static int getNavigationBarHeight(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics metrics = new DisplayMetrics();

                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int realHeight = metrics.heightPixels;
                return realHeight > usableHeight ? realHeight - usableHeight : 0;
            } else {
                return 0;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getNavigationBarHeight() Exception is :" + e.toString());
            return 0;
        }
    }

    /**
     * Looks up the framework boolean "config_showNavigationBar" by name; id 0 means the resource
     * does not exist and the bar is taken as absent.
     */
    private static boolean showNavigationBar(Resources resources) {
        try {
            boolean hasNavigationBar = false;
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
            return hasNavigationBar;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside showNavigationBar() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Gives "widthxheight" in pixels, adding the navigation bar height when the framework says the
     * bar is shown: 1080 by 2136 plus 144 gives "1080x2280". Returns null if anything fails.
     */
    public static String getDeviceDimensions(Activity activity) {
        String result = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            result = width + "x" + (showNavigationBar(activity.getResources()) ? (height + getNavigationBarHeight(activity)) : height);

        } catch (Exception e) {

            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getDeviceDimentions() Exception is :" + e.toString());
        }
        return result;
    }


    /**
     * Makes a name-based (version 3, MD5) UUID from the UTF-8 bytes, so the same name always
     * yields the same UUID. A null name throws and returns null.
     */
    public static String generateNameUuid(String name) {
        try {
            byte[] bytes = name.getBytes("utf8");
            UUID ret = UUID.nameUUIDFromBytes(bytes);
            return ret.toString();
        } catch (Exception e) {
            e.toString();
            AppLogger.logException(e, "generateUUID");
        }
        return null;
    }


    /**
     * Adds startDay days to the current time at the same clock time, so callers pass a negative
     * number to go back: -7 gives a week earlier and 2 gives two days ahead. Unlike
     * getTimeMillisMinutesAgo, the sign is not flipped here.
     */
    public static long getTimeMillisDaysAgo(int startDay) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            Calendar currentCal = Calendar.getInstance();
            Calendar startCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH, startDay);
            AppLogger.logInfo(df.format(startCal.getTime()));
            return startCal.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Subtracts the minutes from now, so 90 gives one and a half hours earlier and a negative
     * value moves forward.
     */
    public static long getTimeMillisMinutesAgo(int minutesAgo) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            Calendar currentCal = Calendar.getInstance();
            Calendar startCal = Calendar.getInstance();
            startCal.add(Calendar.MINUTE, -minutesAgo);
            AppLogger.logInfo(df.format(startCal.getTime()));
            return startCal.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Random (version 4) UUID in upper case, 36 characters with hyphens; null only if generation
     * throws.
     */
    public static String generateUuid() {
        String guid = null;
        try {
            guid = UUID.randomUUID().toString().toUpperCase();
        } catch (Exception e) {

        }
        return guid;
    }



    /**
     * Keeps the first two characters and replaces every later character up to the first '@' with
     * '*', leaving the '@' and the domain as they are: a six-character local part keeps two
     * characters and masks four. Without '@' everything after the second character is masked. Null
     * input makes the StringBuilder constructor throw, and the catch returns the null unchanged.
     */
    public static String hideEmailUserName(String email)
    {
        try{
            StringBuilder val = new StringBuilder(email);
            for (int i = 2; i < val.length(); i++) {
                if (val.charAt(i) != '@') {
                    val.setCharAt(i, '*');
                } else {
                    break;
                }
            }
            return val.toString();
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("MpcUtil inside hideEmailUserName "+e.toString());
            return email;
        }
    }

    /**
     * Matches the platform's EMAIL_ADDRESS pattern against the whole string. There is no catch
     * here, so a null email throws to the caller.
     */
    public static boolean isEmailValid(String email)
    {

        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        return false;
    }


    /**
     * Each check can only clear isTrue, and all of them run even after one fails. From Lollipop it
     * needs usage access, from M also overlay and write-settings permission, then exemption from
     * battery optimisation and this app as default home screen. Below Lollipop it returns true
     * without checks, and an exception returns the value reached so far.
     */
    private static boolean isPlayStoreKioskPermissionEnabled() {
        boolean isTrue = true;
        try {
            Context context=MyApplication.getAppContext();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (MpcUtil.isAppUsageStatusEnabled(context)) {
                    isTrue = true;
                } else {
                    isTrue = false;
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if ((!Settings.canDrawOverlays(context)) || (!Settings.System.canWrite(context))) {
                        isTrue = false;
                    }
                }
                PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
                if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    isTrue = false;
                }

                if (!MpcUtil.isMyLauncherDefault()) {
                    isTrue = false;
                }

            }
            AppLogger.logInfo("[MpcUtil] inside isPlayStoreKisokPermissionEnabled() " + isTrue);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("MpcUtil inside isPlayStoreKisokPermissionEnabled " + e.toString());
        }
        return isTrue;
    }

    /**
     * Chooses one permission check by mode, in this order: DpcUtil.isEnabledByDefault, then
     * profile-owner mode, then the stored upgrade status, else the default check. It returns the
     * negation, so true means at least one required permission is missing; an exception returns
     * false.
     */
    public static boolean isShowPermissionAlertButton() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isShowPermissionAlertButton() test");
            Context context=MyApplication.getAppContext();
            if (DpcUtil.isEnabledByDefault) {
                return !isPlayStoreKioskPermissionEnabled();
            } else if (DpcUtil.isProfileOwnerMode) {
                return !isAllPermissionsEnabledForByod(context);
            }
           else if (ConfigStore2.getUpgradeStatus()) {
                return !isAllPermissionsEnabled(context);
            } else {
                return !isAllPermissionsEnabledDefault(context);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isShowPermissionAlertButton() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Location permission plus the GPS provider (checked only above KitKat) and admin rights are
     * required first. Usage access, overlay and write-settings are skipped for device owners and
     * when ConfigStore.getKnoxLicenseStatus is true. Screen capture and storage permission are always
     * required. An exception in the second block returns the value reached so far.
     */
    public static boolean isAllPermissionsEnabled(Context context) {
        boolean isTrue = true;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = true;
            // Above KitKat GPS must be switched on; on KitKat and below it is taken as on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            // isDeviceAdminActive returns true when this app's admin is not active, so this exits
            // with false in that case.
            if (MpcUtil.isDeviceAdminActive(context)) {
                return false;
            }

            if ((!PermissionManager.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) || (!gps_enabled)) {
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabled() Exception is :" + e.toString());
            return false;
        }
        try {
            if (!DpcUtil.isDeviceOwner(context) && !ConfigStore.getKnoxLicenseStatus(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!isAppUsageStatusEnabled(context)) {
                        isTrue = false;
                    }
                }
                // Besides the owner and license checks above, overlay and write-settings are also
                // skipped while AdminPolicyStatus reports active.
                if ((!DpcUtil.isDeviceOwner(context))&&(!AdminPolicyStatus.getInstance().isActive())&& (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                    if ((!Settings.canDrawOverlays(context)) || (!Settings.System.canWrite(context))) {
                        isTrue = false;
                    }
                }
            }
            // A missing capture permission only clears isTrue, while missing storage permission
            // returns at once; both end in false.
            if (!CaptureManager.getInstance(context).isPermissionEnabled()) {
                isTrue = false;
            }
            if (!PermissionManager.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabled() Exception is :" + e.toString());
        }
        return isTrue;

    }

    /**
     * Returns false when profile-owner mode is off, and true when the mode is on but this app is
     * not the profile owner, since the early return below passes notProfileOwner back. Only for an
     * actual profile owner does it check storage permission and, when DpcUtil.isSupported, the
     * capture permission.
     */
    public static boolean isAllPermissionsEnabledForByod(Context context) {
        boolean isTrue = true;
        boolean notProfileOwner;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            notProfileOwner = DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(context);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabledForBYOD() Exception is :" + e.toString());
            return false;
        }
        try {
            if (!DpcUtil.isProfileOwnerMode || !DpcUtil.isProfileOwner(context)) {
                return notProfileOwner;
            }
            AppLogger.logInfo("[MpcUtil] inside isAllPermissionsEnabledForBYOD() isProfileOwner true");
            if (!PermissionManager.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isTrue = false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabledForBYOD() Exception is :" + e.toString());
            // An exception here returns the same value as the early exit above.
            return notProfileOwner;
        }
        try {
            if (DpcUtil.isSupported) {
                if (!CaptureManager.getInstance(context).isPermissionEnabled()) {
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabledForBYOD() Exception is :" + e.toString());
        }
        return isTrue;

    }

    /**
     * From Lollipop the result is the usage-access state, unless overlay or write-settings
     * permission is missing on M or later, which makes it false outside compatibility mode; in
     * compatibility mode isAppUsageStatusEnabled returns true anyway. Then default launcher and
     * battery-optimisation exemption must both hold. If the inner settings check throws, the
     * usage-access state is returned and the later checks are skipped.
     */
    public static boolean isAllPermissionsEnabledDefault(Context context) {
        boolean isTrue = true;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                boolean usageEnabled = isAppUsageStatusEnabled(context);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                            && ((!Settings.canDrawOverlays(context)) || (!Settings.System.canWrite(context)))) {
                        if(DpcUtil.isCompatibilityMode){
                            AppLogger.logInfo("[MpcUtil] inside getAppUsageStatusEnableOrDisable() retrning true for IS_PCM_DEMO_CLIENT");
                        }
                        else {
                            isTrue = false;
                        }
                    } else {
                        isTrue = usageEnabled;
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabled() Exception is :" + e.toString());
                    return usageEnabled;
                }
            }

            if (!MpcUtil.isMyLauncherDefault()) {
                isTrue = false;
            }

            PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
            if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                isTrue = false;
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabled() Exception is :" + e.toString());
        }
        return isTrue;

    }

    /**
     * Returns 0 when DpcUtil.isKnoxSupported is false or the call fails.
     */
    private static Integer getKnoxApiLevel() {
        try {
            if (DpcUtil.isKnoxSupported) {
                return EnterpriseDeviceManager.getAPILevel();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getKnoxApiLevel() Exception is :" + e.toString());
        }
        return 0;
    }


    /**
     * Free bytes on the data partition are available blocks times block size; both are held as
     * long before multiplying, so large partitions do not overflow. There is no catch, so a StatFs
     * failure reaches the caller; getDeviceKey turns it into "".
     */
    public static String getAvailableStorage() {
        long size;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        size = availableBlocks * blockSize;

        return formatStorageGb(size);
    }

    /**
     * Same computation with the total block count, giving the partition's full size.
     */
    public static String getInternalStorageTotal() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long totalSize = totalBlocks * blockSize;
        return formatStorageGb(totalSize);
    }

    /**
     * Divides bytes by 2^30 and prints the float: 53687091200 gives "50.0" and 1610612736 gives
     * "1.5". Float keeps about seven significant digits, so results can look like "23.847328".
     */
    public static String formatStorageGb(long value) {
        AppLogger.logInfo("size : " + value);
        float newvalue = value / (1024.0f * 1024.0f * 1024.0f);
        AppLogger.logInfo("size : " + newvalue);
        return String.valueOf(newvalue);
    }

    /**
     * Formats in the default time zone with English month and day names. An invalid pattern throws
     * IllegalArgumentException, which is swallowed and yields "".
     */
    public static String formatDate(String dateFormat, long time) {
        String finalTime = "";

        try {
            new Date();
            finalTime = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date(time));
            AppLogger.logInfo("[MpcUtil]: fromated  time is :" + finalTime);
        } catch (Exception e) {

        }
        return finalTime;

    }

    /**
     * Types 0 to 7 select year, month, day, hour, minute, second, "yyyyMMdd" and a full stamp; any
     * other value, such as 9 from checkScreenTimeReenable, falls back to the twelve-digit
     * "yyyyMMddHHmm". In type 7 the six S letters pad milliseconds to six digits, so 45 ms prints
     * "000045". All patterns use the default time zone.
     */
    public static String getCurrentTimeFormatted(int type) {
        try {
            long time = new Date().getTime();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
            if (type == 0) {
                df = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            } else if (type == 1) {
                df = new SimpleDateFormat("MM", Locale.ENGLISH);
            } else if (type == 2) {
                df = new SimpleDateFormat("dd", Locale.ENGLISH);
            } else if (type == 3) {
                df = new SimpleDateFormat("HH", Locale.ENGLISH);
            } else if (type == 4) {
                df = new SimpleDateFormat("mm", Locale.ENGLISH);
            } else if (type == 5) {
                df = new SimpleDateFormat("ss", Locale.ENGLISH);
            } else if (type == 6) {
                df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            } else if (type == 7) {
                df = new SimpleDateFormat("yyyyMMddHHmmss.SSSSSS", Locale.ENGLISH);
            }
            return df.format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the offset to the current local time and returns text such as "today at :09:05". Only
     * one carry is made from minutes to hours and one from hours to days, so the output is a valid
     * clock time only while mintes is below 60 and the new hour stays below 48. Example at 22:50
     * with hours 1 and mintes 20: minute 70 becomes 10 and hours becomes 2, hour 24 becomes 0,
     * giving "tomorrow at :00:10".
     */
    public static String formatFutureTime(int hours, int mintes) {
        try {
            long time = new Date().getTime();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            SimpleDateFormat month = new SimpleDateFormat("MM", Locale.ENGLISH);
            SimpleDateFormat day = new SimpleDateFormat("dd", Locale.ENGLISH);
            SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.ENGLISH);
            SimpleDateFormat minute = new SimpleDateFormat("mm", Locale.ENGLISH);
            int pastYear = Integer.parseInt(year.format(new Date(time)));
            int pastMonth = Integer.parseInt(month.format(new Date(time)));
            int pastDay = Integer.parseInt(day.format(new Date(time)));
            int pastMinute = Integer.parseInt(minute.format(new Date(time))) + mintes;
            int finalMinute = pastMinute;
            if (pastMinute >= 60) {
                finalMinute = pastMinute - 60;
                hours++;
            }
            int pastHour = Integer.parseInt(hour.format(new Date(time))) + hours;
            int finalHour = pastHour;
            String day1 = "today";
            if (pastHour >= 24) {
                finalHour = pastHour - 24;
                day1 = "tomorrow";

            }
            String newMinute = MpcUtil.padTwoDigits(finalMinute);
            String newHour = MpcUtil.padTwoDigits(finalHour);

            AppLogger.logInfo("[MpcUtil]: fromated new time is :" + Integer.toString(pastYear) + Integer.toString(pastMonth) + Integer.toString(pastDay) + Integer.toString(pastHour) + Integer.toString(pastMinute));
            String formatedTime = day1 + " at :" + newHour + ":" + newMinute;
            return formatedTime;
        } catch (Exception e) {
            return "";
        }


    }

    /**
     * 7 gives "07" and 12 gives "12"; values of 100 or more are returned in full.
     */
    public static String padTwoDigits(int number) {
        return (number >= 10) ? Integer.toString(number) : "0" + Integer.toString(number);
    }


    /**
     * One JSON object per activity declared by the package, with "name" the fully qualified class
     * name and "status" the ActivityInfo.enabled flag. An unknown package throws
     * NameNotFoundException and the still-empty array is returned; a package with no activities
     * also gives an empty array.
     */
    public static JSONArray generateComponentsArray(Context context, String packageName) {
        JSONArray array = new JSONArray();
        try {
            AppLogger.logInfo("[MpcUtil] inside generateComponentsArray() packageName " + packageName);
            ActivityInfo[] activityInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            if (activityInfo != null) {
                for (ActivityInfo activity : activityInfo) {
                    JSONObject object = new JSONObject();
                    object.put("name", activity.name);
                    object.put("status", activity.enabled);

                    AppLogger.logInfo("[ApplicationsListProvider] inside getInstalledApps() activityInfo -----------------------");
                    AppLogger.logInfo("[ApplicationsListProvider] inside getInstalledApps() activityInfo name" + activity.name);
                    array.put(object);
                }
            }
            AppLogger.logInfo("[MpcUtil] inside generateComponentsArray() packageName " + array.length());
        } catch (Exception ex) {
            ex.toString();
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside generateComponentsArray() " + ex.toString());
        }
        return array;
    }


    /**
     * Always returns an array: a null or empty input and any conversion failure give an empty one.
     * getString converts non-string values, so a number element 5 becomes "5".
     */
    public static String[] convertJsonArrayToArray(Context context, JSONArray array) {
        try {
            String[] items;
            if (array != null && array.length() > 0) {
                items = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    items[index] = array.getString(index);
                }
            } else {
                items = new String[0];
            }
            return items;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside convertJSONArraytoArray() Exception is :" + e.toString());
            return new String[0];
        }
    }

    /**
     * Returns the current calendar year; the argument is only a fallback returned if reading the
     * calendar throws.
     */
    public static int getCurrentYear(Context context, int currentYear) {
        try {
            Calendar calendar = Calendar.getInstance();
            return calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in getCurrentYear");
        }
        return currentYear;
    }

    public static String getDomainName(String url) {
        String domain = "";
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getDomainName() Exception is :" + e.toString());
        }
        return url;
    }

    /**
     * Compatibility mode and releases before Lollipop report true without checking. Otherwise only
     * MODE_ALLOWED for this app's own uid counts, so MODE_DEFAULT, where the system falls back to
     * the permission state, reports false. Only NameNotFoundException is caught; any other
     * exception reaches the caller.
     */
    public static boolean isAppUsageStatusEnabled(Context context) {
        try {
            if (DpcUtil.isCompatibilityMode) {
                AppLogger.logInfo("[MpcUtil] inside getAppUsageStatusEnableOrDisable() retrning true for IS_PCM_DEMO_CLIENT");
                return true;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                if(mode == AppOpsManager.MODE_ALLOWED){
                   return true;
                }
                else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] Exception occuerred in getAppUsageStatusEnableOrDisable() : " + e.toString());
            return false;
        }

    }

    /**
     * color is a color resource id, not an ARGB value; it is resolved for the drawables and again
     * for the text. SRC_IN keeps each drawable's shape and alpha and replaces its colors. A null
     * textView is ignored.
     */
    public static void setTextViewDrawableColor(Context c, TextView textView, int color) {
        if (textView != null) {
            try {
                Drawable[] drawables = textView.getCompoundDrawables();
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(android.support.v4.content.ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
                    }
                }
                textView.setTextColor(c.getResources().getColor(color));
            } catch (Exception e) {
                ErrorLogger.getInstance(c).logError("[MpcUtil] inside setTextViewDrawableColor() Exception is :" + e.toString());
            }
        }
    }


    /**
     * Returns "whitelist" or "blacklist" when the named rule has that key and filterType asks for
     * it, else "". Every rule with the name is visited and the last one decides, so a later match
     * can overwrite an earlier one with "". Other filterType values always give "", and a null or
     * empty rule list gives "" after a log entry.
     */
    public static String checkCurrentFilteringMode(Context context, String ruleName, String filterType) {
        String matchingRuleName="";
        try {
            AppLogger.logInfo("[MpcUtil] inside checkCurrentFilteringMode() ");

            if (ruleName.equalsIgnoreCase("")) {
                ruleName = "PERMANENT";
            }
            if (filteringRules == null) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]checkCurrentFilteringMode Reinitialize Rules map becuase its null");
            } else if (filteringRules.length() == 0) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]checkCurrentFilteringMode Reinitialize Rules map becuase length 0");
            } else {
                for (int i = 0; i < filteringRules.length(); i++) {
                    JSONObject rule = filteringRules.getJSONObject(i);
                    AppLogger.logInfo("ruleName in rulemap is " + filteringRules.getJSONObject(i).getString("ruleName"));
                    if (rule.getString("ruleName").equalsIgnoreCase(ruleName)) {
                        if (filterType.equalsIgnoreCase("whitelist")) {
                            if (rule.has("whitelist")) {
                                matchingRuleName = "whitelist";
                            } else {
                                matchingRuleName = "";
                            }
                        }
                        if (filterType.equalsIgnoreCase("blacklist")) {
                            if (rule.has("blacklist")) {
                                matchingRuleName = "blacklist";
                            } else {
                                matchingRuleName = "";
                            }
                        }
                    }
                }
            }
            AppLogger.logInfo("[MpcUtil] inside checkCurrentFilteringMode() state " + matchingRuleName + "  type " + filterType);
            return matchingRuleName;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside checkCurrentFilteringMode() Exception is : " + e.toString());
        }
        return matchingRuleName;
    }


    /**
     * Finds the rule by name and returns one of its string lists. "SS" wraps the rule's
     * "safeSearch" string in a one-element array; "keywords" and "cat" read "blocked" under
     * "keywords" or "categories"; "wl" reads "allowed" under "wl"; "whitelist" reads the top-level
     * array; "blacklist", "exceptions" and "categories" read "urls", "exceptions" and "categories"
     * under "blacklist"; anything else reads "blocked" under the key named by filterType. Missing
     * keys throw, and the catch returns null.
     */
    public static String[] getUrlStatusAgainstRule(Context context, String ruleName, String filterType) {
        String[] state = null;
        try {
            AppLogger.logInfo("[MpcUtil] inside getURLStatusAgainstRule() type " + filterType);

            if (ruleName.equalsIgnoreCase("")) {
                ruleName = "PERMANENT";
            }
            JSONArray subruleArray = null;
            if (filteringRules == null) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]Reinitialize Rules map becuase its null");
            } else if (filteringRules.length() == 0) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]Reinitialize Rules map becuase length 0");
            } else {
                for (int i = 0; i < filteringRules.length(); i++) {
                    JSONObject rule = filteringRules.getJSONObject(i);
                    AppLogger.logInfo("ruleName in rulemap is " + filteringRules.getJSONObject(i).getString("ruleName"));
                    // An empty list does not end the search; later rules with the same name are
                    // tried, and null is returned if none yields a non-empty list. Example:
                    // {"ruleName":"PERMANENT","blacklist":{"urls":["a","b"]}} with rule name ""
                    // and type "blacklist" returns ["a","b"].
                    if (rule.getString("ruleName").equalsIgnoreCase(ruleName)) {
                        // youtubeSafeSearch is updated for the matched rule before the list is
                        // read, so it changes even when the list turns out empty or a missing key
                        // throws.
                        if(!rule.has("youtubeSafeSearch")){
                            youtubeSafeSearch="ON";
                        }
                        else {
                            youtubeSafeSearch= rule.getString("youtubeSafeSearch");
                        }
                        JSONObject responseObject=new JSONObject();
                        if(filterType.equalsIgnoreCase("whitelist")){
                            responseObject = rule;
                        }
                        else {
                            // For types other than "whitelist" the sub-object named by filterType
                            // is used when present, else an empty object, whose getJSONArray then
                            // throws; only "wl" and the final else read responseObject.
                            if(rule.has(filterType)){
                                responseObject = rule.getJSONObject(filterType);
                            }
                        }

                        if (filterType.equalsIgnoreCase("SS")) {
                            AppLogger.logInfo("[SearchHandler]: ruleName SafeSearch key to check : ");
                            if (rule.has("safeSearch")) {
                                String safeSearchStatus = rule.getString("safeSearch");
                                AppLogger.logInfo("[SearchHandler]: ruleName SafeSearch key  found : with value "+safeSearchStatus);
                                subruleArray = new JSONArray();
                                subruleArray.put(safeSearchStatus);
                                AppLogger.logInfo("[SearchHandler]:  SafeSearch key  found : with value and now length is "+subruleArray.length());
                            }
                            else {
                                AppLogger.logInfo("[SearchHandler]: ruleName SafeSearch key not found : ");
                                subruleArray = null;
                            }

                        }
                        else if(filterType.equalsIgnoreCase("keywords")){
                            JSONObject wl = rule.getJSONObject("keywords");
                            subruleArray = wl.getJSONArray("blocked");
                        }
                        else if(filterType.equalsIgnoreCase("wl")){
                            subruleArray = responseObject.getJSONArray("allowed");
                        }
                        else if(filterType.equalsIgnoreCase("cat")){
                            JSONObject wl = rule.getJSONObject("categories");
                            subruleArray = wl.getJSONArray("blocked");
                        }
                        else if(filterType.equalsIgnoreCase("whitelist")){
                            subruleArray = rule.getJSONArray("whitelist");
                            AppLogger.logInfo("[MpcUtil] inside getURLStatusAgainstRule() new whitelist "+subruleArray.length());
                        }
                        else if(filterType.equalsIgnoreCase("blacklist")){
                            JSONObject wl = rule.getJSONObject("blacklist");
                            subruleArray = wl.getJSONArray("urls");
                            AppLogger.logInfo("[MpcUtil] inside getURLStatusAgainstRule() new blacklist "+subruleArray.length());
                        }
                        else if(filterType.equalsIgnoreCase("exceptions")){
                            JSONObject wl = rule.getJSONObject("blacklist");
                            subruleArray = wl.getJSONArray("exceptions");
                            AppLogger.logInfo("[MpcUtil] inside getURLStatusAgainstRule() new exceptions "+subruleArray.length());
                        }
                        else if(filterType.equalsIgnoreCase("categories")){
                            JSONObject wl = rule.getJSONObject("blacklist");
                            subruleArray = wl.getJSONArray("categories");
                            AppLogger.logInfo("[MpcUtil] inside getURLStatusAgainstRule() new categories "+subruleArray.length());
                        }
                        else {
                            subruleArray = responseObject.getJSONArray("blocked");
                        }

                        if(subruleArray!=null) {
                            if (subruleArray.length() != 0) {
                                AppLogger.logInfo("ruleName urls blocked array or safesearch status " + subruleArray.toString());
                                state = new String[subruleArray.length()];
                                for (int j = 0; j < state.length; j++) {
                                    // optString turns each element into text, so a number 5 is
                                    // returned as "5".
                                    state[j] = subruleArray.optString(j);
                                }
                                return state;
                            } else {
                                AppLogger.logInfo("ruleName urls blocked array or safesearch status is empty");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside getURLStatusAgainstRule() Exception is : " + e.toString());
        }
        return state;
    }


    /**
     * Rounds startTime down to the whole hour and endTime up to the next hour, then returns one
     * session per hour between them. Example: 09:15 to 11:40 becomes 09:00 to 12:00 and yields
     * three sessions, 09-10, 10-11 and 11-12. An end exactly on the hour is kept, so 11:00 adds no
     * extra session. Both ends use the default time zone.
     */
    public static ArrayList<AppsUsageSession> getHourlyIntervals(long startTime, long endTime) {
        ArrayList<AppsUsageSession> usageIntervals = new ArrayList<>();
        try {
            String timeFrom = MpcUtil.formatDateByType(8, startTime);
            String timeTo = MpcUtil.formatDateByType(8, endTime);
            String formattedStartTime = "";
            String formattedEndTime = "";

            // The twelve-digit text ends in "00" exactly when the minute is zero; characters 8 and
            // 9 hold the hour.
            if (!timeFrom.endsWith("00")) {
                int hour = Integer.parseInt(timeFrom.substring(8, 10));
                if (hour < 10) {
                    formattedStartTime = timeFrom.substring(0, 8) + "0" + hour + "00";
                } else {
                    formattedStartTime = timeFrom.substring(0, 8) + hour + "00";
                }
            } else {
                formattedStartTime = timeFrom;
            }
            if (!timeTo.endsWith("00")) {
                // For an end at 23:40 this builds hour "24"; the default lenient parser reads it
                // as midnight of the next day, so the last session ends at the day boundary.
                int hour = Integer.parseInt(timeTo.substring(8, 10)) + 1;
                if (hour <10) {
                    formattedEndTime = timeTo.substring(0, 8) + "0" + hour + "00";
                } else {
                    formattedEndTime = timeTo.substring(0, 8) + hour + "00";
                }
            } else {
                formattedEndTime = timeTo;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
            Date start = formatter.parse(formattedStartTime);
            Date end = formatter.parse(formattedEndTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);

            // before(end) excludes end itself, so the loop stops after the session that reaches
            // end; if start is not before end, the list stays empty.
            while (calendar.getTime().before(end)) {
                AppsUsageSession session = new AppsUsageSession();
                String fromTime = formatter.format(calendar.getTime());
                session.setSessionStartTimeMillis(calendar.getTimeInMillis());
                calendar.add(Calendar.HOUR, 1);
                session.setSessionEndTimeMillis(calendar.getTimeInMillis());
                String toTime = formatter.format(calendar.getTime());

                session.setSessionStartTime(fromTime);
                session.setSessionEndTime(toTime);
                usageIntervals.add(session);
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtils] inside setInterval() Exception is :" + e.toString());
        }
        return usageIntervals;
    }

    /**
     * The first session runs from midnight of dateTime's day to dateTime itself; each further
     * session covers the 24 hours of elapsed time before the previous one, up to days sessions in
     * all. Example with dateTime at 15:30 and days 3: today 00:00-15:30, yesterday 00:00 to today
     * 00:00, and the day before that. A days value of 1 or less gives only the partial day.
     */
    public static ArrayList<AppsUsageSession> getDailyIntervals(long startTime, long dateTime, int days) {
        AppLogger.logInfo("[MpcUtils] inside setIntervalNew() START");
        ArrayList<AppsUsageSession> usageIntervals = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTime);

            // start of the current day
            long newTimeFrom = dateTime - ((long) (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + calendar.get(Calendar.MINUTE) * 60 * 1000
                    + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND));
            AppsUsageSession session = new AppsUsageSession();
            session.setSessionStartTimeMillis(newTimeFrom);
            session.setSessionEndTimeMillis(dateTime);

            session.setSessionStartTime(formatter.format(newTimeFrom));
            session.setSessionEndTime(formatter.format(dateTime));
            usageIntervals.add(session);

            for (int i = 1; i < days; i++) {
                // previous day
                long newTimeFrom2 = newTimeFrom - 86400000L;
                AppsUsageSession session2 = new AppsUsageSession();
                session2.setSessionStartTimeMillis(newTimeFrom2);
                session2.setSessionEndTimeMillis(newTimeFrom);
                session2.setSessionStartTime(formatter.format(newTimeFrom2));
                session2.setSessionEndTime(formatter.format(newTimeFrom));
                usageIntervals.add(session2);
                AppLogger.logInfo("[] inside openWeekUsage() " + MpcUtil.formatDate("yyyyMMddHHmm", newTimeFrom2));
                newTimeFrom = newTimeFrom2;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtils] inside setInterval() Exception is :" + e.toString());
        }

        return usageIntervals;
    }

    /**
     * Types 0 to 6 match getCurrentTimeFormatted; 7 is the stamp to the second without fraction, 8
     * to the minute, 11 the microsecond-padded stamp and 21 "yyyy-MM-dd HH:mm:ss". Any other type
     * gives "yyyyMMddHHmm", the same as 8. The time comes from timeInMillis and is shown in the
     * default time zone.
     */
    public static String formatDateByType(int type, long timeInMillis) {
        try {
            long time = timeInMillis;
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
            if (type == 0) {
                df = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            } else if (type == 1) {
                df = new SimpleDateFormat("MM", Locale.ENGLISH);
            } else if (type == 2) {
                df = new SimpleDateFormat("dd", Locale.ENGLISH);
            } else if (type == 3) {
                df = new SimpleDateFormat("HH", Locale.ENGLISH);
            } else if (type == 4) {
                df = new SimpleDateFormat("mm", Locale.ENGLISH);
            } else if (type == 5) {
                df = new SimpleDateFormat("ss", Locale.ENGLISH);
            } else if (type == 6) {
                df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            } else if (type == 7) {
                df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            } else if (type == 8) {
                df = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
            } else if (type == 11) {
                df = new SimpleDateFormat("yyyyMMddHHmmss.SSSSSS", Locale.ENGLISH);
            } else if (type == 21) {
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            }
            return df.format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; on Android
     * 11 and later a package hidden by package-visibility rules also looks missing. Every call,
     * hit or miss, writes to the error log.
     */
    public static boolean isPackageExisted(String targetPackage) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isPackageExisted() ");
        PackageManager pm = MyApplication.getAppContext().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isPackageExisted() Exception is : " + e.toString());
        }
        return false;
    }

    /**
     * Only key presence is checked; a null map means nothing is blocked.
     */
    public static boolean isAppBlocked(Context context, String packageName) {
        boolean isBlocked = false;
        try {
            if (blockedApps != null && blockedApps.containsKey(packageName)) {
                isBlocked = true;
            }
            return isBlocked;
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[EmailDataChangeService]: Exception occurred in isAppBlocked");
            return false;
        }
    }

    /**
     * Writes "allowed" or "blocked" into the description of every stored app and updates rows one
     * at a time, so an exception part way leaves the earlier rows changed. A null DAO throws and
     * is only logged.
     */
    public static void updateAllAppStatus(boolean status) {
        try {
            InstalledAppDetailsDao dao = getInstalledAppDetailDao();
            List<AppInfo3> list_two = (List<AppInfo3>) dao.queryBuilder().list();
            for (AppInfo3 appInfo : list_two) {
                if (status) {
                    appInfo.setDescription("allowed");
                } else {
                    appInfo.setDescription("blocked");
                }
                dao.update(appInfo);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[App_Setting_Page] inside updateStatus() Exception is :" + e.toString());
        }
    }

    /**
     * Matches by fully qualified class name. From Android 8 getRunningServices returns only the
     * caller's own services, so only this app's services can be found.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isServiceRunning() Exception is :" + e.toString());
        }
        return false;
    }

    /**
     * Writes a fixed registration state in order: uploading status "START_FUNCTIONING", read back
     * into currentCommandStatus, a kiosk password and login settings, registration and activation
     * times set to now, a trial license marked activated, a dashboard URL, and registration no
     * longer pending. If one setter throws, the later values keep their old state.
     */
    public static void preRegister(Context context) {
        try {
            AppLogger.logInfo("[MpcUtil] inside preRegister() ");
            ConfigStore2.setUploadingStatus(MyApplication.getAppContext(), "START_FUNCTIONING");
            currentCommandStatus = ConfigStore2.getUploadingStatus(MyApplication.getAppContext());
            ConfigStore.setKioskPassword(context, "1234");
            ConfigStore.setLoginRequired(false);
            ConfigStore.setLoginUrl("https://vendor.example/login");
            ConfigStore2.setRegistrationTime(context, System.currentTimeMillis());
            ConfigStore2.setActivationTime(context, System.currentTimeMillis());
            ConfigStore2.setLicenseKey("YOUR_LICENSE_KEY");
            ConfigStore2.setLicenseType("Trial");
            ConfigStore2.setLicenseStatus(MyApplication.getAppContext(), "ACTIVATED");
            ConfigStore2.setDashboardUrl(MyApplication.getAppContext(), "https://mdm.vendor.example:8443/MDM");
            ConfigStore2.setRegistrationPending(context, false);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[] inside preRegister() Exception is :" + e.toString());
        }
    }

    /**
     * Launches an activity of another package by explicit component, passing mappingId and msid
     * extras. NEW_TASK lets a non-activity context start it; if the package or activity is
     * missing, startActivity throws ActivityNotFoundException and only a log entry results.
     */
    public static void startPcmActivity(Context context) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside startPCMActivity() ");
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("mappingId", "YOUR_MAPPING_ID");
            intent.putExtra("msid", "YOUR_MSID");
            final ComponentName cn = new ComponentName("com.ncptc.safephone", "com.android.ncptc.pcm.activities.MDMBridgeActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside startPCMActivity() ");
        }
    }

    /**
     * Same explicit launch of the other app's permissions activity, without the launcher category
     * or extras.
     */
    public static void startPcmSelfActivity(Context context) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside startPCMSelfActivity() ");
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            final ComponentName cn = new ComponentName("com.ncptc.safephone", "com.android.ncptc.pcm.activities.SelfPermissionsActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside startPCMSelfActivity() ");
        }
    }

    /**
     * Types 1 to 4 open the apps, VPN, miscellaneous and secure settings screens. Every other
     * value, 0 and 5 included, leaves kiosk mode: WatchDogService.running and the kiosk browser
     * status are cleared before the local "kiosk_mode_intent_filter" broadcast goes out with
     * "remove_kiosk_mode", and then the home screen is launched.
     */
    public static void handleKioskAlertClick(Activity context, int alertType) {
        try {
            if (alertType == 1) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onClick() Alert Type is : Open ManageAppsScreen");
                context.startActivity(new Intent(context, App_Setting_Page.class));
            } else if (alertType == 2) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onClick() Alert Type is : Open ManageVPN_CATScreen");
                context.startActivity(new Intent(context, VPN_Setting_Page.class));
            } else if (alertType == 3) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onClick() Alert Type is : Open Misc_Setting_Page");
                context.startActivity(new Intent(context, Misc_Setting_Page.class));
            } else if (alertType == 4) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onClick() Alert Type is : OpenSecureSettings");
                context.startActivity(new Intent(context, KioskSecureSettingScreen.class));
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside disableKioskMode() alertType : Diasble Kiosk Mode");
                WatchDogService.running = false;
                ConfigStore.setKioskBrowserStatus(false);
                Intent leaveFullScreenModeIntent = new Intent("kiosk_mode_intent_filter");
                leaveFullScreenModeIntent.putExtra("kiosk_mode_key", "remove_kiosk_mode");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(leaveFullScreenModeIntent);
                launchHomeScreen(MyApplication.getAppContext());
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside disableKioskMode() Exception is :" + e.toString());
        }
    }

    /**
     * Sends the HOME intent; NEW_TASK is needed because handleKioskAlertClick passes the
     * application context, which is not an activity.
     */
    public static void launchHomeScreen(Context context) {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in isValidSubUserName");
        }
    }

    /**
     * Launches the home screen, then writes one log line per entry of getRunningAppProcesses; a
     * process named "com.android.browser" only gets extra log lines.
     */
    public static void launchHomeAndLogProcesses(Context context) {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMain);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            AppLogger.logInfo("[EmailDataChangeService]: " + runningProcesses.size());
            for (int index = 0; index < runningProcesses.size(); index++) {
                AppLogger.logInfo("[EmailDataChangeService]: " + index);
                ActivityManager.RunningAppProcessInfo info = runningProcesses.get(index);
                AppLogger.logInfo("[EmailDataChangeService]: " + info.toString());
                AppLogger.logInfo("[EmailDataChangeService]: " + info.processName.toString());
                if (info.processName.toString().equalsIgnoreCase("com.android.browser")) {
                    AppLogger.logInfo("[EmailDataChangeService]:  found " + info.pid);
                    AppLogger.logInfo("[EmailDataChangeService]:  killed ");
                }
            }
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in isValidSubUserName");
        }
    }

    public static String getFallbackValue(Context context) {
        return "N/A";
    }

    /**
     * Matches the whole string against Patterns.PHONE, which accepts digits with separators and an
     * optional leading '+'. There is no catch, so null throws to the caller.
     */
    public static boolean isPhoneValid(String target)
    {

        if (Patterns.PHONE.matcher(target).matches()) {
            return true;
        }
        return false;
    }



    /**
     * Needs a launch intent, so a package without a launcher activity, or one not installed,
     * returns false. When DpcUtil.isKnoxSupported is set the app is started through
     * ApplicationPolicy.startApp; otherwise SINGLE_TOP reuses an existing top instance and
     * NEW_TASK allows a non-activity context. true means a start was requested.
     */
    public static boolean remoteAppLaunch(Context context, String app) {
        Boolean remoteAppLaunch = false;
        try {
            Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(app);
            if (mIntent != null) {
                if (DpcUtil.isKnoxSupported) {
                    ComponentName deviceOwner = DeviceOwnerReceiver.getComponentName(context);
                    EnterpriseDeviceManager mEDM = DpcUtil.getEnterpriseDeviceManager(context);
                    mEDM.getApplicationPolicy().startApp(app, null);
                } else {
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
                remoteAppLaunch = true;
            } else {
                ErrorLogger.getInstance(context).logError("[MpcUtil] inside remoteAppLaunch() getLaunchIntentForPackage not found send error message to server");
            }
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside remoteAppLaunch() remoteAppLaunch " + remoteAppLaunch);
            return remoteAppLaunch;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside RemoteAppLaunch() Exception is :" + e.toString());
            return remoteAppLaunch;
        }
    }

    /**
     * Scans the directory with FileExplorer, serialises the Dir tree with Gson and parses that
     * text back into an org.json JSONObject. Any failure, such as an unreadable path, returns
     * null.
     */
    public static JSONObject readStorageFromPath(Context context, File path) {
        try {
            FileExplorer explorer = FileExplorer.getInstance(MyApplication.getAppContext());
            Dir dir = explorer.scanDirectory(path);
            String json = new Gson().toJson(dir, Dir.class);
            JSONObject jsonObject = new JSONObject(json);
            AppLogger.logInfo("[GCMIntentService] inside permission() ");
            return jsonObject;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside readStoragefromGivenPath() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * Acts only when this app's admin component is active. "LOCK_DEVICE" shows AdminBlockScreen,
     * sets a password and locks; "REMOVE_ADMIN_RIGHTS" deactivates the admin;
     * "LOCK_WITH_EXISITING_PASSWORD" locks without changing the password; any other value clears
     * the password. A "deviceLock" callback goes out with "SUCCESS" when no exception occurs, and
     * with "FAILURE" plus the exception text when one does.
     */
    public static void applyDeviceLockAction(String deviceLockValue, Context context) {
        StringBuilder statusBuilder = new StringBuilder();
        boolean adminInActive = false;
        try {
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> admins = manager.getActiveAdmins();
            if (admins != null) {
                ComponentName adminComponent = null;
                boolean activeAdmin = false;
                for (int index = 0; index < admins.size(); index++) {
                    adminComponent = admins.get(index);
                    if (adminComponent.getPackageName().trim().equalsIgnoreCase(context.getPackageName().trim())) {
                        activeAdmin = manager.isAdminActive(adminComponent);
                        AppLogger.logInfo("[MpcUtil]: Found admin component and enable status : " + activeAdmin);
                        break;

                    } else {
                        AppLogger.logInfo("[MpcUtil]: Found other app admin component " + adminComponent.getClassName());
                    }
                }
                // adminInActive holds isAdminActive for this app's component, so adminComponent is
                // this app's own component whenever the branch below runs.
                adminInActive = activeAdmin;
                if (adminInActive) {
                    if (deviceLockValue.equalsIgnoreCase("LOCK_DEVICE")) {
                        String devicePass = ConfigStore2.getDeviceLockPassword(context);
                        // A stored device lock password takes priority over the mapping id.
                        if (!devicePass.equalsIgnoreCase("")) {
                            //send user to admin lock screen in
                            Intent intent = new Intent(context, AdminBlockScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // The stored password is set doubled: "abcd" becomes "abcdabcd".
                            // AdminBlockScreen is started before the password change and lock.
                            manager.resetPassword(devicePass+devicePass, 0);
                            manager.lockNow();
                            statusBuilder.append("[MpcUtil]: Device lock secureteen password: ");
                        } else {
                            String masterKey = ConfigStore2.getMappingId(context);
                            if (masterKey != null && !masterKey.equalsIgnoreCase("")) {
                                Intent intent = new Intent(context, AdminBlockScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                // Uses the first six characters of the mapping id; an id shorter
                                // than six throws StringIndexOutOfBoundsException and the catch
                                // sends "FAILURE". A null or empty id skips the lock entirely.
                                manager.resetPassword(masterKey.substring(0, 6), 0);
                                manager.lockNow();
                                statusBuilder.append("[MpcUtil]: Device lock success  with master key: ");
                            }
                        }
                    } else if (deviceLockValue.equalsIgnoreCase("REMOVE_ADMIN_RIGHTS")) {
                        statusBuilder.append("[MpcUtil]: inside REMOVE_ADMIN_RIGHTS : Admin rights  removed: ");
                        manager.removeActiveAdmin(adminComponent);
                    } else if (deviceLockValue.equalsIgnoreCase("LOCK_WITH_EXISITING_PASSWORD")) {
                        statusBuilder.append("[MpcUtil]: inside LOCK_WITH_EXISITING_PASSWORD : ");
                        manager.lockNow();
                    } else {
                        // An empty password with flags 0 removes the screen lock password.
                        manager.resetPassword("", 0);
                        statusBuilder.append("[MpcUtil]: Device Un-lock success : Password removed: ");
                    }
                }
            } else {
                statusBuilder.append("[MpcUtil]: No admin application found on this device");
            }
            ErrorLogger.getInstance(context).logError(statusBuilder.toString());
            statusBuilder = null;
            MpcUtil.sendPolicyCallback("deviceLock", "SUCCESS", "");
        } catch (Exception e) {
            MpcUtil.sendPolicyCallback("deviceLock", "FAILURE", e.toString());
            ErrorLogger.getInstance(context).logError(statusBuilder.toString() + e.toString() + "\r\n[MPCUtil]:" + "Exception occurred in DeviceLockAction");
        }
    }

    /**
     * Locates this app's admin component the same way as isDeviceAdminActive and writes what it
     * found to the error log; no DevicePolicyManager setting is changed here.
     */
    public static void clearPassword(Context context) {
        StringBuilder statusBuilder = new StringBuilder();
        try {
            statusBuilder.append("[MpcUtil]: inside ClearPassword: \r\n");
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> admins = manager.getActiveAdmins();
            if (admins != null) {
                boolean activeAdmin = false;
                for (int index = 0; index < admins.size(); index++) {
                    ComponentName adminComponent = admins.get(index);
                    if (adminComponent.getPackageName().trim().equalsIgnoreCase(context.getPackageName().trim())) {
                        activeAdmin = manager.isAdminActive(adminComponent);
                        statusBuilder.append("[MpcUtil]: Found admin component and enable status : " + activeAdmin + "\r\n");
                        break;
                    }
                    statusBuilder.append("[MpcUtil]: Found other app admin component " + adminComponent.getClassName() + "\r\n");
                }
                if (activeAdmin) {
                    statusBuilder.append("[MpcUtil]: Device Password removed: is commented  ");
                }
            } else {
                statusBuilder.append("[MpcUtil]: No admin application found on this device\r\n");
            }
            ErrorLogger.getInstance(context).logError(statusBuilder.toString());
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError(statusBuilder.toString() + e.toString() + "\r\n[MPCUtil]:Exception occurred in Clear Password");
        }
    }





    /**
     * Returns one PermissionState per applicable check, each carrying its name, the same
     * getCurrentDateTime stamp as displayName, and a status. A non-owner device on Android 8 with
     * filters off, standard mode and AdminPolicyStatus inactive gets adminRights, location,
     * appSupervision, drawOverApps, systemSettings, then AccessibilityService and ScreenCasting
     * when DpcUtil.isSupported is false, InternetConnection only on change, and DeviceReboot last.
     * An exception returns the entries added so far.
     */
    public static List<PermissionState> getEnabledPermissionsParams(Context context, boolean areFiltersEnabled, boolean isStandardMode) {
        String currentTime = getCurrentDateTime();
        List<PermissionState> enabledPermissionState = new ArrayList<PermissionState>();
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The GPS state is read before any entry is built, so a missing LocationManager ends
            // the method with an empty list.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            PermissionState adminRights = null;
            // adminRights is reported only when areFiltersEnabled is false. sendPermissionRequest
            // passes its includeDefaultParam here, so a true value there omits this entry.
            if (!areFiltersEnabled) {
                adminRights = new PermissionState();
                adminRights.setName("adminRights");
                adminRights.setDisplayName(currentTime);
                // For owners the status is the inverse of isDeviceAdminActive, which returns true
                // when the admin is not active; other devices use AdminPolicyStatus.checkStatus.
                if (DpcUtil.isDeviceOwner(context)||DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                    if (MpcUtil.isDeviceAdminActive(context)) {
                        adminRights.setStatus(false);
                    } else {
                        adminRights.setStatus(true);
                    }

                } else {
                    if (AdminPolicyStatus.getInstance().checkStatus(context)) {
                        adminRights.setStatus(true);
                    } else {
                        adminRights.setStatus(false);
                    }
                }
                enabledPermissionState.add(adminRights);
            }

            // Included when the app is not device owner, or when it is profile owner; the status
            // needs both fine-location permission and GPS on.
            if ((!DpcUtil.isDeviceOwner(context))||DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                PermissionState locationPermission = new PermissionState();
                locationPermission.setName("location");
                locationPermission.setDisplayName(currentTime);
                if (PermissionManager.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)&&gps_enabled) {
                    locationPermission.setStatus(true);
                } else {
                    locationPermission.setStatus(false);
                }
                enabledPermissionState.add(locationPermission);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PermissionState appSupervision = new PermissionState();
                appSupervision.setName("appSupervision");
                appSupervision.setDisplayName(currentTime);
                if (isAppUsageStatusEnabled(context)) {
                    appSupervision.setStatus(true);
                } else {
                    appSupervision.setStatus(false);
                }
                enabledPermissionState.add(appSupervision);
            }

            if (!DpcUtil.isDeviceOwner(context)) {
                // Overlay and write-settings entries are left out for device owners, while
                // AdminPolicyStatus is active, and for a profile owner in profile-owner mode.
                if(!(AdminPolicyStatus.getInstance().isActive())&&(!DpcUtil.isProfileOwnerMode||!DpcUtil.isProfileOwner(MyApplication.getAppContext()))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionState drawOverApps = new PermissionState();
                        drawOverApps.setName("drawOverApps");
                        drawOverApps.setDisplayName(currentTime);
                        if (Settings.canDrawOverlays(context)) {
                            drawOverApps.setStatus(true);
                        } else {
                            drawOverApps.setStatus(false);
                        }
                        enabledPermissionState.add(drawOverApps);

                        PermissionState changeSystemSettings = new PermissionState();
                        changeSystemSettings.setName("systemSettings");
                        changeSystemSettings.setDisplayName(currentTime);
                        if (Settings.System.canWrite(context)) {
                            changeSystemSettings.setStatus(true);
                        } else {
                            changeSystemSettings.setStatus(false);
                        }
                        enabledPermissionState.add(changeSystemSettings);
                    }
                }
            }

            if(!DpcUtil.isSupported){
                PermissionState accessibilityService = new PermissionState();
                accessibilityService.setName("AccessibilityService");
                accessibilityService.setDisplayName(currentTime);
                if (isAccessibilityServiceEnabled(context, context.getPackageName())) {
                    accessibilityService.setStatus(true);
                } else {
                    accessibilityService.setStatus(false);
                }
                enabledPermissionState.add(accessibilityService);
            }

            if(!DpcUtil.isSupported){
                PermissionState screenCasting = new PermissionState();
                screenCasting.setName("ScreenCasting");
                screenCasting.setDisplayName(currentTime);
                if (CaptureManager.getInstance(context).isPermissionEnabled()) {
                    screenCasting.setStatus(true);
                } else {
                    screenCasting.setStatus(false);
                }
                enabledPermissionState.add(screenCasting);
            }

            boolean isInternetConnected=NetworkUtil.isInternetConnected(context);
            AppLogger.logInfo("[MpcUtil] inside getEnabledPermissionsParams() isInternetConnected : "+isInternetConnected);
            AppLogger.logInfo("[MpcUtil] inside getEnabledPermissionsParams() LocalCache.getLastReportedInternetStatus() : "+ ConfigStore.getLastReportedInternet());
            // The InternetConnection entry is sent only when connectivity differs from the last
            // reported value. The new value is stored as soon as the entry is built, so if
            // delivery fails, the report relies on the retry queue in sendPermissionRequest
            // rather than on this comparison.
            if(isInternetConnected!=ConfigStore.getLastReportedInternet()){
                AppLogger.logInfo("[MpcUtil] inside getEnabledPermissionsParams() inside condition no met");
                ConfigStore.setLastReportedInternet(isInternetConnected);
                PermissionState internetStatus = new PermissionState();
                internetStatus.setName("InternetConnection");
                internetStatus.setDisplayName(currentTime);
                if(isInternetConnected){
                    internetStatus.setStatus(true);
                }
                else {
                    internetStatus.setStatus(false);
                }
                AppLogger.logInfo("[MpcUtil] inside getEnabledPermissionsParams() internetStatus Object : "+internetStatus);
                enabledPermissionState.add(internetStatus);
            }

            // DeviceReboot always carries status true; isStandardMode only decides whether it is
            // included.
            if(isStandardMode){
                PermissionState rebootParam = new PermissionState();
                rebootParam.setName("DeviceReboot");
                rebootParam.setDisplayName(currentTime);
                rebootParam.setStatus(true);
                enabledPermissionState.add(rebootParam);

            }


        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside isAllPermissionsEnabled() Exception is :" + e.toString());
        }
        return enabledPermissionState;
    }

    /**
     * Returns at once when DpcUtil.isEnabledByDefault is set. The permission list is built on the
     * caller's thread and sent on a new thread. The first argument becomes areFiltersEnabled and
     * the second becomes isStandardMode in getEnabledPermissionsParams.
     */
    public static void sendPermissionRequest(boolean includeDefaultParam, boolean shouldNotifyReboot) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() ");

        try {
            // Returns before the URL is built, so nothing is sent or queued in this mode.
            if(DpcUtil.isEnabledByDefault){
                return;
            }
            final String url = ConfigStore2.getDashboardUrl(MyApplication.getAppContext()) + "/submit/device/notifications?mappingId=" + ConfigStore2.getMappingId(MyApplication.getAppContext()) + "&reportedTime=" + MpcUtil.getCurrentDateTime() + "&productName=VantageMDM&platform=Android";
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() url = " + url);


            // Built on the caller's thread, so the InternetConnection value is stored in
            // ConfigStore before the upload thread starts, whatever the upload's outcome.
            List<PermissionState> enabledPermissionState = MpcUtil.getEnabledPermissionsParams(MyApplication.getAppContext(), includeDefaultParam,shouldNotifyReboot);
            Gson gson = new Gson();
            final String json = gson.toJson(enabledPermissionState);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() inside run() url : " + url);
                        JSONObject jsonObject = null;
                        // Each null response waits 500 ms, the last one included; with
                        // permissionRetryCount 2 there are at most two requests. The body is the
                        // Base64 of the Gson JSON.
                        for (int i = 0; i < permissionRetryCount; i++) {
                            jsonObject = HttpsClient.putJson(MyApplication.getAppContext(), url, MpcUtil.toBase64(json));
                            if (jsonObject != null) {
                                break;
                            } else {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    AppLogger.logException(e, "[SecureTeenCommandReceiver]: Exception in checkServerForCommands");
                                }
                            }
                        }
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside run() after loop");
                        // Only a response whose "code" reads "200" counts as delivered; any other
                        // reply is queued without further attempts.
                        if (jsonObject != null && jsonObject.has("code") && jsonObject.get("code").toString().equals("200")) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside run() call successfully submitted");
                            return;
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() inside run() any error in job");
                            //saving call back in local cache to retry
                            DatabaseHelper helper = DatabaseHelper.getInstance(MyApplication.getAppContext());
                            // The queued entry keeps the same URL, including the original
                            // reportedTime, the "PUT" method and the Base64 body.
                            helper.insertPostCallback(url, "PUT", MpcUtil.toBase64(json));
                        }
                        return;
                    } catch (Exception e) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() inside run() Exception is :" + e.toString());
                        //saving call back in local cache to retry
                        DatabaseHelper helper = DatabaseHelper.getInstance(MyApplication.getAppContext());
                        helper.insertPostCallback(url, "PUT", MpcUtil.toBase64(json));
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPermissionRequest() Exception is :" + e.toString());
        }
    }

    /**
     * Marks each app as excluded when its package is installed, then sorts so apps not installed
     * come first and installed ones last: for a not installed and b installed,
     * Boolean.compare(false, true) is -1, so a sorts first. Collections.sort is stable, keeping
     * the original order within each group. The caller's list is changed in place and returned; a
     * null or empty list is returned unchanged.
     */
    public static List<AppDetails> manageOpenOrDownAndSort(List<AppDetails> requestArray) {
        try {
            if (requestArray != null && requestArray.size() > 0) {
                for (AppDetails details : requestArray) {
                    if (isPackageExisted(details.getBundleId())) {
                        details.setExcluded(true);
                    } else {
                        details.setExcluded(false);
                    }
                }

                Collections.sort(requestArray, new Comparator<AppDetails>() {
                    @Override
                    public int compare(AppDetails app1, AppDetails app2) {
                        return Boolean.compare(!app2.isExcluded(), !app1.isExcluded());
                    }
                });
                return requestArray;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside manageOpenOrDownAndSort() Exception is :" + e.toString());
        }
        return requestArray;
    }

    /**
     * Loads the list stored under "ManagedApplicationList", drops the first entry whose bundle id
     * equals the app's, and writes the list back even when nothing matched. No stored list returns
     * true without writing; an entry with a null bundle id throws and returns false.
     */
    public static boolean removeManagedAppFromCache(AppInfo2 app) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] START storeManagedAppsListInCache() ");
            PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getAppContext());
            List<AppDetails> managedApplicationList = preferenceStore.getObjectList("ManagedApplicationList", AppDetails.class);
            if (managedApplicationList == null) {
                return true;
            } else {

                for (int index = 0; index < managedApplicationList.size(); index++) {
                    AppDetails details = managedApplicationList.get(index);
                    if (details.getBundleId().equals(app.getBundleId())) {
                        managedApplicationList.remove(index);
                        break;
                    }
                }
                preferenceStore.putObjectList("ManagedApplicationList", managedApplicationList);
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] END storeManagedAppsListInCache() ");
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside storeManagedAppsListInCache() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Sends the Base64 of the array's JSON text with a PUT, up to sendRetryCount attempts one
     * second apart, and returns the last response or null. The network calls and sleeps run on the
     * calling thread. A null array throws inside the try and returns null.
     */
    public static JSONObject sendManagedAppsCallback(String packageStatus, JSONArray applicationsInfo) {
        Context context = MyApplication.getAppContext();
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[SecureTeenCommandReceiver] inside sendManagedAppsCallback() ");
        JSONObject jsonObject = null;
        try {
            final String url = ConfigStore2.getDashboardUrl(MyApplication.getAppContext()) + "/submit/device/ManagedApplicationList?&mappingId=" +
                    ConfigStore2.getMappingId(context) + "&productName=VantageMDM";
            for (int i = 0; i < sendRetryCount; i++) {
                jsonObject = HttpsClient.putJson(context, url, toBase64(applicationsInfo.toString()));
                if (jsonObject != null) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        ErrorLogger.getInstance(context).logError(e.toString() + "[SecureTeenCommandReceiver]: Exception in sendManagedAppsCallback");
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[SecureTeenCommandReceiver] inside sendManagedAppsCallback() Exception is :" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Same send-and-retry behaviour as sendManagedAppsCallback, posting to the
     * ManagedDocumentsList endpoint.
     */
    public static JSONObject sendManagedDocumentsList(String packageStatus, JSONArray applicationsInfo) {
        Context context = MyApplication.getAppContext();
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[SecureTeenCommandReceiver] inside sendManagedAppsCallback() ");
        JSONObject jsonObject = null;
        try {
            final String url = ConfigStore2.getDashboardUrl(MyApplication.getAppContext()) + "/submit/device/ManagedDocumentsList?&mappingId=" +
                    ConfigStore2.getMappingId(context) + "&productName=VantageMDM";
            for (int i = 0; i < sendRetryCount; i++) {
                jsonObject = HttpsClient.putJson(context, url, toBase64(applicationsInfo.toString()));
                if (jsonObject != null) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        ErrorLogger.getInstance(context).logError(e.toString() + "[SecureTeenCommandReceiver]: Exception in sendManagedAppsCallback");
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[SecureTeenCommandReceiver] inside sendManagedAppsCallback() Exception is :" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Casts the application context to MyApplication and asks it for its DAO session; null when
     * the session is missing or the cast fails.
     */
    public static InstalledAppDetailsDao getInstalledAppDetailDao() {
        try {
            DaoSession daoSession = ((MyApplication) MyApplication.getAppContext()).getDaoSession();
            InstalledAppDetailsDao dao = daoSession.getInstalledAppDetailsDao();
            return dao;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getInstalledAppDetailDaoSession() Exception is :" + e.toString());
            return null;
        }
    }


    /**
     * Adds or replaces one entry in the list stored under "ManagedApplicationList". Status 0 marks
     * a downloaded app and 1 any other case. For a removal the entry is found by indexOf, which
     * uses AppDetails.equals, and its uuid is copied; when none is found the method returns
     * without saving. Otherwise uuid, bundle id, name and a "PlayStore" type come from
     * installedAppDetail. The description is set to the current time, one equal entry is removed
     * and the new one appended at the end.
     */
    public static void storeManagedAppsInCache(AppInfo2 installedAppDetail, boolean downloaded, boolean removed, String removedPackageName) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] START storeManagedAppsListInCache() ");
            PreferenceStore preferenceStore = new PreferenceStore(MyApplication.getAppContext());
            List<AppDetails> managedApplicationList = preferenceStore.getObjectList("ManagedApplicationList", AppDetails.class);
            if (managedApplicationList == null) {
                managedApplicationList = new ArrayList<>();
            }
            AppDetails app = new AppDetails();
            if (downloaded) {
                app.setStatus(0);
            } else {
                app.setStatus(1);
            }
            if (removed) {
                app.setBundleId(removedPackageName);
                app.setName(removedPackageName);
                int indexFound = managedApplicationList.indexOf(app);
                if (indexFound != -1) {
                    AppDetails foundApp = managedApplicationList.get(indexFound);
                    app.setUuid(foundApp.getUuid());
                } else {
                    return;
                }

            } else {
                app.setUuid(installedAppDetail.getLocalFile());
                app.setBundleId(installedAppDetail.getBundleId());
                app.setName(installedAppDetail.getName());
                // getType is read without a null check, so an app with no type throws and nothing
                // is saved.
                if (installedAppDetail.getType().equalsIgnoreCase("PlayStore")) {
                    app.setType("PlayStore");
                }
            }
            app.setDescription(MpcUtil.getCurrentDateTime());
            if (managedApplicationList.contains(app)) {
                managedApplicationList.remove(app);
            }
            managedApplicationList.add(app);
            preferenceStore.putObjectList("ManagedApplicationList", managedApplicationList);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] END storeManagedAppsListInCache() ");
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside storeManagedAppsListInCache() Exception is :" + e.toString());
        }
    }

    /**
     * True only when filterType is "whitelist" and a rule with that name has no "whitelist" key or
     * an empty array. Once true it is not reset by later rules; a "whitelist" value that is not an
     * array throws and returns the value reached so far. Other filterType values always give
     * false.
     */
    public static boolean isAllowedAllRules(Context context, String ruleName, String filterType) {
        boolean isTure = false;
        try {
            AppLogger.logInfo("[MpcUtil] inside checkIfAllowedAll() ");

            if (ruleName.equalsIgnoreCase("")) {
                ruleName = "PERMANENT";
            }

            if (filteringRules == null) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]Reinitialize Rules map becuase its null");
            } else if (filteringRules.length() == 0) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]Reinitialize Rules map becuase length 0");
            } else {
                for (int i = 0; i < filteringRules.length(); i++) {
                    JSONObject rule = filteringRules.getJSONObject(i);
                    AppLogger.logInfo("ruleName in rulemap is " + filteringRules.getJSONObject(i).getString("ruleName"));
                    if (rule.getString("ruleName").equalsIgnoreCase(ruleName)) {
                        if (filterType.equalsIgnoreCase("whitelist")) {
                            if (!rule.has("whitelist") || rule.getJSONArray("whitelist").length()==0) {
                                isTure = true;
                            }
                        }
                    }
                }
            }
            AppLogger.logInfo("[MpcUtil] inside checkIfAllowedBlocked_All() state " + isTure + "  type " + filterType);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside checkIfAllowedBlocked_All() Exception is : " + e.toString());
        }
        return isTure;
    }

    /**
     * Starts at true and keeps it when there are no rules, no rule has the name, or filterType is
     * neither "deviceBasedFiltering" nor "blockAll". A matched rule without the key gives false;
     * otherwise its value is read by getBoolean, which also accepts the strings "true" and
     * "false". A later rule with the same name overrides an earlier one.
     */
    public static boolean checkFilteringDeviceWideStatus(Context context, String ruleName, String filterType) {
        boolean status = true;
        try {
            AppLogger.logInfo("[MpcUtil] inside checkIfAllowedAll() ");
            if (ruleName.equalsIgnoreCase("")) {
                ruleName = "PERMANENT";
            }
            if (filteringRules == null) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]checkFilteringdeviceWidestatus Reinitialize Rules map becuase its null");
            } else if (filteringRules.length() == 0) {
                ErrorLogger.getInstance(context).logError("[MpcUtil]checkFilteringdeviceWidestatus Reinitialize Rules map becuase length 0");
            } else {
                for (int i = 0; i < filteringRules.length(); i++) {
                    JSONObject rule = filteringRules.getJSONObject(i);
                    AppLogger.logInfo("ruleName in rulemap is " + filteringRules.getJSONObject(i).getString("ruleName"));
                    if (rule.getString("ruleName").equalsIgnoreCase(ruleName)) {
                        if (filterType.equalsIgnoreCase("deviceBasedFiltering")) {
                            if (rule.has("deviceBasedFiltering")) {
                                status = rule.getBoolean("deviceBasedFiltering");
                            } else {
                                status = false;
                            }
                        }
                        if (filterType.equalsIgnoreCase("blockAll")) {
                            if (rule.has("blockAll")) {
                                status = rule.getBoolean("blockAll");
                            } else {
                                status = false;
                            }
                        }
                    }
                }
            }
            AppLogger.logInfo("[MpcUtil] inside checkFilteringdeviceWidestatus() state " + status + "  type " + filterType);
            return status;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside checkFilteringdeviceWidestatus() Exception is : " + e.toString());
            return status;
        }
    }

    /**
     * Asks the input method to show the keyboard for editText; the return value is false in every
     * case, and failures are only logged.
     */
    public static boolean showSoftKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in hideSoftKeyBoard");
        }
        return false;
    }

    /**
     * Hides the keyboard for editText's window; like showSoftKeyboard it returns false in every
     * case.
     */
    public static boolean hideSoftKeyboard(Context context, EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in hideSoftKeyBoard");
        }
        return false;
    }

    /**
     * resolveActivity with MATCH_DEFAULT_ONLY returns the default home app; when none is set it
     * returns the system chooser, whose package differs, so the result is false. A null resolution
     * throws and also gives false.
     */
    public static boolean isMyLauncherDefault() {
        try {
            final PackageManager pm = MyApplication.getAppContext().getPackageManager();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            return pm.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName
                    .equals(MyApplication.getAppContext().getPackageName());
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside isMyLauncherDefault() Exception is : " + e.toString());
            return false;
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process, and delivery
     * happens later on the main thread rather than inside this call.
     */
    public static void sendMessageToLocalBroadCast(Context context, String action, String key, String messageValue) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendMessageToLocalBroadCast() action : " + action + " message_vlue : " + messageValue);

            Intent intent = new  Intent(action);
            intent.putExtra(key,messageValue);
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside sendMessageToLocalBroadCast() Exception is :" + e.toString());
        }
    }

    /**
     * Before Android 8 installs from unknown sources are not a per-app permission, so true is
     * returned; from 8 canRequestPackageInstalls decides, and it is false unless the manifest
     * requests REQUEST_INSTALL_PACKAGES and the user allowed it.
     */
    public static boolean isUnknownSourceAllowed(Context context) {
        try {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
        } catch (Exception ex) {
            AppLogger.logInfo("[MpcUtils] inside isUnknowSourcePermissionEnabled() Exception is :" + ex.toString());
        }
        return false;
    }


    /**
     * Uses ACTION_DELETE before Android 9 and ACTION_UNINSTALL_PACKAGE from 9 on, both with a
     * package: URI. No NEW_TASK flag is added, so a non-activity context may fail to start it;
     * failures are only logged.
     */
    public static void launchUninstaller(Context context, String packageName) {
        try {
            final Uri packageUri1 = Uri.parse("package:" + packageName);
            final Intent intent;

            if (Build.VERSION.SDK_INT
                    < Build.VERSION_CODES.P) {
                intent = new Intent(
                        Intent.ACTION_DELETE, packageUri1);
            }
            else {
                intent = new Intent(
                        Intent.ACTION_UNINSTALL_PACKAGE, packageUri1);
            }
            context.startActivity(intent);

        } catch (Exception e) {
            AppLogger.logInfo(e.toString() + "\r\n[MpcUtil]: Exception occurred in launchUnInstaller");
        }
    }


    /**
     * Clears every key in the "st_configurations" preference file only; other files stay. commit
     * writes synchronously, and true means no exception was thrown.
     */
    public static boolean clearAllPreferences(Context context){
        try{
            AppLogger.logInfo("[MpcUtil] inside clearAllPreferecnes() inside  clearing ");
            SharedPreferences settings = context.getSharedPreferences("st_configurations", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();

            editor.commit();
            AppLogger.logInfo("[MpcUtil] inside clearAllPreferecnes()  cleared done ");
            return true;
        }
        catch (Exception e){
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside clearAllPreferecnes() Exception is :"+e.toString());
            return false;
        }
    }

    /**
     * Uses the application's DAO session, or opens "vmdm-db" directly when it has none; that new
     * session is not stored back, so only this call uses it. If the installed-app table is empty,
     * a background thread loads the installed apps and inserts them in one transaction; the
     * emptiness query itself runs on the calling thread.
     */
    public static void initAppDatabase() {

        try {
            DaoSession daoSession;
            daoSession = ((MyApplication) MyApplication.getAppContext()).getDaoSession();
            if (daoSession == null) {
                org.greenrobot.greendao.database.Database db = new DatabaseOpenHelper(MyApplication.getAppContext(), "vmdm-db", null).getWritableDb();
                DaoMaster mDaoMaster = new DaoMaster(db);
                daoSession = mDaoMaster.newSession();
            }
            final InstalledAppDetailsDao installedAppDetailsDao = daoSession.getInstalledAppDetailsDao();
            List<AppInfo3> list_two = installedAppDetailsDao.queryBuilder().build().list();
            if (list_two == null || list_two.size() == 0) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AppInfo3> installedApps = InstalledAppsLoader.getInstalledApps(MyApplication.getAppContext());
                        if (installedApps != null) {
                            installedAppDetailsDao.insertOrReplaceInTx(installedApps);
                            AppLogger.logInfo("[App_Setting_Page] inside web_set() installedApps Size : " + installedApps.size());
                        } else {
                            AppLogger.logInfo("[App_Setting_Page] inside web_set() InstalledApps list is NULL");
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[SplashScreen] inside initAppDB() Exception is :" + e.toString());
        }

    }




    /**
     * The stored re-enable time is compared as a twelve-digit yyyyMMddHHmm number, with -1 meaning
     * none; getCurrentTimeFormatted(9) falls back to the same twelve-digit pattern, so numeric
     * order matches time order. Once the current value reaches it, isAppRegistered and app
     * blocking are turned on and the schedule is reset to "-1", so this fires once. A value that
     * is not a number throws and is ignored.
     */
    public static void checkScreenTimeReenable(Context context) {
        try {
            String weeklyReenableDay = ConfigStore2.getReenableTime(context);


            Long reenableTime = Long.parseLong(weeklyReenableDay);
            Long currentTime = Long.parseLong(MpcUtil.getCurrentTimeFormatted(9));
            if (reenableTime == -1) {
                AppLogger.logInfo("[TaskProtector]: Reenable time is not set yet ");
            } else if (currentTime >= reenableTime) {
                AppLogger.logInfo("[TaskProtector]: Current time and reenable time match found ");
                ErrorLogger.getInstance(context).logError("[TaskProtector]: Current time and reenable time match found ");
                MpcUtil.isAppRegistered = true;

                ConfigStore2.setAppBlockingStatus(context, true);

                ConfigStore2.setReenableSchedule(context, "-1");
            } else {
                AppLogger.logInfo("[TaskProtector]: Current time is " + currentTime);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Hashes the text wrapped on both sides by a fixed salt with MD5 and prints the digest as
     * lower-case hex. BigInteger.toString(16) drops leading zero digits, so the result is shorter
     * than 32 characters when the digest starts with zero bits; a first byte 0x0a yields a string
     * starting "a". If MD5 is unavailable, m stays null, the update throws and null is returned.
     */
    public static String md5Hash(String text) {
        String guid = "YOUR_SALT";
        String md5 = null;
        try {
            String autogeneratedKey = guid + text + guid;
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(autogeneratedKey.getBytes(), 0, autogeneratedKey.length());
            md5 = new BigInteger(1, m.digest()).toString(16);
            md5 = md5.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * SHA-256 (hex) of the package's APK file (ApplicationInfo.sourceDir); "" when it can't be read.
     */
    public static String getApkHash(Context context, String packageName) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads in 8 KB chunks so large APKs are hashed without loading them whole; "%064x"
            // below pads the digest to 64 hex digits, keeping leading zeros.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside getApkHash() Exception is :" + e.toString());
            return "";
        }
    }

    /**
     * True for the "NS" server selection or a username in the development domain; a null username
     * throws and gives false.
     */
    public static boolean isDevAccount() {
        try {
            if ((ConfigStore2.getSelectedServer(MyApplication.getAppContext()).equalsIgnoreCase("NS")) || (ConfigStore2.getUsername(MyApplication.getAppContext()).contains("@vendor-dev.example"))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[] inside isDevAccount() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Returns the application's label, or packageName when the label is empty or the package is
     * missing. loadLabel itself falls back to the package name when no label is set.
     */
    public static String getAppNameFromPackage(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            String label = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
            if (label != null && !label.isEmpty()) {
                return label;
            } else {
                return packageName;
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside getAppNameFromPkg() Exception is : " + ex.toString());
            return packageName;
        }
    }


    /**
     * Returns the activity's icon; a missing package or activity throws NameNotFoundException and
     * gives null.
     */
    public static Drawable getAppIconFromActivity(Context context, String packageName, String activityName) {
        try {
            PackageManager pm =context.getPackageManager();
            AppLogger.logInfo("[MpcUtil] inside getAppIconFromActivityLabel() packageName"+packageName);
            AppLogger.logInfo("[MpcUtil] inside getAppIconFromActivityLabel() className"+activityName);
            Drawable drawable= pm.getActivityIcon(new ComponentName(packageName,activityName));
            return drawable;
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getAppNameFromPkgName() Exception : " + ex.toString());
            return null;
        }
    }


    /**
     * Stop, restart and start all go through VpnConnectionTransparentScreen, with
     * "vpn_activity_intent_msg_key" telling it what to do; NEW_TASK is needed because the
     * application context starts it.
     */
    public static void requestVpnStop(){
        try{
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onStopClick() attempt to disable VPN ");
            Context context=MyApplication.getAppContext();
            Intent vpnIntent = new Intent(context, VpnConnectionTransparentScreen.class);
            vpnIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_stop");
            vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(vpnIntent);
        }
        catch (Exception ex){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside onStopClick() Exception : "+ex.toString());
        }
    }

    /**
     * Same launch as requestVpnStop with the restart message.
     */
    public static void restartVpn(){
        try{
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside restartVPN() attempt to startVPN VPN ");
            Context context=MyApplication.getAppContext();
            Intent vpnIntent = new Intent(context, VpnConnectionTransparentScreen.class);
            vpnIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_restart");
            vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(vpnIntent);
        }
        catch (Exception ex){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside restartVPN() Exception : "+ex.toString());
        }
    }

    /**
     * Acts only when vpnStatus reads "YES" and the VpnImpl service is not running. The screen is
     * not started again while it is already the current activity, so repeated checks do not stack
     * copies. If vpnStatus is still null after the ConfigStore2 call, equalsIgnoreCase throws and
     * the check is only logged.
     */
    public static void startVpnIfNeeded(Context context){
        try{

            if(MpcUtil.vpnStatus==null) {
                ConfigStore2.isVpnEnabled(context);
            }
            if(MpcUtil.vpnStatus.equalsIgnoreCase("YES")&&!isServiceRunning(VpnImpl.class)) {
                if (MyApplication.currentActivity == null) {
                    Intent vpnIntent = new Intent(context, VpnConnectionTransparentScreen.class);
                    vpnIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_start");
                    vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(vpnIntent);
                } else if (!(MyApplication.currentActivity instanceof VpnConnectionTransparentScreen)) {
                    Intent vpnIntent = new Intent(context, VpnConnectionTransparentScreen.class);
                    vpnIntent.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_start");
                    vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(vpnIntent);
                }
            }

        }
        catch (Exception ex){
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[WatchDogService] inside checkVPNStatus() Exception is :"+ex.toString());

        }
    }


    /**
     * Shows a long toast only when packageName matches pcmPackageName, ignoring case; other
     * packages get nothing. The toast is posted to the main looper so the method can be called
     * from background threads.
     */
    public static void showToast(final Context context, final String message,String packageName){
        try{
            AppLogger.logInfo("[MpcUtil] inside ShowToast() ");
            if(packageName.equalsIgnoreCase(MpcUtil.pcmPackageName)){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
        catch (Exception ex){
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside ShowToast() Exception is :"+ex.toString());
        }
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss"; it serves as reportedTime in sendPermissionRequest, the
     * displayName of each PermissionState and the description of stored AppDetails. Null only if
     * formatting throws.
     */
    public static String getCurrentDateTime() {
        try {
            long time = new Date().getTime();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String finalTime = df.format(new Date(time));
            return finalTime;
        } catch (Exception e) {

        }
        return null;

    }

    /**
     * From Android 8 it creates the "Channel_id" channel and returns that id; creating an existing
     * id again only updates its name and description. Earlier releases have no channels and get
     * null, which NotificationCompat.Builder accepts there.
     */
    public static String createNotificationChannel(Context c) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "VantageMDM";
                String description = "Application_name Alert";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("Channel_id", name, importance);
                channel.setDescription(description);
                channel.enableVibration(true);
                NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                return "Channel_id";
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(c).logError("[MpcUtil] inside createNotificationChannel() Exception is :" + e.toString());
        }
        return null;

    }

    /**
     * Posts a notification that opens the app's store page through a market: URI. The id is the
     * current time in seconds modulo 2147483647, so it fits a positive int; two notices in the
     * same second share an id and the second replaces the first. Priority 1 is PRIORITY_HIGH, and
     * auto-cancel removes the notice when tapped.
     */
    public static void playStoreAppsNotification(Context context, AppInfo2 app) {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getBundleId())), PendingIntent.FLAG_IMMUTABLE);
            String channelId = createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(context.getResources().getString(com.norribex.vantagemdm.kiosk.R.string.app_name));
            builder.setContentText(app.getName() + " is available for the installation from your admin.");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(android.support.v4.content.ContextCompat.getColor(context, com.norribex.vantagemdm.kiosk.R.color.colorPrimaryDark));
            builder.setContentIntent(pendingIntent);
            builder.setPriority(1);
            builder.setAutoCancel(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify((int) (new Date(System.currentTimeMillis()).getTime() / 1000L % 2147483647L), builder.build());
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside playStoreAppsNotification() Exception is :" + e.toString());
        }
    }


    /**
     * Returns whether any enabled accessibility service id contains service; ids have the form
     * package/class, so passing a package name matches any service of that package. A disabled
     * manager or an empty or null list gives false, releases before API 14 give true, and an
     * exception also gives true.
     */
    @SuppressLint("NewApi")
    public static boolean isAccessibilityServiceEnabled(Context context, String service) {
        boolean enabled = true;
        try {

            if (Build.VERSION.SDK_INT >= 14) {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                boolean managerEnabled = am.isEnabled();
                enabled = false;
                if (managerEnabled) {
                    List<AccessibilityServiceInfo> enabledServices = am.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                    if (enabledServices != null) {
                        if (enabledServices.size() == 0) {
                            AppLogger.logInfo("AccessibilityManager nothing in list ");
                        } else {
                            AppLogger.logInfo("AccessibilityManager AccessibilityServiceInfo package name to found "+context.getPackageName());
                            boolean found = true;
                            // found is set on each pass and the loop breaks on a match, so after
                            // the loop it is true exactly when some id contained service.
                            for (AccessibilityServiceInfo i : enabledServices) {
                                if (i.getId().contains(service)) {
                                    found = true;
                                    AppLogger.logInfo("AccessibilityManager AccessibilityServiceInfo service found " + i.getId());
                                    break;
                                } else {
                                    found = false;
                                    AppLogger.logInfo("AccessibilityManager AccessibilityServiceInfo not required service  " + i.getId());
                                }
                            }
                            enabled = found;
                        }
                    } else {
                        AppLogger.logInfo("AccessibilityManager List Null ");
                    }

                } else {
                    AppLogger.logInfo("MpcUtil :AccessibilityManager  is not enabled");
                }
            } else {
                enabled = true;
                AppLogger.logInfo("MpcUtil :AccessibilityManager Build version is less than ICE_CREAM_SANDWICH");
            }
            AppLogger.logInfo("MpcUtil :AccessibilityManager  returning status" + enabled);
            return enabled;

        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil]:Exception occuered in  isAccessibilityServiceEnabled returning true");
            return true;
        }
    }

    public static final Uri getResourceUriFromResources(Resources resources, int resourceId) {
        return Uri.parse ("android.resource" + "://" +
                resources.getResourcePackageName(resourceId) + '/' +
                resources.getResourceTypeName(resourceId) + '/' +
                resources.getResourceEntryName     (resourceId) );
    }

    public static final Uri getResourceUriById(Context context, int resourceId) {
        return getResourceUriFromResources(context.getResources(), resourceId);
    }


    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which getDayName maps to
     * lower-case English names.
     */
    public static String getCurrentDayName(Context context) {
        String name = "";
        try {
            final Calendar calendar1 = Calendar.getInstance();
            int dow = calendar1.get(Calendar.DAY_OF_WEEK);
            name = MpcUtil.getDayName(dow);
        } catch (Exception ex) {
            AppLogger.logInfo(ex.toString() + "\r\n[MpcUtil]: Exception occurred in getCurrentTime");
        }
        return name;
    }


    /**
     * Values outside 1 to 7 return "".
     */
    public static String getDayName(int day) {
        String name = "";
        try {
            switch (day) {
                case 1:
                    name = "sunday";
                    break;
                case 2:
                    name = "monday";
                    break;
                case 3:
                    name = "tuesday";
                    break;
                case 4:
                    name = "wednesday";
                    break;
                case 5:
                    name = "thursday";
                    break;
                case 6:
                    name = "friday";
                    break;
                case 7:
                    name = "saturday";
                    break;

            }
        } catch (Exception ex) {
            AppLogger.logInfo(ex.toString() + "\r\n[MpcUtil]: Exception occurred in getCurrentTime");
        }
        return name;
    }


    /**
     * Returns "" when the map is null or lacks the id, and a fixed placeholder name when the
     * entry's "mainCategoryName" is missing or null. isCategoryBlocked normalises this name before
     * comparing it with rule categories.
     */
    public static String getCategoryNameById(Context context, int categoryId) {
        String name = "";
        try {
            if (blockedCategories != null && blockedCategories.containsKey("" + categoryId)) {
                JSONObject categoryObject = (JSONObject) blockedCategories.get("" + categoryId);
                if (categoryObject != null) {
                    name = !categoryObject.isNull("mainCategoryName") ? categoryObject.getString("mainCategoryName") : "Unavailble";
                }
            }
            return name;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MpcUtil]: exception occured in getCategoryNameAgainstCatID");
            return "";
        }
    }

    /**
     * Same lookup as getCategoryNameById, with identical results.
     */
    public static String getCategoryNameAgainstId(Context context, int categoryId) {
        String name = "";
        try {
            if (blockedCategories != null && blockedCategories.containsKey("" + categoryId)) {
                JSONObject categoryObject = (JSONObject) blockedCategories.get("" + categoryId);
                if (categoryObject != null) {
                    name = !categoryObject.isNull("mainCategoryName") ? categoryObject.getString("mainCategoryName") : "Unavailble";
                }
            }
            return name;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError(e.toString() + "\r\n[MpcUtil]: exception occured in getCategoryNameAgainstCatID");
            return "";
        }
    }


    /**
     * Maps key to a number and then the number to a getter, so adding a key needs a case in both
     * switches. The cast is unchecked and erased at runtime: a caller expecting a String for
     * "BatteryLevel", which yields a Float, gets a ClassCastException at its own assignment, not
     * here. Boolean keys are IsRoaming, DataRoamingEnabled, PersonalHotspotEnabled and
     * IsDeviceLocatorServiceEnabled; Integer keys are BuildVersion, IsDoNotDisturbInEffect,
     * CurrentMCC, CurrentMNC and KnoxApiLevel. Unknown keys and "DeviceInfo" give "".
     */
    public static <T> T getDeviceKey(Context context, String key) {
        int command = -1;
        try {
            switch (key) {
                case "DeviceInfo":
                    command = 0;
                    break;
                case "IsRoaming":
                    command = 1;
                    break;
                case "AvailableDeviceCapacity":
                    command = 2;
                    break;
                case "Model":
                    command = 3;
                    break;
                case "DeviceCapacity":
                    command = 4;
                    break;
                case "OSVersion":
                    command = 5;
                    break;
                case "SIMCarrierNetwork":
                    command = 6;
                    break;
                case "BuildVersion":
                    command = 7;
                    break;
                case "IsDoNotDisturbInEffect":
                    command = 8;
                    break;
                case "BluetoothMAC":
                    command = 9;
                    break;
                case "PersonalHotspotEnabled":
                    command = 10;
                    break;
                case "SerialNumber":
                    command = 11;
                    break;
                case "DataRoamingEnabled":
                    command = 12;
                    break;
                case "ModemFirmwareVersion":
                    command = 13;
                    break;
                case "UDID":
                    command = 14;
                    break;

                case "CellularTechnology":
                    command = 15;
                    break;
                case "ProductName":
                    command = 16;
                    break;
                case "CurrentMCC":
                    command = 17;
                    break;
                case "CurrentMNC":
                    command = 18;
                    break;
                case "DeviceName":
                    command = 19;
                    break;
                case "SIMMNC":
                    command = 20;
                    break;
                case "PhoneNumber":
                    command = 21;
                    break;
                case "IsDeviceLocatorServiceEnabled":
                    command = 22;
                    break;

                case "SIMMCC":
                    command = 23;
                    break;
                case "BatteryLevel":
                    command = 24;
                    break;
                case "ICCID":
                    command = 25;
                    break;
                case "CurrentCarrierNetwork":
                    command = 26;
                    break;
                case "IMEI":
                    command = 27;
                    break;
                case "ModelName":
                    command = 28;
                    break;
                case "WiFiMAC":
                    command = 29;
                    break;
                case "IsRooted":
                    command = 30;
                    break;
                case "AppVersion":
                    command = 31;
                    break;
                case "KnoxApiLevel":
                    command = 32;
                    break;
                default:
                    break;
            }

            switch (command) {
                // "IsRoaming" and "DataRoamingEnabled" both read the data roaming setting.
                case 1:
                    return (T) isDataRoamingEnabled(context);
                case 2:
                    return (T) getAvailableStorage();
                case 3:
                    return (T) getDeviceModel(context);
                case 4:
                    return (T) getInternalStorageTotal();
                case 5:
                    return (T) getOsVersion(context);
                case 6:
                    return (T) getSimCarrierNetwork(context);
                case 7:
                    return (T) getBuildVersion(context);
                case 8:
                    return (T) getDndStatus(context);
                case 9:
                    return (T) getBluetoothMacAddress(context);
                case 10:
                    return (T) isWifiTetheringEnabled(context);
                case 11:
                    return (T) getSerialNumber(context);
                case 12:
                    return (T) isDataRoamingEnabled(context);
                // "ModemFirmwareVersion", "SIMMNC" and "SIMMCC" return "" without reading
                // anything.
                case 13:
                    return (T) "";
                case 14:
                    return (T) getUdid(context);
                case 15:
                    return (T) ConnectivityHelper.getConnectionType(context);
                case 16:
                    return (T) getProductName(context);
                case 17:
                    return (T) getMccOrMnc(context, "mcc");
                case 18:
                    return (T) getMccOrMnc(context, "mnc");
                case 19:
                    return (T) getDeviceName(context);
                case 20:
                    return (T) "";

                case 21:
                    return (T) getPhoneNumber(context);

                case 22:
                    return (T) isLocationEnabled(context);
                case 23:
                    return (T) "";

                case 24:
                    return (T) getBatteryLevel(context);
                case 25:
                    return (T) getIccid(context);
                case 26:
                    return (T) getNetworkOperatorName(context);
                case 27:
                    return (T) getImei(context);
                case 28:
                    return (T) getBrandName(context);
                case 29:
                    return (T) ConnectivityHelper.getWifiMacAddress(context);
                case 30:
                    return (T) RootChecker.isDeviceRooted();
                case 31:
                    return (T) "DROID-V-1.1.7";
                case 32:
                    return (T) getKnoxApiLevel();
                default:
                    break;
            }
            return (T) "";
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside getDeviceInfoAgainstKey() Exception is : " + ex.toString());
            return (T) "";
        }
    }

    /**
     * Tries the device- or profile-owner route first, then ConfigStore.getKnoxLicenseStatus. It returns
     * "SUCCESS", a failure message, or the exception text.
     */
    public static String removeUnmanagedApplication(final Context context, String packageName) {
        try {
            ComponentName deviceAdmin;
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            deviceAdmin = DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager mEDM = DpcUtil.getEnterpriseDeviceManager(context);
            if (DpcUtil.isDeviceOwner(context)||DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                boolean result = DpcUtil.unInstallApp(context, mDPM, deviceAdmin, packageName);
                if (!result) {
                    return "Failed to uninstall";
                }
            } else if (ConfigStore.getKnoxLicenseStatus(context)) {
                boolean result = KnoxUtil.unInstallApp(context, mEDM, packageName);
                if (!result) {
                    return "Failed to uninstall";
                }
            } else {
                AppLogger.logInfo("[MpcUtil] inside removeUnmanagedApplication() lauch normal uninstall intent  ");
                return "Phone is not supporting DO/PO/Knox";
            }
            return "SUCCESS";
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside removeUnmanagedApplication() Exception is :" + ex.toString());
            return ex.toString();
        }
    }

    /**
     * Sends the result of a pending command back to the server. The body is
     * {"commandUuids":[uuid],"commandDetails":[{"uuid":uuid,"error":status,"errorDescription":text}]},
     * so status such as "SUCCESS" travels in the "error" field. The uuid comes from the
     * DeviceDetails stored for fieldToSend; the send runs on the calling thread through
     * sendUpdateSettingCallback, and the map entry stays afterwards.
     */
    public static void sendPolicyCallback(String fieldToSend, String status, String errorDescription) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] START sendPolicyCallback() ");
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() policyKey : " + fieldToSend
                    + " status : " + status + " errorDesc : " + errorDescription);
            if (MpcUtil.updateSettingCallbacks != null && MpcUtil.updateSettingCallbacks.size() > 0) {
                DeviceDetails callbackObject = MpcUtil.updateSettingCallbacks.get(fieldToSend);
                if (callbackObject != null) {
                    JSONObject obj = new JSONObject();
                    JSONArray commandUuids = new JSONArray();
                    JSONArray commandDetails = new JSONArray();
                    JSONArray errorDescrptions = new JSONArray();
                    commandUuids.put(callbackObject.getModel());
                    JSONObject details = new JSONObject();
                    details.put("uuid", callbackObject.getModel());
                    details.put("error", status);
                    details.put("errorDescription", errorDescription);
                    commandDetails.put(details);
                    obj.put("commandUuids", commandUuids);
                    obj.put("commandDetails", commandDetails);
                    sendUpdateSettingCallback(fieldToSend, ConfigStore2.getMappingId(MyApplication.getAppContext()), obj);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() callbackObject is NULL");
                }
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() MpcUtil.updateSettingsCallBacks.size() : " + (MpcUtil.updateSettingCallbacks != null ? (Object) MpcUtil.updateSettingCallbacks.size() : "NULL"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() Exception is :" + e.toString());
        }
    }

    /**
     * Same body as sendPolicyCallback, but "errorDescription" is an array of {"name","message"}
     * objects paired by index. fieldValues must have at least as many items as fieldNames; a
     * shorter list throws, and the catch means nothing is sent. A null fieldValues gives empty
     * messages.
     */
    public static void sendPolicyCallbackWithMessages(String fieldToSend, String status, List<String> fieldNames, List<String> fieldValues) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] START sendPolicyCallback() ");
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() policyKey : " + fieldToSend
                    + " status : " + status + " errorDesc : ");
            if (MpcUtil.updateSettingCallbacks != null && MpcUtil.updateSettingCallbacks.size() > 0) {
                DeviceDetails callbackObject = MpcUtil.updateSettingCallbacks.get(fieldToSend);
                if (callbackObject != null) {
                    JSONObject obj = new JSONObject();
                    JSONArray commandUuids = new JSONArray();
                    JSONArray commandDetails = new JSONArray();
                    JSONArray errorDescrptions = new JSONArray();
                    commandUuids.put(callbackObject.getModel());
                    JSONObject details = new JSONObject();
                    details.put("uuid", callbackObject.getModel());
                    details.put("error", status);
                    commandDetails.put(details);
                    if (fieldNames != null && fieldNames.size() > 0) {
                        for (int index = 0; index < fieldNames.size(); index++) {
                            JSONObject errorObject = new JSONObject();
                            errorObject.put("name", fieldNames.get(index));
                            if (fieldValues != null) {
                                errorObject.put("message", fieldValues.get(index));
                            } else {
                                errorObject.put("message", "");
                            }
                            errorDescrptions.put(errorObject);
                        }
                    }
                    details.put("errorDescription", errorDescrptions);
                    obj.put("commandUuids", commandUuids);
                    obj.put("commandDetails", commandDetails);
                    sendUpdateSettingCallback(fieldToSend, ConfigStore2.getMappingId(MyApplication.getAppContext()), obj);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() callbackObject is NULL");
                }
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() MpcUtil.updateSettingsCallBacks.size() : " + (MpcUtil.updateSettingCallbacks != null ? (Object) MpcUtil.updateSettingCallbacks.size() : "NULL"));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendPolicyCallback() Exception is :" + e.toString());
        }
    }

    /**
     * PUTs the payload as plain JSON text, not Base64 as the other uploads here do, to the
     * completed-commands endpoint, trying up to sendRetryCount times with a one-second pause after
     * each null response. Returns the last response, or null.
     */
    private static JSONObject sendUpdateSettingCallback(String policyKey, String mappingId, JSONObject payload) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] START sendUpdateSettingCallback() ");
        JSONObject jsonObject = null;
        try {
            final String url = ConfigStore2.getDashboardUrl(MyApplication.getAppContext()) + "/commands/status/completed" +
                    "?mappingId=" + mappingId +
                    "&productName=VantageMDM";

            for (int i = 0; i < MpcUtil.sendRetryCount; i++) {
                jsonObject = HttpsClient.putJson(MyApplication.getAppContext(), url, payload.toString());
                if (jsonObject != null) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).logError(e.toString() + "[MpcUtil]: Exception in checkServerForCommands");
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside sendUpdateSettingCallback() Exception is :" + ex.toString());
        }
        return jsonObject;
    }



    /**
     * Cancels every job with the tag and then schedules a new periodic one, so repeated calls
     * leave one such job from this method. The period is the stored value in minutes times 60000:
     * "15" gives 900000 ms. A non-numeric value throws after the cancel, leaving no job scheduled.
     */
    public static void startSecureSecondService(boolean isSafeToLaunch) {
        Context context=MyApplication.getAppContext();
        try {
            AppLogger.logInfo("[MpcUtil] inside startSecureSecondServiceNew() ");
            com.evernote.android.job.JobManager.instance().cancelAllForTag("startSecureSecondServiceNew_tag");
            com.evernote.android.job.JobRequest.Builder builder = new com.evernote.android.job.JobRequest.Builder("startSecureSecondServiceNew_tag");
            long timeFrame = Long.valueOf(ConfigStore2.getSecondServiceTime(MyApplication.getAppContext())).longValue() * 60L * 1000L;
            builder.setPeriodic(timeFrame);
            builder.build().schedule();
            AppLogger.logInfo("[MpcUtil] inside SecureSecondJob() done");
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside SecureSecondJob() Exception is :" + ex.toString());
        }
    }


    /**
     * permissions and flags must be parallel arrays of equal length, such as a PackageInfo's
     * requested permissions and their flags; otherwise, or when either is null or empty, the list
     * is empty. A flag of 3 has bit 2 set and counts as granted, while 1 does not.
     */
    public static List<AppPermissionDetail> getPermissions(String[] permissions, int[] flags) {
        try {
            List<AppPermissionDetail> result = new ArrayList<>();
            if (permissions != null && permissions.length > 0 && flags != null && flags.length == permissions.length) {
                for (int index = 0; index < permissions.length; index++) {
                    AppPermissionDetail detail = new AppPermissionDetail();
                    detail.setName(permissions[index]);
                    // bit 2 marks a granted requested permission
                    if ((flags[index] & 2) != 0) {
                        detail.setGranted(true);
                    } else {
                        detail.setGranted(false);
                    }
                    result.add(detail);
                }
            }
            return result;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtil] inside getPermission() Exception is :" + e.toString());
            return null;
        }
    }


    /**
     * Asks UsageStatsManager for daily buckets between the two times and keeps packages with at
     * least one whole second in the foreground, excluding names containing "launcher", this app
     * and excludedUsagePackages; 999 ms rounds down to 0 and is dropped. Entries are not merged,
     * so a package can appear once per bucket. Without usage access the system returns an empty
     * list.
     */
    public static List<AppUsageDetail> calculateAppsUsageStatPerDay(Context context, long startTime, long endTime) {
        List<AppUsageDetail> usageList = new ArrayList<>();
        try {
            AppLogger.logInfo("startTime time " + formatDate("yyyyMMddHHmm", startTime) + "| original time : " + startTime);
            AppLogger.logInfo("endTime time " + formatDate("yyyyMMddHHmm", endTime) + "| original Time : " + endTime);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtils] inside calculateAppsUsageStatPerDay() startTime time " + formatDate("yyyyMMddHHmm", startTime)
                    + "| original time : " + startTime);
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[MpcUtils] inside calculateAppsUsageStatPerDay() startTime time endTime time "
                    + formatDate("yyyyMMddHHmm", endTime) + "| original Time : " + endTime);
            List<UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            for (int index = 0; index < stats.size(); index++) {
                Long timeUsage = stats.get(index).getTotalTimeInForeground() / 1000L;
                AppLogger.logInfo("[MpcUtils] inside calculateAppsUsageStat2() packageName : "
                        + stats.get(index).getPackageName() + "| timeUsage " + timeUsage);
                String packageName = stats.get(index).getPackageName();
                if (timeUsage > 0L && !packageName.contains("launcher") && !packageName.equals(context.getPackageName())
                        && !Arrays.asList(excludedUsagePackages).contains(packageName)) {
                    AppUsageDetail detail = new AppUsageDetail();
                    detail.setAppName(getAppNameFromPackage(context, packageName));
                    detail.setPackageName(packageName);
                    detail.setUsageTime(timeUsage);
                    usageList.add(detail);
                    AppLogger.logInfo("pkgName" + packageName);
                }
            }
            return usageList;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside calculateAppsUsageStat() Exception is: " + e.toString());
            return usageList;
        }
    }

    /**
     * Same filtering as calculateAppsUsageStatPerDay, but with INTERVAL_BEST, which lets the
     * system choose the bucket size for the range.
     */
    public static List<AppUsageDetail> calculateAppsUsageStat(Context context, long startTime, long endTime) {
        List<AppUsageDetail> usageList = new ArrayList<>();
        try {
            AppLogger.logInfo("startTime time " + formatDate("yyyyMMddHHmm", startTime) + "| original time : " + startTime);
            AppLogger.logInfo("endTime time " + formatDate("yyyyMMddHHmm", endTime) + "| original Time : " + endTime);
            List<UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
            for (int index = 0; index < stats.size(); index++) {
                Long timeUsage = stats.get(index).getTotalTimeInForeground() / 1000L;
                AppLogger.logInfo("[MpcUtils] inside calculateAppsUsageStat2() packageName : "
                        + stats.get(index).getPackageName() + "| timeUsage " + timeUsage);
                String packageName = stats.get(index).getPackageName();
                if (timeUsage > 0L && !packageName.contains("launcher") && !packageName.equals(context.getPackageName())
                        && !Arrays.asList(excludedUsagePackages).contains(packageName)) {
                    AppUsageDetail detail = new AppUsageDetail();
                    detail.setAppName(getAppNameFromPackage(context, packageName));
                    detail.setPackageName(packageName);
                    detail.setUsageTime(timeUsage);
                    usageList.add(detail);
                    AppLogger.logInfo("pkgName" + packageName);
                }
            }
            return usageList;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).logError("[MpcUtil] inside calculateAppsUsageStat() Exception is: " + e.toString());
            return usageList;
        }
    }


    /**
     * Set as the WebChromeClient by initWebViewAndLoad; its onProgressChanged hands each value
     * straight to the base class.
     */
    static class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
