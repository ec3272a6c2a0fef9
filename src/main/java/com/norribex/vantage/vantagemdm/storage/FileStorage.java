/*
 * Thin wrappers over the app's private files, reached by plain file names through
 * Context.openFileOutput and getFileStreamPath. Every helper catches its own exceptions and logs
 * them through ErrorLogger instead of throwing, so a caller learns of a failure only from the log
 * or, for readBytes, from an empty result.
 */
package com.norribex.vantage.vantagemdm.storage;

import android.content.Context;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers on the app's private files (Context.getFilesDir), where the data files to upload
 * (APPLIST, SYS, BROWSER) and the debug logs are kept.
 */
public class FileStorage {

    /**
     * Makes sure the private files directory exists.
     */
    public static void initialize(Context context) {
        try {
            File filesDir = context.getFilesDir();
            // mkdirs runs only when the directory is missing; if it fails, the failure is logged
            // and no exception is thrown.
            if (!filesDir.exists() && !filesDir.mkdirs()) {
                ErrorLogger.getInstance(context).log("[FileStorage] inside initialize() files directory not created");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[FileStorage] inside initialize() Exception is :" + e.toString());
        }
    }

    /**
     * Current time as yyyyMMddHHmmss, used in file names and log records.
     */
    public static String currentTimestamp() {
        // The pattern gives 14 digits that sort by time as text; Locale.US keeps the digits ASCII
        // whatever the device locale, and building a new formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Name of a data file: "<mappingId>-<type>[-<user>]-<timestamp>.json". The mapping id reads
     * "null" while the device is not mapped; such files are renamed once it is.
     */
    public static String buildFileName(Context context, String type, String user) {
        // Example: mapping id "m7", type "SYS", user "u1" gives "m7-SYS-u1-<14 digits>.json"; with
        // a null user the "-u1" part is left out. Two calls in the same second with the same type
        // and user produce the same name.
        return ConfigStore2.getMappingId(context) + "-" + type + (user == null ? "" : "-" + user) + "-" + currentTimestamp() + ".json";
    }

    /**
     * Appends the text as one line to the private file.
     */
    public static void saveText(Context context, String name, String text) {
        try {
            // MODE_APPEND creates the file when it is missing and writes at its end, so repeated
            // saves under one name pile up as lines.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_APPEND);
            try {
                // Each entry ends with CRLF and is encoded as UTF-8.
                out.write((text + "\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[FileStorage] inside saveText() " + name + " Exception is :" + e.toString());
        }
    }

    /**
     * Content of the private file; empty when it can't be read.
     */
    public static byte[] readBytes(Context context, String name) {
        try {
            File file = context.getFileStreamPath(name);
            // The array is sized to the file's length at this moment; a missing file reports
            // length 0, and FileInputStream then throws, which yields the empty array below.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // A single read may return fewer bytes than asked, so the loop reads until the
                // array is full or the stream ends.
                while (read < bytes.length) {
                    int count = in.read(bytes, read, bytes.length - read);
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
            } finally {
                in.close();
            }
            return bytes;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[FileStorage] inside readBytes() " + name + " Exception is :" + e.toString());
            return new byte[0];
        }
    }

    public static void renameFile(Context context, String from, String to) {
        try {
            // renameTo reports failure by returning false instead of throwing; the failure is only
            // logged, and the caller is not told.
            if (!context.getFileStreamPath(from).renameTo(context.getFileStreamPath(to))) {
                ErrorLogger.getInstance(context).log("[FileStorage] inside renameFile() " + from + " not renamed to " + to);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[FileStorage] inside renameFile() Exception is :" + e.toString());
        }
    }
}
