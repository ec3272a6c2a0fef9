/*
 * Runs the kiosk home screen. It builds a grid of allowed tiles, opens the tile the user taps, and
 * takes the device out of kiosk mode when asked. onCreate wires the views, stores this instance in
 * the static kioskContext and kioskActivity, and registers a local receiver. onStart registers the
 * package-install receiver, then either starts the watchdog service or stops the kiosk. onResume
 * rebuilds the grid from the database's allowed-app records and reapplies brightness and
 * background. The exit paths are disableKiosk and the password dialog. Both disable this
 * activity's component and then call stopKioskLauncher, which clears the shared static context and
 * ends lock task mode.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.adapter.AppGridAdapter;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.command.CommandFetcher;
import com.norribex.vantage.vantagemdm.command.CommandProcessor;
import com.norribex.vantage.vantagemdm.command.CommandQueue;
import com.norribex.vantage.vantagemdm.command.SecureTeenCommandReceiver;
import com.norribex.vantage.vantagemdm.enterprise.provision.SetupManagementActivity;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.DaoSession;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.deviceadmin.PermissionsHelper;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.receiver.FocusRegistrationState;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.ui.AppsScreen;
import com.norribex.vantage.vantagemdm.ui.FileStoreScreen;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.PremiumSuccessScreen;
import com.norribex.vantage.vantagemdm.ui.SelectDefaultLauncherGuideScreen;
import com.norribex.vantage.vantagemdm.ui.UpgradeScreen;
import com.norribex.vantage.vantagemdm.ui.WebClipWebViewScreen;
import com.norribex.vantage.vantagemdm.ui.WebClipsScreen;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Serves both as the click listener for the settings button and as the item listener for the app
 * grid. That is why onClick and onItemClick are declared here rather than in anonymous classes.
 */
public class KioskLauncherScreen extends KioskNavigator implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout splashLogo;
    /**
     * Visibility of setDefaultButton and syncSettingButton is recomputed in onCreate, onStart and
     * onResume from MpcUtil and ConfigStore2 flags, so a change in those flags shows on the next
     * resume.
     */
    private ImageView settingsButton, syncSettingButton, setDefaultButton;
    private TextView deviceNameText, subText;
    private WindowManager windowManager;
    private ContentResolver contentResolver;
    /**
     * Removed from windowManager by stopKioskLauncher only when both references are non-null; it
     * is then nulled so a second stop call skips the removal.
     */
    private KioskOverlayView overlayView;
    private RelativeLayout rootLayout;
    /**
     * Created fresh on every scheduleCommandReceiver call that finds a network; it stays null
     * until then.
     */
    private ExecutorService commandExecutor = null;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and read by the
     * receivers, the brightness code and the error logging. stopKioskLauncher sets it to null, so
     * any code reading it after a stop sees null until the next onCreate.
     */
    public static Context kioskContext;
    /**
     * Static reference used by stopKioskLauncher to finish the kiosk activity; it points to
     * whichever instance ran onCreate last, not necessarily the one calling stop.
     */
    static Activity kioskActivity;
    PreferenceStore dataStore;
    private GridView appsGrid;
    /**
     * Backs the grid adapter; onItemClick indexes it by the clicked position, so the adapter must
     * always be built from this same list. Every rebuild assigns a new list and a new adapter
     * together.
     */
    private List<EnrollmentInfo> appList;
    DaoSession daoSession;
    InstalledAppDetailsDao installedAppDetailsDao;
    /**
     * Rebuilt on every onResume so the status filter and name ordering pick up database changes.
     */
    private Query<AppInfo3> installedAppsQuery;
    private AppGridAdapter appAdapter;
    /**
     * Starts as portrait and is replaced in onCreate and onConfigurationChanged; every new
     * AppGridAdapter receives the current value.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Listens on the local "kiosk_mode_intent_filter" broadcast registered in onCreate and
     * unregistered in onDestroy. The command is read from the "kiosk_mode_key" string extra.
     */
    private BroadcastReceiver kioskModeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("kiosk_mode_key");
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onReceive() message : " + message);
                // A missing extra gives a null string, and a switch on null throws
                // NullPointerException. That exception lands in the catch below and is logged, so
                // unknown or missing commands never change state.
                switch (message) {
                    case "kiosk_mode_update_app_list":
                        // refreshViews replaces the grid adapter, so it is posted to the UI
                        // thread.
                        KioskLauncherScreen.this.runOnUiThread(new Runnable() {
                            public void run() {
                                boolean isDeviceOwner = DpcUtil.isDeviceOwner(MyApplication.getAppContext());
                                DevicePolicyManager mDPM = (DevicePolicyManager) KioskLauncherScreen.kioskContext.getSystemService("device_policy");
                                ComponentName mAdminComponentName = DeviceOwnerReceiver.getComponentName(KioskLauncherScreen.kioskContext);
                                // In device owner or profile owner mode the grid is not rebuilt;
                                // the user only sees a short "Policy Updated" toast, because Toast
                                // duration 0 is LENGTH_SHORT.
                                if (isDeviceOwner || DpcUtil.isProfileOwnerMode) {
                                    AppLogger.logInfo("[KioskLauncherScreen] inside isDeviceOwner run() refreshing view is disabled in device owner mode");
                                    Toast.makeText(MyApplication.getAppContext(), "Policy Updated", 0).show();
                                    return;
                                }

                                KioskLauncherScreen.this.refreshViews();
                            }
                        });
                        break;
                    // Tears the kiosk down and clears the watchdog's running flag. onStart sets
                    // that same flag to true before starting the service.
                    case "remove_kiosk_mode":
                        KioskLauncherScreen.this.stopKioskLauncher();
                        WatchDogService.running = false;
                        break;
                    default:
                        break;
                }
                Log.d("receiver", "Got message: " + message);

            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onReceive() Exception is :" + e.toString());
            }

        }
    };



    public class KioskOverlayView extends ViewGroup {

        protected KioskOverlayView() {
            super(null);
        }

        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            throw new AbstractMethodError();
        }


    }


    public interface KioskCallback {

    }

    /**
     * Registered in onStart and unregistered in onStop, so install results are handled only while
     * this screen is visible.
     */
    private BroadcastReceiver packageInstallerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered only for this action, but the check keeps any other
            // intent from being read as an install result.
            if (!PackageInstallationUtils.INSTALL_COMPLETE_ACTION.equals(intent.getAction())) {
                return;
            }

            // A result without a status extra defaults to STATUS_FAILURE and is handled by the
            // default branch.
            int result = intent.getIntExtra(
                    PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            AppLogger.logInfo("[KioskLauncherScreen] inside onReceive() PackageInstallerCallback: result=" + result
                    + " packageName=" + intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
            switch (result) {
                // The installer needs the user to confirm, so the confirmation intent it supplies
                // is started from this activity.
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    KioskLauncherScreen.this.startActivity(confirmIntent);
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    AppLogger.logInfo("[KioskLauncherScreen] inside onReceive()STATUS_SUCCESS ");
                    break;
                default:
                    AppLogger.logInfo("[KioskLauncherScreen] inside onReceive()failed  ");
                    break;
            }
        }
    };


    /**
     * Counts a package as installed only when it has a launcher entry. Installed packages without
     * a launchable activity therefore count as absent, and any lookup exception is also reported
     * as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            installed = getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Checks whether this app is the default home launcher. Always true when the
     * device is managed as device owner, profile owner or by admin policy.
     *
     * @return true if this package resolves as the home activity
     */
    private boolean isLauncherDefault() {
        try {
            boolean returnValue = false;
            if (DpcUtil.isDeviceOwner(MyApplication.getAppContext()) || AdminPolicyStatus.getInstance().isActive() || DpcUtil.isProfileOwnerMode ){
                AppLogger.logInfo("[KioskLauncherScreen] inside isDeviceOwner isMyLauncherDefault() manually returning true ");
                returnValue = true;
            } else {
                PackageManager packageManager = this.getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                // If no home activity resolves, the null dereference throws and the catch below
                // makes the method return false.
                String currentHomePackage = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
                returnValue = currentHomePackage.equals(getPackageName());
            }

            return returnValue;
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside isMyLauncherDefault() Exception is : " + e.toString());

        }
        return false;


    }



    /**
     * Rebuilds the tile list from the stored "kioskMode" map, auto-launches managed entries, and
     * reapplies the forced brightness. It is only reached from the local broadcast receiver,
     * outside device owner and profile owner mode.
     */
    private void refreshViews() {
        try {
            this.dataStore = new PreferenceStore(kioskContext);
            // The map is keyed by integers and its values are cast to EnrollmentInfo by the
            // helpers; a null map is tolerated by both addAllowedApps and launchLaunchableApps.
            Map<Integer, Object> allowedApp = this.dataStore.getObjectMap("kioskMode", EnrollmentInfo.class);
            this.appList = new ArrayList<>();
            this.appList.clear();
            // addAllowedApps adds the installed allowed apps (and the premium tiles) once
            addAllowedApps(this.appList, allowedApp);

            // The adapter is replaced only if one already exists, meaning onCreate has already set
            // up the grid. Before that point the rebuilt list is kept but not displayed.
            if (this.appAdapter != null) {
                this.appAdapter = new AppGridAdapter(this, this.appList, this.orientation);
                this.appsGrid.setAdapter(this.appAdapter);
            }


            // Runs on every refresh, so every managed entry in the map is started again each time
            // this method runs.
            launchLaunchableApps(allowedApp);
            // The brightness override applies only when the stored setting equals 2; any other
            // value leaves the system brightness alone.
            if (ConfigStore.getAllowPhoneBrightness(kioskContext) == 2) {
                try {
                    int brightness = ConfigStore.getBrightnessValue(kioskContext);
                    this.contentResolver = getContentResolver();
                    if (Settings.System.getInt(this.contentResolver, "screen_brightness_mode") == 1) {
                        // automatic mode ignores the level: switch to manual first
                        Settings.System.putInt(this.contentResolver, "screen_brightness_mode", 0);
                    }
                    Settings.System.putInt(this.contentResolver, "screen_brightness", brightness);
                } catch (Exception e) {
                    // Writing system settings can fail when the app lacks permission to write
                    // system settings; the user gets a toast and the error is logged.
                    Toast.makeText(this, "You don't have permission to perform this action.", 0).show();
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside refreshViews() ->  setBrightnessValue Exception : " + e.toString());
                }
            }

        } catch (Exception e2) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside refreshViews() Exception : " + e2.toString());
        }

    }


    /**
     * Starts three workers that share one CommandQueue: a fetcher, the SecureTeen receiver and a
     * processor. The pool has two threads, so the third task waits until one of the first two
     * returns.
     */
    private void scheduleCommandReceiver() {
        try {
            AppLogger.logInfo("[KioskLauncherScreen] inside scheduleCommandReceiver() ");
            // Without a network nothing is scheduled and commandExecutor keeps its previous value.
            if (NetworkUtil.isNetworkAvailable(kioskContext)) {
                CommandQueue commandQueue = new CommandQueue();
                commandExecutor = Executors.newFixedThreadPool(2);
                commandExecutor.execute(new CommandFetcher(kioskContext, commandQueue, true));
                commandExecutor.execute(new SecureTeenCommandReceiver(kioskContext, commandQueue, true));
                commandExecutor.execute(new CommandProcessor(kioskContext, commandQueue));

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside scheduleCommandReceiver() Exception is :" + e.toString());
        }

    }


    /**
     * Paints the root layout with the stored wallpaper colour. It is only called from onResume
     * after rootLayout has been looked up there and only when the stored wallpaper value is
     * non-zero.
     */
    private void applyBackgroundColor() {
        try {
            int backgroundColor = ConfigStore.getWallpaperColorValue(MyApplication.getAppContext());
            if (backgroundColor == -1) {
                ConfigStore.setWallpaperColorValue(MyApplication.getAppContext(), -1);
                backgroundColor = -1;
            }
            // The value is used as a packed ARGB int; -1 is 0xFFFFFFFF, opaque white.
            this.rootLayout.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside setColorBG() Exception is :" + e.toString());
        }

    }


    /**
     * Styles the subtitle hint so its trailing part stands out with a larger size, bold weight,
     * white text and a gray background.
     */
    private void applySpanSubText() {
        try {
            this.subText = (TextView) findViewById(R.id.kiosk_subtext);
            String str = getString(R.string.you_can_add_apps);
            SpannableString ss1 = new SpannableString(str);
            // Highlight the last three characters of the hint text
            ss1.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen._20sdp)), str.length() - 3, str.length(), 0);
            ss1.setSpan(new StyleSpan(Typeface.BOLD), str.length() - 3, str.length(), 0);
            ss1.setSpan(new ForegroundColorSpan(-1), str.length() - 3, str.length(), 0);
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge would not extend
            // the gray background.
            ss1.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.Gray)), str.length() - 3, str.length(), 33);
            this.subText.setText(ss1);
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside setSpanSubText() Exception is :" + e.toString());
        }

    }


    /**
     * Exit path from the kiosk. Device owner, Knox-licensed and profile owner devices leave
     * without a password; all other devices get the password dialog, which performs the same
     * teardown on success.
     */
    public void disableKiosk(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside disableKiosk() ");
            if (DpcUtil.isDeviceOwner(MyApplication.getAppContext()) || ConfigStore.getKnoxLicenseStatus(MyApplication.getAppContext()) || DpcUtil.isProfileOwnerMode){

                AppLogger.logInfo("[KioskLauncherScreen] inside isDeviceOwner disableKiosk() password asking is disabled");
                ComponentName componentCheckState = new ComponentName(getPackageName(), KioskLauncherScreen.class.getName());
                // Disabling this component removes it as a home activity candidate; DONT_KILL_APP
                // keeps the process alive so the remaining steps still run.
                getPackageManager().setComponentEnabledSetting(componentCheckState, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                // Profile owner mode skips launching another home screen and only stops the kiosk.
                if (!DpcUtil.isProfileOwnerMode) {
                    MpcUtil.launchHomeScreen(MyApplication.getAppContext());
                }
                AppLogger.logInfo("[KioskLauncherScreen] inside onClick() launchHomeScreen called");
                stopKioskLauncher();
                AppLogger.logInfo("[KioskLauncherScreen] inside disableKiosk() ");
                // Clearing this flag matters for the next launch: onCreate finishes immediately
                // and onStart calls stopKioskLauncher while it is false, unless the app is found
                // to be the default launcher again.
                ConfigStore.setPushNotificationRegistered(kioskContext, false);
                MpcUtil.handleKioskAlertClick(this, 0);
                finish();
            }else {
                showPasswordDialog("Please Enter Kiosk Password", 0);
            }
            // Runs in both branches; in the password branch the dialog is not modal for code, so
            // commands are scheduled while the dialog is still showing.
            scheduleCommandReceiver();
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside disableKiosk() Exception is :" + e.toString());
        }


    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);



    }



    /**
     * Teardown order: remove the overlay, drop the static context, disable this component and
     * optionally FakeHome, leave lock task mode, then finish the kiosk activity. An exception at
     * any step skips the steps after it and is only logged.
     */
    public void stopKioskLauncher() {
        try {

            AppLogger.logInfo("[KioskLauncherScreen] inside stopKioskLauncher() ");
            if (this.windowManager != null && this.overlayView != null) {
                this.windowManager.removeView(this.overlayView);
                this.overlayView = null;
            }
            // From here on, every reader of the static context sees null until a new instance runs
            // onCreate.
            kioskContext = null;
            // getClass() is this activity, so this names the same component that disableKiosk and
            // the password dialog disable.
            ComponentName componentCheckState = new ComponentName(getPackageName(), getClass().getName());
            getPackageManager().setComponentEnabledSetting(componentCheckState, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // FakeHome is disabled too only when DpcUtil.isEnabledByDefault is set, matching the
            // password dialog's exit steps.
            if (DpcUtil.isEnabledByDefault) {
                ComponentName componentSelectLauncher = new ComponentName(getPackageName(), FakeHome.class.getName());
                getPackageManager().setComponentEnabledSetting(componentSelectLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
            ActivityManager am7 = (ActivityManager) getSystemService("activity");
            // Below API 23 only the boolean lock-task check exists. From 23 the state check is
            // used, and it also covers pinned mode because any state other than NONE triggers
            // stopLockTask.
            if (DpcUtil.sdkVersion < 23) {
                //noinspection deprecation
                if (am7.isInLockTaskMode()) {
                    stopLockTask();
                }
            } else if (am7.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                stopLockTask();
            }
            // Finishes the statically held instance, which may differ from this one if several
            // were created.
            kioskActivity.finish();

        } catch (Exception e) {
            AppLogger.logInfo("[KioskLauncherScreen] inside stopKioskLauncher() Exception is : "+e.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside stopKioskLauncher() Exception is : " + e.toString());
        }


    }


    /**
     * Only the settings button is registered with this listener (in onCreate), so any other id is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.kiosk_settings_btn) {
                AnalyticsHelper.logContentSelection("vantagemdm_id", "CLICKED ON SETTING");
                startActivity(new Intent(this, KioskSettingScreen.class));
                // Sets the MpcUtil flag for SecureSecondService before starting that service
                // alongside the settings screen.
                MpcUtil.startSecureSecondService(true);
                startService(new Intent(MyApplication.getAppContext(), SecureSecondService.class));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside onClick() Exception is :" + e.toString());
        }



    }





    /**
     * Only records the new orientation; the grid is not rebuilt here, so the value takes effect
     * the next time an adapter is created in onResume or refreshViews. The padding chosen in
     * onCreate is not updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onConfigurationChanged() ");
            orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onConfigurationChanged() ORIENTATION_PORTRAIT");

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onConfigurationChanged() ORIENTATION_LANDSCAPE");
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onConfigurationChanged() other" + orientation);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[] inside onConfigurationChanged() Exception is :"+e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the profile owner flag is set but the app is not actually profile owner, setup
            // is started in a new task and this activity finishes. finish() does not end onCreate,
            // so the code below still runs for this instance.
            if (DpcUtil.isProfileOwnerMode){

                if (DpcUtil.isProfileOwner(MyApplication.getAppContext())){
                    AppLogger.logInfo("[KioskLauncherScreen] inside onCreate() setPermissionGrantState");

                }else {
                    Intent intent = MpcUtil.buildIntent(KioskLauncherScreen.this, SetupManagementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }

            }

            setContentView(R.layout.activity_kiosk_launcher_screen);
            applySpanSubText();


            // The DAO obtained here is queried on every onResume to fill the grid.
            daoSession = ((MyApplication) MyApplication.getAppContext()).getDaoSession();
            installedAppDetailsDao = daoSession.getInstalledAppDetailsDao();

            setDefaultButton = (ImageView) findViewById(R.id.set_default_btn);
            syncSettingButton = (ImageView) findViewById(R.id.sync_setting_btn);
            splashLogo = (LinearLayout) findViewById(R.id.splash_logo_id);
            // The statics are assigned only after the layout and subtitle are set up, so code that
            // runs earlier in this method and reads kioskContext sees the previous value.
            kioskContext= KioskLauncherScreen.this;
            kioskActivity = KioskLauncherScreen.this;
            AppLogger.logInfo("[KioskLauncherScreen] inside onCreate() getKioskModeStatus "+ConfigStore.getPushNotificationRegistered(kioskContext));
            // Being the default launcher (or being managed, per isLauncherDefault) marks kiosk
            // mode as active; otherwise the stored flag decides whether this screen stays open.
            if (isLauncherDefault()){
                ConfigStore.setPushNotificationRegistered(kioskContext, true);
            }
            if (!ConfigStore.getPushNotificationRegistered(kioskContext)){
                finish();
            }
            try {
                // Registered on this activity's LocalBroadcastManager; onDestroy unregisters it
                // through the application context, which reaches the same process-wide instance.
                LocalBroadcastManager.getInstance(this).registerReceiver(kioskModeReceiver, new IntentFilter("kiosk_mode_intent_filter"));

                if (MpcUtil.isShowPermissionAlertButton()) {
                    setDefaultButton.setVisibility(View.VISIBLE);
                } else {
                    setDefaultButton.setVisibility(View.GONE);
                }
                // Premium devices hide the upgrade/sync button; all others show it.
                if (ConfigStore2.getKioskAppPremiumStatus()) {
                    syncSettingButton.setVisibility(View.GONE);
                } else {
                    syncSettingButton.setVisibility(View.VISIBLE);
                }

                deviceNameText = (TextView) findViewById(R.id.device_name_kiosk_id);
                settingsButton = (ImageView) findViewById(R.id.kiosk_settings_btn);
                deviceNameText.setText(ConfigStore2.getUsername(this));

                settingsButton.setOnClickListener(this);


                // onCreate reads the stored map only to log its size and auto-launch managed apps;
                // the list given to the first adapter stays empty until onResume rebuilds it from
                // the database.
                dataStore = new PreferenceStore(kioskContext);
                Map<Integer, Object> allowedApp = dataStore.getObjectMap("kioskMode", EnrollmentInfo.class);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onCreate() allowedAppsMap size : " +(allowedApp != null ? allowedApp.size():"NULL"));
                appList = new ArrayList<>();
                appsGrid = (GridView) findViewById(R.id.apps_list_grid_view);
                orientation = getResources().getConfiguration().orientation;
                AppLogger.logInfo("[KioskLauncherScreen] inside onCreate() orientation "+orientation);
                // Padding values are raw pixels: 36,14,36,16 in portrait and 56,26,36,26
                // otherwise.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    appsGrid.setPadding(36,14, 36, 16);
                } else {
                    appsGrid.setPadding(56,26, 36, 26);
                }

                appAdapter = new AppGridAdapter(this,appList,orientation);
                appsGrid.setAdapter(appAdapter);
                appsGrid.setOnItemClickListener(this);
                // Managed entries are launched on creation, before the default-launcher check
                // below.
                launchLaunchableApps(allowedApp);
                AppLogger.logInfo("[KioskLauncherScreen] inside onCreate() isMyLauncherDefault "+isLauncherDefault());
                DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService("device_policy");
                ComponentName mAdminComponentName = DeviceOwnerReceiver.getComponentName(this);
                // If the app is still not the home launcher, the user is sent to the guide for
                // choosing it.
                if (!isLauncherDefault()){
                    startActivity(new Intent(this,SelectDefaultLauncherGuideScreen.class));
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(KioskLauncherScreen.this).log("[KioskLauncherScreen] inside onCreate() Exception is : " + e.toString());
            }
            // Outside the inner try, so the flag is set even when view setup failed, but not when
            // the profile owner redirect or layout inflation threw.
            ConfigStore2.setBooleanConfiguration(KioskLauncherScreen.this, "IS_MDM_MANDATORY_PERMISSIONS_DONE", true);

        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside onCreate() Exception is :" + e.toString());
        }



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (kioskModeReceiver != null) {
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(kioskModeReceiver);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onDestroy() Exception : " + e.toString());

        }

    }

    /**
     * Picks an action by the tapped tile. The three built-in tiles are recognised by comparing
     * their serial number with string resources, entries marked compliant open as web clips, and
     * all others launch a package. A tile with a null serial number throws here, and the exception
     * is logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The premium "Web Clips" tile opens the same web clips grid as the safe browser tile
            if (this.appList.get(position).getSerialNumber().equals(getResources().getString(R.string.vantage_safe_browser))
                    || this.appList.get(position).getSerialNumber().equals(getResources().getString(R.string.vantage_webclips))) {
                Intent streamerActivityIntent = new Intent(this, WebClipsScreen.class);
                streamerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(streamerActivityIntent);
            } else if (this.appList.get(position).getSerialNumber().equals(getResources().getString(R.string.vantage_documents))) {
                Intent streamerActivityIntent = new Intent(this, FileStoreScreen.class);
                streamerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(streamerActivityIntent);
            } else if (this.appList.get(position).getSerialNumber().equals(getResources().getString(R.string.vantage_app_store))) {
                Intent streamerActivityIntent = new Intent(this, AppsScreen.class);
                streamerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(streamerActivityIntent);
            } else if (this.appList.get(position).isCompliant()) {
                // For web clips the entry's device id carries the address; it is stored in
                // MpcUtil.serverAddress right before WebClipWebViewScreen starts.
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onItemClick() webClip Clicked : " + this.appList.get(position).getSerialNumber());
                MpcUtil.serverAddress = this.appList.get(position).getDeviceId();
                Intent mpcDialogActivity = new Intent(this, WebClipWebViewScreen.class);
                mpcDialogActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mpcDialogActivity);

            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onItemClick() app Clicked : " + this.appList.get(position).getSerialNumber());
                // For ordinary apps the device id is the package name and the token, when present,
                // names the activity class, overriding the default launch component.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(this.appList.get(position).getDeviceId());
                if (launchIntent != null && this.appList.get(position).getToken() != null) {
                    launchIntent.setComponent(new ComponentName(this.appList.get(position).getDeviceId(), this.appList.get(position).getToken()));
                }
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                } else {

                    // With no launch intent the store listing for the package is opened instead,
                    // falling back to the store's web page when no activity handles the market
                    // scheme.
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.appList.get(position).getDeviceId())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + this.appList.get(position).getDeviceId())));

                    }
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onItemClick() app launchIntent is null");
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside onItemClick() Exception is :" + e.toString());
        }


    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Runs on every return to the screen and owns the displayed grid: it reapplies button
     * visibility, brightness and background, rebuilds the tile list from the database, and removes
     * this app as the persistent home activity through the policy helper.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            if (MpcUtil.isShowPermissionAlertButton()) {
                setDefaultButton.setVisibility(View.VISIBLE);
            } else {
                setDefaultButton.setVisibility(View.GONE);
            }

            if (ConfigStore2.getKioskAppPremiumStatus()) {
                syncSettingButton.setVisibility(View.GONE);
            } else {
                syncSettingButton.setVisibility(View.VISIBLE);
            }

            ConfigStore2.getUpgradeStatus();
            // Unlike refreshViews, this path writes only the level and does not switch automatic
            // brightness to manual, so in automatic mode the written level may not be visible.
            if (ConfigStore.getAllowPhoneBrightness(kioskContext) == 2) {
                try {
                    int brightness = ConfigStore.getBrightnessValue(kioskContext);
                    this.contentResolver = getContentResolver();
                    Settings.System.putInt(this.contentResolver, "screen_brightness", brightness);
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[WifiSetting] inside onResume() ->  setBrightnessValue Exception : " + e.toString());
                }
            }
            // Looked up here rather than in onCreate; applyBackgroundColor depends on this
            // assignment.
            rootLayout = (RelativeLayout) findViewById(R.id.activity_kiosk_launcher_screen);
            if (ConfigStore.getWallpaperValue(MyApplication.getAppContext()) != 0) {
                applyBackgroundColor();
            }


            // Only records whose Status is "allowed" are listed, sorted by AppName in ascending
            // order.
            QueryBuilder<AppInfo3> qb = installedAppDetailsDao.queryBuilder();
            qb.where(InstalledAppDetailsDao.Properties.Status.eq("allowed"));
            qb.orderAsc(InstalledAppDetailsDao.Properties.AppName);
            installedAppsQuery = qb.build();
            List<AppInfo3> storeApps = installedAppsQuery.list();
            // The grid here comes only from the database and built-in tiles; entries in the
            // "kioskMode" preference map are not included on this path.
            appList = new ArrayList<>();
            addStoreApps(appList, storeApps);


            // The block below overrides whatever this one sets, so the splash ends up visible only
            // when the kiosk browser is off and no allowed apps were found. Example: browser on
            // with 0 apps gives GONE, and browser off with 3 apps also gives GONE.
            if (!ConfigStore2.getUpgradeStatus()) {
                if (storeApps.size() > 0) {
                    splashLogo.setVisibility(View.GONE);
                } else {
                    splashLogo.setVisibility(View.VISIBLE);

                }

            } else {
                splashLogo.setVisibility(View.GONE);

            }
            if (!ConfigStore.getKioskBrowserStatus() && storeApps.size() <= 0) {
                splashLogo.setVisibility(View.VISIBLE);
            } else {
                splashLogo.setVisibility(View.GONE);
            }

            // The adapter is recreated together with the new list so that positions in onItemClick
            // match the list.
            appAdapter = new AppGridAdapter(this, appList, orientation);
            appsGrid.setAdapter(appAdapter);

            // Closes a still-open permission screen once the kiosk is back in front.
            if (PermissionEnablerScreen.instance != null) {
                PermissionEnablerScreen.instance.finish();
            }
            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService("device_policy");
            ComponentName mAdminComponentName = DeviceOwnerReceiver.getComponentName(this);
            PermissionsHelper.removeDefaultHomeLauncher(this, mDPM, mAdminComponentName, getApplication().getPackageName());
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onResume() Exception : " + e.toString());
        }


    }

    /**
     * Registers the install receiver (paired with onStop), applies the Knox focus state, then
     * decides whether the kiosk keeps running. If the registration flag is set, the watchdog is
     * started when needed; if it is not set, the kiosk is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppLogger.logInfo("[KioskLauncherScreen] inside onStart() ");

            registerReceiver(packageInstallerReceiver, new IntentFilter(PackageInstallationUtils.INSTALL_COMPLETE_ACTION));
            AppLogger.logInfo("[KioskLauncherScreen] inside onStart() AppInstallReceiver is registered ");

            // On Knox-capable devices the focus flag is raised and
            // DpcUtil.setApplicationComponentState is called with the kiosk context, a null
            // component and false.
            if (DpcUtil.isKnoxSupported) {
                FocusRegistrationState.focusRegistered = true;
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() KnoxAppFocuseChangeReceiver is running");
                DpcUtil.setApplicationComponentState(kioskContext, null, false);
            }
            // Only when DpcUtil.isEnabledByDefault is off, the device accounts are logged by name
            // and type.
            if (!DpcUtil.isEnabledByDefault) {
                AccountManager am78 = AccountManager.get(kioskContext);
                Account[] currentAccounts = am78.getAccounts();
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() accounts size " + currentAccounts.length);
                for (Account account : currentAccounts) {
                    AppLogger.logInfo("[KioskLauncherScreen] inside onStart() accounts name" + account.name);
                    AppLogger.logInfo("[KioskLauncherScreen] inside onStart() accounts type" + account.type);
                    AppLogger.logInfo("[KioskLauncherScreen] inside onStart() accounts type" + account.toString());
                }
                Account account = new Account("kioskuser@mail.example", "com.google");
                Bundle options = new Bundle();
                options.putString("authAccount", "kioskuser");
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() account added  ");
            }
            AnalyticsHelper.checkActivityPermission(KioskLauncherScreen.this, getString(R.string.kiosk_mode_screen));

            // While the permission alert applies, the user is sent to the default-launcher setup
            // and this screen finishes.
            if (MpcUtil.isShowPermissionAlertButton()) {
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() isShowPermissionAlertButton");
                setDefaultLauncher(null);
                finish();
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() permissionEnablerIntent called");
                setDefaultButton.setVisibility(View.VISIBLE);
            } else {
                setDefaultButton.setVisibility(View.GONE);
            }

            // The running flag is set before the start so other code checking it sees the service
            // as active. From Android O a foreground start is used, because background service
            // starts are restricted there.
            if (ConfigStore.getPushNotificationRegistered(kioskContext)) {
                if (MpcUtil.isServiceRunning(WatchDogService.class)) {
                    AppLogger.logInfo("[KioskLauncherScreen] inside onStart() WatchDogService already running");
                } else {
                    WatchDogService.running = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MyApplication.getAppContext().startForegroundService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                    } else {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log(" Build version is less than android Oreo");
                        MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), WatchDogService.class));
                    }

                }

            } else {
                // Without the registration flag the kiosk is not meant to be active, so it is torn
                // down.
                AppLogger.logInfo("[KioskLauncherScreen] inside onStart() stopKioskLauncher called");
                stopKioskLauncher();
            }




            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService("device_policy");
            ComponentName mAdminComponentName = DeviceOwnerReceiver.getComponentName(this);
            // Network logging is only checked and logged here; nothing is changed.
            if (DpcUtil.isDeviceOwner(MyApplication.getAppContext()) && mDPM.isNetworkLoggingEnabled(mAdminComponentName)) {
                AppLogger.logInfo("[SplashScreen] inside onCreate() NetworkLoggingEnabled already enabled ");
            }
        }catch (Exception e){
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onStart() Exception : " + e.toString());
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onStart() Exception : " + e.toString());
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the receiver is never left registered after
        // the screen stops.
        unregisterReceiver(packageInstallerReceiver);

    }




    /**
     * When isEnabledByDefault or the upgrade status is set, the permission enabler opens;
     * otherwise the user gets the guide for choosing the default launcher. The View parameter is
     * not used.
     */
    public void setDefaultLauncher(View view) {
        try {
            if (DpcUtil.isEnabledByDefault) {
                startActivity(new Intent(this, PermissionEnablerScreen.class));
            } else {
                if (ConfigStore2.getUpgradeStatus()) {
                    startActivity(new Intent(this, PermissionEnablerScreen.class));
                } else {
                    startActivity(new Intent(this, SelectDefaultLauncherGuideScreen.class));
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside setDefaultLauncher() Exception is :" + e.toString());
        }
    }

    /**
     * Opens the premium success screen when a premium trial was activated, and the upgrade screen
     * otherwise.
     */
    public void syncSettings(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside syncSettings() ");
            if (ConfigStore2.getBooleanConfiguration(kioskContext, "premiumTrialActivated", false)) {
                startActivity(new Intent(this, PremiumSuccessScreen.class));
            } else {
                startActivity(new Intent(this, UpgradeScreen.class));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside syncSettings() Exception is :" + e.toString());
        }



    }

    /**
     * Starts every entry in the map marked managed, in map iteration order. An entry whose package
     * has no launch intent makes the dereference throw, which ends the loop for the remaining
     * entries.
     */
    private void launchLaunchableApps(Map<Integer, Object> allowedApp) {
        try {
            AppLogger.logInfo("[KioskLauncherScreen] inside launchLaunchableApp() ");
            if (allowedApp != null) {
                for (Map.Entry<Integer, Object> item : allowedApp.entrySet()) {
                    Integer key = (Integer) item.getKey();
                    EnrollmentInfo mdmPolicy = (EnrollmentInfo) item.getValue();
                    if (mdmPolicy.isManaged()) {
                        ErrorLogger.getInstance(this).log("[KIOSKReceiver] inside auto launch packageName found " + mdmPolicy.getDeviceId());
                        Intent mainActivityIntent = getPackageManager().getLaunchIntentForPackage(mdmPolicy.getDeviceId());
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainActivityIntent);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside launchLaunchableApp() Exception is :" + e.toString());
        }

    }


    /**
     * Appends tiles for refreshViews. The three premium tiles come first when the upgrade status
     * is set. After them come map entries that are not flagged enabled and whose package is
     * launchable. Errors stop the loop and leave the list partly filled.
     */
    private void addAllowedApps(List<EnrollmentInfo> dummyValues, Map<Integer, Object> allowedApp) {

        try {
            if (ConfigStore2.getUpgradeStatus()) {
                EnrollmentInfo webclip = new EnrollmentInfo();
                webclip.setSerialNumber(getResources().getString(R.string.vantage_webclips));
                dummyValues.add(webclip);
                EnrollmentInfo docStore = new EnrollmentInfo();
                docStore.setSerialNumber(getResources().getString(R.string.vantage_documents));
                dummyValues.add(docStore);
                EnrollmentInfo appStore = new EnrollmentInfo();
                appStore.setSerialNumber(getResources().getString(R.string.vantage_app_store));
                dummyValues.add(appStore);
            }

            if (allowedApp != null && allowedApp.size() > 0) {
                for (Map.Entry<Integer, Object> item : allowedApp.entrySet()) {
                    Integer key = (Integer) item.getKey();
                    EnrollmentInfo mp = (EnrollmentInfo) item.getValue();

                    // Despite the variable name, this reads the entry's enabled flag; entries with
                    // the flag set are skipped even when installed.
                    boolean app_installed = mp.isEnabled();
                    if (!app_installed && isAppInstalled(mp.getDeviceId())) {
                        dummyValues.add(mp);
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside addAppsInAllowedApps() Exception is :" + e.toString());
        }


    }

    /**
     * Appends tiles for onResume and resets the package exception list. Example on an unmanaged
     * device with the browser on, upgrade on and two launchable store apps: browser, web clips,
     * documents, app store, app1, app2, six tiles in all.
     */
    private void addStoreApps(List<EnrollmentInfo> dummyValues, List<AppInfo3> storeApps) {
        try {
            AppLogger.logInfo("[KioskLauncherScreen] inside addAppsInAllowedApps2() ");
            if (ConfigStore.getKioskBrowserStatus()) {
                EnrollmentInfo webclip = new EnrollmentInfo();
                webclip.setSerialNumber(getResources().getString(R.string.vantage_safe_browser));
                dummyValues.add(webclip);
            }


            // Checked before the premium tiles are added, so only the browser tile counts here;
            // onResume sets the splash again afterwards.
            if (dummyValues.size() > 0) {

                splashLogo.setVisibility(View.GONE);
            } else {
                splashLogo.setVisibility(View.VISIBLE);

            }

            if (ConfigStore2.getUpgradeStatus()) {
                EnrollmentInfo webclip = new EnrollmentInfo();
                webclip.setSerialNumber(getResources().getString(R.string.vantage_webclips));
                dummyValues.add(webclip);
                EnrollmentInfo docStore = new EnrollmentInfo();
                docStore.setSerialNumber(getResources().getString(R.string.vantage_documents));
                dummyValues.add(docStore);
                EnrollmentInfo appStore = new EnrollmentInfo();
                appStore.setSerialNumber(getResources().getString(R.string.vantage_app_store));
                dummyValues.add(appStore);
            }

            // The list is rebuilt from scratch on each call: this app, the fixed system packages
            // below, and then every allowed store app, even when its tile is skipped.
            MpcUtil.exceptionDomains = new ArrayList<>();
            MpcUtil.exceptionDomains.add(MyApplication.getAppContext().getPackageName());
            MpcUtil.exceptionDomains.add("com.google.android.gms");
            MpcUtil.exceptionDomains.add("android");
            MpcUtil.exceptionDomains.add("com.google.android.packageinstaller");
            MpcUtil.exceptionDomains.add("com.android.vpndialogs");
            MpcUtil.exceptionDomains.add("com.google.android.permissioncontroller");
            if (storeApps != null && storeApps.size() > 0) {

                for (AppInfo3 storeApp : storeApps) {
                    MpcUtil.exceptionDomains.add(storeApp.getPackageName());
                    // Each database record is wrapped in a new EnrollmentInfo built from its name,
                    // version and package.
                    EnrollmentInfo mp = new EnrollmentInfo(storeApp.getName(), storeApp.getVersionName(), false, false, false, null, storeApp.getPackageName());
                    boolean app_installed = mp.isEnabled();
                    if (!app_installed && isAppInstalled(mp.getDeviceId())) {
                        // Store app tiles are shown only on devices that are not device owner, not
                        // Knox-licensed and not profile owner.
                        if (!DpcUtil.isDeviceOwner(MyApplication.getAppContext()) && !ConfigStore.getKnoxLicenseStatus(MyApplication.getAppContext()) && !DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                            dummyValues.add(mp);
                        }
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(kioskContext).log("[KioskLauncherScreen] inside addAppsInAllowedApps() Exception is :" + e.toString());
        }


    }

    /**
     * Shows the exit password dialog. A correct entry runs the same teardown as the managed branch
     * of disableKiosk; alertType is passed on to MpcUtil.handleKioskAlertClick (disableKiosk
     * passes 0).
     */
    public void showPasswordDialog(String title, final int alertType) {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside showAlert() inside disable Kiosk");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.kiosk_dialg_view, null);
        final EditText passwordText = (EditText) dialogView.findViewById(R.id.kiosk_pass_et);
        final TextView errorTV = (TextView) dialogView.findViewById(R.id.kiosk_dialg_error_msg);
        AlertDialog.Builder dlg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dlg = new AlertDialog.Builder(KioskLauncherScreen.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dlg = new AlertDialog.Builder(KioskLauncherScreen.this);
        }
        dlg.setTitle(R.string.kiosk_password);
        // Both branches give the same result: the stored password is shown as a hint only while it
        // still equals the built-in default code, and the message is the same.
        if (ConfigStore.getPasswordSetOnServer()) {
            if (ConfigStore.getKioskPassword(getApplicationContext()).equalsIgnoreCase("1234")) {
                passwordText.setHint("Default Password : " + ConfigStore.getKioskPassword(kioskContext));
            } else {
                passwordText.setHint("");

            }
            dlg.setMessage(getString(R.string.kiosk_pass_dialog_msg));
        } else {
            passwordText.setHint("1234".equalsIgnoreCase(ConfigStore.getKioskPassword(kioskContext)) ? "Default Password : " + ConfigStore.getKioskPassword(kioskContext) : "");
            dlg.setMessage(getString(R.string.kiosk_pass_dialog_msg));
        }
        dlg.setView(dialogView);

        // Empty listeners are set only so the buttons exist; their real handlers are attached
        // after show(), since getButton returns the buttons only once the dialog is shown.
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = dlg.create();
        dialog.show();
        // The positive button is overridden so the dialog stays open on a wrong password
        Button positiveButton = dialog.getButton(-1);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    String pass = passwordText.getText().toString();
                    String storedPass = ConfigStore.getKioskPassword(KioskLauncherScreen.this.getApplicationContext());
                    // With no stored password only the built-in default code is accepted; with a
                    // stored one only an exact, case-sensitive match passes.
                    if (storedPass == null || storedPass.equals("")) {
                        if (pass.equals("1234")) {
                            dialog.dismiss();
                            ComponentName componentCheckState = new ComponentName(KioskLauncherScreen.this.getPackageName(), KioskLauncherScreen.class.getName());
                            // The component is disabled and the home screen launched before
                            // stopKioskLauncher runs, and finish() closes this instance even if it
                            // is not the static kioskActivity.
                            KioskLauncherScreen.this.getPackageManager().setComponentEnabledSetting(componentCheckState, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                            if (DpcUtil.isEnabledByDefault) {
                                ComponentName componentSelectLauncher = new ComponentName(KioskLauncherScreen.this.getPackageName(), FakeHome.class.getName());
                                KioskLauncherScreen.this.getPackageManager().setComponentEnabledSetting(componentSelectLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                                AppLogger.logInfo("[KioskLauncherScreen] inside onClick() COMPONENT_ENABLED_STATE_DISABLED fake screen");
                            }
                            MpcUtil.launchHomeScreen(MyApplication.getAppContext());
                            AppLogger.logInfo("[KioskLauncherScreen] inside onClick() launchHomeScreen called");
                            MpcUtil.handleKioskAlertClick(KioskLauncherScreen.this, alertType);
                            stopKioskLauncher();
                            finish();

                        } else {
                            errorTV.setVisibility(View.VISIBLE);
                        }
                    } else if (pass.equals(storedPass)) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() inside pass and stored pass are equal");


                        dialog.dismiss();
                        ComponentName componentCheckState = new ComponentName(KioskLauncherScreen.this.getPackageName(), KioskLauncherScreen.class.getName());
                        KioskLauncherScreen.this.getPackageManager().setComponentEnabledSetting(componentCheckState, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                        if (DpcUtil.isEnabledByDefault) {
                            ComponentName componentSelectLauncher = new ComponentName(KioskLauncherScreen.this.getPackageName(), FakeHome.class.getName());
                            KioskLauncherScreen.this.getPackageManager().setComponentEnabledSetting(componentSelectLauncher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                            AppLogger.logInfo("[KioskLauncherScreen] inside onClick() COMPONENT_ENABLED_STATE_DISABLED fake screen");
                        }
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() after component are disable");

                        // Only this branch resets the permission enabler screen before leaving;
                        // the default-code branch above does not.
                        if (PermissionEnablerScreen.instance != null) {
                            PermissionEnablerScreen.instance.resetAndFinish();
                        }
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() after ontest");
                        MpcUtil.launchHomeScreen(MyApplication.getAppContext());
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() after launchHome Screen");
                        MpcUtil.handleKioskAlertClick(KioskLauncherScreen.this, alertType);
                        stopKioskLauncher();
                        finish();
                        AppLogger.logInfo("[KioskLauncherScreen] inside onClick() launchHomeScreen called alertType"+alertType);


                    } else {
                        errorTV.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() Exception is :" + e.toString());

                }

            }
        });
        // The variable now holds the negative (Cancel) button; its handler only closes the dialog.
        positiveButton = dialog.getButton(-2);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Any edit hides the wrong-password message shown by a failed attempt.
        passwordText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                errorTV.setVisibility(View.GONE);
            }
        });


    }

}
