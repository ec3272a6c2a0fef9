/*
 * Callback interface that delivers a single boolean on/off state change.
 */
package com.norribex.vantage.vantagemdm.ui.webfilter;

public interface OnToggleListener {
    public void onToggle (boolean newStatus);
}
