/*
 * Applies Samsung Knox device policies and app controls. enableDisableRestriction takes a
 * restriction key and a flag and routes them to one private helper, which calls a single Knox
 * setter and reports "OK" or "FAILURE". Separate public methods suspend apps, hide or unhide apps
 * for kiosk use, and rebuild the firewall; these use the EnterpriseDeviceManager and
 * ApplicationPolicy passed to them rather than the static edm. suspendApps stores the list it was
 * given, hiding stores the kiosk list and the hidden-app JSON in ConfigStore2, and unhiding reads
 * the stored suspended list back to decide whether Settings stays blocked from starting. Results
 * are written to ErrorLogger, and suspendApps and applyFirewallSettings also report through
 * MpcUtil.sendPolicyCallback.
 */
package com.norribex.vantage.vantagemdm.knox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.model.AppIdentifier;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.FirewallResponse2;
import com.norribex.vantage.vantagemdm.model.ItemListResponse;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.net.firewall.DomainFilterRule;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static holder for the Knox restriction calls. The edm and mContext fields are shared by every
 * method. The private manage* helpers read edm without checking it, so they depend on
 * enableDisableRestriction having assigned it first.
 */
public class KnoxRestrictions {
    /**
     * Set to the application context by enableDisableRestriction, or by manageStatusBar when edm
     * is still null. Used for exception logging, for the WIFI_SSID_FILTERING log, for the KnoxUtil
     * calls in DISALLOW_APPS_CONTROL and for clearAllIpRules.
     */
    private static Context mContext;
    /**
     * Replaced on every enableDisableRestriction call. suspendApps, hideAllAppsExceptAllowed,
     * unhideAllAppsExceptAllowed and applyFirewallSettings take their own manager argument and
     * neither read nor write this field.
     */
    private static EnterpriseDeviceManager edm;

    /**
     * Public entry point that can run before enableDisableRestriction. It therefore sets up edm
     * and mContext itself when edm is still null. Returns the Knox result, or false on any
     * exception.
     */
    public static boolean manageStatusBar(boolean flag) {
        try {
            // Only this null check guards setup. Once enableDisableRestriction has stored a
            // manager, it is reused and mContext is not reassigned here.
            if (edm == null) {
                mContext = MyApplication.getAppContext();
                edm = DpcUtil.getEnterpriseDeviceManager(MyApplication.getAppContext());
            }
            // Unlike the other helpers, flag goes to Knox without negation: true hides the status
            // bar and false shows it again.
            boolean success = edm.getKioskMode().hideStatusBar(flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageStatusBar() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageStatusBar() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageStatusBar() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Same pattern as every edm-based helper that follows: flag true means the restriction is
     * wanted, so the Knox setter receives !flag. For example, DISALLOW_AUTOFILL with flag true
     * calls setAutoFillSetting(false). Knox's boolean is logged and returned, and any exception
     * gives false, including the NullPointerException thrown when edm has never been set.
     */
    private static boolean manageAutoFill(boolean flag) {
        try {
            boolean success = edm.getBrowserPolicy().setAutoFillSetting(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAutoFill() applied sucessfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAutoFill() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageAutoFill() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true passes false to setAllowBluetoothDataTransfer, so data transfer over Bluetooth is
     * blocked while Bluetooth itself is left alone.
     */
    private static boolean manageBluetoothSharing(boolean flag) {
        try {
            boolean success = edm.getBluetoothPolicy().setAllowBluetoothDataTransfer(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageBluetoothSharing() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageBluetoothSharing() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageBluetoothSharing() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Both DISALLOW_SCREEN_CAPTURE and DISALLOW_CONTENT_CAPTURE reach this helper, so the two keys
     * drive the same Knox screen-capture setting and whichever call runs last decides its state.
     */
    private static boolean manageScreenCapture(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().setScreenCapture(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageContentCapture() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageContentCapture() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageContentCapture() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls setWifiStateChangeAllowed(false), which stops the Wi-Fi state from being
     * changed; flag false allows it again.
     */
    private static boolean manageWifiConfig(boolean flag) {
        try {
            boolean success = edm.getWifiPolicy().setWifiStateChangeAllowed(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageConfigWiFi() applied succcessfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageConfigWiFi() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageConfigWiFi() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls setCameraState(false) to turn the camera off; flag false turns it back on.
     */
    private static boolean manageCamera(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().setCameraState(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageCamera() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageCamera() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageContentCapture() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * The explicit true/false returns equal the Knox result, so this behaves like the helpers that
     * return success directly.
     */
    private static boolean manageAddUser(boolean flag) {
        try {
            boolean success = edm.getMultiUserManager().allowUserCreation(!flag);
            if (success) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAddUser() restriction applied successfully");
                return true;
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAddUser() failed to applied restrictions");
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageAddUser() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls allowUserRemoval(false); the Knox result is returned unchanged.
     */
    private static boolean manageRemoveUser(boolean flag) {
        try {
            boolean success = edm.getMultiUserManager().allowUserRemoval(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageRemoveUser() restriction applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageRemoveUser() failed to applied restrictions");
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageRemoveUser() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls allowSafeMode(false), so the device cannot boot into safe mode while the
     * restriction holds.
     */
    private static boolean manageSafeBoot(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().allowSafeMode(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSafeBoot() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSafeBoot() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageSafeBoot() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Reached from DISALLOW_USER_SWITCH. flag true calls allowMultipleUsers(false) on the Knox
     * multi-user manager.
     */
    private static boolean manageMultiUser(boolean flag) {
        try {
            boolean success = edm.getMultiUserManager().allowMultipleUsers(!flag);
            if (success) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageMultiUser() restriction applied successfully");
                return true;
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageMultiUser() failed to applied restrictions");
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageMultiUser() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * edm must not be null: the field is set from it and it is used before the try block, so a
     * null escapes as a NullPointerException instead of being returned as text. Keys are matched
     * exactly and case-sensitively against the case labels.
     */
    public static String enableDisableRestriction(EnterpriseDeviceManager edm, ApplicationPolicy appPolicy, String KnoxKey, boolean flag) {
        // Refreshed on every call so that the catch blocks and the KnoxUtil calls below always
        // have a context, even if manageStatusBar never ran.
        mContext = MyApplication.getAppContext().getApplicationContext();
        // Must happen before the switch, because every private helper reads the static field
        // rather than this parameter.
        KnoxRestrictions.edm = edm;
        edm.getPhoneRestrictionPolicy();
        try {
            AppLogger.logInfo("[KnoxRestrictions] inside enableDisableRestriction() key " + KnoxKey);
            AppLogger.logInfo("[KnoxRestrictions] inside enableDisableRestriction() enable " + flag);
            // Starts true, so keys that only log and keys that match no case, which fall to
            // default, both return "OK". Only a helper that returns false turns the result into
            // "FAILURE".
            boolean applied = true;
            // A null KnoxKey makes the string switch throw a NullPointerException, which the catch
            // at the end turns into that exception's text as the return value.
            switch (KnoxKey) {
                case "DISALLOW_CONFIG_WIFI":
                    applied = manageWifiConfig(flag);
                    break;

                case "DISALLOW_ADD_USER":
                    applied = manageAddUser(flag);
                    break;
                case "DISALLOW_REMOVE_USER":
                    applied = manageRemoveUser(flag);
                    break;
                case "DISALLOW_SAFE_BOOT":
                    applied = manageSafeBoot(flag);
                    break;
                case "DISALLOW_INSTALL_APPS":
                    applied = manageInstallApps(flag);
                    break;
                case "DISALLOW_FACTORY_RESET":
                    applied = manageFactoryReset(flag);
                    break;
                case "DISALLOW_ADJUST_VOLUME":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_ADJUST_VOLUME couldn't find any restriction in knox");
                    // This helper goes through CustomDeviceManager, not edm, and treats a status
                    // code of 0 as success.
                    applied = manageVolumeAdjust(flag);
                    break;
                case "DISALLOW_USB_FILE_TRANSFER":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_USB_FILE_TRANSFER couldn't find any restriction in knox");
                    // Also goes through CustomDeviceManager and checks for status 0, so it does
                    // not depend on the static edm.
                    applied = manageUsbMassStorage(flag);
                    break;
                case "DISALLOW_MOUNT_PHYSICAL_MEDIA":
                    // Physical media is handled by the Knox USB host storage switch: flag true
                    // calls allowUsbHostStorage(false).
                    applied = manageUsbHostStorage(flag);
                    break;
                case "DISALLOW_REMOVE_MANAGED_PROFILE":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_REMOVE_MANAGED_PROFILE couldn't find any restriction in knox");
                    // Cases that only log leave applied at true, so the caller gets "OK" even
                    // though no Knox setting changed.
                    break;
                case "DISALLOW_ADD_MANAGED_PROFILE":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_ADD_MANAGED_PROFILE couldn't find any restriction in knox");
                    break;
                case "DISALLOW_AMBIENT_DISPLAY":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_AMBIENT_DISPLAY couldn't find any restriction in knox");
                    break;
                case "DISALLOW_CONFIG_BRIGHTNESS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_BRIGHTNESS couldn't find any restriction in knox");
                    break;

                case "DISALLOW_SCREEN_CAPTURE":
                    applied = manageScreenCapture(flag);
                    break;
                case "DISALLOW_CAMERA":
                    applied = manageCamera(flag);
                    break;
                case "WIFI_SSID_FILTERING":
                    // Only logged, with no Knox call; applied stays true.
                    ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside enableDisableRestriction() WIFI_SSID_FILTERING ");
                    break;
                case "DISALLOW_APPS_CONTROL":
                    // Takes the installed package list from DpcUtil with the argument true, then
                    // passes the whole list to the cache-clear block list handling with flag
                    // unchanged.
                    List<String> packageNameList = DpcUtil.getInstalledApps(true);

                    // The result of this call is not kept. Only the app-removal protection call
                    // below decides applied.
                    KnoxUtil.manageClearCacheBlackList(mContext, packageNameList, flag, true);

                    // The null package argument is passed as-is to KnoxUtil.
                    applied = KnoxUtil.enableDisableAppRemovalProtection(mContext, null, !flag, true);
                    break;

                case "DISALLOW_OUTGOING_CALLS":
                    applied = manageOutgoingCalls(flag);
                    break;

                case "lockNotificationBar":
                    // The only key that is not upper case. It calls the public manageStatusBar,
                    // which skips its own setup because edm was assigned above.
                    applied = manageStatusBar(flag);
                    break;
                case "DISALLOW_AIRPLANE_MODE":
                    applied = manageAirplaneMode(flag);
                    break;
                case "DISALLOW_CREATE_WINDOWS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CREATE_WINDOWS couldn't find any restriction in knox");
                    break;
                case "DISALLOW_BLUETOOTH":
                    applied = manageBluetooth(flag);
                    break;
                case "DISALLOW_OUTGOING_BEAM":
                    applied = manageAndroidBeam(flag);
                    break;
                case "DISALLOW_NETWORK_RESET":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_NETWORK_RESET couldn't find any restriction in knox");
                    break;
                case "DISALLOW_BLUETOOTH_SHARING":
                    applied = manageBluetoothSharing(flag);
                    break;
                case "DISALLOW_AUTOFILL":
                    applied = manageAutoFill(flag);
                    break;

                case "DISALLOW_SMS":
                    // Blocks or allows both incoming and outgoing SMS together.
                    applied = manageSmsRestriction(flag);
                    break;
                case "DISALLOW_DATA_ROAMING":
                    applied = manageDataRoaming(flag);
                    break;
                case "DISALLOW_CONFIG_DATE_TIME":
                    applied = manageDateTime(flag);
                    break;
                case "DISALLOW_CROSS_PROFILE_COPY_PASTE":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CROSS_PROFILE_COPY_PASTE couldn't find any restriction in knox");
                    break;
                case "DISALLOW_CONTENT_CAPTURE":
                    // Shares its helper with DISALLOW_SCREEN_CAPTURE.
                    applied = manageScreenCapture(flag);
                    break;
                case "DISALLOW_CONTENT_SUGGESTIONS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONTENT_SUGGESTIONS couldn't find any restriction in knox");
                    break;

                case "DISALLOW_CONFIG_TETHERING":
                    applied = manageTethering(flag);
                    break;
                case "DISALLOW_CONFIG_PRIVATE_DNS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_PRIVATE_DNS couldn't find any restriction in knox");
                    break;
                case "DISALLOW_CONFIG_MOBILE_NETWORKS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_MOBILE_NETWORKS couldn't find any restriction in knox");
                    break;

                case "DISALLOW_CONFIG_VPN":
                    applied = manageVpn(flag);
                    break;

                case "DISALLOW_DEBUGGING_FEATURES":
                    // Debugging features map to Knox developer mode.
                    applied = manageDeveloperMode(flag);
                    break;
                case "DISALLOW_FUN":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_FUN couldn't find any restriction in knox");
                    break;

                case "DISALLOW_CONFIG_LOCATION":
                    // The Knox call used depends on the SDK level; see manageLocationConfig.
                    applied = manageLocationConfig(flag);
                    break;
                case "DISALLOW_CONFIG_LOCALE":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_DATE_TIME couldn't find any restriction in knox");
                    break;
                case "DISALLOW_MODIFY_ACCOUNTS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_MODIFY_ACCOUNTS couldn't find any restriction in knox");
                    break;

                case "DISALLOW_CONFIG_CREDENTIALS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_CREDENTIALS couldn't find any restriction in knox");
                    break;
                case "DISALLOW_UNIFIED_PASSWORD":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_UNIFIED_PASSWORD couldn't find any restriction in knox");
                    break;

                case "DISALLOW_CONFIG_CELL_BROADCASTS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_CELL_BROADCASTS couldn't find any restriction in knox");
                    break;
                case "DISALLOW_CONFIG_BLUETOOTH":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_BLUETOOTH couldn't find any restriction in knox");
                    break;
                case "DISALLOW_CONFIG_SCREEN_TIMEOUT":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_CONFIG_SCREEN_TIMEOUT couldn't find any restriction in knox");
                    break;

                case "DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY couldn't find any restriction in knox");
                    break;

                case "DISALLOW_INSTALL_UNKNOWN_SOURCES":
                    // Unknown sources map to Knox's non-market apps setting.
                    applied = manageNonMarketApps(flag);
                    break;
                case "DISALLOW_PRINTING":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_PRINTING couldn't find any restriction in knox");
                    break;

                case "DISALLOW_SET_USER_ICON":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_SET_USER_ICON couldn't find any restriction in knox");
                    break;
                case "DISALLOW_SET_WALLPAPER":
                    applied = manageWallpaper(flag);
                    break;
                case "DISALLOW_SHARE_INTO_MANAGED_PROFILE":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_SHARE_INTO_MANAGED_PROFILE couldn't find any restriction in knox");
                    break;
                case "DISALLOW_SHARE_LOCATION":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_SHARE_LOCATION couldn't find any restriction in knox");
                    break;
                case "DISALLOW_SYSTEM_ERROR_DIALOGS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() DISALLOW_SYSTEM_ERROR_DIALOGS couldn't find any restriction in knox");
                    break;

                case "DISALLOW_UNINSTALL_APPS":
                    // Uses the Knox application uninstallation mode rather than a boolean allow
                    // call.
                    applied = manageUninstallApps(flag);
                    break;

                case "DISALLOW_UNMUTE_MICROPHONE":
                    applied = manageMicrophone(flag);
                    break;
                case "DISALLOW_USER_SWITCH":
                    // User switching is mapped to the multi-user allowance.
                    applied = manageMultiUser(flag);
                    break;
                case "ENSURE_VERIFY_APPS":
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside enableDisableRestriction() ENSURE_VERIFY_APPS couldn't find any restriction in knox");
                    break;

                default:
                    break;
            }

            // Maps the boolean to the status strings; an exception never reaches here because the
            // catch returns its own text.
            if (applied) {
                return "OK";
            } else {
                return "FAILURE";
            }
        } catch (Exception e) {
            // The exception text itself is returned, so callers see neither "OK" nor "FAILURE" in
            // this case.
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside enableDisableRestriction() Exception is :" + e.toString());
            return e.toString();
        }
    }

    /**
     * flag true calls allowAirplaneMode(false); flag false allows it again.
     */
    private static boolean manageAirplaneMode(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().allowAirplaneMode(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAirPlaneMode() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAirPlaneMode() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageAirPlaneMode() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls allowAndroidBeam(false); the Knox result is returned.
     */
    private static boolean manageAndroidBeam(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().allowAndroidBeam(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAndroidBeam() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageAndroidBeam() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageAndroidBeam() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true turns Bluetooth off entirely, which is wider than manageBluetoothSharing.
     */
    private static boolean manageBluetooth(boolean flag) {
        try {
            // flag true calls allowBluetooth(false), and flag false re-allows Bluetooth.
            boolean success = edm.getRestrictionPolicy().allowBluetooth(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageBlueTooth() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageBlueTooth() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageBlueTooth() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * A single Knox call, setTethering(!flag), covers tethering as a whole.
     */
    private static boolean manageTethering(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().setTethering(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageTetheringForAllInterface() applied succesfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageTetheringForAllInterface() failed to applied");
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageTetheringForAllInterface() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageSmsRestriction(boolean flag) {
        try {
            PhoneRestrictionPolicy policy = edm.getPhoneRestrictionPolicy();
            boolean success = false;
            // && short-circuits: if blocking incoming SMS fails, outgoing SMS is not attempted and
            // success stays false.
            if (flag) {
                if (policy.allowIncomingSms(false) && policy.allowOutgoingSms(false))
                    success = true;
                else
                    success = false;
            } else {
                // In the allow branch success starts false, so both calls must return true. A
                // failure in either leaves success false, and if the first fails the second is
                // skipped.
                if (policy.allowIncomingSms(true) && policy.allowOutgoingSms(true))
                    success = true;
            }
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSMSRestriction() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSMSRestriction() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageSMSRestriction() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * flag true calls allowVpn(false); the Knox result is returned.
     */
    private static boolean manageVpn(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().allowVpn(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageVPN() applied succesfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageVPN() failed to applied");
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageVPN() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageOutgoingCalls(boolean flag) {
        try {
            boolean success = false;
            PhoneRestrictionPolicy policy = edm.getPhoneRestrictionPolicy();
            if (flag) {
                // The pattern ".*", read as a regular expression, matches any string, so every
                // outgoing number is restricted.
                success = policy.addOutgoingCallRestriction(".*");
            } else {
                // Removing takes no argument, so the whole outgoing-call restriction is lifted,
                // not just the ".*" entry.
                success = policy.removeOutgoingCallRestriction();
            }
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageOutgoingCalls() applied Successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageOutgoingCalls() applied failed");
            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageOutgoingCalls() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageUsbMassStorage(boolean flag) {
        try {
            // setUsbMassStorageState returns an int status, not a boolean; only 0 counts as
            // success, and any other code returns false.
            if (CustomDeviceManager.getInstance().getSystemManager().setUsbMassStorageState(!flag) == 0) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside muteUnMuteVolume() applied successfully");
                return true;
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside muteUnMuteVolume() failed to applied");
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside muteUnMuteVolume() Exception is :" + e.toString());
            return false;
        }

    }

    /**
     * flag true calls allowUsbHostStorage(false) on the restriction policy.
     */
    private static boolean manageUsbHostStorage(boolean flag) {
        try {
            boolean success = edm.getRestrictionPolicy().allowUsbHostStorage(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside mountUSBStorage() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside mountUSBStorage() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside mountUSBStorage() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageVolumeAdjust(boolean flag) {
        try {
            // The volume panel is switched with !flag through CustomDeviceManager; a status of 0
            // means success, and any other value returns false.
            if (CustomDeviceManager.getInstance().getSystemManager().setVolumePanelEnabledState(!flag) == 0) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageVolumeAdjust() restriction applied successfully");
                return true;
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageVolumeAdjust() failed to applied restrictions");
                return false;
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageVolumeAdjust() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageWallpaper(boolean flag) {
        try {
            // flag true calls allowWallpaperChange(false).
            boolean success = edm.getRestrictionPolicy().allowWallpaperChange(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSetWallPaper() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageSetWallPaper() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageSetWallPaper() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageMicrophone(boolean flag) {
        try {
            // flag true calls setMicrophoneState(false), turning the microphone off rather than
            // only muting it.
            boolean success = edm.getRestrictionPolicy().setMicrophoneState(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside muteUnMuteVolume() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside muteUnMuteVolume() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside muteUnMuteVolume() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageNonMarketApps(boolean flag) {
        try {
            // flag true calls setAllowNonMarketApps(false).
            boolean success = edm.getRestrictionPolicy().setAllowNonMarketApps(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageInstallNonMarketApps() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageInstallNonMarketApps() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageInstallNonMarketApps() Exception is :" + e.toString());
            return false;
        }
    }


    private static boolean manageDeveloperMode(boolean flag) {
        try {
            // flag true calls allowDeveloperMode(false).
            boolean success = edm.getRestrictionPolicy().allowDeveloperMode(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageDebuggingFeature() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageDebuggingFeature() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageDebuggingFeature() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageDataRoaming(boolean flag) {
        try {
            // setRoamingData's return value is not read, so this helper returns true whenever no
            // exception is thrown.
            edm.getRoamingPolicy().setRoamingData(!flag);
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageDataRoaming() applied successfully");
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageDataRoaming() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageDateTime(boolean flag) {
        try {
            // flag true calls setDateTimeChangeEnabled(false); the Knox result decides the
            // explicit true or false returned.
            boolean success = edm.getDateTimePolicy().setDateTimeChangeEnabled(!flag);
            if (success) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageDateTime() restriction applied successfully");
                return true;
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageDateTime() failed to applied restrictions");
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageDateTime() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageUninstallApps(boolean flag) {
        try {
            boolean success = false;
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            // The mode constant is chosen by flag: true passes 0 and false passes 1. The values go
            // to Knox as they are.
            if (flag) {
                success = appPolicy.setApplicationUninstallationMode(0);
            } else {
                success = appPolicy.setApplicationUninstallationMode(1);
            }
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageUnInstallApps() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageUnInstallApps() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageUnInstallApps() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageInstallApps(boolean flag) {
        try {
            boolean success = false;
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();
            // Same mapping as manageUninstallApps: flag true passes 0 to
            // setApplicationInstallationMode and false passes 1.
            if (flag) {
                success = appPolicy.setApplicationInstallationMode(0);
            } else {
                success = appPolicy.setApplicationInstallationMode(1);
            }
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageInstallApps() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageInstallApps() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageInstallApps() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageFactoryReset(boolean flag) {
        try {
            // flag true calls allowFactoryReset(false).
            boolean success = edm.getRestrictionPolicy().allowFactoryReset(!flag);
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageFactoryReset() applied successfully ");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageFactoryReset() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageFactoryReset() Exception is :" + e.toString());
            return false;
        }
    }

    private static boolean manageLocationConfig(boolean flag) {
        try {
            boolean success = false;
            LocationPolicy locationPolicy = edm.getLocationPolicy();
            // Above API 26, the single GPS state-change switch is used. At API 26 and below, each
            // location provider is switched one by one instead.
            if (Build.VERSION.SDK_INT > 26) {
                success = locationPolicy.setGPSStateChangeAllowed(!flag);
            } else {
                List<String> listProviders = locationPolicy.getAllLocationProviders();
                // success becomes true if any one provider accepts the change; failures do not
                // stop the loop. An empty provider list leaves success false. For example, with
                // providers gps and network where only gps succeeds, the result is true.
                for (int i = 0; i < listProviders.size(); i++) {
                    AppLogger.logInfo("\r\nLocationProviders: " + listProviders.get(i).toString());
                    if (locationPolicy.setLocationProviderState(listProviders.get(i).toString(), !flag)) {
                        success = true;
                    }
                }
            }
            if (success)
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageLocationConfig() applied successfully");
            else
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside manageLocationConfig() failed to applied");

            return success;
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside manageLocationConfig() Exception is :" + e.toString());
            return false;
        }
    }

    // Suspends the listed apps and unsuspends every other installed app
    public static boolean suspendApps(EnterpriseDeviceManager edm, ApplicationPolicy appPolicy, ItemListResponse itemList) {
        // The app context is used for the KnoxUtil calls, for ConfigStore2 and for error logging.
        Context context = MyApplication.getAppContext();
        JSONArray arr = new JSONArray();
        try {
            // The returned list must support remove, since listed packages are taken out of it
            // below. An exception here, or a null item list, goes to the catch and sends a FAILURE
            // callback.
            List<String> packageNamesList = DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[KnoxRestrictions] inside isKnox packageNamesListNotSuspend " + packageNamesList.size());
            AppLogger.logInfo("[KnoxRestrictions] inside isKnox packageNamesTosuspend " + itemList.getItems().size());
            // Sized to the item count, so every listed identifier is suspended, including ones not
            // found among the installed apps.
            String[] packageNamesTosuspend = new String[itemList.getItems().size()];
            int i = 0;
            for (AppIdentifier id : itemList.getItems()) {
                packageNamesTosuspend[i] = id.getAppIdentifier();
                AppLogger.logInfo("[KnoxRestrictions] inside isKnox suspendAppsList() adding packageNames " + packageNamesTosuspend[i]);
                // Example: installed [a, b, c] and items [b, x] give the suspend array [b, x] and
                // leave [a, c] in the installed list.
                if (packageNamesList.contains(id.getAppIdentifier()))
                    packageNamesList.remove(id.getAppIdentifier());
                i++;
            }
            AppLogger.logInfo("[KnoxRestrictions] inside  isKnox suspendAppsList()  packageNames " + packageNamesTosuspend.length);
            // Suspending comes first and unsuspending the rest second; in the example, a and c are
            // unsuspended after b and x are suspended.
            KnoxUtil.suspendApps(context, edm, appPolicy, packageNamesTosuspend);
            KnoxUtil.unSuspendApps(context, edm, appPolicy, packageNamesList.toArray(new String[packageNamesList.size()]));
            // Stored only after both KnoxUtil calls return without an exception; on failure the
            // earlier stored list is kept.
            ConfigStore2.setSuspendedAppsList(context, itemList);

            // The callback reports the policy name "blockedApps" with status SUCCESS and an empty
            // detail.
            MpcUtil.sendPolicyCallback("blockedApps", "SUCCESS", "");
            return true;
        } catch (Exception e) {
            // The catch sends the same policy name with FAILURE and the exception text as detail.
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside isKnox suspendAppsList() Exception is :" + e.toString());
            MpcUtil.sendPolicyCallback("blockedApps", "FAILURE", e.toString());
            return false;
        }
    }


    // Hides all packages except the allowed ones; the settings app is blocked from starting instead
    public static boolean hideAllAppsExceptAllowed(EnterpriseDeviceManager edm, ApplicationPolicy appPolicy, List<EnrollmentInfo> allowedAppsList) {
        Context context = MyApplication.getAppContext();

        JSONArray hiddenAppsArray = new JSONArray();
        try {
            // The installed list shrinks as allowed packages are removed, leaving only the
            // packages to hide.
            List<String> packageNamesList = DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[KnoxRestrictions] inside isKNOX packageNamesList " + packageNamesList.size());
            AppLogger.logInfo("[KnoxRestrictions] inside isKNOX allowedAppsList  " + allowedAppsList.size());
            AppLogger.logInfo("[KnoxRestrictions] inside isKNOX new hiddenAppsArray  " + hiddenAppsArray.length());

            // Allowed packages are identified by getDeviceId() on each EnrollmentInfo. Each one is
            // unsuspended one at a time and taken out of the list to hide.
            for (EnrollmentInfo info : allowedAppsList) {
                KnoxUtil.unSuspendApps(context, edm, appPolicy, new String[]{info.getDeviceId()});
                if (packageNamesList.contains(info.getDeviceId())) {
                    packageNamesList.remove(info.getDeviceId());
                }
            }

            AppLogger.logInfo("[KnoxRestrictions] inside isKNOX hideallappsExceptallowedList() packageNamesList after" + packageNamesList.size());
            // Resolved once so that the loop below can single out the Settings package by a
            // case-insensitive match.
            String settingsAppPackageName = DpcUtil.querySettingsPackageName(context);
            AppLogger.logInfo("[KnoxRestrictions] inside hideallappsExceptallowedList() settingsAppPackageName" + settingsAppPackageName);
            for (String packageName : packageNamesList) {
                // Settings is not suspended. It is stopped, then both "com.android.settings" and
                // the resolved name are added to the prevent-start block list. If Settings is in
                // the allowed list, it was removed above and is neither stopped nor blocked.
                if (packageName.equalsIgnoreCase(settingsAppPackageName)) {
                    appPolicy.stopApp(settingsAppPackageName);
                    List<String> prevPackageNamesList = new ArrayList<>();
                    prevPackageNamesList.add("com.android.settings");
                    prevPackageNamesList.add(settingsAppPackageName);
                    appPolicy.addPackagesToPreventStartBlackList(prevPackageNamesList);
                    AppLogger.logInfo("[KnoxRestrictions] inside hideallappsExceptallowedList() settingsAppPackageName adedd in preventstartlist");

                } else {
                    // The JSON entry is built before suspending. If building it fails, the package
                    // is still suspended but missing from the stored hidden list.
                    addInHiddenAppList(hiddenAppsArray, packageName, MyApplication.getAppContext());
                    KnoxUtil.suspendApps(context, edm, appPolicy, new String[]{packageName});
                }
            }

            // Repeats the first pass after the suspensions, so each allowed package is unsuspended
            // last. The removal finds nothing left unless the installed list held the same name
            // twice.
            for (EnrollmentInfo info : allowedAppsList) {
                KnoxUtil.unSuspendApps(context, edm, appPolicy, new String[]{info.getDeviceId()});
                if (packageNamesList.contains(info.getDeviceId())) {
                    packageNamesList.remove(info.getDeviceId());
                }
            }
            AppLogger.logInfo("[KnoxRestrictions] inside  isKNOX hideallappsExceptallowedList() done");
            // The kiosk list is stored only after every suspend call has returned without an
            // exception.
            ConfigStore2.setKioskAppsList(context, allowedAppsList);
            // Disabled apps drop out of the launcher query: the stored list is how leaving kiosk
            // mode (getInstalledApps) finds them again
            ConfigStore2.setHiddenAppsList(context, hiddenAppsArray);
            // Runs last, so packages named in the ignoreListPackages resource end up unsuspended
            // even if the loop above suspended them.
            KnoxUtil.unSuspendApps(context, edm, appPolicy, context.getResources().getStringArray(R.array.ignoreListPackages));
            AppLogger.logInfo("[KnoxRestrictions] inside hideallappsExceptallowedList() ignoreListPackages executed ");
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside isKNOX hideallappsExceptallowedList() Exception is :" + e.toString());
            return false;
        }
    }

    /**
     * Builds one app-info JSON object for packageName and appends it to hiddenAppsArray. Nothing
     * is returned, and on any exception the package is simply left out.
     */
    private static void addInHiddenAppList(JSONArray hiddenAppsArray, String packageName, Context context) {
        String appsId;
        String appName;
        String softwareVersion;
        String isSystemApp;
        String updatedAt;
        try {
            // The id comes from MpcUtil.generateNameUuid on the package name, so the same package
            // always gets the same id.
            appsId = MpcUtil.generateNameUuid(packageName);

            // Throws for a package that is not installed; the catch below then logs it and nothing
            // is added.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            softwareVersion = packageInfo.versionName;
            // Concatenating with "" turns the CharSequence label into a String.
            appName = "" + packageInfo.applicationInfo.loadLabel(context.getPackageManager());
            // Tests the FLAG_SYSTEM bit: "1" for a system app and "0" otherwise.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemApp = "1";
            } else {
                isSystemApp = "0";
            }

            // getInstallerPackageName can return null, for example for preinstalled apps; null is
            // replaced by "" before it goes into the JSON.
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            if (installer == null) {
                installer = "";
            }

            // Despite the name, this value comes from firstInstallTime, formatted with the pattern
            // shown.
            updatedAt = MpcUtil.formatDate("yyyyMMddHHmmss.SSSSSS", packageInfo.firstInstallTime);

            // The remaining literal arguments and nulls are passed through to
            // JsonHandler.createAppInfoJson as they are.
            hiddenAppsArray.put(JsonHandler.createAppInfoJson(appsId, packageName, appName, "android", softwareVersion, "android", "1", updatedAt, installer, isSystemApp, null, null, null, MpcUtil.generateComponentsArray(context, packageName)));

        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KnoxRestrictions] inside isKNOX  addInHiddenApplist() Exception is :" + e.toString());
        }
    }

    /**
     * Reverses hideAllAppsExceptAllowed: it empties the stored kiosk list, unsuspends every
     * installed package and clears the prevent-start block list. It then blocks Settings from
     * starting again only if the stored suspended list names it; other suspended-list entries are
     * not re-suspended here. Returns false and logs on any exception.
     */
    public static boolean unhideAllAppsExceptAllowed(EnterpriseDeviceManager edm, ApplicationPolicy appPolicy) {
        Context context = MyApplication.getAppContext();
        JSONArray hiddenAppsArray = new JSONArray();
        try {
            List<EnrollmentInfo> allowedAppsList = new ArrayList<>();
            // An empty list is stored first, so the kiosk list is cleared even if a later step
            // throws.
            ConfigStore2.setKioskAppsList(context, allowedAppsList);
            List<String> packageNamesList = DpcUtil.getInstalledApps(true);
            AppLogger.logInfo("[KnoxRestrictions] inside isKnox packageNamesList " + packageNamesList.size());
            // Each package gets its own unSuspendApps call with a one-element array.
            for (String packageName : packageNamesList) {
                AppLogger.logInfo("[KnoxRestrictions] isKnox inside unhideallappsExceptallowedList() " + packageName);
                KnoxUtil.unSuspendApps(context, edm, appPolicy, new String[]{packageName});
            }

            String settingsAppPackageName = DpcUtil.querySettingsPackageName(context);
            // Clears the whole prevent-start block list, including the two Settings entries added
            // during hiding.
            appPolicy.clearPreventStartBlackList();
            AppLogger.logInfo("[KnoxRestrictions] inside unhideallappsExceptallowedList() settingsAppPackageName enabling " + settingsAppPackageName);
            // getItems() may return null, which the loop below treats as an empty list.
            List<AppIdentifier> appIdentifierList = ConfigStore2.getSuspendedAppsList(context).getItems();
            // No block list stored yet: nothing to block again
            for (AppIdentifier appIdentifier : appIdentifierList != null ? appIdentifierList : new ArrayList<AppIdentifier>()) {
                // The match is case-insensitive, as in hideAllAppsExceptAllowed. Both
                // "com.android.settings" and the resolved name are added back.
                if (appIdentifier.getAppIdentifier().equalsIgnoreCase(settingsAppPackageName)) {
                    AppLogger.logInfo("[KnoxRestrictions] inside unhideallappsExceptallowedList() settingsAppPackageName disabled again " + settingsAppPackageName);
                    List<String> prevPackageNamesList = new ArrayList<>();
                    prevPackageNamesList.add("com.android.settings");
                    prevPackageNamesList.add(settingsAppPackageName);
                    appPolicy.addPackagesToPreventStartBlackList(prevPackageNamesList);
                }
            }

            AppLogger.logInfo("[KnoxRestrictions] inside  isKnox unhideallappsExceptallowedList() done");
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside isKnox unhideallappsExceptallowedList() Exception  : " + e.toString());
            return false;
        }
    }

    /**
     * Clears existing firewall rules and turns the firewall off if it is on, then adds one Knox rule
     * per configured rule (ip/port range, direction, protocol, redirect) and one domain filter per
     * profile (allow/deny lists, DNS), and turns the firewall on when any was given. A rule or
     * profile that fails is named in the SUCCESS callback's detail. Any other exception sends a
     * "defenderFirewall" FAILURE callback and returns false.
     */
    public static boolean applyFirewallSettings(EnterpriseDeviceManager enterpriseDeviceManager, FirewallResponse2 firewallResponse) {
        Context context = MyApplication.getAppContext();
        JSONObject jsonObjectContext = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside applyFireWallSettings() FireWall");
            Firewall firewall = enterpriseDeviceManager.getFirewall();
            // Rules are cleared before the firewall is disabled. A failure in clearing is only
            // logged inside clearAllIpRules and does not stop the steps below.
            clearAllIpRules(firewall);
            // Read after clearing; the firewall is switched off so rules are added while it is
            // disabled.
            boolean mFireWallEnabled = firewall.isFirewallEnabled();
            if (mFireWallEnabled) {
                //if already enabled disable it
                firewall.enableFirewall(false);

            }
            // A null data object, or data with no rules and no profiles, leaves the firewall off
            // and still sends SUCCESS with an empty detail.
            FirewallResponse2.FirewallData data = firewallResponse.getData();
            List<FirewallRule> rules = new ArrayList<>();
            if (data != null && data.getRules() != null) {
                for (FirewallResponse2.FirewallRule rule : data.getRules()) {
                    try {
                        // The action is trimmed and upper-cased before valueOf, so " allow "
                        // becomes ALLOW. An unknown or null action throws, and the catch records
                        // it under "rule " plus the rule's name.
                        FirewallRule.RuleType ruleType = FirewallRule.RuleType.valueOf(rule.getAction().trim().toUpperCase());
                        // Each enum field goes through toEnum with a default, so a missing address
                        // type becomes IPV4, direction and protocol become ALL, and interface
                        // becomes ALL_NETWORKS.
                        FirewallRule firewallRule = new FirewallRule(ruleType, toEnum(Firewall.AddressType.class, rule.getAddressType(), Firewall.AddressType.IPV4));
                        // A missing IP range or port range becomes "*", which is passed to Knox
                        // unchanged.
                        firewallRule.setIpAddress(rule.getIpAddressRange() != null ? rule.getIpAddressRange() : "*");
                        firewallRule.setPortNumber(rule.getPortNumberRange() != null ? rule.getPortNumberRange() : "*");
                        firewallRule.setDirection(toEnum(Firewall.Direction.class, rule.getDirection(), Firewall.Direction.ALL));
                        firewallRule.setProtocol(toEnum(Firewall.Protocol.class, rule.getProtocol(), Firewall.Protocol.ALL));
                        firewallRule.setNetworkInterface(toEnum(Firewall.NetworkInterface.class, rule.getInterfaceType(), Firewall.NetworkInterface.ALL_NETWORKS));
                        // The application is set only for a non-empty package name; otherwise the
                        // rule keeps whatever application the FirewallRule constructor set.
                        if (rule.getPackageName() != null && rule.getPackageName().length() > 0) {
                            firewallRule.setApplication(toAppIdentity(rule.getPackageName()));
                        }
                        // Only REDIRECT rules need a target. The port is trimmed and parsed, so
                        // "8080 " becomes 8080, while a null or non-numeric port throws and drops
                        // this one rule.
                        if (ruleType == FirewallRule.RuleType.REDIRECT) {
                            firewallRule.setTargetIpAddress(rule.getRedirectIpAddress());
                            firewallRule.setTargetPortNumber(Integer.parseInt(rule.getRedirectPortNumber().trim()));
                        }
                        rules.add(firewallRule);
                    } catch (Exception e) {
                        // Parse failures are keyed by rule name. Knox rejections later are keyed
                        // by index, so both kinds of key share the "rule " prefix.
                        jsonObject.put("rule " + rule.getName(), e.toString());
                    }
                }
            }
            List<DomainFilterRule> domainRules = new ArrayList<>();
            if (data != null && data.getProfiles() != null) {
                for (FirewallResponse2.FirewallProfile profile : data.getProfiles()) {
                    // Profiles are built outside any per-item try. One failing profile throws to
                    // the outer catch, after the rules have been cleared and the firewall switched
                    // off, and a FAILURE callback is sent.
                    DomainFilterRule domainRule = new DomainFilterRule(toAppIdentity(profile.getPackageName()),
                            profile.getDenyList() != null ? profile.getDenyList() : new ArrayList<String>(),
                            profile.getAllowList() != null ? profile.getAllowList() : new ArrayList<String>());
                    // DNS servers are set only when provided; otherwise the DomainFilterRule keeps
                    // its own defaults.
                    if (profile.getDns1() != null) domainRule.setDns1(profile.getDns1());
                    if (profile.getDns2() != null) domainRule.setDns2(profile.getDns2());
                    domainRules.add(domainRule);
                }
            }
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside applyFireWallSettings() rules " + rules.size() + " domainRules " + domainRules.size());
            if (rules.size() > 0) {
                // Response indices follow the array of rules that parsed, not the original rule
                // list. For example, if rule A fails to parse and B and C are added, a Knox
                // rejection of C is reported as "rule 1".
                putFailedResponses(firewall.addRules(rules.toArray(new FirewallRule[0])), "rule", jsonObject);
            }
            if (domainRules.size() > 0) {
                // Domain filter failures are keyed "domainFilter" plus their index in the profile
                // order.
                putFailedResponses(firewall.addDomainFilterRules(domainRules), "domainFilter", jsonObject);
            }
            // The firewall is enabled when at least one rule or domain filter was built, even if
            // Knox rejected every one of them.
            if (rules.size() + domainRules.size() > 0) {
                firewall.enableFirewall(true);
            }
            // SUCCESS is sent even when some rules failed; the detail is the JSON of failures, or
            // "" when there were none.
            MpcUtil.sendPolicyCallback("defenderFirewall", "SUCCESS", jsonObject.length() > 0 ? jsonObject.toString() : "");
            return true;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KnoxRestrictions] inside isKnox FireWall() Exception is :" + e.toString());
            MpcUtil.sendPolicyCallback("defenderFirewall", "FAILURE", e.toString());
            return false;
        }
    }

    /**
     * A null or blank value gives the default; any other value must name a constant of the enum
     * (case-insensitive), else it throws.
     */
    private static <E extends Enum<E>> E toEnum(Class<E> type, String value, E defaultValue) {
        // Example: " all " is trimmed and upper-cased to ALL. A value that is not a constant name
        // makes Enum.valueOf throw IllegalArgumentException, which the per-rule catch in
        // applyFirewallSettings records.
        return (value == null || value.trim().length() == 0) ? defaultValue : Enum.valueOf(type, value.trim().toUpperCase());
    }

    /**
     * A null or empty package name stands for every application ("*").
     */
    private static AppIdentity toAppIdentity(String packageName) {
        AppIdentity appIdentity = new AppIdentity();
        // Only null or length zero is replaced by "*"; a blank string such as " " is passed as the
        // package name unchanged.
        appIdentity.setPackageName(packageName != null && packageName.length() > 0 ? packageName : "*");
        return appIdentity;
    }

    /**
     * Puts the message of every response that is not SUCCESS into failures, keyed by kind and index.
     */
    private static void putFailedResponses(FirewallResponse[] responses, String kind, JSONObject failures) throws Exception {
        // A null response array adds nothing, so Knox calls that return no responses count as
        // having no failures.
        if (responses != null) {
            for (int i = 0; i < responses.length; i++) {
                if (responses[i].getResult() != FirewallResponse.Result.SUCCESS) {
                    // ""+ turns a null message into the text "null" instead of throwing.
                    failures.put(kind + " " + i, "" + responses[i].getMessage());
                }
            }
        }
    }

    /**
     * Logs each response message from clearing the rules and returns nothing. It logs through
     * mContext, which is set only by enableDisableRestriction or manageStatusBar.
     */
    private static void clearAllIpRules(Firewall firewall) {
        try {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside Firewall clearAllIpRules() ");
            // The argument 15 is passed to clearRules as it is; the responses are used only for
            // logging.
            FirewallResponse[] response = firewall.clearRules(15);
            if (response != null) {
                for (FirewallResponse resp : response) {
                    ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside Firewall clearAllIpRules() " + resp.getMessage().toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[KnoxRestrictions] inside clearAllIpRules() Firewall Exception is :" + e.toString());
        }
    }
}
