/*
 * Applies restriction maps and switches kiosk mode on or off through whichever management channel
 * is present. applyRestrictions walks the map entry by entry. Each key goes to Knox when an
 * EnterpriseDeviceManager is available, and otherwise to the owner's DevicePolicyManager. There, a
 * few named keys have their own handler and the rest are looked up as UserManager constants by
 * reflection. Failures are collected rather than thrown, and the combined result can be reported
 * as a policy callback. enableKiosk and disableKiosk hide or unhide apps, set a stored flag, and
 * open or close the kiosk launcher.
 */
package com.norribex.vantage.vantagemdm.manager;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.knox.KnoxRestrictions;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.ProfileState;
import com.norribex.vantage.vantagemdm.restrictions.DeviceRestrictions;
import com.norribex.vantage.vantagemdm.restrictions.UserRestrictionType;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Applies device restrictions and enters / leaves kiosk mode through the device owner
 * (DevicePolicyManager) or Knox, whichever manages the device.
 * The manager keeps no state: each getInstance call gives one bound to the caller's context.
 */
public class DeviceRestrictionManager {

    private final Context context;

    private DeviceRestrictionManager(Context context) {
        this.context = context;
    }

    public static DeviceRestrictionManager getInstance(Context context) {
        return new DeviceRestrictionManager(context);
    }

    /**
     * Applies every restriction of the map (key = DISALLOW_* name or Knox key, value true =
     * restricted). saveRestrictions stores the map as the applied one; a non-null callbackKey
     * reports the result as that policy's callback.
     */
    public boolean applyRestrictions(Map<String, Boolean> restrictions, boolean saveRestrictions, String callbackKey) {
        // Stays true unless an entry fails, no management channel is found or an exception is
        // thrown. An empty map returns true even on an unmanaged device, because the loop never
        // runs.
        boolean allApplied = true;
        StringBuilder failed = new StringBuilder();
        try {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside applyRestrictions() restrictions " + restrictions.size());
            DevicePolicyManager dpm = DpcUtil.getDevicePolicyManager(context);
            ComponentName admin = DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            boolean isOwner = DpcUtil.isDeviceOwner(context) || DpcUtil.isProfileOwner(context);
            for (Map.Entry<String, Boolean> entry : restrictions.entrySet()) {
                String key = entry.getKey();
                // A null value counts as false, so {"lockNotificationBar": null} unlocks the
                // status bar.
                boolean restrict = entry.getValue() != null && entry.getValue();
                boolean applied = true;
                // Knox takes priority: when edm exists it handles every key, even on a device with
                // an owner.
                if (edm != null) {
                    applied = "OK".equals(KnoxRestrictions.enableDisableRestriction(edm, edm.getApplicationPolicy(), key, restrict));
                } else if (isOwner) {
                    if ("lockNotificationBar".equals(key)) {
                        applied = DeviceRestrictions.enableDisableStatusBar(dpm, context, admin, restrict);
                    } else if ("allowVpn".equals(key)) {
                        // This app's filtering VPN stays always on while allowed
                        applied = DeviceRestrictions.setAlwaysOnVpnState(dpm, context, admin, restrict, context.getPackageName());
                    } else if ("SHOW_MESSAGES_FOR_BLOCK_SETTINGS".equals(key)) {
                        applied = DpcUtil.setShortAndLongMessage(context, restrict);
                    } else if ("DISALLOW_THIRDPARTY_ACCESSIBILITY_SERVICES".equals(key)) {
                        // An empty list permits only system services, null permits all
                        applied = DpcUtil.setPermittedComponentsList(context, restrict ? new ArrayList<String>() : null, restrict);
                    } else {
                        String userRestriction = getUserRestriction(key);
                        if (userRestriction != null) {
                            applied = UserRestrictionType.enableDisableUserRestriction(dpm, admin, userRestriction, restrict);
                        } else {
                            // An unknown key is only logged. applied stays true, so the key does
                            // not mark the run as failed.
                            AppLogger.logInfo("[DeviceRestrictionManager] inside applyRestrictions() no user restriction for " + key);
                        }
                    }
                } else {
                    ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside applyRestrictions() No DO/PO/KNOX");
                    allApplied = false;
                    // Without Knox or owner rights, the first entry stops the loop, so no key is
                    // applied and failed stays empty.
                    break;
                }
                if (!applied) {
                    allApplied = false;
                    // Failed keys are joined with spaces and trimmed for the callback; if
                    // DISALLOW_CAMERA and allowVpn fail, the detail is "DISALLOW_CAMERA allowVpn".
                    failed.append(key).append(' ');
                }
            }
            if (saveRestrictions) {
                // The map is stored whenever saveRestrictions is set, even when some entries
                // failed. An exception before this line skips the save.
                ConfigStore2.setAppliedRestrictions(context, restrictions);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside applyRestrictions() Exception is : " + e.toString());
            allApplied = false;
            failed.append(e.toString());
        }
        // Also reached after an exception, so a requested callback is always sent, with the
        // exception text as its detail.
        if (callbackKey != null) {
            sendPolicyCallback(callbackKey, allApplied ? "SUCCESS" : "FAILURE", failed.toString().trim());
        }
        return allApplied;
    }

    // The platform value of a UserManager.DISALLOW_* / ENSURE_* constant named by key, or null
    private String getUserRestriction(String key) {
        try {
            // get(null) reads a static field. Key DISALLOW_CAMERA yields the value of
            // UserManager.DISALLOW_CAMERA, while a key with no such public field, or whose field
            // is not a String, yields null.
            Object value = UserManager.class.getField(key).get(null);
            return value instanceof String ? (String) value : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void sendPolicyCallback(String key, String status, String detail) {
        MpcUtil.sendPolicyCallback(key, status, detail);
    }

    /**
     * Starts kiosk mode: only the allowed apps stay available (the state's entries, else the
     * stored kiosk list) and the kiosk launcher is opened. A disabled state leaves kiosk mode.
     */
    public void enableKiosk(ProfileState state) {
        try {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside enableKiosk() enabled " + state.isEnabled());
            if (!state.isEnabled()) {
                disableKiosk();
                return;
            }
            // Only a null entries list falls back to the stored kiosk list; an empty list is used
            // as given.
            List<EnrollmentInfo> allowedApps = state.getEntries() != null ? state.getEntries() : ConfigStore2.getKioskAppsList(context);
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            // Here the device owner comes before Knox, the reverse of applyRestrictions. With
            // neither channel, no app is hidden, but the flag is still set and the launcher is
            // opened.
            if (DpcUtil.isDeviceOwner(context)) {
                DeviceRestrictions.hideAllAppsExceptAllowed(DpcUtil.getDevicePolicyManager(context), DeviceOwnerReceiver.getComponentName(context), allowedApps);
            } else if (edm != null) {
                KnoxRestrictions.hideAllAppsExceptAllowed(edm, edm.getApplicationPolicy(), allowedApps);
            }
            ConfigStore.setPushNotificationRegistered(context, true);
            // Launched with the application context; launchKiosk adds FLAG_ACTIVITY_NEW_TASK,
            // which such a context needs in order to start an activity.
            KioskNavigator.launchKiosk(context.getApplicationContext(), KioskLauncherScreen.class);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside enableKiosk() Exception is : " + e.toString());
        }
    }

    /**
     * Leaves kiosk mode: every app is available again, the kiosk status is cleared and the kiosk
     * launcher is told to close (MpcUtil.handleKioskAlertClick 0).
     */
    public void disableKiosk() {
        try {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside disableKiosk() ");
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            if (DpcUtil.isDeviceOwner(context)) {
                DeviceRestrictions.unhideAllAppsExceptAllowed(DpcUtil.getDevicePolicyManager(context), DeviceOwnerReceiver.getComponentName(context));
            } else if (edm != null) {
                KnoxRestrictions.unhideAllAppsExceptAllowed(edm, edm.getApplicationPolicy());
            }
            ConfigStore.setPushNotificationRegistered(context, false);
            // The kiosk screen is told to close only when this manager was created with an
            // activity. With any other context, apps are unhidden and the flag cleared, but no
            // screen is closed.
            if (context instanceof Activity) {
                MpcUtil.handleKioskAlertClick((Activity) context, 0);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[DeviceRestrictionManager] inside disableKiosk() Exception is : " + e.toString());
        }
    }
}
