/*
 * Empty class. AccountSettings parses the JSON "payload" object into it, and any keys in that
 * object are dropped.
 */
package com.norribex.vantage.vantagemdm.model;

public class PlaceholderPayload {
}
