/*
 * Application subclass that prepares process-wide state at start. This covers multidex, a device
 * id, the job manager, Wi-Fi, screen and package-install receivers, a greenDAO session on the
 * vmdm-db database, default misc settings, activity lifecycle tracking and a crash handler. The
 * lifecycle callbacks keep a static reference to the current activity and, when the launcher
 * screen is created while MpcUtil.isVpnRunning is set, open the permission screen. It also stores
 * a MediaProjectionManager, result code and data Intent through plain setters for other components
 * to read back. getAppContext returns null until onCreate has run.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.evernote.android.job.JobManager;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseOpenHelper;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.job.VantageJobCreator;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.model.DaoMaster;
import com.norribex.vantage.vantagemdm.model.DaoSession;
import com.norribex.vantage.vantagemdm.receiver.AppInstallReceiver;
import com.norribex.vantage.vantagemdm.receiver.DeviceStatusReceiver;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.VPN_Setting_Page;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;

public class MyApplication extends android.support.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * The projection values start as null and 0 and hold whatever was last set.
     */
    private Intent projectionData = null;
    private int projectionResultCode = 0;
    /**
     * Static application contexts assigned in onCreate.
     */
    private static Context appContext;
    private DaoSession daoSession;
    private static Context baseAppContext;
    private MediaProjectionManager projectionManager;
    /**
     * Set in onActivityCreated for every activity, and in onActivityResumed for all but the two
     * VPN screens; onActivityDestroyed leaves it unchanged.
     */
    public static Activity currentActivity;
    public static Context getAppContext() {
        return appContext;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded.
        android.support.multidex.MultiDex.install(this);
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public int getProjectionResultCode() {
        return projectionResultCode;
    }

    public Intent getProjectionData() {
        return projectionData;
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLogger.logInfo("[MyApplication] inside onActivityCreated() " + activity.getLocalClassName());
        currentActivity = activity;
            // Matched by class: the app package (com.norribex.vantagemdm.kiosk) is not the code package, so
            // getLocalClassName() gives the full name, never "kiosk.KioskLauncherScreen".
            if ((activity instanceof KioskLauncherScreen) && MpcUtil.isVpnRunning) {
                // The flag marks the one return from the home-launcher guide; it is used up here.
                MpcUtil.isVpnRunning = false;
                Intent intent = new Intent(this, PermissionEnablerScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
        AppLogger.logInfo("[MyApplication] inside onActivityPaused() " + activity.getLocalClassName());
    }
    @Override
    public void onActivityResumed(Activity activity) {
        AppLogger.logInfo("[MyApplication] inside onActivityResumed() " + activity.getLocalClassName());
        // The VPN setting and transparent VPN screens are skipped on resume, so currentActivity
        // keeps the activity under them, although onActivityCreated still records them.
        if(!(activity instanceof VPN_Setting_Page) && !(activity instanceof VpnConnectionTransparentScreen)){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AppLogger.logInfo("[MyApplication] inside onActivitySaveInstanceState() " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLogger.logInfo("[MyApplication] inside onActivityStarted() " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLogger.logInfo("[MyApplication] inside onActivityStopped() " + activity.getLocalClassName());
    }

    /**
     * Invoked first while creating this application.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AppLogger.logInfo("[MyApplication] inside onCreate() ");
            // The device id is stored in a static field before the rest of the setup runs.
            MpcUtil.deviceUdid = MpcUtil.getUniquePseudoId(this);
            appContext = getApplicationContext();
            baseAppContext = getApplicationContext();
            // The job creator is registered at process start, so scheduled jobs can be built
            // whenever the process is started to run them.
            JobManager.create(this).addJobCreator(new VantageJobCreator());
            initContext(baseAppContext);
            // Five Wi-Fi actions feed one WiFiManager.NetworkBroadcastReceiver, registered in code
            // and never unregistered, so it lasts as long as the process.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            registerReceiver(new WiFiManager.NetworkBroadcastReceiver(),intentFilter);
            // On Android 8.0 and later, a DeviceStatusReceiver with priority 999 takes the screen
            // on and off broadcasts, which are delivered only to receivers registered in code;
            // MpcUtil.isTrialActive is set only on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                DeviceStatusReceiver deviceStatusReceiver = new DeviceStatusReceiver();
                IntentFilter filter = new IntentFilter();
                filter.setPriority(999);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(deviceStatusReceiver, filter);
                MpcUtil.isTrialActive=true;
            }
            // Each newly installed app gets the stored device policies (AppInstallReceiver)
            IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, and without this data scheme the filter
            // would match none of them.
            packageAddedFilter.addDataScheme("package");
            registerReceiver(new AppInstallReceiver(), packageAddedFilter);

            AppLogger.logInfo("[MyApplication] inside onCreate() device owner " + DpcUtil.isDeviceOwner(this));
            DpcUtil.isDeviceOwner(this);
            boolean knoxSupported = DpcUtil.isKnoxSupported;
            // Opens or creates the greenDAO database named vmdm-db on the main thread;
            // getDaoSession returns null if this step throws.
            final DatabaseOpenHelper helper = new DatabaseOpenHelper(this, "vmdm-db", null);
            final org.greenrobot.greendao.database.Database db = helper.getWritableDb();
            daoSession = new DaoMaster(db).newSession();
            // Defaults are written only when no misc settings are stored, so existing values
            // survive restarts.
            if(ConfigStore2.getMiscSettings()==null){
                ConfigStore2.setMiscSettings(MpcUtil.defaultSettingStates);
            }
            // These are the last steps in the try block, so an exception earlier skips both
            // lifecycle tracking and the crash handler.
            registerActivityLifecycleCallbacks(this);
            // The previous default handler is saved before it is replaced, so crashHandler can
            // still pass exceptions on to it.
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        } catch (Exception ec) {
            ErrorLogger.getInstance(this).writeLog("[MyApplication] inside onCreate() Exception is :" + ec.toString());
        }
    }

    public void setProjectionData(Intent projectionData) {
        this.projectionData = projectionData;
    }

    public void setProjectionResultCode(int projectionResultCode) {
        this.projectionResultCode = projectionResultCode;
    }

    public void setProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
    public static void initContext(Context context) {
    }
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    // Handler to catch uncaught exceptions
    private Thread.UncaughtExceptionHandler crashHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Any uncaught exception on any thread goes to the saved default handler first;
                    // the process then ends with status 2.
                    if (MyApplication.this.defaultExceptionHandler != null) {
                        MyApplication.this.defaultExceptionHandler.uncaughtException(t, e);
                    }
                    System.exit(2);
                }
            };

}
