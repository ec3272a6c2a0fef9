/*
 * Stand-in for com.samsung.android.knox.location.LocationPolicy of the Samsung Knox SDK, which no
 * registry here serves. The providers are the device's (LocationManager); their allowed states
 * and the GPS switch are kept in memory.
 */
package com.samsung.android.knox.location;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationPolicy {

    private final Context context;
    private boolean gpsStateChangeAllowed = true;
    private final Map<String, Boolean> providerStates = new HashMap<>();

    public LocationPolicy(Context context) {
        this.context = context;
    }

    public synchronized boolean setGPSStateChangeAllowed(boolean allow) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        gpsStateChangeAllowed = allow;
        return true;
    }

    public List<String> getAllLocationProviders() {
        LocationManager locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager == null ? null : locationManager.getAllProviders();
        return providers == null ? new ArrayList<String>() : new ArrayList<>(providers);
    }

    public synchronized boolean setLocationProviderState(String provider, boolean enable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (provider == null || !getAllLocationProviders().contains(provider)) {
            return false;
        }
        providerStates.put(provider, enable);
        return true;
    }
}
