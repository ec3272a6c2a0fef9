package com.norribex.vantage.vantagemdm.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Watches the browsing history of the stock, Chrome and Samsung browsers while TaskProtector
 * sees them in front: each new history URL is checked by the URL filter (VpnUrlFilter), which
 * blocks it when a rule says so.
 */
public class SecureObserverService extends Service {

    public static boolean isBrowserListenerRegistered = false;
    public static boolean isChromeListenerRegistered = false;
    public static boolean isSbrowserListenerRegistered = false;
    public static SecureObserverService secureObserverObject = null;

    private static final Uri BROWSER_HISTORY_URI = Uri.parse("content://browser/bookmarks");
    private static final Uri CHROME_HISTORY_URI = Uri.parse("content://com.android.chrome.browser/bookmarks");
    private static final Uri SBROWSER_HISTORY_URI = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");

    private Handler handler = new Handler(Looper.getMainLooper());
    private HistoryObserver browserObserver = new HistoryObserver(BROWSER_HISTORY_URI, "com.android.browser");
    private HistoryObserver chromeObserver = new HistoryObserver(CHROME_HISTORY_URI, "com.android.chrome");
    private HistoryObserver sbrowserObserver = new HistoryObserver(SBROWSER_HISTORY_URI, "com.sec.android.app.sbrowser");

    @Override
    public void onCreate() {
        super.onCreate();
        secureObserverObject = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterBrowserListener();
        unregisterChromeListener();
        unregisterSbrowserListener();
        secureObserverObject = null;
        super.onDestroy();
    }

    public void registerBrowserListener() {
        isBrowserListenerRegistered = register(browserObserver);
    }

    public void unregisterBrowserListener() {
        getContentResolver().unregisterContentObserver(browserObserver);
        isBrowserListenerRegistered = false;
    }

    public void registerChromeListener() {
        isChromeListenerRegistered = register(chromeObserver);
    }

    public void unregisterChromeListener() {
        getContentResolver().unregisterContentObserver(chromeObserver);
        isChromeListenerRegistered = false;
    }

    public void registerSbrowserListener() {
        isSbrowserListenerRegistered = register(sbrowserObserver);
    }

    public void unregisterSbrowserListener() {
        getContentResolver().unregisterContentObserver(sbrowserObserver);
        isSbrowserListenerRegistered = false;
    }

    // False when the browser's history provider is not there (registering then throws)
    private boolean register(HistoryObserver observer) {
        try {
            getContentResolver().registerContentObserver(observer.historyUri, true, observer);
            AppLogger.logInfo("[SecureObserverService] inside register() " + observer.historyUri);
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[SecureObserverService] inside register() Exception is :" + e.toString());
            return false;
        }
    }

    private class HistoryObserver extends ContentObserver {
        private final Uri historyUri;
        private final String browser;

        HistoryObserver(Uri historyUri, String browser) {
            super(handler);
            this.historyUri = historyUri;
            this.browser = browser;
        }

        @Override
        public void onChange(boolean selfChange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkLastUrl();
                }
            }).start();
        }

        // The newest history row's host goes through the URL filter (with the server lookup)
        private void checkLastUrl() {
            try {
                Cursor cursor = getContentResolver().query(historyUri, new String[]{"url"}, null, null, "date DESC");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && cursor.getString(0) != null) {
                            String host = Uri.parse(cursor.getString(0)).getHost();
                            AppLogger.logInfo("[SecureObserverService] inside onChange() " + browser + " host : " + host);
                            if (host != null) {
                                new VpnUrlFilter(true).processBrowsedUrl(host, browser, true);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(SecureObserverService.this).log("[SecureObserverService] inside onChange() Exception is :" + e.toString());
            }
        }
    }
}
