/*
 * Switches a single user restriction on or off for the admin component through
 * DevicePolicyManager, passing the caller's string key straight to addUserRestriction or
 * clearUserRestriction and reporting the result as a boolean. The static initializer runs once,
 * when the class is first initialized. It builds arrays that pair restriction keys with string
 * resource ids, plus several plain string groups of keys. Because these are local variables, no
 * method can read them afterwards. Keys repeat across groups without deduplication:
 * no_config_date_time, for example, sits in both resource-paired arrays and in three of the string
 * groups.
 */
package com.norribex.vantage.vantagemdm.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

/**
 * Holds user restriction keys and a static method that adds or clears one restriction. Instances
 * keep no state, so only enableDisableUserRestriction has any effect.
 */
public class UserRestrictionType
{
    // The restriction lists are built here but not kept
    static
    {
        // Pairs each key with a string resource id for its title. The keys are the literal values
        // of UserManager's restriction constants, the same text enableDisableUserRestriction
        // expects. Resource names do not always mirror the key: "no_control_apps" uses
        // disallow_apps_control and "no_physical_media" uses disallow_mount_physical_media. Every
        // referenced R.string field must exist, or the class will not compile.
        UserRestrictionType [] profileOwnerUserProfileRestriction = {
                new UserRestrictionType("allow_parent_profile_app_linking", R.string.allow_parent_profile_app_linking),
                new UserRestrictionType("no_add_managed_profile", R.string.disallow_add_managed_profile),
                new UserRestrictionType("no_add_user", R.string.disallow_add_user),
                new UserRestrictionType("no_adjust_volume", R.string.disallow_adjust_volume),
                new UserRestrictionType("no_control_apps", R.string.disallow_apps_control),
                new UserRestrictionType("no_bluetooth", R.string.disallow_bluetooth),
                new UserRestrictionType("no_config_bluetooth", R.string.disallow_config_bluetooth),
                new UserRestrictionType("no_config_cell_broadcasts", R.string.disallow_config_cell_broadcasts),
                new UserRestrictionType("no_config_credentials", R.string.disallow_config_credentials),
                new UserRestrictionType("no_config_mobile_networks", R.string.disallow_config_mobile_networks),
                new UserRestrictionType("no_config_tethering", R.string.disallow_config_tethering),
                new UserRestrictionType("no_config_vpn", R.string.disallow_config_vpn),
                new UserRestrictionType("no_config_wifi", R.string.disallow_config_wifi),
                new UserRestrictionType("no_create_windows", R.string.disallow_create_windows),
                new UserRestrictionType("no_system_error_dialogs", R.string.disallow_system_error_dialogs),
                new UserRestrictionType("no_cross_profile_copy_paste", R.string.disallow_cross_profile_copy_paste),
                new UserRestrictionType("no_data_roaming", R.string.disallow_data_roaming),
                new UserRestrictionType("no_debugging_features", R.string.disallow_debugging_features),
                new UserRestrictionType("no_factory_reset", R.string.disallow_factory_reset),
                new UserRestrictionType("no_fun", R.string.disallow_fun),
                new UserRestrictionType("no_install_apps", R.string.disallow_install_apps),
                new UserRestrictionType("no_install_unknown_sources", R.string.disallow_install_unknown_sources),
                new UserRestrictionType("no_install_unknown_sources_globally", R.string.disallow_install_unknown_sources_globally),
                new UserRestrictionType("no_modify_accounts", R.string.disallow_modify_accounts),
                new UserRestrictionType("no_physical_media", R.string.disallow_mount_physical_media),
                new UserRestrictionType("no_network_reset", R.string.disallow_network_reset),
                new UserRestrictionType("no_outgoing_beam", R.string.disallow_outgoing_beam),
                new UserRestrictionType("no_outgoing_calls", R.string.disallow_outgoing_calls),
                new UserRestrictionType("no_remove_managed_profile", R.string.disallow_remove_managed_profile),
                new UserRestrictionType("no_remove_user", R.string.disallow_remove_user),
                new UserRestrictionType("no_safe_boot", R.string.disallow_safe_boot),
                new UserRestrictionType("no_set_user_icon", R.string.disallow_set_user_icon),
                new UserRestrictionType("no_set_wallpaper", R.string.disallow_set_wallpaper),
                new UserRestrictionType("no_share_location", R.string.disallow_share_location),
                new UserRestrictionType("no_sms", R.string.disallow_sms),
                new UserRestrictionType("no_uninstall_apps", R.string.disallow_uninstall_apps),
                new UserRestrictionType("no_unmute_microphone", R.string.disallow_unmute_microphone),
                new UserRestrictionType("no_usb_file_transfer", R.string.disallow_usb_file_transfer),
                new UserRestrictionType("ensure_verify_apps", R.string.ensure_verify_apps),
                new UserRestrictionType("no_autofill", R.string.disallow_autofill),
                new UserRestrictionType("no_bluetooth_sharing", R.string.disallow_bluetooth_sharing),
                new UserRestrictionType("no_unified_password", R.string.disallow_unified_password),
                new UserRestrictionType("no_user_switch", R.string.disallow_user_switch),
                new UserRestrictionType("no_config_location", R.string.disallow_config_location),
                new UserRestrictionType("no_airplane_mode", R.string.disallow_airplane_mode),
                new UserRestrictionType("no_config_brightness", R.string.disallow_config_brightness),
                new UserRestrictionType("no_config_date_time", R.string.disallow_config_date_time),
                new UserRestrictionType("no_config_screen_timeout", R.string.disallow_config_screen_timeout),
                new UserRestrictionType("no_ambient_display", R.string.disallow_ambient_display),
                new UserRestrictionType("no_sharing_into_profile", R.string.disallow_share_into_work_profile),
                new UserRestrictionType("no_printing", R.string.disallow_printing),
                new UserRestrictionType("disallow_config_private_dns", R.string.disallow_config_private_dns)
        };

        // A shorter set, with blank lines splitting it into groups. It includes no_content_capture
        // and no_content_suggestions, which the array above does not contain.
        UserRestrictionType[] doUserProfileRestrictions = {
                new UserRestrictionType("no_config_date_time", R.string.disallow_config_date_time),
                new UserRestrictionType("no_config_tethering", R.string.disallow_config_tethering),
                new UserRestrictionType("no_data_roaming", R.string.disallow_data_roaming),
                new UserRestrictionType("no_debugging_features", R.string.disallow_debugging_features),

                new UserRestrictionType("no_bluetooth", R.string.disallow_bluetooth),
                new UserRestrictionType("no_bluetooth_sharing", R.string.disallow_bluetooth_sharing),
                new UserRestrictionType("no_config_bluetooth", R.string.disallow_config_bluetooth),
                new UserRestrictionType("no_config_cell_broadcasts", R.string.disallow_config_cell_broadcasts),
                new UserRestrictionType("no_config_location", R.string.disallow_config_location),
                new UserRestrictionType("no_config_mobile_networks", R.string.disallow_config_mobile_networks),
                new UserRestrictionType("disallow_config_private_dns", R.string.disallow_config_private_dns),
                new UserRestrictionType("no_config_wifi", R.string.disallow_config_wifi),
                new UserRestrictionType("no_content_capture", R.string.disallow_content_capture),
                new UserRestrictionType("no_content_suggestions", R.string.disallow_content_suggestions),

                new UserRestrictionType("no_safe_boot", R.string.disallow_safe_boot),
                new UserRestrictionType("no_share_location", R.string.disallow_share_location),
                new UserRestrictionType("no_sms", R.string.disallow_sms),
                new UserRestrictionType("no_usb_file_transfer", R.string.disallow_usb_file_transfer),
                new UserRestrictionType("no_airplane_mode", R.string.disallow_airplane_mode),

                new UserRestrictionType("no_physical_media", R.string.disallow_mount_physical_media),
                new UserRestrictionType("no_outgoing_calls", R.string.disallow_outgoing_calls),

                new UserRestrictionType("no_unmute_microphone", R.string.disallow_unmute_microphone)
        };

        // Plain keys without titles. Like every group here, they are not passed to
        // DevicePolicyManager by this class.
        String [] userAccountGroup = {
                "no_add_managed_profile",
                "no_add_user",
                "no_adjust_volume",
                "no_bluetooth",
                "no_config_bluetooth",
                "no_config_cell_broadcasts",
                "no_config_mobile_networks",
                "no_config_tethering",
                "no_config_wifi",
                "no_create_windows",
                "no_system_error_dialogs",
                "no_data_roaming",
                "no_factory_reset",
                "no_fun",
                "no_physical_media",
                "no_network_reset",
                "no_outgoing_calls",
                "no_remove_managed_profile",
                "no_safe_boot",
                "no_sms",
                "no_unmute_microphone",
                "no_usb_file_transfer",
                "no_airplane_mode",
                "disallow_config_private_dns"
        };

        (new String[1])[0] = "no_user_switch";

        // Holds the same four keys, in the same order, as the first four entries of
        // doUserProfileRestrictions.
        String[] dateTimeAndDebuggingRestrictions = {"no_config_date_time", "no_config_tethering", "no_data_roaming",
                "no_debugging_features"};

        // All four keys here also appear in profileOwnerUserProfileRestriction, where they carry
        // title resources.
        String [] deviceOwnerProfileRestriction = {
                "allow_parent_profile_app_linking",
                "no_cross_profile_copy_paste",
                "no_unified_password",
                "no_sharing_into_profile"
        };

        // Shares five keys with systemSettingsRestrictions: no_config_date_time, no_airplane_mode,
        // no_config_screen_timeout, no_config_brightness and no_ambient_display.
        String[] displayAndTimeRestrictions = {"no_remove_user", "no_set_wallpaper", "no_config_date_time",
                "no_airplane_mode", "no_config_screen_timeout", "no_config_brightness", "no_ambient_display"};
        // Two keys that also appear, with titles, in profileOwnerUserProfileRestriction.
        String[] appLinkingAndSafeBootRestrictions = {"allow_parent_profile_app_linking", "no_safe_boot"};
        // no_set_wallpaper is listed here as well as in displayAndTimeRestrictions, and
        // no_data_roaming as well as in dateTimeAndDebuggingRestrictions.
        String[] roamingAndUserIconRestrictions = {"no_data_roaming", "no_set_user_icon", "no_set_wallpaper"};
        // Mixes profile keys with no_autofill and no_bluetooth_sharing. The Bluetooth keys also
        // appear in both resource-paired arrays.
        String[] managedProfileAndBluetoothRestrictions = {"no_add_managed_profile", "no_bluetooth",
                "no_remove_managed_profile", "no_autofill", "no_bluetooth_sharing"};
        // Includes no_user_switch, the same key written into the one-element array built just
        // above.
        String[] systemSettingsRestrictions = {"no_unified_password", "no_system_error_dialogs", "no_user_switch",
                "no_config_location", "no_airplane_mode", "no_config_date_time", "no_config_brightness",
                "no_config_screen_timeout", "no_ambient_display", "no_sharing_into_profile", "no_printing"};
    }

    // Key and title are not kept
    public UserRestrictionType(String key, int title)
    {
    }

    /**
     * enable true adds the restriction and false clears it. For example, key "no_sms" with enable
     * true becomes addUserRestriction(admin, "no_sms"). The key is not checked against any list in
     * this class, so the caller decides which restriction is affected.
     */
    public static boolean enableDisableUserRestriction(DevicePolicyManager dpm, ComponentName mAdminComponentName, String key, boolean enable)
    {
        // This context is used only to reach ErrorLogger when the call fails.
        Context context = MyApplication.getAppContext().getApplicationContext();
        try
        {
            AppLogger.logInfo("[UserRestriction] inside enableDisableUserRestriction() enable "+enable+key+"+key");
            if((enable)){
                // DevicePolicyManager throws SecurityException if the admin component cannot set
                // user restrictions; the catch below turns that into false.
                dpm.addUserRestriction(mAdminComponentName, key);
            }
            else{
                dpm.clearUserRestriction(mAdminComponentName, key);
            }
            // True only means the DevicePolicyManager call returned without throwing. The
            // restriction state is not read back afterwards.
            return true;
        }
        catch (Exception ex)
        {
            ErrorLogger.getInstance(context).log("[UserRestriction] inside enableDisableUserRestriction() Exception is :" + ex.toString());
            // The failure is logged and reported as false. No retry happens, and the restriction
            // stays as the platform last had it.
            return false;
        }
    }
}
