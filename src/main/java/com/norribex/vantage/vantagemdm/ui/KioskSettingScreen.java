/*
 * Settings screen shown from the kiosk, listing rows for brightness, wallpaper, PIN reset, logs,
 * policies, upgrade, permissions, FAQs, uninstall and password-protected kiosk actions. onCreate
 * sets the shared context, wires the rows through initViews and starts a command sync pipeline on
 * a small thread pool that onDestroy shuts down. Protected actions go through a password dialog
 * that either uninstalls the app or passes an action code to MpcUtil.handleKioskAlertClick.
 * Background work, such as the forgot-password request and the log upload, reports back on the UI
 * thread through messageHandler or AsyncTask callbacks. Both of these use the shared
 * progressDialog field.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.command.CommandFetcher;
import com.norribex.vantage.vantagemdm.command.CommandProcessor;
import com.norribex.vantage.vantagemdm.command.CommandQueue;
import com.norribex.vantage.vantagemdm.command.CommandReceiver;
import com.norribex.vantage.vantagemdm.customview.AsyncButton;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.enterprise.provision.SetupManagementActivity;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.knox.KnoxUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.push.RegisterPushNotifier;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.ui.dialogboxes.AdjustBrightnessDialog;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.AuditLogTask;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One activity instance owns the dialogs, the sync executor and the row views. initViews runs
 * again on every resume, so visibility rules are re-evaluated each time the screen returns to the
 * front.
 */
public class KioskSettingScreen extends AppCompatActivity {
    /**
     * Assigned to this activity at the start of onCreate; it stays null before that, so nothing
     * that runs earlier may use it.
     */
    private Context context;
    private AsyncButton syncButton;
    /**
     * Holds whichever progress dialog was shown last, whether by the log upload or the
     * forgot-password flow. Each flow overwrites it, and the code that finishes dismisses whatever
     * the field holds at that moment.
     */
    private ProgressDialog progressDialog = null;
    private RelativeLayout adjustBrightnessLayout, wallpaperSettingLayout, forgotPinSettingLayout,
            aboutSettingLayout, sendLogsSettingLayout, showRawLogsSettingLayout;
    private RelativeLayout uninstallLayout, disableKioskSettingLayout, managePermissionLayout, showPoliciesRl, settingsLayout,
            upgradeSettingLayout, faqsSettingLayout, accountSettingLayout;
    private TextView upgradeToPremiumText;
    /**
     * Created only by startSyncTasks when the network is available. It stays null otherwise, which
     * is why onDestroy checks it before shutting down.
     */
    private ExecutorService executorService = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. handleMessage therefore runs on the UI thread and may show dialogs, even
     * though messages are posted from the forgot-password worker thread. msg.what carries a result
     * code: 200 for success, the server's numeric code otherwise, and 600 when no usable response
     * came back.
     */
    private Handler messageHandler = new Handler() {
        // Kept as a field of the anonymous handler, but it is reassigned on every message, so no
        // value carries over between calls.
        boolean sent = false;
        @Override
        public void handleMessage(Message msg) {
            try {
                AppLogger.logInfo("code is :" + msg.what);
                // ServerMessageUtil decides from the code whether the reset mail counts as sent.
                // When it does not, its static errorTitle and errorMessage are read further down
                // to build the failure alert, so this call must come before that alert.
                sent = ServerMessageUtil.handleErrorCode(KioskSettingScreen.this, msg.what);
                if (sent) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // The success text ends with the stored username after
                    // MpcUtil.hideEmailUserName has masked it, so the full address is not shown on
                    // screen.
                    showAlert(getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_title),
                            getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_body) + MpcUtil.hideEmailUserName(ConfigStore2.getUsername(context)));
                } else {
                    if(progressDialog != null){   progressDialog.dismiss();}

                    showAlert(ServerMessageUtil.errorTitle,
                            ServerMessageUtil.errorMessage);
                }
            }catch (Exception e){
                // Here the dialog is dismissed without the null check used in the branches above.
                progressDialog.dismiss();
                ErrorLogger.getInstance(getApplicationContext()).log(e.toString()+"\r\n[KioskSettingScreen]: Exception occured inside Handler");
            }
        }
    };

    public KioskSettingScreen() {
        // Builds an upload task that is never executed.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.log_file_uploaded_successfully));
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside onPostExecute() Exception is :" + e.toString());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(
                        KioskSettingScreen.this,
                        getResources().getString(R.string.signin_activity_uploading_logs_title),
                        getResources().getString(R.string.signup_activity_forgot_password_text),
                        true,
                        false
                );
            }

            @Override
            protected Void doInBackground(Object... params) {
                try {
                    String name;
                    for (String fileN : context.fileList()) {
                        if (fileN.indexOf("KIOSKDEBUGLOG") > -1) {
                            name = ConfigStore2.getMappingId(context) + "-" + fileN + "-" + FileStorage.currentTimestamp() + ".txt";
                            if (fileN.length() <= 10) {
                                FileStorage.renameFile(context, fileN, name);
                            }
                            ErrorLogger.getInstance(context).log("[KioskSettingScreen]: uploading DebugLog File");
                            AppLogger.logInfo("[KioskSettingScreen]: uploading DebugLog File");
                            boolean isSent = uploadFile(name);
                            ErrorLogger.getInstance(context).log("[KioskSettingScreen]: file " + fileN + " uploaded result: " + isSent);
                        } else {
                            ErrorLogger.getInstance(context).log("[KioskSettingScreen]: file " + fileN + " is not debug file");
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside doInBackground() Exception is :" + e.toString());
                }
                return null;
            }
        };
    }

    /**
     * Looks up every setting row, applies the visibility rules from owner mode, server selection
     * and the brightness policy, and attaches click listeners. It is called from both onCreate and
     * onResume, so it must be idempotent: setting visibility or a listener again simply replaces
     * the previous one. A single try wraps the whole body, so an exception at any step skips every
     * later visibility change and listener.
     */
    private void initViews() {
        try {
            adjustBrightnessLayout = (RelativeLayout) findViewById(R.id.adjust_brightness_rl);
            wallpaperSettingLayout = (RelativeLayout) findViewById(R.id.wallpaper_setting_rl);
            forgotPinSettingLayout = (RelativeLayout) findViewById(R.id.forgot_pin_setting_rl);
            aboutSettingLayout = (RelativeLayout) findViewById(R.id.about_setting_rl);
            accountSettingLayout = (RelativeLayout) findViewById(R.id.account_setting_rl);
            upgradeSettingLayout = (RelativeLayout) findViewById(R.id.upgrade_setting_rl);
            faqsSettingLayout = (RelativeLayout) findViewById(R.id.faqs_setting_rl);
            sendLogsSettingLayout = (RelativeLayout) findViewById(R.id.send_logs_setting_rl);
            showRawLogsSettingLayout = (RelativeLayout) findViewById(R.id.show_raw_logs_setting_rl);
            settingsLayout = (RelativeLayout) findViewById(R.id.settings_rl);
            uninstallLayout = (RelativeLayout) findViewById(R.id.uninstall_rl);
            disableKioskSettingLayout = (RelativeLayout) findViewById(R.id.disable_kiosk_setting_rl);
            managePermissionLayout = (RelativeLayout) findViewById(R.id.permission_setting_rl);
            showPoliciesRl=(RelativeLayout)findViewById(R.id.show_policies_rl);

            // Under device owner, an active Knox license, or profile owner mode where this app
            // really is the profile owner, the rows that change or leave the kiosk are hidden.
            if (DpcUtil.isDeviceOwner(this) || ConfigStore.getKnoxLicenseStatus(this) ||
                    (DpcUtil.isProfileOwnerMode && DpcUtil.isProfileOwner(context))) {
                AppLogger.logInfo("[KioskSettingScreen] inside init() isDeviceOwner uninstall option disabled");
                AppLogger.logInfo("[KioskSettingScreen] inside init() isDeviceOwner disable_kiosk_setting_rl option disabled");
                uninstallLayout.setVisibility(RelativeLayout.GONE);
                disableKioskSettingLayout.setVisibility(RelativeLayout.GONE);
                adjustBrightnessLayout.setVisibility(View.GONE);
                wallpaperSettingLayout.setVisibility(RelativeLayout.GONE);
                settingsLayout.setVisibility(RelativeLayout.GONE);
            }
            // Profile owner mode where the app is not yet the profile owner hides the same
            // device-changing rows. The uninstall row is shown so the user can still remove the
            // app.
            if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(context)) {
                uninstallLayout.setVisibility(RelativeLayout.VISIBLE);
                wallpaperSettingLayout.setVisibility(RelativeLayout.GONE);
                settingsLayout.setVisibility(RelativeLayout.GONE);
                disableKioskSettingLayout.setVisibility(RelativeLayout.GONE);
                adjustBrightnessLayout.setVisibility(View.GONE);
            }
            // This runs after both owner checks and is unconditional, so the uninstall row ends up
            // visible in every branch.
            uninstallLayout.setVisibility(RelativeLayout.VISIBLE);

            String defaultServer = ConfigStore2.getSelectedServer(context);
            // The order of checks matters: the isEnabledByDefault flag wins over a dev account,
            // and a dev account wins over the stored server choice. The two middle branches
            // overwrite MpcUtil's static server and website URLs, which other code reading those
            // statics will then use. Any other stored server value leaves the URLs and the row
            // visibility untouched.
            if (DpcUtil.isEnabledByDefault) {
                showRawLogsSettingLayout.setVisibility(View.GONE);
                showPoliciesRl.setVisibility(View.GONE);
            } else if (MpcUtil.isDevAccount()) {
                MpcUtil.LIVE_SERVER_URL = "https://ns-server.example";
                MpcUtil.WEBSITE_URL = "https://ns-cp.example";
                showRawLogsSettingLayout.setVisibility(View.VISIBLE);
                showPoliciesRl.setVisibility(View.VISIBLE);
            } else if (defaultServer.equalsIgnoreCase("LIVE")) {
                MpcUtil.LIVE_SERVER_URL = "https://live-server.example";
                MpcUtil.WEBSITE_URL = "https://www.example";
                showRawLogsSettingLayout.setVisibility(View.GONE);
                showPoliciesRl.setVisibility(View.GONE);
            }
            syncButton = (AsyncButton) findViewById(R.id.check_layout);
            // The brightness policy is applied after the owner checks, so it can override them.
            // For example, ab = 0 makes the brightness row visible again even when device
            // ownership hid it above. Values 1 and 2 hide it, and any other value keeps the
            // earlier state.
            int ab = ConfigStore.getAllowPhoneBrightness(context);
            if (ab == 0) {
                adjustBrightnessLayout.setVisibility(View.VISIBLE);
            } else if (ab == 1) {
                adjustBrightnessLayout.setVisibility(View.GONE);

            } else if (ab == 2) {
                try {
                    adjustBrightnessLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    ErrorLogger.getInstance(context).log("[WifiSetting] inside onResume() ->  setBrightnessValue Exception : " + e.toString());
                }
            }


            wallpaperSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(KioskSettingScreen.this, WallpaperSettingScreen.class));
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside init inside onClick() Exception is :" + e.toString());
                    }
                }
            });

            // The PIN reset flow runs through requestPasswordReset, which checks the network and
            // the stored email before asking for confirmation.
            forgotPinSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        requestPasswordReset();
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() Exception is :" + e.toString());
                    }
                }
            });

            aboutSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(KioskSettingScreen.this, AboutScreen.class));
                        AppLogger.logInfo("[KioskSettingScreen] inside onClick() ScreenCastingForeGroundService started");
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() Exception is :" + e.toString());

                    }
                }
            });

            // The push token is sent again each time the account screen opens. It runs on its own
            // thread so the call to the server does not block the UI thread, and the result is
            // only logged.
            accountSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(KioskSettingScreen.this, AccountScreen.class));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppLogger.logInfo("[KioskSettingScreen] inside run() pushKey submit status : "
                                        + RegisterPushNotifier.sendTokenToServer(context, ConfigStore2.getPushNotificationKeyText(context)));

                            }
                        }).start();
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() Exception is :" + e.toString());

                    }

                }
            });
            // Log upload only starts when a network is available; otherwise the user gets a
            // connection error alert and nothing is renamed or deleted.
            sendLogsSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            new LogUploadTask().execute();
                        } else {
                            showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));
                        }
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() Exception is :" + e.toString());

                    }

                }
            });
            // Opening the raw log view also starts an AuditLogTask on a new thread. The screen
            // does not wait for that task.
            showRawLogsSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(KioskSettingScreen.this, RawLogs_Page.class));
                        new Thread(new AuditLogTask(true, "", null)).start();
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] show_raw_logs_setting_rl inside onClick() Exception is :" + e.toString());

                    }

                }
            });
            showPoliciesRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(KioskSettingScreen.this, ViewPolicyScreen.class));
                    } catch (Exception e) {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] show_raw_logs_setting_rl inside onClick() Exception is :" + e.toString());

                    }

                }
            });
            // The stored premiumTrialActivated flag, which defaults to false when unset, decides
            // whether the user sees the success screen or the upgrade offer.
            upgradeSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConfigStore2.getBooleanConfiguration(context, "premiumTrialActivated", false)) {
                        Activity activity = KioskSettingScreen.this;
                        activity.startActivity(new Intent(activity, PremiumSuccessScreen.class));
                    } else {
                            Activity activity = KioskSettingScreen.this;
                            activity.startActivity(new Intent(activity, UpgradeScreen.class));
                    }
                }
            });


            managePermissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Activity activity = KioskSettingScreen.this;
                    activity.startActivity(new Intent(activity, PermissionEnablerScreen.class));
                }
            });
            faqsSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = KioskSettingScreen.this;
                    activity.startActivity(new Intent(activity, FaqsScreen.class));
                }
            });
            // Uninstall first asks for the kiosk password. Only a matching entry in
            // confirmKioskPassword goes on to uninstallApp.
            uninstallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppLogger.logInfo("[KioskSettingScreen] inside uninstall button clicked ");

                        confirmKioskPassword("", 0);
                    } catch (Exception e) {
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside onClick() Exception is : " + e.toString());
                    }

                }
            });
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside init() Exception is :" + e.toString());

        }
    }

    /**
     * Builds a pipeline around one shared CommandQueue: a fetcher and a receiver feed it and a
     * processor consumes it. The pool has two threads for three tasks, so CommandProcessor waits
     * in the executor's queue until one of the first two returns. With no network nothing starts
     * and executorService stays null.
     */
    private void startSyncTasks() {


        if (NetworkUtil.isNetworkAvailable(context)) {
            CommandQueue cQueue = new CommandQueue();
            executorService = Executors.newFixedThreadPool(2);
            executorService.execute(new CommandFetcher(context, cQueue, true));
            executorService.execute(new CommandReceiver(context, cQueue, true));
            executorService.execute(new CommandProcessor(context, cQueue));
        }
    }


    /**
     * Builds the reset request and tries it up to MpcUtil.refreshIntervalMinutes times, returning
     * the first non-null response. For example, with a value of 3 and two null replies followed by
     * one JSON object, it makes three calls and returns that object. It returns null when all
     * attempts fail, when the count is zero or below, or when an exception occurs. It blocks, so
     * callers run it off the UI thread.
     */
    private JSONObject sendForgotPasswordRequest() {
        JSONObject responseJsonObject = null;
        try {
            AppLogger.logInfo("[KioskSettingScreen]: inside sendForgotPasswordRequestToServer");
            String serverUrl = MpcUtil.getServerUrl(context);
            // The username and the Base64 form of the stored kiosk password are URL-encoded before
            // they go into the query string, so characters such as '@' or '+' reach the server
            // intact.
            String requestUrl = serverUrl + "/secure/usr/sendPassword.do?email=" + URLEncoder.encode(ConfigStore2.getUsername(context), "UTF-8") + "&resellerId=VantageMDM&password=" + URLEncoder.encode(MpcUtil.toBase64(ConfigStore.getKioskPassword(context)), "UTF-8");
            ErrorLogger.getInstance(getApplicationContext()).log("[KioskSettingScreen]: inside sendForgotPasswordRequestToServer");
            for (int i = 0; i < MpcUtil.refreshIntervalMinutes; i++) {
                responseJsonObject = HttpsClient.getForgotPasscode(context, requestUrl);
                if (responseJsonObject != null) {
                    return responseJsonObject;
                }

            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getApplicationContext()).log(e.toString()+"\r\n[KioskSettingScreen]: Exception occured inside sendForgotPasswordRequestToServer" );
            responseJsonObject = null;
        }
        return responseJsonObject;
    }



    /**
     * The home button uses the app logo as its up indicator. onOptionsItemSelected handles presses
     * on it.
     */
    private void setupToolbar() {
        try {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.app_logov2);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[PermissionEnablerScreen] inside setToolbar() Exception : " + e.toString());
        }

    }

    /**
     * With isEnabledByDefault the system uninstaller starts at once. Otherwise the device-admin
     * state is taken down first, because Android will not uninstall a package while it is still an
     * active device administrator. The steps are: the Knox calls for this package, admin removal
     * if the app is device owner, clearing the stored AdminPolicyStatus, the REMOVE_ADMIN_RIGHTS
     * lock action, and only then the uninstaller.
     */
    private void uninstallApp() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[] inside uninstallVantageMDM() ");
            if (DpcUtil.isEnabledByDefault) {
                MpcUtil.launchUninstaller(this, context.getPackageName());
            } else {


                KnoxUtil.enableDisableAdminRemovalProtection(this, new String[]{getPackageName()}, true, true);
                List<String> appList = new ArrayList<>();
                appList.add(getPackageName());
                KnoxUtil.manageClearCacheBlackList(this, appList, false, false);
                DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);


                ComponentName adminReceiver = DeviceOwnerReceiver.getComponentName(KioskSettingScreen.this);
                // removeActiveAdmin runs only when the app is device owner. In other modes the
                // admin is left for applyDeviceLockAction to handle.
                if (DpcUtil.isDeviceOwner(context)) {
                    dpm.removeActiveAdmin(adminReceiver);
                }

                if (AdminPolicyStatus.getInstance().isSet(MyApplication.getAppContext())) {
                    AdminPolicyStatus.getInstance().clear(MyApplication.getAppContext());
                }



                MpcUtil.applyDeviceLockAction("REMOVE_ADMIN_RIGHTS", context);
                MpcUtil.launchUninstaller(this, context.getPackageName());
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[] inside uninstallVantageMDM() Exception is :" + e.toString());
        }

    }


    /**
     * Called from the layout's onClick attribute, which is why it is public and takes a View. The
     * dialog gets this activity's window so the brightness change can apply to it.
     */
    public void adjust_brightness_setting(View view) {
        try {
            AnalyticsHelper.checkContextPermission((Context) this, getString(R.string.kiosk_ab_set));


            new AdjustBrightnessDialog(this, getWindow()).show();
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside adjust_brightness_setting() Exception is : " + e.toString());

        }
    }


    /**
     * Layout click handler. The password check passes action 0 to MpcUtil.handleKioskAlertClick
     * once the entry matches.
     */
    public void disable_kiosk_setting(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside disable_kiosk_setting() disable Kiosk");
            AnalyticsHelper.checkContextPermission((Context) this, getString(R.string.kiosk_disable));
            verifyKioskPassword("Please Enter Kiosk Password.", 0);

        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside disable_kiosk_setting() Exception is : " + e.toString());
        }
    }


    /**
     * Tries the upload up to MpcUtil.callbackRetryCount times and deletes the local file after the
     * first success, so a sent log is never uploaded twice. For example, with a count of 3, two
     * failures then a success make three calls, delete the file and return true. A count of zero
     * or below returns false without trying. Because the method is synchronized, concurrent
     * callers upload one file at a time.
     */
    public synchronized boolean uploadFile(String fn) {
        boolean isSent = false;
        int count = 0;

        try {
            while (count < MpcUtil.callbackRetryCount) {
                isSent = HttpsClient.uploadFile(context, fn);
                if (isSent) {
                    context.deleteFile(fn);
                    return true;
                }
                count++;
            }
            return isSent;

        } catch (java.lang.Exception ex) {
            ErrorLogger.getInstance(context).log(ex.toString()+"\r\n[KioskSettingScreen]: Exception occuered in uploadFile" );
            return false;
        }
    }

    /**
     * Renames and uploads every private file whose name contains KIOSKDEBUGLOG, showing the shared
     * progress dialog while it runs. It is started fresh on each tap of the send-logs row, since
     * an AsyncTask can execute only once.
     */
    class LogUploadTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean isSent) {
            super.onPostExecute(isSent);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // isSent holds the result of the last debug file only. When no debug file exists
                // it stays false, and the user sees the connection error message.
                if (isSent) {
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.log_file_uploaded_successfully));

                } else {
                    showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));

                }
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside onPostExecute() Exception is :" + e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cannot be cancelled, so it stays up until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(
                    KioskSettingScreen.this,
                    getResources().getString(R.string.signin_activity_uploading_logs_title),
                    getResources().getString(R.string.signup_activity_forgot_password_text),
                    true,
                    false
            );
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean isSent = false;
            try {
                // The file list is read once, before any renaming, so files renamed inside the
                // loop are not visited again. The new names keep KIOSKDEBUGLOG inside them, so a
                // file left behind by a failed upload matches again on the next run.
                String[] fns = context.fileList();
                String name;
                for (String fileN : fns) {
                    if (fileN.indexOf("KIOSKDEBUGLOG") > -1) {
                        // Name format: mapping id, original name, timestamp and ".txt". For
                        // example, a file named KIOSKDEBUGLOG becomes
                        // <mappingId>-KIOSKDEBUGLOG-<timestamp>.txt.
                        name = ConfigStore2.getMappingId(context) + "-" + fileN + "-" + FileStorage.currentTimestamp() + ".txt";
                        // the file is uploaded under its new name, so it is always renamed first
                        FileStorage.renameFile(context, fileN, name);
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen]: uploading DebugLog File");
                        AppLogger.logInfo("[KioskSettingScreen]: uploading DebugLog File");
                        isSent = uploadFile(name);
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen]: file " + fileN);
                    } else {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen]: file " + fileN + " is not debug file");
                    }
                }
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside doInBackground() Exception is :" + e.toString());
                return false;
            }
            return isSent;
        }
    }

    /**
     * super.onBackPressed finishes this screen first. The app then opens either the management
     * setup flow, when in profile owner mode without ownership, or the kiosk launcher, so back
     * never lands on an ordinary home screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(context)) {
            Intent i = new Intent(this, SetupManagementActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else
            KioskNavigator.launchKiosk(KioskSettingScreen.this, KioskLauncherScreen.class);
    }

    /**
     * Checks run in order: network, empty stored email, then email format. Only a valid address
     * leads to the confirmation dialog, and its OK button sends the actual request.
     */
    public void requestPasswordReset() {
        try {
            AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_sigin_forgot_pass));
            if (NetworkUtil.isNetworkAvailable(context)) {
                String email = ConfigStore2.getUsername(context);
                // A null username would throw here. The outer catch only logs it, and no alert is
                // shown.
                if (email.trim().length() == 0) {
                    showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body));

                } else if (!MpcUtil.isEmailValid(email)) {
                    showAlert(getResources().getString(R.string.kiosk_setting_emailaddress_not_configured_title), getResources().getString(R.string.kiosk_setting_emailaddress_not_configured_message) + "1234");
                } else
                    showConfirmDialog("Warning", "Instructions to change password will be emailed to address registered with this account. Are you sure you want to continue?");
            } else {
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex.toString()+"\r\n[KioskSettingScreen]:Exception occured inside sendForgotPasswordRequest" );
        }
    }

    /**
     * Layout click handler for managing apps. It passes action 1 after a successful password
     * check.
     */
    public void manageApps(View view) {
        try {
            AnalyticsHelper.checkContextPermission((Context) this, getString(R.string.manage_apps));
            verifyKioskPassword("Please Enter Kiosk Password", 1);
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside manageApps() Exception is : " + e.toString());
        }
    }

    /**
     * Layout click handler for the web category screen. It passes action 2 after a successful
     * password check.
     */
    public void manageWebCat(View view) {
        try {
            AnalyticsHelper.checkContextPermission((Context) this, getString(R.string.manage_vpn_cat));
            verifyKioskPassword("Please Enter Kiosk Password", 2);
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskLauncherScreen] inside manageApps() Exception is : " + e.toString());
        }
    }


    /**
     * Layout click handler for miscellaneous settings. It passes action 3 after a successful
     * password check.
     */
    public void miscSettings(View view) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside miscSettings() ");
            verifyKioskPassword("Please Enter Kiosk Password", 3);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside miscSettings() Exception is :" + e.toString());

        }
    }

    /**
     * setContentView runs before the try so the views exist for initViews. context must be
     * assigned before initViews and startSyncTasks, because both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_setting_screen);
        try {
            context = this;
            setupToolbar();
            initViews();
            upgradeToPremiumText = (TextView) findViewById(R.id.upgrade_to_premium);
            // The upgrade label changes only when ConfigStore2 reports an upgrade. Otherwise the
            // text from the layout stays as it is.
            if (ConfigStore2.getUpgradeStatus()) {
                if (ConfigStore2.getLicenseType(this).equalsIgnoreCase("Premium")) {
                    upgradeToPremiumText.setText(getResources().getString(R.string.premium));
                } else {
                    upgradeToPremiumText.setText(getResources().getString(R.string.free_premium));
                }
            }
           startSyncTasks();
        } catch (Exception e) {
            ErrorLogger.getInstance(this).log("[KioskSettingScreen] inside onCreate() Exception is :" + e.toString());

        }
    }

    /**
     * The home button follows the same routing as back, then finishes this screen. The method
     * returns true for every item, so no menu selection ever reaches the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (DpcUtil.isProfileOwnerMode && !DpcUtil.isProfileOwner(context)) {
                Intent i = new Intent(this, SetupManagementActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else
                KioskNavigator.launchKiosk(KioskSettingScreen.this, KioskLauncherScreen.class);
            finish();
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-running initViews picks up changes made on other screens, such as the owner mode or the
     * brightness policy, while this one was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    /**
     * shutdown stops new tasks from being accepted but lets running command tasks finish. Setting
     * the field to null avoids a second shutdown.
     */
    @Override
    protected void onDestroy() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        super.onDestroy();
    }


    /**
     * Once an upgrade is recorded, the secure settings screen opens without a password. Otherwise
     * the password dialog passes action 4.
     */
    public void openSecureSettings(View view){
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside openSecureSettings() ");
            if (ConfigStore2.getUpgradeStatus()) {

                            startActivity(new Intent(KioskSettingScreen.this,KioskSecureSettingScreen.class));
            }else{
                verifyKioskPassword("Please Enter Kiosk Password",4);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside openSecureSettings() Exception is :" + e.toString());

        }
    }
    /**
     * The sync button is put into its START state before the request is made. If the service is
     * running it is asked to schedule command reception; otherwise it is started.
     */
    public void sync_device_setting(View view) {
        try {
            updateSyncState(AsyncButton.ButtonState.START);
            AnalyticsHelper.checkContextPermission((Context) this, getString(R.string.kiosk_sync_set));
            if (SecureSecondService.instance != null) {
                SecureSecondService.instance.scheduleCommandReceptionOnPushNotification();

                ErrorLogger.getInstance(context).log("[KioskLauncherScreen] inside sync_device_setting() setting getter started successfully");
            } else {
                ErrorLogger.getInstance(context).log("[KioskLauncherScreen] inside sync_device_setting() context was null starting SecureSecondService ");
                MpcUtil.startSecureSecondService(false);
                ErrorLogger.getInstance(context).log("[KioskLauncherScreen] inside sync_device_setting() SecureSecondService started");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskLauncherScreen] inside sync_device_setting() Exception : " + e.toString());
        }
    }


    /**
     * Password gate for uninstalling. The stored kiosk password is read again on each OK press, so
     * a change made on the server takes effect at the next attempt. When no password is stored,
     * the entry is compared with the literal "1234" instead.
     */
    public void confirmKioskPassword(final String note, final int action) {
        LayoutInflater inflater = getLayoutInflater();
        View al = inflater.inflate(R.layout.kiosk_dialg_view, null);
        final EditText editText = (EditText) al.findViewById(R.id.kiosk_pass_et);
        final TextView error_msg = (TextView) al.findViewById(R.id.kiosk_dialg_error_msg);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder
                    (this, android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        }

        alertDialogBuilder.setTitle(R.string.kiosk_password_title);
        // Before the password is set on the server, the hint shows the current stored password so
        // the user knows what to enter.
        if (ConfigStore.getPasswordSetOnServer()) {
            editText.setHint("");
            alertDialogBuilder.setMessage(R.string.kiosk_pass_dialog_msg1);
        }else{
            editText.setHint("Default Password : " + ConfigStore.getKioskPassword(context));
            alertDialogBuilder.setMessage(R.string.kiosk_pass_dialog_msg);
        }
        alertDialogBuilder.setView(al);


        // These empty listeners only make the builder create the buttons. The real OK and Cancel
        // handlers are attached after show().
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        // show() must come before getButton, which returns null until the dialog has been shown.
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the button's own click listener stops the dialog from closing on its own. A
        // wrong entry keeps it open and shows the error text, and only a match or Cancel dismisses
        // it.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String password = editText.getText().toString();
                    String storedPass = ConfigStore.getKioskPassword(getApplicationContext());
                    ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() checking entered password");
                    // A null or empty stored password selects the fallback branch, which compares
                    // the entry with "1234".
                    if (storedPass != null && !storedPass.equals("")) {
                        if (password.equals(storedPass)) {

                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside onClick() inside pass and stored pass are equal");
                            uninstallApp();
                            dialog.dismiss();
                        } else {
                            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() inside pass and stored pass are not equal");
                            error_msg.setVisibility(TextView.VISIBLE);
                        }
                    } else {
                        ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() MpcUtil.DEFAULT_KIOSK_PASSWORD 1234");
                        if (password.equals("1234")) {
                            uninstallApp();
                            dialog.dismiss();
                        } else {
                            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside onClick() MpcUtil.DEFAULT_KIOSK_PASSWORD not matched");
                            error_msg.setVisibility(TextView.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() Exception is :" + ex.toString());

                }
            }
        });
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Hide the error message as soon as the user edits the password
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_msg.setVisibility(TextView.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Same dialog and matching rules as confirmKioskPassword, but a correct entry hands the action
     * code to MpcUtil.handleKioskAlertClick instead of uninstalling. Callers pass 0 to 4 for
     * disable kiosk, manage apps, web categories, misc settings and secure settings.
     */
    public void verifyKioskPassword(final String note, final int action) {
        LayoutInflater inflater = getLayoutInflater();
        View al = inflater.inflate(R.layout.kiosk_dialg_view, null);
        final EditText editText = (EditText) al.findViewById(R.id.kiosk_pass_et);

        final TextView error_msg = (TextView) al.findViewById(R.id.kiosk_dialg_error_msg);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder ;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder
                    (this, android.R.style.Theme_Material_Light_Dialog_Alert);

        } else {
            alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(R.string.kiosk_password_title);
        if (ConfigStore.getPasswordSetOnServer()) {
            editText.setHint("");
            alertDialogBuilder.setMessage(R.string.kiosk_pass_dialog_msg1);
        }else{
            editText.setHint("Default Password : " + ConfigStore.getKioskPassword(context));
            alertDialogBuilder.setMessage(R.string.kiosk_pass_dialog_msg);
        }
        alertDialogBuilder.setView(al);


        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // The OK listener is attached after show(), so a wrong password keeps the dialog open with
        // the error message visible.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String password = editText.getText().toString();
                    String storedPass = ConfigStore.getKioskPassword(getApplicationContext());
                    if (storedPass != null && !storedPass.equals("")) {
                        if (password.equals(storedPass)) {
                            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskSettingScreen] inside onClick() inside pass and stored pass are equal");
                            MpcUtil.handleKioskAlertClick(KioskSettingScreen.this, action);
                            dialog.dismiss();

                        } else {
                            error_msg.setVisibility(TextView.VISIBLE);
                        }
                    } else if (password.equals("1234")) {
                        MpcUtil.handleKioskAlertClick(KioskSettingScreen.this, action);
                        dialog.dismiss();
                    } else {
                        error_msg.setVisibility(TextView.VISIBLE);
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[KioskLauncherScreen] inside onClick() Exception is :" + e.toString());

                }
            }
        });
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Hide the error message as soon as the user edits the password
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_msg.setVisibility(TextView.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * OK shows a progress dialog and starts a worker thread that sends the reset request. The
     * result is posted as a code to messageHandler, which dismisses the progress dialog and shows
     * the outcome on the UI thread.
     */
    public void showConfirmDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = ProgressDialog.show(
                                KioskSettingScreen.this,
                                getResources().getString(R.string.signin_activity_forgot_password_progress_bar_title),
                                getResources().getString(R.string.signup_activity_forgot_password_text),
                                true,
                                false
                        );
                        new Thread() {
                            public void run() {
                                try {
                                    // Pauses briefly before the request starts.
                                    Thread.sleep(200);
                                    JSONObject result = sendForgotPasswordRequest();
                                    if (result != null) {
                                        if (!result.isNull("code")) {
                                            // For example, a response of {"code":"100"} posts 200,
                                            // while {"code":"403"} posts 403 unchanged for
                                            // ServerMessageUtil to interpret. A missing code or a
                                            // null response posts 600.
                                            if (result.get("code").toString().equalsIgnoreCase("100")) {
                                                // the handler's success code: "100" means the mail was sent
                                                messageHandler.sendEmptyMessage(200);
                                                ErrorLogger.getInstance(context).log("[Forgot password]: Email Sent Successfully on id :" + ConfigStore2.getUsername(context));
                                            } else {
                                                // A non-numeric code throws NumberFormatException,
                                                // which the empty catch below absorbs without
                                                // posting any message.
                                                messageHandler.sendEmptyMessage(Integer.parseInt(result.get("code").toString()));
                                            }
                                        } else {
                                            ErrorLogger.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest code object not found ");
                                            messageHandler.sendEmptyMessage(600);
                                        }
                                    } else {
                                        ErrorLogger.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest json object is null");
                                        messageHandler.sendEmptyMessage(600);
                                    }
                                } catch (java.lang.Exception ignored) {
                                }
                            }
                        }.start();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.registration_screen_alert_box_cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * syncButton is null if initViews failed before it was looked up. The catch only logs that
     * case.
     */
    public void updateSyncState(AsyncButton.ButtonState state) {
        try {
            syncButton.setState(state);
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MainScreen] inside locationSentToast() Exception is :" + e.toString());
        }
    }

    /* Function to display Alert Message */
    public void showAlert(String title, String message) {
        try {
            new AlertDialog.Builder(KioskSettingScreen.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[KioskSettingScreen] inside showAlert() Exception is :" + e.toString());
        }
    }



}
