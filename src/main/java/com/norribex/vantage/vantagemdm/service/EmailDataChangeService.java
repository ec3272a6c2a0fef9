package com.norribex.vantage.vantagemdm.service;

/**
 * Holds the URL last reported for the browser in front; BlockedScreenActivity clears it when its
 * block screen closes.
 */
public class EmailDataChangeService {
    public static String accessibilityUrl = "";
}
