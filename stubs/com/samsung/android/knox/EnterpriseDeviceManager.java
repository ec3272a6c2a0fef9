/*
 * Stand-in for com.samsung.android.knox.EnterpriseDeviceManager of the Samsung Knox SDK, which no
 * registry here serves. It stands for one Knox device: one instance per application whose policy
 * objects keep in memory what the app sets and read it back (a host that starts a new application,
 * as Robolectric does for each test, gets a new device). Without an active Knox licence (the
 * licence server refuses every key) each policy call that changes the device throws a
 * SecurityException, as on a Knox device. Nothing in the stand-in throws an Error; failures are
 * Exceptions or false / negative results, as on a device.
 */
package com.samsung.android.knox;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import android.content.Context;

import com.samsung.android.knox.accounts.ExchangeAccountPolicy;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.datetime.DateTimePolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import java.util.HashSet;
import java.util.Set;

public class EnterpriseDeviceManager {

    /** The Knox API level this stand-in device reports. */
    private static final int KNOX_API_LEVEL = 35;

    private static EnterpriseDeviceManager instance;

    private final Context context;
    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final WifiPolicy wifiPolicy = new WifiPolicy();
    private final PasswordPolicy passwordPolicy;
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final LocationPolicy locationPolicy;
    private final Firewall firewall = new Firewall();
    private final ExchangeAccountPolicy exchangeAccountPolicy = new ExchangeAccountPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();
    private final KioskMode kioskMode = new KioskMode();
    private final BrowserPolicy browserPolicy = new BrowserPolicy();
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final MultiUserManager multiUserManager = new MultiUserManager();
    private final RoamingPolicy roamingPolicy = new RoamingPolicy();
    private final DateTimePolicy dateTimePolicy = new DateTimePolicy();
    private final DeviceSecurityPolicy deviceSecurityPolicy = new DeviceSecurityPolicy();

    private boolean adminRemovable = true;
    private final Set<String> adminNotRemovablePackages = new HashSet<>();

    private EnterpriseDeviceManager(Context context) {
        this.context = context;
        applicationPolicy = new ApplicationPolicy(context);
        passwordPolicy = new PasswordPolicy(context);
        locationPolicy = new LocationPolicy(context);
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context appContext = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        // A new application context here gets a new manager whose policies start empty, while on a
        // Knox device policy state persists across getInstance calls.
        if (instance == null || (appContext != null && appContext != instance.context)) {
            instance = new EnterpriseDeviceManager(appContext);
        }
        return instance;
    }

    public static int getAPILevel() {
        return KNOX_API_LEVEL;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return exchangeAccountPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public BrowserPolicy getBrowserPolicy() {
        return browserPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public MultiUserManager getMultiUserManager() {
        return multiUserManager;
    }

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }

    public DateTimePolicy getDateTimePolicy() {
        return dateTimePolicy;
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return deviceSecurityPolicy;
    }

    /**
     * Whether the admin app may be removed by the user (all admins).
     */
    public synchronized boolean setAdminRemovable(boolean removable) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        // Only the flag is stored in this stub and no removal is blocked, while on a Knox device a
        // false value stops the user from deactivating the admin.
        adminRemovable = removable;
        if (removable) {
            adminNotRemovablePackages.clear();
        }
        return true;
    }

    public synchronized boolean getAdminRemovable() {
        return adminRemovable;
    }

    /**
     * Whether the admin app of the given package may be removed by the user.
     */
    public synchronized boolean setAdminRemovable(boolean removable, String packageName) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (packageName == null) {
            return false;
        }
        // The package list is kept in memory only, and getAdminRemovable reads just the all-admin
        // flag, so nothing on the device changes here.
        if (removable) {
            adminNotRemovablePackages.remove(packageName);
        } else {
            adminNotRemovablePackages.add(packageName);
        }
        return true;
    }
}
