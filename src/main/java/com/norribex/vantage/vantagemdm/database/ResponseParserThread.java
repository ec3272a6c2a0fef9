/*
 * Parses a server response on its own thread and stores the result as a URL category record. The
 * constructor captures the key, the raw response and a context. run splits the response into
 * header and payload, then passes the key, payload, header, an empty string and the current time
 * in milliseconds to DatabaseHelper.storeUrlCategory. Errors are written to ErrorLogger and not
 * thrown.
 */
package com.norribex.vantage.vantagemdm.database;

import android.content.Context;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class ResponseParserThread extends Thread {
    private String response = "";
    private String key = "";
    private String payload = "";
    private String header = "";
    private Context context = null;

    public ResponseParserThread(String p_key, String p_response, Context p_context) {
        response = p_response;
        key = p_key;
        context = p_context;
    }

    // Splits the response at the first "~" into header and payload.
    private void parseResponse() {
        try {
            AppLogger.logInfo("[DataBaseHelper]: parseResponce " + response);
            // Only the first "~" splits: "a~b~c" gives header "a" and payload "b~c". With no "~",
            // indexOf returns -1 and substring throws, so header and payload stay empty and run
            // still stores them.
            header = response.substring(0, response.indexOf("~"));
            payload = response.substring(response.indexOf("~") + 1);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog(e.toString() + "parse responce");
        }

    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
        try {
            parseResponse();
            DatabaseHelper.getInstance(context).storeUrlCategory(key, payload, header, "", System.currentTimeMillis());
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog(e.toString() + "\r\n" + "[DataBaseHelper]: Exception occuerred  inside run");
        }
    }
}
