/*
 * Shows the splash layout, sets up device state, and after a one-second delay sends the user to
 * the kiosk, the permission screen or device-type selection. onCreate stores the screen size,
 * picks server URLs from the stored server choice, checks network logging when the app is device
 * owner, disables the kiosk launcher component and opens the app database. The delayed runnable
 * registers for push, starts the file-creator service and branches on the stored mapping id and
 * the permission check. onStart, which runs before that runnable fires, assigns appContext and may
 * send a registration-check broadcast.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.ParentSelectDeviceActivity;
import com.norribex.vantage.vantagemdm.app.usage.AppsUsageService;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.push.RegisterPushNotifier;
import com.norribex.vantage.vantagemdm.service.OneTimeFileCreatorService;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.FontChanger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantagemdm.kiosk.R;

public class SplashScreen extends AppCompatActivity {

    /**
     * Assigned only in onStart; the delayed runnable reads it about one second after onCreate
     * returns.
     */
    Context appContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        try {
        // The device dimensions are logged each time, but stored as the screen resolution only
        // when none is saved yet, so the first value recorded is kept.
        String clearPassword=MpcUtil.getDeviceDimensions(this);
        AppLogger.logInfo("[SplashScreen] inside onCreate() " +clearPassword);
        if(ConfigStore.getScreenResolution()==null)
        {
            ConfigStore.setScreenResolution(clearPassword);
        }

        String selectedServer = ConfigStore2.getSelectedServer(appContext);
        // Any value other than LIVE or NS, compared without regard to case, leaves both URL fields
        // at whatever values they already hold.
        if(selectedServer.equalsIgnoreCase("LIVE"))
        {
            MpcUtil.LIVE_SERVER_URL = "https://live-server.company.example";
            MpcUtil.WEBSITE_URL = "https://www.company.example";
        } else if(selectedServer.equalsIgnoreCase("NS"))
        {
            MpcUtil.LIVE_SERVER_URL = "https://ns-server.company.example";
            MpcUtil.WEBSITE_URL = "https://ns-cp.company.example";
        }

        DevicePolicyManager manager = (DevicePolicyManager)     getSystemService(DEVICE_POLICY_SERVICE);
        ComponentName compName = DeviceOwnerReceiver.getComponentName(SplashScreen.this);
        if (DpcUtil.isDeviceOwner(MyApplication.getAppContext())) {
            // This branch only logs whether network logging is on; nothing here turns it on or
            // off.
            if(!manager.isNetworkLoggingEnabled(compName)) {
                AppLogger.logInfo("[SplashScreen] inside onCreate() NetworkLoggingEnabled enabling ");
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SplashScreen] inside onCreate() NetworkLoggingEnabled is disabled ");
            }
            else {
                AppLogger.logInfo("[SplashScreen] inside onCreate() NetworkLoggingEnabled already enabled ");
            }
        }
            // Disable the kiosk launcher component
            PackageManager p = getPackageManager();
            ComponentName cName = new ComponentName(getApplicationContext() , KioskLauncherScreen.class);
            // DONT_KILL_APP changes the component state without stopping the app's own process, so
            // this activity and the posted runnable keep running.
            p.setComponentEnabledSetting(cName , PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);

        applyFonts();
        // The handler is created on the main thread, so the runnable runs there after 1000 ms,
        // once onStart has set appContext.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String launchYoutube= ConfigStore2.getConfiguration(appContext, "launch_youtube");
                AppLogger.logInfo("[SplashScreen] inside run() launch_youtube " +launchYoutube);
                if(DpcUtil.isEnabledByDefault) {
                    AppLogger.logInfo("[SplashScreen] inside run() " +(ConfigStore2.isFirstLaunch(appContext)));
                    if (ConfigStore2.isFirstLaunch(appContext)) {
                        MpcUtil.preRegister(appContext);
                    }
                }

                RegisterPushNotifier registerPushNotifier = new RegisterPushNotifier(SplashScreen.this.getApplicationContext());
                registerPushNotifier.registerKeyFCM();
                startService(new Intent(SplashScreen.this, OneTimeFileCreatorService.class));
                // Pick the permission check for the upgrade state and device mode
                boolean allPermissionEnabled= ConfigStore2.getUpgradeStatus() ?
                        (!DpcUtil.isProfileOwnerMode ?
                                MpcUtil.isAllPermissionsEnabled(SplashScreen.this)
                                : MpcUtil.isAllPermissionsEnabledForByod(SplashScreen.this))
                        :  (!DpcUtil.isProfileOwnerMode ?
                        MpcUtil.isAllPermissionsEnabledDefault(SplashScreen.this)
                        : MpcUtil.isAllPermissionsEnabledForByod(SplashScreen.this))  ;

                // A null mapping id means the device has not been paired, so the else branch sends
                // the user to ParentSelectDeviceActivity. A stored id leads to the
                // permission-based choice below.
                if (ConfigStore2.getMappingId(getApplicationContext()) != null) {
                    if (allPermissionEnabled) {
                        DpcUtil.assignSelfPermissions();

                        AppLogger.logInfo("[SplashScreen] inside run() AllPermissionsEnabled");
                        KioskNavigator.launchKiosk(MyApplication.getAppContext().getApplicationContext(), KioskLauncherScreen.class);
                        ConfigStore.setPushNotificationRegistered(MyApplication.getAppContext(), true);
                        // The running flag is set before the start request is made, not after the
                        // service reports back.
                        WatchDogService.running = true;
                        // On API 26 and above the service is started with startForegroundService.
                        // The branch below uses plain startService on older releases.
                        if (Build.VERSION.SDK_INT >= 26) {
                            MyApplication.getAppContext().startForegroundService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                        } else {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[PermissionEnablerScreen] inside goToMainActivity() Build version is less than android Oreo");
                            MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                        }
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SplashScreen] inside run() launching MainScreen");
                        MpcUtil.startSecureSecondService(false);
                    } else if (!ConfigStore2.getBooleanConfiguration(MyApplication.getAppContext(), "isDeviceTypeSelected", false) && ConfigStore2.getMappingId(getApplicationContext()) == null) {
                        Intent i = new Intent(SplashScreen.this, ParentSelectDeviceActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SplashScreen] inside run() launching ParentSelectDeviceActivity");
                    }
                    else {
                        // Reached when a mapping id exists but the permission check failed, so the
                        // user is sent to grant the missing permissions.
                        AppLogger.logInfo("[SplashScreen] inside run() launching PermissionEnablerScreen");
                        Intent i = new Intent(SplashScreen.this, PermissionEnablerScreen.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SplashScreen] inside run() launching PermissionScreen");
                    }
                } else {
                    Intent i = new Intent(SplashScreen.this, ParentSelectDeviceActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SplashScreen] inside run() launching SignInUpScreen");
                }
                // Runs after every branch, so the splash screen closes whichever screen was
                // opened.
                finish();
            }
        }, 1000);

        // Runs at once in onCreate, about a second before the delayed navigation.
        MpcUtil.initAppDatabase();
        }
        catch (Exception ex)
        {
            // An exception thrown before the handler call means no runnable is posted, so the
            // splash stays open. An exception after that point still leaves the navigation
            // scheduled.
            ErrorLogger.getInstance(this).log("[SplashScreen] inside onCreate() Exception is : "+ex.toString());
        }
    }

    private void applyFonts() {
        FontChanger.setLayoutFonts(this, R.id.logo_id, "fonts/Roboto-Bold.ttf");
        FontChanger.setLayoutFonts(this, R.id.logo_id2, "fonts/Roboto-Regular.ttf");
    }

    /**
     * Each of these three handlers takes a View, which is the signature an android:onClick layout
     * attribute needs.
     */
    public void getAppUsage(View view){
        startService(new Intent(this, AppsUsageService.class));
    }
    public void onStartClick(View view){
    }

    public void onStopClick(View view)
    {
        // The extra tells the transparent VPN screen to stop the connection rather than start one.
        Intent i = new Intent(this, VpnConnectionTransparentScreen.class);
        i.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_stop");
        startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appContext = getApplicationContext();
        // Passes the splash screen's string resource as the name for the analytics permission
        // check.
        AnalyticsHelper.checkActivityPermission(SplashScreen.this, getString(R.string.splash_screen));

        // The registration-check broadcast is sent only when isEnabledByDefault is false. When it
        // is true, onStart sends nothing, and first-launch pre-registration happens in the delayed
        // runnable instead.
        if(!DpcUtil.isEnabledByDefault)
        {
            AppLogger.logInfo("[SplashScreen] inside onStart() ACTION_TIME_CHANGED D");
            Intent sendIntent = new Intent();
            sendIntent.setAction(PackageInstallationUtils.VERIFY_REGISTRATION_ACTION);
            sendIntent.putExtra("data", "Nothing to see here, move along.");
            sendBroadcast(sendIntent);
            AppLogger.logInfo("[SplashScreen] inside onStart() sendBroadcast done ");
        }
    }
}
