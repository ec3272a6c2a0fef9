/*
 * A shared log tag plus static info, event and exception logging calls whose bodies are empty, so
 * nothing is recorded.
 */
package com.norribex.vantage.vantagemdm.util;

public class AppLogger {
  public static String TAG = "VTMDM";

  public static void logException(Exception ex, String msg) {
  }

  public static void logEvent(String event, String msg) {
  }

  public static void logInfo(String msg) {
  }
}
