/*
 * A process-wide singleton: getInstance creates it once and keeps the first non-null context it is
 * given. log is synchronized, so lines from different threads never interleave, and it writes only
 * while MpcUtil.isLoggingEnabled is set. logError, logMessage, writeLog and forContext all lead to
 * the same path.
 */
package com.norribex.vantage.vantagemdm.util;

import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log of the app. Each line is appended, with its time, to the private file
 * KIOSKDEBUGLOG, which the kiosk settings screen uploads with the other *KIOSKDEBUGLOG* files.
 * Accepts a null Context and never throws.
 */
public class ErrorLogger {

    public static final String DEBUG_FILE_NAME = "KIOSKDEBUGLOG";

    private static ErrorLogger instance;

    /**
     * Filled once from the first non-null context, and later contexts are ignored; while it is
     * null, log falls back to MyApplication.getAppContext().
     */
    private Context context;

    // set while a line is written, so a log call made from inside the write is dropped
    private boolean writing;

    private ErrorLogger() {
    }

    public static synchronized ErrorLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        try {
            if (instance.context == null && context != null) {
                // The application context is kept in preference to the given one; if
                // getApplicationContext returns null, the given context is kept.
                Context appContext = context.getApplicationContext();
                instance.context = appContext != null ? appContext : context;
            }
        } catch (Throwable ignored) {
        }
        return instance;
    }

    public static ErrorLogger forContext(Context context) {
        return getInstance(context);
    }

    public synchronized void log(String message) {
        // The monitor is reentrant, so this is reached only by a log call made on the same thread
        // while a line is being written; the call returns without writing.
        if (writing) {
            return;
        }
        writing = true;
        try {
            Context ctx = context != null ? context : MyApplication.getAppContext();
            if (ctx != null && MpcUtil.isLoggingEnabled) {
                File file = ctx.getFileStreamPath(DEBUG_FILE_NAME);
                // Past the size cap (ConfigStore2 DEBUG_FILE_SIZE) the file starts over.
                boolean append = file.length() < ConfigStore2.getDebugFileSize(ctx);
                // Example: with a cap of 50000 and a 50012-byte file, append is false and
                // MODE_PRIVATE truncates the file, so this line starts it anew.
                FileOutputStream out = ctx.openFileOutput(DEBUG_FILE_NAME, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
                try {
                    // Millisecond timestamp in front of each line.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    out.write((time + " " + message + "\r\n").getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            writing = false;
        }
    }

    public void logError(String message) {
        log(message);
    }

    public void logMessage(String message) {
        log(message);
    }

    public void writeLog(String message) {
        log(message);
    }
}
