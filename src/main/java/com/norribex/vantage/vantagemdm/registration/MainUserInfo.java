package com.norribex.vantage.vantagemdm.registration;

import android.content.Context;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import org.json.JSONArray;

/**
 * The signed-in account and the choices made while registering the device, shared by the
 * sign-in and registration screens.
 */
public class MainUserInfo {

    /** The "licenses" of the sign-in/sign-up reply. */
    public static JSONArray licenses;

    /** Index of the selected licence in licenses. */
    public static int licenseCount;

    /** Labels of the licences, as listed. */
    public static String[] licenseLabels;

    /** Titles of the licensed features of the mapped device. */
    public static String[] licenseKeys;

    /** Index of the selected registered device. */
    public static int licenseStatus;

    public static String selectedLicenseKey;

    /** Label of the selected device. */
    public static String selectedLicenseName;

    /** Key of the selected sub-user. */
    public static String selectedLabel;

    /** Index of the selected sub-user. */
    public static int selectedPosition;

    /** E-mail (user name) of the account. */
    public static String licenseToken;

    /** Password of the account. */
    public static String licenseUrl;

    /**
     * The "licenseKey" of the licence at the position, "" when there is none.
     */
    public static String getLicenseKeyAgainstLicenseAtPosition(Context context, int position) {
        try {
            return licenses.getJSONObject(position).optString("licenseKey", "");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[MainUserInfo] inside getLicenseKeyAgainstLicenseAtPosition() Exception is :" + e.toString());
            return "";
        }
    }
}
