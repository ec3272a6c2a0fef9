/*
 * Presents a checklist of device permissions, each drawn as a PermissionsView row, and sends the
 * user to the matching system screen when a row's handler runs. initViews is the single place that
 * re-reads every permission and switches rows to the check or radio_off icon; onCreate and
 * initViews also hide or show rows according to the DpcUtil mode flags, and initViews re-runs on
 * resume, after permission and activity results, and after location checks. Device admin and
 * license activation is a chain: goToActivateKnox → checkKnoxSdkSupported → admin request →
 * licenseListener callbacks → license requests, with progressDialog shown and dismissed across
 * those steps. goToMainActivity checks that every required permission is granted and then
 * startLauncher opens the kiosk and starts WatchDogService. Three polling Runnables watch special
 * permissions from background threads and restart the activity once one is granted.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.app.usage.AppsUsageRunnable;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.capture.CaptureManager;
import com.norribex.vantage.vantagemdm.customview.PermissionsView;
import com.norribex.vantage.vantagemdm.dnsvpn.VpnImpl;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.deviceadmin.PermissionsHelper;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.enterprise.provision.EULAActivity;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.knox.LicenseListener;
import com.norribex.vantage.vantagemdm.manager.PermissionManager;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class PermissionEnablerScreen extends AppCompatActivity implements KioskLauncherScreen.KioskCallback {
    /**
     * Reassigned in onCreate, onStart and onResume, so it points at whichever instance last ran
     * one of those callbacks; being public static, other code can reach this screen through it.
     */
    public static PermissionEnablerScreen instance;
    /**
     * Passed to requestKnoxLicense in activateKnoxLicense; it is public, static and not final, so
     * other code can replace it before that call runs.
     */
    public static String knoxLicenseKey = "321";
    /**
     * Application context set in onCreate just after setToolbar, so an exception caught inside
     * setToolbar reaches ErrorLogger while this field is still null; every later method reads it.
     */
    private Context appContext;
    //all the permission views
    private PermissionsView deviceAdminPermission;
    private PermissionsView appUsagePermission;
    private PermissionsView drawOverAppsPermission;
    private PermissionsView locationPermission;
    private PermissionsView writeSettingsPermission;
    private PermissionsView screenCastPermission;
    private PermissionsView storagePermission;
    private PermissionsView vpnPermission;
    private PermissionsView unknownSourcePermission;
    private PermissionsView accessibilityPermission;
    /**
     * Non-null once setDeviceAdminActivated has shown the dialog; goToRestrictionActivity and the
     * catch blocks of the activation methods are the only places that dismiss it.
     */
    private ProgressDialog progressDialog = null;
    private PermissionsView batteryOptimPermission;
    private PermissionsView defaultHomePermission;

    //GPS conditions
    private LocationManager locationManager;
    /**
     * Cached result of the GPS provider check, refreshed in onCreate, activateLocation, initViews
     * and the location branch of onRequestPermissionsResult; on SDK 19 and below activateLocation
     * and initViews force it to true instead of asking.
     */
    boolean gpsEnabled = false;
    //Callback for license and device admin activation results
    private LicenseListener licenseListener = new LicenseListener() {
        @Override
        public void onDeviceAdminActivated() {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onDeviceAdminActivated() ");
                // Continues only when AdminPolicyStatus says the admin is activated;
                // setDeviceAdminActivated then shows the progress dialog and starts the license
                // step.
                if (AdminPolicyStatus.getInstance().isActivated()) {
                    setDeviceAdminActivated();
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onDeviceAdminActivated() Exception is :" + e.toString());
            }
        }

        @Override
        public void onKnoxLicenseActivated() {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onKnoxLicenseActivated() ");
                // The backward license is requested first when the license is already held; the
                // progress dialog is then dismissed, the admin enabled, and an alert shown whose
                // button requests admin activation once more.
                if (AdminPolicyStatus.getInstance().isKnoxLicensed()) {
                    activateBackwardLicense();
                }
                goToRestrictionActivity();
                AdminPolicyStatus.getInstance().enableAdmin(appContext);
                showAdminRightsAlert(getResources().getString(R.string.launcher_name) + " " + "Device Admin", getResources().getString(R.string.admin_alert_msg));
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onKnoxLicenseActivated() Exception is :" + e.toString());
            }
        }

        @Override
        public void onBackwardLicenseActivated() {
            try {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onBackwardLicenseActivated() ");
                // Storing true makes the next activateBackwardLicense call come straight back here
                // through the stored-status branch instead of issuing a new request.
                ConfigStore.setBackwardLicenseStatus(MyApplication.getAppContext(), true);
                goToRestrictionActivity();
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onBackwardLicenseActivated() Exception is :" + e.toString());
            }

        }

        @Override
        public void onDeviceAdminActivationCancelled() {
            // Only logged, so the device admin row keeps whatever icon initViews last gave it
            // until the next refresh.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onDeviceAdminActivationCancelled() ");
        }

        @Override
        public void onLicenseActivateFailed(int errorCode, String errorMessage) {
            try {
                // The failure is only logged; errorCode is not read and the progress dialog is not
                // dismissed on this path.
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onLicenseActivateFailed() errorMessage : " + errorMessage);
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onLicenseActivateFailed() Exception is :" + e.toString());
            }
        }
    };

    /**
     * Public no-argument constructor, which Android needs to instantiate the activity.
     */
    public PermissionEnablerScreen() {
    }

    //activate the device admin
    private void activateDeviceAdmin() {
        try {

            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateDeviceAdmin START-------");
            // Reached from checkKnoxSdkSupported's fallback branch: an admin already enabled is
            // passed to enableAdmin, otherwise an alert is shown whose button starts the admin
            // activation request.
            if (AdminPolicyStatus.getInstance().isAdminEnabled(this)) {
                AdminPolicyStatus.getInstance().enableAdmin(this);
            } else {
                showAdminRightsAlert(getResources().getString(R.string.launcher_name) + " " + "Device Admin", getResources().getString(R.string.admin_alert_msg));
            }

            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateDeviceAdmin END-------");
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside activateDeviceAdmin() Exception is : " + e.toString());
        }
    }

    //set Device Admin Activated and enable knox API's
    private void setDeviceAdminActivated() {
        try {
            // Indeterminate and not cancelable (the last two arguments), so the user cannot close
            // it; it stays up until goToRestrictionActivity or one of the catch blocks dismisses
            // it.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.activate_knox_title), getResources().getString(R.string.activate_device_msg), true, false);
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside setDeviceAdminActivated START-------");
            activateKnoxLicense();
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside setDeviceAdminActivated END-------");

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside setDeviceAdminActivated() Exception is : " + e.toString());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    //Activate the knox license
    private void activateKnoxLicense() {
        try {
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateKnoxLicense START-------");
            // A license already stored in ConfigStore skips the request and only dismisses the
            // dialog; otherwise the request goes to AdminPolicyStatus with knoxLicenseKey and its
            // outcome comes back through licenseListener.
            if (ConfigStore.getKnoxLicenseStatus(this)) {
                goToRestrictionActivity();
            } else {
                AdminPolicyStatus.getInstance().requestKnoxLicense(this, knoxLicenseKey);
            }
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateKnoxLicense END-------");
            // Checked straight after the request; onKnoxLicenseActivated repeats this same check,
            // so activateBackwardLicense can be reached from either path.
            if (AdminPolicyStatus.getInstance().isKnoxLicensed()) {
                activateBackwardLicense();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside activateKnoxLicense() Exception is : " + e.toString());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    //Activate the backward license
    private void activateBackwardLicense() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside activateBackwardLicense() ");
            // A stored backward license short-circuits to the listener callback, which stores the
            // status again and dismisses the progress dialog; without one, the request is sent to
            // AdminPolicyStatus.
            if (ConfigStore.getBackwardLicenseStatus(this)) {
                licenseListener.onBackwardLicenseActivated();
            } else {
                AdminPolicyStatus.getInstance().requestBackwardLicense(this, "123");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside activateBackwardLicense() Exception is :" + e.toString());
        }
    }

    //check if the knox device admin can be activated
    private void checkKnoxSdkSupported() {

        try {

            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside checkKnoxSdkSupported START-------");
            // Takes the activation route only when no license is stored and isActivated is true;
            // every other case, including a stored license, falls back to activateDeviceAdmin even
            // though the log line speaks of missing SDK support.
            if (!ConfigStore.getKnoxLicenseStatus(this) && AdminPolicyStatus.getInstance().isActivated()) {
                activateKnoxDeviceAdmin();

            } else {
                ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside checkKnoxSdkSupported() Device is not supporting Knox SDK! ");
                activateDeviceAdmin();
            }
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside checkKnoxSdkSupported END-------");
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside checkKnoxSdkSupported() Exception is : " + e.toString());
        }

    }

    //Activate the knox device admin on pressing continue
    private void activateKnoxDeviceAdmin() {
        try {
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateKnoxDeviceAdmin START-------");
            // Admin enabled and activated goes straight to setDeviceAdminActivated; enabled but
            // not activated does nothing; not enabled asks AdminPolicyStatus for activation, whose
            // result onActivityResult forwards to handleResult under request code 4545.
            if (AdminPolicyStatus.getInstance().isAdminEnabled(this)) {
                if (AdminPolicyStatus.getInstance().isActivated()) {
                    setDeviceAdminActivated();
                }
            } else {
                AdminPolicyStatus.getInstance().requestAdminActivation(this, null);
            }
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside activateKnoxDeviceAdmin END-------");
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside activateKnoxDeviceAdmin() Exception is : " + e.toString());
        }
    }

    //dismiss the progress dialog once the knox license is activated
    private void goToRestrictionActivity() {
        // Despite its name this only dismisses the progress dialog and starts no activity; every
        // successful license path ends here.
        try {
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside goToRestrictionActivity START-------");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside goToRestrictionActivity END-------");
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside goToRestrictionActivity() Exception is : " + e.toString());
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    //request the write settings permission on Android M and above
    private void requestWriteSettings() {
        // Only on Marshmallow and above; request code 200 has no case in onActivityResult, so the
        // row is refreshed by writeSettingsTask or by onResume calling initViews.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
            } else {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The positive button's listener is empty, so tapping it only closes the dialog.
     */
    public void showAlert(String title, String message) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside showAlert() Exception is :" + e.toString());
        }

    }

    /**
     * Same single-button dialog as showAlert; onOptionsItemSelected uses it for the apps usage
     * access message.
     */
    public void showInfoAlert(String title, String message) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside showAlert() Exception is :" + e.toString());
        }

    }

    /**
     * Applies only when a support action bar exists; the up indicator uses the onlyhand drawable,
     * and tapping it is handled in onOptionsItemSelected.
     */
    private void setToolbar() {
        try {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowTitleEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
                this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.onlyhand);
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }
    }

    /**
     * Profile owner mode without profile ownership goes to the work-profile EULA instead;
     * otherwise push registration is marked, the kiosk launched, WatchDogService started if not
     * already running, app usage history loaded on a new thread and this screen finished.
     */
    private void startLauncher() {
        try {
            if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(appContext)) {
                startBYODLauncher();
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside startLauncher() ");
                ConfigStore.setPushNotificationRegistered(appContext, true);

                KioskNavigator.launchKiosk(appContext.getApplicationContext(), KioskLauncherScreen.class);
                // The static flag is set before the running check, so it reads true even when the
                // service is about to be started here.
                WatchDogService.running = true;
                if (!MpcUtil.isServiceRunning(WatchDogService.class)) {
                    // From Oreo onward startForegroundService is used; older versions take the
                    // plain startService path.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MyApplication.getAppContext().startForegroundService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                    } else {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside goToMainActivity() Build version is less than android Oreo");
                        MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                    }
                }
                MpcUtil.startSecureSecondService(false);
                // Compatibility mode skips the app usage load; otherwise the number of history
                // days stored in ConfigStore2 is passed to AppsUsageRunnable on its own thread,
                // off the main thread.
                if (DpcUtil.isCompatibilityMode) {
                    AppLogger.logInfo("[PermissionEnablerScreen] inside startLauncher() IS_PCM_DEMO_CLIENT ignoring app usage");
                } else {
                    int days = ConfigStore2.getAppUsageHistoryDays(this);
                    Thread t = new Thread(new AppsUsageRunnable(days));
                    t.start();
                }
                // Finishing removes this screen, which blocks the back key anyway, once the kiosk
                // has been launched.
                this.finish();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside startLauncher() Exception is :" + e.toString());
        }

    }

    /**
     * The View argument is not read; the handler only logs analytics, opens the overlay settings
     * screen for this package and starts drawOverOtherAppsTask.
     */
    public void activateDrawOverOtherApps(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] Onclick activateDrawOverOtherApps() ");
            AnalyticsHelper.checkContextPermission((Context) this, this.getString(R.string.permission_enable_screen_draw_over_apps));
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                this.startActivity(intent);
                // The polling thread starts right after the settings screen so the activity
                // restarts itself as soon as the overlay permission appears, or gives up after
                // about 120 seconds.
                new Thread(drawOverOtherAppsTask).start();
            } else {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside activateDrawOverOtherApps() Exception : " + e.toString());
        }

    }

    public void activateWriteSetting(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] OnClick activateWriteSetting() ");
            AnalyticsHelper.checkContextPermission((Context) this, this.getString(R.string.permission_enable_screen_enable_write_setting));
            // requestWriteSettings repeats this canWrite check and adds the Marshmallow guard;
            // writeSettingsTask then polls for the grant.
            if (!Settings.System.canWrite(this.getApplicationContext())) {
                this.requestWriteSettings();
                new Thread(writeSettingsTask).start();
            } else {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside activateDrawOverOtherApps() Exception : " + e.toString());
        }

    }

    public void activateAppsUsageAccess(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] Onclick activateAppsUsageAccess() ");
            AnalyticsHelper.checkContextPermission((Context) this, this.getString(R.string.permission_enable_screen_activate_app_sup));
            // Opens usage access settings only when MpcUtil reports it missing; appusageTask
            // restarts the activity once it is granted.
            if (!MpcUtil.isAppUsageStatusEnabled(this)) {
                this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                new Thread(appusageTask).start();
            } else {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside activateAppsUsageAccess() Exception : " + e.toString());
        }

    }

    public void activateLocation(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] Onclick activateLocation() ");
            AnalyticsHelper.checkContextPermission((Context) this, this.getString(R.string.permission_enable_screen_activate_location));
            // Two stages: the runtime permission is asked for first with request code 122,
            // answered in onRequestPermissionsResult; only with the permission held is the GPS
            // provider checked and the settings request shown.
            if (!PermissionManager.checkPermission(this.appContext, "android.permission.ACCESS_FINE_LOCATION")) {
                PermissionManager.requestPermission(this, "android.permission.ACCESS_FINE_LOCATION", 122);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside activateLocation() Call to Location SelfPermission");
            } else {
                // Above SDK 19 the provider state is read; at 19 and below GPS counts as on, so
                // the toast is shown.
                if (Build.VERSION.SDK_INT > 19) {
                    this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
                } else {
                    this.gpsEnabled = true;
                }

                if (!this.gpsEnabled) {
                    this.requestLocationSettings(this.appContext);
                } else {
                    Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside activateLocation() Exception : " + e.toString());
        }

    }

    /**
     * Builds a GoogleApiClient with the location services API and a high-accuracy request, then
     * asks for a location settings check; the callback's status code picks the next step and any
     * code not listed is ignored.
     */
    private void requestLocationSettings(Context context) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside displayLocationSettingsRequest() ");
            com.google.android.gms.common.api.GoogleApiClient.Builder clientBuilder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
            clientBuilder.addApi(com.google.android.gms.location.LocationServices.API);
            com.google.android.gms.common.api.GoogleApiClient client = clientBuilder.build();
            client.connect();
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 10000 ms wanted and 5000 ms fastest; here these values only describe the request
            // whose settings are being checked.
            request.setInterval(10000L);
            request.setFastestInterval(5000L);
            com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            settingsBuilder.addLocationRequest(request);
            settingsBuilder.setAlwaysShow(true);
            // The result arrives asynchronously in this callback; the activity may have moved on
            // by then, and the callback reaches it through PermissionEnablerScreen.this.
            com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(client, settingsBuilder.build()).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
                @Override
                public void onResult(com.google.android.gms.location.LocationSettingsResult result) {
                    Status status = result.getStatus();
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onResult() status : " + status);
                    switch (status.getStatusCode()) {
                        // Code 0, logged as SUCCESS, means the settings already satisfy the
                        // request, so the rows are simply refreshed.
                        case 0:
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onResult() StatusCode : LocationSettingsStatusCodes.SUCCESS");
                            PermissionEnablerScreen.this.initViews(false);
                            return;
                        // Code 6, logged as RESOLUTION_REQUIRED, shows the system dialog; the
                        // user's answer returns to onActivityResult under request code 1.
                        case 6:
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onResult() StatusCode : LocationSettingsStatusCodes.RESOLUTION_REQUIRED. Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                            try {
                                status.startResolutionForResult(PermissionEnablerScreen.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onResult() PendingIntent unable to execute request. Exception : " + e.toString());
                            }
                            break;
                        // Code 8502 is only logged; no dialog is shown and the location row stays
                        // unchecked.
                        case 8502:
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onResult() StatusCode : LocationSettingsStatusCodes.RESOLUTION_REQUIRED Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    }

                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside displayLocationSettingsRequest() Exception : " + e.toString());
        }

    }

    /**
     * The unknown-sources settings screen is opened only when MpcUtil says installs are not yet
     * allowed; initViews hides this row below Oreo.
     */
    public void enableUnknowSource(View view) {
        try {
            if (MpcUtil.isUnknownSourceAllowed(this)) {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(String.format("package:%s", getPackageName()))));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside enableAppRequest() ");
        }
    }

    /**
     * Always opens accessibility settings; request code 99 has no case in onActivityResult, so the
     * row updates when onResume runs initViews.
     */
    public void enableAccessibility(View view) {
        try {
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            startActivityForResult(intent, 99);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside enableAccessibility() Exception is :" + e.toString());
        }

    }

    public void enableBatteryOptim(View view) {
        try {
            PowerManager pm1 = (PowerManager) getSystemService(POWER_SERVICE);
            // Asks the system to exempt this package from battery optimization with request code
            // 10, which onActivityResult does not handle; onResume refreshes the row, and
            // initViews keeps it visible only when DpcUtil.isEnabledByDefault.
            if (!pm1.isIgnoringBatteryOptimizations(getPackageName())) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, 10);
            }else {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("PermissionEnablerScreen inside enableBatteryOptim " + e.toString());
        }
    }

    /**
     * Launches the home screen with both this activity and the application context, then finishes
     * this screen.
     */
    public void resetAndFinish() {
        try {
            MpcUtil.launchHomeScreen(this);
            MpcUtil.launchHomeScreen(MyApplication.getAppContext());
            finish();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside ontest() Exception is :" + e.toString());
        }
    }

    public void goToMainActivity(View view) {
        try {
            boolean isPermissionEnabled;
            AnalyticsHelper.checkContextPermission((Context) this, this.getString(R.string.permission_enable_screen_activate_location));
            // The permission set checked depends on the mode: isEnabledByDefault uses the default
            // list, profile owner mode the BYOD list, and any other mode the full list.
            if (DpcUtil.isEnabledByDefault) {
                isPermissionEnabled = MpcUtil.isAllPermissionsEnabledDefault(this);
            } else {
                AppLogger.logInfo("[PermissionEnablerScreen] inside goToMainActivity() isAllPermissionsEnabled");
                isPermissionEnabled = DpcUtil.isProfileOwnerMode ? MpcUtil.isAllPermissionsEnabledForByod(this) : MpcUtil.isAllPermissionsEnabled(this);
            }
            // The default home launcher is set on every tap, whether or not the permissions are
            // complete.
            PermissionsHelper.setDefaultHomeLauncher(this, DeviceOwnerReceiver.getComponentName(this));
            // All granted sends the permission report with both flags false and then
            // startLauncher; otherwise both branches show the same permission alert.
            if (isPermissionEnabled) {
                MpcUtil.sendPermissionRequest(false, false);
                startLauncher();
            } else {
                if (MpcUtil.isAppUsageStatusEnabled(this)) {
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.permission_dialog_message));
                } else {
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.permission_dialog_message));
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside goToMainActivity() Exception : " + e.toString());
        }
    }

    public void enableVpn(View view) {
        try {
            // A running VpnImpl only refreshes the rows; otherwise VpnService.prepare returns an
            // intent while user consent is still needed, or null when it has already been given.
            if (!MpcUtil.isServiceRunning(VpnImpl.class)) {
                Intent intent = VpnService.prepare(this.getApplicationContext());
                if (null != intent) {
                    // Consent is asked for with request code 2; onActivityResult starts VpnImpl on
                    // RESULT_OK if ConfigStore2 enables the VPN.
                    startActivityForResult(intent, 2);
                } else {
                    ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside enableVpn() permission already enabled ");
                    // Consent already held, but the service is started only when the stored
                    // configuration enables the VPN.
                    if (ConfigStore2.isVpnEnabled(appContext)) {
                        startService(new Intent(this, VpnImpl.class));
                    }
                }
            } else {
                initViews(false);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside enableVpn() Exception is :" + e.toString());
        }
    }

    public void setDefaultHomeLauncher(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside setDefaultHomeLauncher() ");
            // When this app is already the default launcher a toast is shown; otherwise the shared
            // MpcUtil.isVpnRunning flag is set to true before SelectDefaultLauncherGuideScreen is
            // opened.
            if (MpcUtil.isMyLauncherDefault()) {
                Toast.makeText(this, "Already configured!", Toast.LENGTH_SHORT).show();
            } else {
                MpcUtil.isVpnRunning = true;
                startActivity(new Intent(this, SelectDefaultLauncherGuideScreen.class));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside setDefaultHomeLauncher() Exception is :" + e.toString());
        }
    }

    public void activateStoragePermission(View view) {
        try {
            // Requested without first checking whether it is already granted; the answer comes
            // back under code 125, which only refreshes the rows.
            PermissionManager.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 125);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside activateStoragePermission() Exception is :" + e.toString());
        }
    }

    public void activateScreenCastPermission(View view) {
        try {
            // Delegated to CaptureManager; the row's check icon follows isPermissionEnabled the
            // next time initViews runs.
            CaptureManager.getInstance(this).enablePermission();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside activateScreenCastPermission() Exception is :" + e.toString());
        }
    }

    /**
     * Public hook for other code to refresh every row with nothing forced off.
     */
    public void refreshViews() {
        initViews(false);
    }

    /**
     * Handle the permission status initialViews on PermissionEnablerScreen
     */
    public void initViews(boolean disableAll) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() ");
            // The default home row is the only row besides device admin and unknown sources that
            // is explicitly switched back to radio_off here when the condition is not met.
            if (MpcUtil.isMyLauncherDefault()) {
                defaultHomePermission.setPermissionResId(R.drawable.ic_check_white_36dp);
            } else {
                defaultHomePermission.setPermissionResId(R.drawable.radio_off);
            }
            // Skipped entirely for a device owner, whose device admin row onCreate already hides.
            if (!DpcUtil.isDeviceOwner(MyApplication.getAppContext())) {
                // disableAll affects only this row: initViews(true) shows radio_off even with the
                // admin enabled; every call in this class passes false.
                if (!disableAll && AdminPolicyStatus.getInstance().isAdminEnabled(this)) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() Device Admin Active");
                    deviceAdminPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() Device Admin inActive");
                    deviceAdminPermission.setPermissionResId(R.drawable.radio_off);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (MpcUtil.isUnknownSourceAllowed(this)) {
                    unknownSourcePermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                } else {
                    unknownSourcePermission.setPermissionResId(R.drawable.radio_off);
                }
            } else {
                unknownSourcePermission.setVisibility(View.GONE);
            }
            // Accessibility, app usage, overlay, write settings, storage, VPN, screen cast and
            // battery rows are only ever set to the check icon here, never back to radio_off.
            if (MpcUtil.isAccessibilityServiceEnabled(MyApplication.getAppContext(), MyApplication.getAppContext().getPackageName())) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() Accessibility Enabled");
                accessibilityPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() Accessibility disabled");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (MpcUtil.isAppUsageStatusEnabled(this)) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() AppsUsage Enabled");
                    appUsagePermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() AppsUsage Disabled");
                }
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() appUsage SDK_INT<21");
                appUsagePermission.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() DrawOverOtherApps enabled");
                    drawOverAppsPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                }
                if (Settings.System.canWrite(getApplicationContext())) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() Write Setting enabled");
                    writeSettingsPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                }
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() DrawOverOtherApps && Write Settings SDK_INT<23");
                drawOverAppsPermission.setVisibility(View.GONE);
                writeSettingsPermission.setVisibility(View.GONE);
                ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside initViews() No need of Draw over other apps permission");
            }
            // Re-read on every refresh so a GPS switch made in the settings screen shows up once
            // onResume runs this.
            if (Build.VERSION.SDK_INT > 19) {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else {
                gpsEnabled = true;
            }
            if (PermissionManager.checkPermission(MyApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") && gpsEnabled) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() location enabled");
                locationPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
            } else if (MpcUtil.isKioskActive) {
                locationPermission.performClick();
            }
            // Screen cast is offered only on Lollipop and above and only when neither
            // compatibility mode nor DpcUtil.isSupported holds; otherwise the row is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DpcUtil.isCompatibilityMode && !DpcUtil.isSupported) {
                if (CaptureManager.getInstance(this).isPermissionEnabled()) {
                    screenCastPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                }
            } else {
                screenCastPermission.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionManager.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside initViews() WRITE_EXTERNAL_STORAGE enabled");
                    storagePermission.setPermissionResId(R.drawable.ic_check_white_36dp);
                }
            } else {

                storagePermission.setVisibility(View.GONE);
            }

            // A null from prepare means VPN consent has already been given, so the row is checked.
            if (null == VpnService.prepare(this.getApplicationContext())) {
                vpnPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
            }
            // These two profile owner blocks re-apply on every refresh and so override onCreate's
            // choices; for example, a profile owner sees the VPN and storage rows even when
            // onCreate hid them because the upgrade status was false.
            if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(appContext)) {
                writeSettingsPermission.setVisibility(View.GONE);
                drawOverAppsPermission.setVisibility(View.GONE);
                vpnPermission.setVisibility(View.GONE);
                storagePermission.setVisibility(View.GONE);
                deviceAdminPermission.setVisibility(View.GONE);
            }
            if (DpcUtil.isProfileOwnerMode && DpcUtil.isProfileOwner(appContext)) {
                writeSettingsPermission.setVisibility(View.GONE);
                drawOverAppsPermission.setVisibility(View.GONE);
                vpnPermission.setVisibility(View.VISIBLE);
                storagePermission.setVisibility(View.VISIBLE);
                deviceAdminPermission.setVisibility(View.VISIBLE);
            }
            PowerManager packageManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The local named packageManager holds the PowerManager; an exempted package checks
            // the battery row.
            if (packageManager.isIgnoringBatteryOptimizations(getPackageName())) {
                batteryOptimPermission.setPermissionResId(R.drawable.ic_check_white_36dp);
            }
            // isEnabledByDefault replaces the app usage and write settings texts; in every other
            // mode the battery row is hidden on each refresh.
            if (DpcUtil.isEnabledByDefault) {
                appUsagePermission.setPermission_title("Apps Usage Access");
                appUsagePermission.setPermission_message("Apps Usage Access permission is required to block apps in Kiosk mode");
                writeSettingsPermission.setPermission_message("System Setting permission required to control the brightness");
            } else {
                batteryOptimPermission.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this.appContext).log("[PermissionEnablerScreen] inside initViews() Exception is :" + e.toString());
        }

    }

    /**
     * The button starts admin activation; activateDeviceAdmin and onKnoxLicenseActivated both
     * route their user prompt through this dialog.
     */
    public void showAdminRightsAlert(String title, String message) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onClick() showAdminRightsAlert()");
                    AdminPolicyStatus.getInstance().requestAdminActivation(PermissionEnablerScreen.this, null);
                }
            }).show();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside showAlert() Exception is :" + e.toString());
        }
    }

    /**
     * Starts the activation chain through checkKnoxSdkSupported after logging the analytics event.
     */
    public void goToActivateKnox(View v) {
        try {
            AnalyticsHelper.checkContextPermission(this, getString(R.string.device_admin_click_continue));
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside goToActivateKnox START-------");
            checkKnoxSdkSupported();
            ErrorLogger.getInstance(appContext).log("-------[DeviceAdminActiveScreen] inside goToActivateKnox END-------");
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[DeviceAdminActiveScreen] inside goToActivateKnox() Exception is : " + e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item whose id equals 16908332 is handled; isEnabledByDefault closes the screen,
        // profile owner mode shows the permission alert, and otherwise missing usage access gets
        // the info alert and anything else the permission alert.
        if (item.getItemId() == 16908332) {
            if (DpcUtil.isEnabledByDefault) {
                this.finish();
            } else if (DpcUtil.isProfileOwnerMode) {
                this.showAlert(this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.permission_dialog_message));
            } else if (DpcUtil.isEnabledByDefault || !MpcUtil.isAppUsageStatusEnabled(this)) {
                this.showInfoAlert(this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.need_apps_usage_access_for_kiosk));
            } else {
                this.showAlert(this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.permission_dialog_message));
            }
        }

        // Returning true marks every menu item as consumed, including ids not handled above.
        return true;
    }

    /**
     * Empty on purpose so back does nothing; the screen is left only through goToMainActivity, the
     * up button when isEnabledByDefault holds, or the finish calls in onStart and the polling
     * tasks.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before the findViewById calls below, and instance is
            // published before any row is bound.
            this.setContentView(R.layout.activity_permission_enabler_screen);
            instance = this;
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onCreate() ");
            this.setToolbar();
            this.appContext = this.getApplicationContext();

            TextView nextButton = (TextView) this.findViewById(R.id.nextbtn);
            this.deviceAdminPermission = (PermissionsView) this.findViewById(R.id.device_admin_permission);
            this.appUsagePermission = (PermissionsView) this.findViewById(R.id.appusage_permission);
            this.drawOverAppsPermission = (PermissionsView) this.findViewById(R.id.draw_over_others_apps_permission);
            this.locationPermission = (PermissionsView) this.findViewById(R.id.location_permission);
            this.writeSettingsPermission = (PermissionsView) this.findViewById(R.id.write_settings_permission);
            this.screenCastPermission = (PermissionsView) this.findViewById(R.id.screen_cast_settings_permission);
            this.storagePermission = (PermissionsView) this.findViewById(R.id.storage_access_permission);
            this.vpnPermission = (PermissionsView) this.findViewById(R.id.vpn_permission);
            this.accessibilityPermission = (PermissionsView) this.findViewById(R.id.accessibility_service_permission);
            unknownSourcePermission = (PermissionsView) this.findViewById(R.id.unknown_source_permission);
            batteryOptimPermission = (PermissionsView) this.findViewById(R.id.battery_optim_permission);
            defaultHomePermission = (PermissionsView) this.findViewById(R.id.device_default_home);
            this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // Read here without the SDK 19 guard that activateLocation and initViews use.
            this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Upgrade status picks the starting visibility: true shows admin, location, write
            // settings, storage and VPN; false hides location, storage and VPN and shows write
            // settings.
            if (ConfigStore2.getUpgradeStatus()) {
                this.deviceAdminPermission.setVisibility(View.VISIBLE);
                this.locationPermission.setVisibility(View.VISIBLE);
                this.writeSettingsPermission.setVisibility(View.VISIBLE);
                this.storagePermission.setVisibility(View.VISIBLE);
                this.vpnPermission.setVisibility(View.VISIBLE);
            } else {
                this.locationPermission.setVisibility(View.GONE);
                this.writeSettingsPermission.setVisibility(View.VISIBLE);
                this.storagePermission.setVisibility(View.GONE);
                this.vpnPermission.setVisibility(View.GONE);
            }
            // Only the first matching mode applies, in the order device owner, isKnoxSupported,
            // profile owner mode without ownership, profile owner mode with ownership; the third
            // also relabels the next button for work profile setup.
            if (DpcUtil.isDeviceOwner(this)) {
                this.writeSettingsPermission.setVisibility(View.GONE);
                this.drawOverAppsPermission.setVisibility(View.GONE);
                this.deviceAdminPermission.setVisibility(View.GONE);
            } else if (DpcUtil.isKnoxSupported) {
                this.writeSettingsPermission.setVisibility(View.GONE);
                this.drawOverAppsPermission.setVisibility(View.GONE);
            } else if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(appContext)) {
                this.writeSettingsPermission.setVisibility(View.GONE);
                this.drawOverAppsPermission.setVisibility(View.GONE);
                this.vpnPermission.setVisibility(View.GONE);
                this.storagePermission.setVisibility(View.GONE);
                this.deviceAdminPermission.setVisibility(View.GONE);
                nextButton.setText(R.string.set_up_work_profile);
            } else if (DpcUtil.isProfileOwnerMode && DpcUtil.isProfileOwner(appContext)) {
                this.writeSettingsPermission.setVisibility(View.GONE);
                this.drawOverAppsPermission.setVisibility(View.GONE);
                this.accessibilityPermission.setVisibility(View.GONE);
                this.unknownSourcePermission.setVisibility(View.VISIBLE);
            }
            // Applied after the mode chain, so compatibility mode hides location, VPN and app
            // usage rows whatever that chain chose.
            if (DpcUtil.isCompatibilityMode) {
                this.locationPermission.setVisibility(View.GONE);
                this.vpnPermission.setVisibility(View.GONE);
                this.appUsagePermission.setVisibility(View.GONE);
            }

            // A device owner or a fully managed device has PermissionsHelper ensure the location
            // and storage permissions through the DeviceOwnerReceiver component, and switches on
            // high-accuracy location when GPS is off.
            if (DpcUtil.isDeviceOwner(this) || DpcUtil.isKnoxFullyManaged) {
                ComponentName componentName = DeviceOwnerReceiver.getComponentName(this);
                PermissionsHelper.ensureRequiredPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, componentName, this, this.getPackageName());
                if (!MpcUtil.isGpsEnabled(this)) {
                    PermissionsHelper.setHighAccuracyLocationMode(this, componentName);
                }
            }
            // Rows are refreshed and the license listener registered only on Lollipop and above;
            // below that onStart launches the kiosk and finishes this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.initViews(false);
                if (DpcUtil.isKnoxSupported) {
                    AdminPolicyStatus.getInstance().registerListener(this, licenseListener);
                }
            }
            // Runs after the mode chain and initViews, so a fully managed device shows the device
            // admin row even when it is also device owner.
            if (DpcUtil.isKnoxFullyManaged) {
                deviceAdminPermission.setVisibility(View.VISIBLE);
            }
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onCreate() ENABLE_SCREENCASTING_SEPERATE_APP" + DpcUtil.isSupported);
            // DpcUtil.isSupported hides screen cast and accessibility; initViews also keeps screen
            // cast hidden under the same flag.
            if (DpcUtil.isSupported) {
                screenCastPermission.setVisibility(View.GONE);
                accessibilityPermission.setVisibility(View.GONE);
            }
            instance = this;

        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside onCreate() Exception : " + e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Unregisters only when DpcUtil.isKnoxSupported and AdminPolicyStatus reports a
            // registration, matching the conditional register in onCreate.
            if (DpcUtil.isKnoxSupported) {
                if (AdminPolicyStatus.getInstance().isRegistered()) {
                    AdminPolicyStatus.getInstance().unregister(this);
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onDestroy() KnoxActivationManager is not registered");
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onDestroy() " + e.toString());
        }
    }

    private void startBYODLauncher() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside startLauncher() SHOW_BYOD_PERMISSIONS_AND_SCREENS");
            Intent intent;
            // The work-profile EULA comes first; accepting it opens SetupManagementActivity
            intent = MpcUtil.buildIntent(this, EULAActivity.class);
            // A new-task flag with request code 888, which onActivityResult has no case for.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 888);

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside startBYODLauncher() Exception is :" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only codes 125 (storage) and 122 (location) are handled; any other request code is
            // ignored.
            switch (requestCode) {
                case 125:
                    ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE");
                    initViews(false);
                    break;

                case 122:
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() requestCode : PermissionManager.PERMISSION_REQUEST_CODE_LOCATION");
                    // An empty grantResults array or a denial is only logged, so the location row
                    // stays unchecked.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() Location Permission Enabled !");
                        // A fresh LocationManager is fetched and GPS re-read: with GPS off, the
                        // settings check runs next; with it on, the rows are refreshed.
                        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                        this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!gpsEnabled) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() GPS_PROVIDER is disabled so calling displayLocationSettingsRequest()");
                            requestLocationSettings(appContext);
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() GPS_PROVIDER is enabled");
                            initViews(false);
                        }
                    } else {
                        ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() Location Permission Denied !");
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onRequestPermissionsResult() Exception : " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Every return to the screen, for example from a settings screen opened by a row,
            // refreshes all rows.
            instance = this;
            this.initViews(false);
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onResume() Exception is :" + e.toString());
        }
    }

    /**
     * Runs on a background thread started by activateAppsUsageAccess and polls once per second;
     * granted after 7 seconds means 7 sleeps and then a restart, while never granted means the
     * loop stops at count 120, about two minutes, with no restart.
     */
    private Runnable appusageTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppLogger.logInfo("[PermissionEnablerScreen]: inside appusageTask");
                int count = 0;
                boolean val = MpcUtil.isAppUsageStatusEnabled(appContext);
                while (!val) {
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping");
                    Thread.sleep(1000);
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping over");
                    val = MpcUtil.isAppUsageStatusEnabled(appContext);
                    count++;
                    if (count == 120)
                        break;
                }
                if (val) {
                    // The restart reuses the launching intent: finish first, then start a new
                    // copy, so onCreate rebuilds every row; an exception while polling takes the
                    // same restart path.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }

            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log(e.toString() + "\r\n" + "[PermissionEnablerScreen]: Exception inside appusageTask");
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    };
    /**
     * Same polling as appusageTask but for the overlay permission, started by
     * activateDrawOverOtherApps; it also restarts the activity on grant or on exception.
     */
    private Runnable drawOverOtherAppsTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppLogger.logInfo("[PermissionEnablerScreen]: inside drawOverOtherAppsTask1");
                int count = 0;
                boolean val = Settings.canDrawOverlays(appContext);
                while (!val) {
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping");
                    Thread.sleep(1000);
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping over");
                    val = Settings.canDrawOverlays(appContext);
                    count++;
                    if (count == 120)
                        break;
                }
                if (val) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log(e.toString() + "\r\n" + "[PermissionEnablerScreen]: Exception inside drawOverOtherAppsTask1");
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    };

    /**
     * Same polling for the write settings permission, started by activateWriteSetting, with the
     * same 120-try limit and restart behaviour.
     */
    private Runnable writeSettingsTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppLogger.logInfo("[PermissionEnablerScreen]: inside writeSettingsTask");
                int count = 0;
                boolean val = Settings.System.canWrite(appContext);
                while (!val) {
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping");
                    Thread.sleep(1000);
                    AppLogger.logInfo("[PermissionEnablerScreen]: sleeping over");
                    val = Settings.System.canWrite(appContext);
                    count++;
                    if (count == 120)
                        break;
                }
                if (val) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(appContext).log(e.toString() + "\r\n" + "[PermissionEnablerScreen]: Exception inside writeSettingsTask");
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request codes 1 (location settings), 4545 (admin activation) and 2 (VPN
            // consent) are handled; the other codes used by this screen fall through with no
            // action.
            switch (requestCode) {
                case 1:

                    // RESULT_OK refreshes the rows so the location row can turn checked; a cancel
                    // is only logged.
                    if (resultCode == Activity.RESULT_OK) {
                        // User agreed to make required location settings changes.
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onActivityResult() Activity.RESULT_OK User agreed to make required location settings changes.");
                        initViews(false);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        AppLogger.logInfo("[PermissionEnablerScreen] User choose not to make required location settings changes.");
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onActivityResult() [PermissionEnablerScreen] inside onActivityResult() Activity.RESULT_CANCELED User not agreed to make required location settings changes.");
                    }
                    break;
                case 4545:
                    ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onActivityResult() KnoxActivationManager.REQUEST_CODE_KNOX");
                    // Only this case passes the result to super, and then on to
                    // AdminPolicyStatus.handleResult, which drives the licenseListener callbacks.
                    super.onActivityResult(requestCode, resultCode, data);
                    AdminPolicyStatus.getInstance().handleResult(requestCode, resultCode, data);
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onActivityResult() Activity.RESULT_OK User agreed to make required vpn settings changes.");
                        // Consent granted starts VpnImpl only when the stored configuration
                        // enables the VPN; the rows are refreshed either way.
                        if (ConfigStore2.isVpnEnabled(appContext)) {
                            startService(new Intent(this, VpnImpl.class));
                        }

                        initViews(false);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        AppLogger.logInfo("[PermissionEnablerScreen] User choose not to make required location settings changes.");
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onActivityResult() [PermissionEnablerScreen] inside onActivityResult() Activity.RESULT_CANCELED User not agreed to make required vpn settings changes.");
                    }
                    break;

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onActivityResult() Exception : " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppLogger.logInfo("[PermissionEnablerScreen] inside onStart() ");
            // The default home launcher is set again on every start, as goToMainActivity also
            // does.
            PermissionsHelper.setDefaultHomeLauncher(this, DeviceOwnerReceiver.getComponentName(this));
            instance = this;
            // Below Lollipop the checklist is skipped: the kiosk and services start right away and
            // finish is called; finish does not return, so the lines after this block still run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AnalyticsHelper.checkContextPermission(this, getString(R.string.enable_permission_screen));
                KioskNavigator.launchKiosk(appContext.getApplicationContext(), KioskLauncherScreen.class);
                ConfigStore.setPushNotificationRegistered(appContext, true);
                WatchDogService.running = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MyApplication.getAppContext().startForegroundService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onStart() Build version is less than android Oreo");
                    MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                }
                MpcUtil.startSecureSecondService(false);
                finish();
            }
            // WatchDogService is started on every onStart without the running check that
            // startLauncher uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyApplication.getAppContext().startForegroundService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside onStart() Build version is less than android Oreo");
                MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
            }
            MpcUtil.startSecureSecondService(false);
            AppLogger.logInfo("[PermissionEnablerScreen] inside onStart() called");

            // In profile owner mode without ownership, a true kioskAppsList configuration shows
            // the BYOD success alert, whose button opens the uninstaller for this app.
            if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(appContext) && ConfigStore2.getBooleanConfiguration(appContext, "kioskAppsList", false)) {
                showAppSettingsAlert(getString(R.string.registration_screen_result_dialog_box_BYOD_success_title), getString(R.string.registration_screen_result_dialog_box_BYOD_success_message));
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside onStart() Exception is :" + e.toString());
        }

    }

    public void showAppSettingsAlert(String title, String message) {
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // MpcUtil.launchUninstaller gets this app's own package name, so
                            // accepting the dialog starts removal of this app.
                            MpcUtil.launchUninstaller(PermissionEnablerScreen.this, appContext.getPackageName());
                        }
                    }).show();
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext).log("[PermissionEnablerScreen] inside showAlert() Exception is :" + e.toString());
        }

    }

}
