package com.norribex.vantage.vantagemdm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.model.AppIdentifier;
import com.norribex.vantage.vantagemdm.model.AppInfo;
import com.norribex.vantage.vantagemdm.ui.webfilter.WebUrlItem;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data store of the web filter, the kiosk web URLs and the time management (plain SQLite, not
 * greenDAO). Tables:
 * tbl_url_category: white/black-list URLs, category "-99"/"WL" (allowed) or "-999"/"BL" (blocked);
 * categories: category ids of a URL as looked up on the category server (user cache);
 * tbl_blocked_category: web categories with their allowed flag (1 allowed, 0 blocked);
 * blocked_app_list: packages of the blocked apps;
 * tbl_uploaded_icons_detail: uploaded apps and web clips by uuid, with their icons;
 * tbl_callback: server requests that failed, kept to be sent again;
 * time_managment: the time-limit state and the filtering rules;
 * tbl_web_url: the kiosk web URL list.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "webfilter.db";
    private static final int DATABASE_VERSION = 1;

    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("tbl_url_category", "CREATE TABLE IF NOT EXISTS tbl_url_category (url TEXT, category_id TEXT, category_name TEXT)");
        TABLES.put("categories", "CREATE TABLE IF NOT EXISTS categories (url TEXT PRIMARY KEY, category_ids TEXT, header TEXT, extra TEXT, time INTEGER)");
        TABLES.put("tbl_blocked_category", "CREATE TABLE IF NOT EXISTS tbl_blocked_category (category_id INTEGER PRIMARY KEY, category_name TEXT, allowed INTEGER DEFAULT 1)");
        TABLES.put("blocked_app_list", "CREATE TABLE IF NOT EXISTS blocked_app_list (package_name TEXT PRIMARY KEY, app_name TEXT)");
        TABLES.put("tbl_uploaded_icons_detail", "CREATE TABLE IF NOT EXISTS tbl_uploaded_icons_detail (uuid TEXT PRIMARY KEY, name TEXT, icon BLOB)");
        TABLES.put("tbl_callback", "CREATE TABLE IF NOT EXISTS tbl_callback (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, method TEXT, body TEXT, time INTEGER)");
        TABLES.put("time_managment", "CREATE TABLE IF NOT EXISTS time_managment (type TEXT, name TEXT, settings TEXT, rules TEXT)");
        TABLES.put("tbl_web_url", "CREATE TABLE IF NOT EXISTS tbl_web_url (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, status TEXT, title TEXT)");
    }

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                context = MyApplication.getAppContext();
            }
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createSql : TABLES.values()) {
            db.execSQL(createSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Opens the database, creating the tables on first use.
     */
    public void initialize(Context context) {
        try {
            getWritableDatabase();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside initialize() Exception is :" + e.toString());
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void removeTableEntries(String table) {
        try {
            getWritableDatabase().delete(table, null, null);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside removeTableEntries() " + table + " Exception is :" + e.toString());
        }
    }

    /**
     * Drops the table and creates it empty again.
     */
    public void reinitializeTable(String table) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + table);
            if (TABLES.containsKey(table)) {
                db.execSQL(TABLES.get(table));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside reinitializeTable() " + table + " Exception is :" + e.toString());
        }
    }

    // ---- white/black-list URLs (tbl_url_category) ----

    /**
     * Stores the URL as a white-list entry. Returns the row id, -1 on failure.
     */
    public long insertWhitelistUrl(String url) {
        try {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("category_id", "-99");
            values.put("category_name", "WL");
            return getWritableDatabase().insert("tbl_url_category", null, values);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside insertWhitelistUrl() Exception is :" + e.toString());
            return -1;
        }
    }

    public void writeUrlCategories(JSONArray urls, String catId, String catName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < urls.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("url", urls.optString(i));
                values.put("category_id", catId);
                values.put("category_name", catName);
                db.insert("tbl_url_category", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside writeUrlCategories() Exception is :" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public int getUrlCategoryCount() {
        int count = 0;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM tbl_url_category", null);
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            AppLogger.logInfo("[DatabaseHelper] inside getUrlCategoryCount() count : " + count);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getUrlCategoryCount() Exception is :" + e.toString());
        }
        return count;
    }

    public String[] getUrlCategoryTypes() {
        String[] types = readColumn("SELECT DISTINCT category_name FROM tbl_url_category", null);
        AppLogger.logInfo("[DatabaseHelper] inside getUrlCategoryTypes() types : " + (types == null ? 0 : types.length));
        return types;
    }

    /**
     * The URLs stored under the type ("WL" or "BL"); null on failure.
     */
    public String[] getUrlsByType(String type) {
        return readColumn("SELECT url FROM tbl_url_category WHERE category_name = ?", new String[]{type});
    }

    /**
     * Category ids of the white/black-list entries that the domain falls under (the entry's host
     * or a dot-separated suffix of it). Empty when none, never null.
     */
    public int[] getCategoryIdsFromPredefinedUrls(String domain, Context context, String extra) {
        Set<Integer> ids = new LinkedHashSet<>();
        try {
            String host = toHost(domain);
            Cursor cursor = getReadableDatabase().rawQuery("SELECT url, category_id FROM tbl_url_category", null);
            try {
                while (cursor.moveToNext()) {
                    String entry = toHost(cursor.getString(0));
                    if (!entry.isEmpty() && (host.equals(entry) || host.endsWith("." + entry))) {
                        ids.add(Integer.parseInt(cursor.getString(1)));
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getCategoryIdsFromPredefinedUrls() " + extra + " Exception is :" + e.toString());
        }
        int[] result = new int[ids.size()];
        int i = 0;
        for (Integer id : ids) {
            result[i++] = id;
        }
        return result;
    }

    /**
     * The reporting provider of a domain found in the white/black lists (the parent's lists), ""
     * when it is in none.
     */
    public String getCategoryFromPredefinedUrls(String domain, Context context) {
        return getCategoryIdsFromPredefinedUrls(domain, context, "").length != 0 ? MpcUtil.CACHE_PARENT : "";
    }

    // ---- category lookups of URLs (categories) ----

    /**
     * Keeps the category server's reply for the URL: the category ids (payload) and the reply
     * header.
     */
    public void storeUrlCategory(String key, String payload, String header, String extra, long time) {
        try {
            ContentValues values = new ContentValues();
            values.put("url", key);
            values.put("category_ids", payload);
            values.put("header", header);
            values.put("extra", extra);
            values.put("time", time);
            getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside storeUrlCategory() Exception is :" + e.toString());
        }
    }

    /**
     * Comma-separated category ids stored for the URL, "" when none.
     */
    public String getCategoryForUrl(String url) {
        String[] ids = readColumn("SELECT category_ids FROM categories WHERE url = ?", new String[]{url});
        return ids != null && ids.length != 0 && ids[0] != null ? ids[0] : "";
    }

    // ---- web categories (tbl_blocked_category) ----

    /**
     * Category id (as a string) to {mainCategoryName, blockedStatus}; blockedStatus "1" is
     * blocked. A new mutable map on each call.
     */
    public Map<String, JSONObject> getCategoriesMap() {
        Map<String, JSONObject> categories = new HashMap<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT category_id, category_name, allowed FROM tbl_blocked_category", null);
            try {
                while (cursor.moveToNext()) {
                    JSONObject category = new JSONObject();
                    category.put("mainCategoryName", cursor.getString(1));
                    category.put("blockedStatus", cursor.getInt(2) == 1 ? "0" : "1");
                    categories.put(String.valueOf(cursor.getInt(0)), category);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getCategoriesMap() Exception is :" + e.toString());
        }
        return categories;
    }

    /**
     * The categories whose name contains the filter (all when null), by name.
     */
    public List<AppInfo> getWebCategories(String nameFilter) {
        List<AppInfo> categories = new ArrayList<>();
        try {
            Cursor cursor = nameFilter == null
                    ? getReadableDatabase().rawQuery("SELECT category_id, category_name, allowed FROM tbl_blocked_category ORDER BY category_name", null)
                    : getReadableDatabase().rawQuery("SELECT category_id, category_name, allowed FROM tbl_blocked_category WHERE category_name LIKE ? ORDER BY category_name", new String[]{"%" + nameFilter + "%"});
            try {
                while (cursor.moveToNext()) {
                    categories.add(new AppInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getWebCategories() Exception is :" + e.toString());
        }
        return categories;
    }

    public void updateCategoryAllowed(int categoryId, int allowed) {
        try {
            ContentValues values = new ContentValues();
            values.put("allowed", allowed);
            getWritableDatabase().update("tbl_blocked_category", values, "category_id = ?", new String[]{String.valueOf(categoryId)});
            // the filter reloads its category map on the next lookup
            MpcUtil.blockedCategories = null;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside updateCategoryAllowed() Exception is :" + e.toString());
        }
    }

    public void updateAllCategories(int allowed) {
        try {
            ContentValues values = new ContentValues();
            values.put("allowed", allowed);
            getWritableDatabase().update("tbl_blocked_category", values, null, null);
            MpcUtil.blockedCategories = null;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside updateAllCategories() Exception is :" + e.toString());
        }
    }

    /**
     * Replaces the web categories with the server's, given as getCategoriesMap gives them:
     * category id (as a string) to {mainCategoryName, blockedStatus}; blockedStatus "1" is blocked.
     */
    public void writeWebCategories(JSONObject categories) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("tbl_blocked_category", null, null);
            for (Iterator<String> ids = categories.keys(); ids.hasNext(); ) {
                String id = ids.next();
                ContentValues values = new ContentValues();
                values.put("category_id", Integer.parseInt(id));
                values.put("category_name", categories.getJSONObject(id).optString("mainCategoryName"));
                values.put("allowed", "1".equals(categories.getJSONObject(id).optString("blockedStatus")) ? 0 : 1);
                db.insert("tbl_blocked_category", null, values);
            }
            db.setTransactionSuccessful();
            MpcUtil.blockedCategories = null;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside writeWebCategories() Exception is :" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    // ---- apps (blocked_app_list, tbl_uploaded_icons_detail) ----

    /**
     * Replaces the blocked-app list with the given apps and reloads MpcUtil.blockedApps.
     */
    public void writeBlockedApps(List<AppIdentifier> apps) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("blocked_app_list", null, null);
            for (AppIdentifier app : apps) {
                ContentValues values = new ContentValues();
                values.put("package_name", app.getAppIdentifier());
                db.insertWithOnConflict("blocked_app_list", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside writeBlockedApps() Exception is :" + e.toString());
        }
        loadBlockedAppsMap();
    }

    /**
     * Replaces the apps that the time limit covers (the uploaded apps: rows without an icon) with
     * the given packages and reloads MpcUtil.categoryCache.
     */
    public void writeTimeLimitApps(JSONArray packageNames) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("tbl_uploaded_icons_detail", "icon IS NULL", null);
            for (int i = 0; packageNames != null && i < packageNames.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("uuid", MpcUtil.generateNameUuid(packageNames.getString(i)));
                values.put("name", packageNames.getString(i));
                db.insertWithOnConflict("tbl_uploaded_icons_detail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside writeTimeLimitApps() Exception is :" + e.toString());
        }
        getUploadedAppsMap();
    }

    /**
     * Fills MpcUtil.blockedApps: uuid of the package (MpcUtil.generateNameUuid) to package name.
     */
    public void loadBlockedAppsMap() {
        Map<String, String> blockedApps = new HashMap<>();
        try {
            for (String packageName : readColumn("SELECT package_name FROM blocked_app_list", null)) {
                blockedApps.put(MpcUtil.generateNameUuid(packageName), packageName);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside loadBlockedAppsMap() Exception is :" + e.toString());
        }
        MpcUtil.blockedApps = blockedApps;
    }

    /**
     * Fills MpcUtil.categoryCache with the uploaded apps: uuid to name.
     */
    public Map<String, String> getUploadedAppsMap() {
        Map<String, String> apps = new HashMap<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT uuid, name FROM tbl_uploaded_icons_detail", null);
            try {
                while (cursor.moveToNext()) {
                    apps.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getUploadedAppsMap() Exception is :" + e.toString());
        }
        MpcUtil.categoryCache = apps;
        return apps;
    }

    /**
     * Icon bytes by uuid (web clip id or document label).
     */
    public Map<String, byte[]> getWebClipIcons() {
        Map<String, byte[]> icons = new HashMap<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT uuid, icon FROM tbl_uploaded_icons_detail WHERE icon IS NOT NULL", null);
            try {
                while (cursor.moveToNext()) {
                    icons.put(cursor.getString(0), cursor.getBlob(1));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getWebClipIcons() Exception is :" + e.toString());
        }
        return icons;
    }

    // ---- requests to send again (tbl_callback) ----

    public long insertPostCallback(String url, String method, String base64Body) {
        try {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("method", method);
            values.put("body", base64Body);
            values.put("time", System.currentTimeMillis());
            return getWritableDatabase().insert("tbl_callback", null, values);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside insertPostCallback() Exception is :" + e.toString());
            return -1;
        }
    }

    public long insertCallback(String url) {
        return insertPostCallback(url, "GET", null);
    }

    // ---- time management and filtering rules (time_managment) ----

    /**
     * Stores the time-limit state: type ("WEEK_DAYS"/"FIXED_HOURS"), name, its settings and the
     * filtering rules.
     */
    public void insertTimeManagement(String type, String name, JSONObject settings, JSONArray rules) {
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("name", name);
            values.put("settings", settings == null ? null : settings.toString());
            values.put("rules", rules == null ? null : rules.toString());
            getWritableDatabase().insert("time_managment", null, values);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside insertTimeManagement() Exception is :" + e.toString());
        }
    }

    /**
     * Fills MpcUtil.lastDomainName (type), lastCategoryName (name), cachedCategoryJson (settings)
     * and isTimeManagementEnabled from the stored time-limit state.
     */
    public void getTimeManagementSettings() {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT type, name, settings FROM time_managment WHERE type IS NOT NULL AND settings IS NOT NULL ORDER BY rowid DESC LIMIT 1", null);
            try {
                if (cursor.moveToFirst()) {
                    MpcUtil.cachedCategoryJson = new JSONObject(cursor.getString(2));
                    MpcUtil.lastCategoryName = cursor.isNull(1) ? "" : cursor.getString(1);
                    MpcUtil.lastDomainName = cursor.getString(0);
                    MpcUtil.isTimeManagementEnabled = true;
                } else {
                    MpcUtil.isTimeManagementEnabled = false;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getTimeManagementSettings() Exception is :" + e.toString());
        }
    }

    /**
     * Fills MpcUtil.filteringRules with the stored rules; empty when none are stored.
     */
    public void initializeRulesMap() {
        try {
            String[] rules = readColumn("SELECT rules FROM time_managment WHERE rules IS NOT NULL ORDER BY rowid DESC LIMIT 1", null);
            MpcUtil.filteringRules = rules != null && rules.length != 0 ? new JSONArray(rules[0]) : new JSONArray();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside initializeRulesMap() Exception is :" + e.toString());
        }
    }

    // ---- kiosk web URL list (tbl_web_url) ----

    /**
     * The stored web URLs in list order; empty, never null.
     */
    public List<WebUrlItem> getWebUrlList() {
        List<WebUrlItem> urls = new ArrayList<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT url, status, title FROM tbl_web_url ORDER BY id", null);
            try {
                while (cursor.moveToNext()) {
                    urls.add(new WebUrlItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside getWebUrlList() Exception is :" + e.toString());
        }
        return urls;
    }

    /**
     * Replaces the whole web URL list.
     */
    public void writeUrlData(List<WebUrlItem> urls) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("tbl_web_url", null, null);
            for (WebUrlItem item : urls) {
                ContentValues values = new ContentValues();
                values.put("url", item.getUrl());
                values.put("status", item.getStatus());
                values.put("title", item.getTitle());
                db.insert("tbl_web_url", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside writeUrlData() Exception is :" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    // ---- helpers ----

    /**
     * The first column of every row of the query; null on failure.
     */
    private String[] readColumn(String sql, String[] args) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery(sql, args);
            try {
                String[] values = new String[cursor.getCount()];
                for (int i = 0; cursor.moveToNext(); i++) {
                    values[i] = cursor.getString(0);
                }
                return values;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DatabaseHelper] inside readColumn() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * Host part of a URL or domain, lower case, without scheme, port, path and "www.".
     */
    private static String toHost(String url) {
        String host = url == null ? "" : url.trim().toLowerCase();
        int schemeEnd = host.indexOf("://");
        if (schemeEnd > -1) {
            host = host.substring(schemeEnd + 3);
        }
        for (char end : new char[]{'/', '?', '#', ':'}) {
            int index = host.indexOf(end);
            if (index > -1) {
                host = host.substring(0, index);
            }
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
