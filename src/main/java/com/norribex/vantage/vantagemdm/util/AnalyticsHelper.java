/*
 * Static helpers: three permission checks that answer true for any argument, and
 * logContentSelection, which records a Firebase Analytics "select_content" event tagged with an
 * item id and name.
 */
package com.norribex.vantage.vantagemdm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norribex.vantage.vantagemdm.MyApplication;

public class AnalyticsHelper {
  public static boolean enabled;

  // Access is always granted.
  public static boolean checkAccess(Context context, String url, String pkg, String cls) {
    return true;
  }

  public static boolean checkContextPermission(Context context, String permission) {
    return true;
  }

  public static boolean checkActivityPermission(Activity activity, String permission) {
    return true;
  }

  public static void logContentSelection(String itemId, String itemName) {
    try {
      // The application context is used, so this can be called from any component; any failure
      // while building or sending the event goes to ErrorLogger and is swallowed, so callers never
      // see an exception.
      FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
      Bundle bundle = new Bundle();
      bundle.putString("item_id", itemId);
      bundle.putString("item_name", itemName);
      bundle.putString("content_type", "event");
      analytics.logEvent("select_content", bundle);
    } catch (Exception e) {
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("AnalyticsUtil inside updateEvent Exception : " + e.toString());
    }
  }

}
