package com.norribex.vantage.vantagemdm.app.detail;

/**
 * Element type of AppDetails.setDetailItems, which keeps nothing; no member of it is used.
 */
public class AppsStatusReporter {
}
