/*
 * Shows the full-screen notice for a blocked web address or keyword, and offers four ways out:
 * close, an emergency call, settings, and a password-gated request to allow the address. The
 * screen text comes from public static fields, and the class resets them to empty or 0 whenever
 * the screen is left. Pausing without one of the buttons (which set selfStopped) sends the user to
 * the home screen and finishes. Allowing an address first checks the password stored on the
 * device, then falls back to a server check on a worker thread, which reports back through
 * resultHandler on the main thread.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.service.EmailDataChangeService;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.service.WhiteListAdditionNotifier;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

import org.json.JSONObject;

public class BlockedScreenActivity extends Activity {

    /**
     * The four static block fields outlive any single instance; onCreate and
     * onConfigurationChanged read them to build the message, and every exit path resets them to ""
     * or 0 so a later screen starts clean.
     */
    public static String blockedCategory = "";
    public static int blockCategoryId = 0;
    public static String blockedUrl = "";
    public static String blockedKeyword = "";
    public static String extraText = "";
    Context appContext = null;
    String blockMessage = "";
    /**
     * Set to true by the close, call and settings buttons so the onPause that follows their own
     * navigation skips the forced home redirect and state reset.
     */
    public boolean selfStopped = false;
    private ProgressDialog progressDialog = null;
    /**
     * Static, so it is shared across instances; it holds the typed password while the server check
     * thread runs and is cleared once a result is posted.
     */
    static String pendingPassword = "";
    /**
     * Created on the main thread while the activity is built, so messages posted from the
     * password-check thread are handled on the UI thread, where dialogs and finish() can be
     * called.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                AppLogger.logInfo("code is :" + msg.what);
                AppLogger.logInfo("\r\n[BlockedScreenActivity]: Class name " + getClass().getName().toString());
                // Code 100 means the server accepted the password; any other code (the worker
                // sends 200) is treated as an invalid password.
                if (msg.what == 100) {
                    // The address is stored with its prefix removed by MpcUtil, and
                    // insertWhitelistUrl returns -1 when no row was written, which suppresses both
                    // the success alert and the notifier.
                    long rowId = DatabaseHelper.getInstance(appContext).insertWhitelistUrl(MpcUtil.removePrefixFromUrl(appContext, blockedUrl));
                    if (rowId != -1) {
                        showAlert("VantageMDM", "Succesfully Allowed");

                        if (rowId != -1) {
                            WhiteListAdditionNotifier notifier = new WhiteListAdditionNotifier(appContext, blockedUrl);
                            // The notifier runs on its own named thread so the UI thread does not
                            // wait on it.
                            new Thread(null, notifier, "whitelistnotifier").start();
                        }
                    }
                    // The progress dialog is dismissed on every branch, including the exception
                    // path, because it was shown as non-cancelable and would otherwise stay up.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    finish();
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    showAlert(getResources().getString(R.string.invalid_password_error_message_title_via_server_code), getResources().getString(R.string.invalid_password_error_message_via_server_code));
                }
                return;
            } catch (Exception ex) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[BlockedScreenActivity]: Exception occured inside Handler");
            }
        }
    };

    /**
     * Close button: clears the block state and the shared accessibility address, opens the home
     * screen, walks the running-process list for logging, then marks selfStopped and finishes.
     */
    public void closed(View view) {
        try {
            blockedCategory = "";
            blockedUrl = "";
            blockedKeyword = "";
            EmailDataChangeService.accessibilityUrl = "";
            blockCategoryId = 0;
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            // The home screen is launched as its own task.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            List processes = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            AppLogger.logInfo("[BlockedScreenActivity]: " + processes.size());
            // The loop has no condition of its own; it exits only when the index reaches the list
            // size, so an empty list finishes on the first pass.
            for (int i = 0; ; i++) {
                if (i >= processes.size()) {
                    // selfStopped is set before finish(); the pause caused by the home intent runs
                    // after this handler returns, so it sees true and does not redirect again.
                    selfStopped = true;
                    finish();
                    return;
                }
                AppLogger.logInfo("[BlockedScreenActivity]: " + i);
                ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) processes.get(i);
                AppLogger.logInfo("[BlockedScreenActivity]: " + process.toString());
                AppLogger.logInfo("[EmailDataChangeService]: " + process.processName.toString());
                // Matches the stock browser, Chrome and the Samsung browser by exact process name,
                // ignoring case; the check below matches any process name containing "chrome".
                if ((process.processName.toString().equalsIgnoreCase("com.android.browser")) || (process.processName.toString().equalsIgnoreCase("com.android.chrome")) || (process.processName.toString().equalsIgnoreCase("com.sec.android.app.sbrowser"))) {
                    AppLogger.logInfo("[BlockedScreenActivity]:  found " + process.pid);
                    AppLogger.logInfo("[BlockedScreenActivity]:  killed ");
                }
                if (process.processName.toString().contains("chrome")) {
                    AppLogger.logInfo("[BlockedScreenActivity]:  chrome found " + process.pid);
                    ActivityManager activityManager = (ActivityManager) getSystemService("activity");
                    AppLogger.logInfo("[BlockedScreenActivity]:  chrome killed ");
                }
            }
        } catch (Exception ex) {
            AppLogger.logInfo("[BlockedScreenActivity]:Excepion closed" + ex.toString());
            ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[BlockScreenActivity]:  Exception occured inside closed");
            // The shared address is cleared on failure too, so a stale value is not left behind
            // when the normal path throws.
            EmailDataChangeService.accessibilityUrl = "";
        }
    }

    /**
     * Opens the managed dialog with id 1, which onCreateDialog builds.
     */
    public void onAddToAllowedListBtnClick(View view) {
        try {
            showDialog(1);
        } catch (Exception ex) {
            AppLogger.logInfo(ex.toString() + "[BlockedScreenActivity]:Excepion occuerred inside onAddToAllowedListBtnClick");
            return;
        }
    }

    /**
     * Emergency call button: only acts when the EMERGENCY_NUMBERS feature is enabled in
     * ConfigStore2; otherwise it logs and shows a disabled-feature alert.
     */
    public void onCallBtnClick(View view) {
        try {
            // Set before the feature check, so even when the feature is off a later pause skips
            // the home redirect and this screen is not finished by onPause.
            selfStopped = true;
            if (ConfigStore2.isFeatureEnabled(appContext, "EMERGENCY_NUMBERS")) {
                blockedCategory = "";
                blockedUrl = "";
                blockedKeyword = "";
                blockCategoryId = 0;
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                List processes = ((ActivityManager) getSystemService("activity")).getRunningAppProcesses();
                AppLogger.logInfo("[BlockedScreenActivity]: " + processes.size());
                // Same exit-only-on-size loop as in closed(); after the last entry it logs and
                // finishes.
                for (int i = 0; ; i++) {
                    if (i >= processes.size()) {
                        ErrorLogger.getInstance(appContext).log("[BlockedScreenActivity]: CallParrentActivity activity");
                        finish();
                        return;
                    } else {
                        AppLogger.logInfo("[BlockedScreenActivity]: " + i);
                        ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) processes.get(i);
                        AppLogger.logInfo("[BlockedScreenActivity]: " + process.toString());
                        AppLogger.logInfo("[BlockedScreenActivity]: " + process.processName.toString());
                        if (process.processName.toString().equalsIgnoreCase("com.android.browser")) {
                            AppLogger.logInfo("[BlockedScreenActivity]:  found " + process.pid);
                            AppLogger.logInfo("[BlockedScreenActivity]:  killed ");
                        }
                        if (process.processName.toString().contains("chrome")) {
                            AppLogger.logInfo("[BlockedScreenActivity]:  chrome found " + process.pid);
                            AppLogger.logInfo("[BlockedScreenActivity]:  chrome killed ");
                        }
                    }
                }
            }
            ErrorLogger.getInstance(appContext).log("[BlockedScreenActivity]:EMERGENCY_NUMBERS is disabled");
            showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.Emergency_feature_disabled_text));
        } catch (Exception ex) {
            AppLogger.logInfo(ex.toString() + "[BlockedScreenActivity]:Excepion occuerred inside onCallBtnClick");
        }
    }

    /**
     * Rebuilds the layout when the configuration changes (for example on rotation) with the same
     * message logic as onCreate, so the views reflect the current block fields.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_blocked_screen_layout_v1);
            appContext = getApplicationContext();
            selfStopped = false;
            TextView messageView = (TextView) findViewById(R.id.textView2);
            if (!blockedKeyword.equalsIgnoreCase("")) {
                blockMessage = getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
            } else {
                if (blockedCategory.equalsIgnoreCase("")) {
                    blockedCategory = MpcUtil.getCategoryNameById(appContext, blockCategoryId);
                    if (blockCategoryId == -999) {
                        blockedCategory = "BlackList";
                    }
                    if (blockedCategory.equalsIgnoreCase(""))
                        blockedCategory = blockCategoryId + "";
                }
                blockMessage = getResources().getString(R.string.url_block_activity_category_text, blockedCategory);
            }
            messageView.setText(Html.fromHtml(blockMessage));
            TextView blockTextView = (TextView) findViewById(R.id.textView3);
            blockTextView.setText(Html.fromHtml(getResources().getString(R.string.url_block_text, "")));
            blockTextView.setMovementMethod(new ScrollingMovementMethod());
            // Unlike onCreate, this also initializes the database helper using the context held in
            // SecureSecondService.appContext.
            DatabaseHelper.getInstance(SecureSecondService.appContext).initialize(SecureSecondService.appContext);
            return;
        } catch (Exception ex) {
            ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[BlockScreenActivity]:  Exception occured inside onCreate");
        }
    }

    /**
     * Inflates the layout and builds the block message from the static fields; a non-empty keyword
     * takes precedence over any category.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_blocked_screen_layout_v1);
            appContext = getApplicationContext();
            selfStopped = false;
            TextView messageView = (TextView) findViewById(R.id.textView2);
            // Keyword wins: with blockedKeyword "games" the keyword text is used even if a
            // category id is also set.
            if (!blockedKeyword.equalsIgnoreCase("")) {
                blockMessage = getResources().getString(R.string.keyword_block_activity_text, blockedKeyword);
            } else {
                // An empty category name is resolved from blockCategoryId; -999 is shown as
                // "BlackList", and if no name is found the id itself is shown, so id 42 with no
                // known name displays "42".
                if (blockedCategory.equalsIgnoreCase("")) {
                    blockedCategory = MpcUtil.getCategoryNameById(appContext, blockCategoryId);
                    if (blockCategoryId == -999) {
                        blockedCategory = "BlackList";
                    }
                    if (blockedCategory.equalsIgnoreCase(""))
                        blockedCategory = blockCategoryId + "";
                }
                blockMessage = getResources().getString(R.string.url_block_activity_category_text, blockedCategory);
            }
            // The formatted message is parsed as HTML, so markup in the string resource, or in the
            // inserted keyword or category, is rendered.
            messageView.setText(Html.fromHtml(blockMessage));
            TextView blockTextView = (TextView) findViewById(R.id.textView3);
            blockTextView.setText(Html.fromHtml(getResources().getString(R.string.url_block_text, "")));
            // A scrolling movement method lets the long block text scroll inside its TextView.
            blockTextView.setMovementMethod(new ScrollingMovementMethod());
        } catch (Exception ex) {
            ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[BlockScreenActivity]:  Exception occured inside onCreate");
        }
    }

    /**
     * Builds the allow-address dialog whatever id is passed; Activity creates managed dialogs once
     * per id and reuses them on later showDialog calls.
     */
    protected Dialog onCreateDialog(int id) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
        // Declared final so the Allow button's listener can read the typed password when clicked.
        final EditText passwordField = (EditText) dialogView.findViewById(R.id.password_edit);
        return new AlertDialog.Builder(this).setTitle("Do you want to Allow this url ?").setView(dialogView).setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLogger.logInfo("Password entered");
                // Validation, the local password check and the server fallback all happen in
                // checkPasswordAndAllow; the dialog itself checks nothing.
                checkPasswordAndAllow(appContext, passwordField.getText().toString());
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
    }

    /**
     * Clears the block state and the shared accessibility address when the window goes away,
     * covering exits that do not pass through the buttons.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.logInfo("[BlockedScreenActivity]:  inside onDetachedFromWindow ");
        blockCategoryId = 0;
        blockedCategory = "";
        blockedUrl = "";
        blockedKeyword = "";
        EmailDataChangeService.accessibilityUrl = "";
    }

    /**
     * Any pause not started by a button (selfStopped false) resets the block state, sends the user
     * to the home screen and finishes, so the screen does not stay hidden behind another app.
     */
    protected void onPause() {
        super.onPause();
        try {
            AppLogger.logInfo("[BlockedScreenActivity]:  inside onPause ");
            // The shared accessibility address is cleared on every pause, whatever selfStopped
            // holds.
            EmailDataChangeService.accessibilityUrl = "";
            if (!selfStopped) {
                blockedCategory = "";
                blockedUrl = "";
                blockedKeyword = "";
                blockCategoryId = 0;
                AppLogger.logInfo("[BlockedScreenActivity]: Splash Screen launched successfully ");
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory("android.intent.category.HOME");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                List processes = ((ActivityManager) getSystemService("activity")).getRunningAppProcesses();
                AppLogger.logInfo("[EmailDataChangeService]: " + processes.size());
                // The loop ends only when the index reaches the list size, finishing the activity
                // there.
                for (int i = 0; ; i++) {
                    if (i >= processes.size()) {
                        finish();
                        return;
                    } else {
                        AppLogger.logInfo("[EmailDataChangeService]: " + i);
                        ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) processes.get(i);
                        AppLogger.logInfo("[EmailDataChangeService]: " + process.toString());
                        AppLogger.logInfo("[EmailDataChangeService]: " + process.processName.toString());
                        if (process.processName.toString().equalsIgnoreCase("com.android.browser")) {
                            AppLogger.logInfo("[EmailDataChangeService]:  found " + process.pid);
                            AppLogger.logInfo("[EmailDataChangeService]:  killed ");
                        }
                        if (process.processName.toString().contains("chrome")) {
                            AppLogger.logInfo("[BlockedScreenActivity]:  chrome found " + process.pid);
                            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
                            AppLogger.logInfo("[BlockedScreenActivity]:  chrome killed ");
                        }
                    }
                }
            }
            // Reached only when selfStopped is true, meaning a button already handled navigation.
            AppLogger.logInfo("[BlockedScreenActivity]:  SelfStoped");
            return;
        } catch (Exception ex) {
            AppLogger.logInfo("[BlockedScreenActivity]:Excepion onStart" + ex.toString());
        }
    }

    protected void onPostResume() {
        super.onPostResume();
        AppLogger.logInfo("[BlockedScreenActivity]:  inside onPostResume ");
    }

    protected void onResume() {
        super.onResume();
        AppLogger.logInfo("[BlockedScreenActivity]:  inside onResume ");
    }

    /**
     * Settings button: resets the block state, opens the home screen, walks the process list, then
     * opens the sign-in screen and finishes.
     */
    public void onSettingsBtnClick(View view) {
        try {
            selfStopped = true;
            blockedCategory = "";
            blockedUrl = "";
            blockedKeyword = "";
            blockCategoryId = 0;
            AppLogger.logInfo("[BlockedScreenActivity]: Splash Screen launched successfully ");
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            List processes = ((ActivityManager) getSystemService("activity")).getRunningAppProcesses();
            AppLogger.logInfo("[EmailDataChangeService]: " + processes.size());
            for (int i = 0; ; i++) {
                if (i >= processes.size()) {
                    // The sign-in screen is started after the home intent, so it is shown above
                    // the home screen; the "launchActivity" extra value "signin" tells
                    // SignUPINActivity which mode to open.
                    Intent signInIntent = MpcUtil.buildIntent(this, SignUPINActivity.class);
                    signInIntent.putExtra("launchActivity", "signin");
                    startActivity(signInIntent);
                    ErrorLogger.getInstance(appContext).log("[BlockedScreenActivity]: Launching sign-up activity");
                    finish();
                    return;
                } else {
                    AppLogger.logInfo("[EmailDataChangeService]: " + i);
                    ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) processes.get(i);
                    AppLogger.logInfo("[EmailDataChangeService]: " + process.toString());
                    AppLogger.logInfo("[EmailDataChangeService]: " + process.processName.toString());
                    if (process.processName.toString().equalsIgnoreCase("com.android.browser")) {
                        AppLogger.logInfo("[EmailDataChangeService]:  found " + process.pid);
                        AppLogger.logInfo("[EmailDataChangeService]:  killed ");
                    }
                    if (process.processName.toString().contains("chrome")) {
                        AppLogger.logInfo("[BlockedScreenActivity]:  chrome found " + process.pid);
                        AppLogger.logInfo("[BlockedScreenActivity]:  chrome killed ");
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logInfo(ex.toString() + "[BlockedScreenActivity]:Excepion occuerred inside onSettingsBtnClick");
            return;
        }
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Validates the typed password, then either allows the address at once when it equals the
     * password stored on the device, or hands off to the server check.
     */
    public void checkPasswordAndAllow(Context context, String password) {
        try {
            int hasError = 0;
            // Length checks use the trimmed text, but the untrimmed password is what gets compared
            // and sent; with a minimum of 6, "  abc  " trims to 3 and fails the minimum check.
            if (password.trim().length() == 0) {
                hasError = 1;
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signin_activity_password_field_empty_message_body));
            } else if (password.trim().length() < MpcUtil.minPasswordLength) {
                hasError = 1;
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, MpcUtil.minPasswordLength));
            } else if (password.trim().length() > MpcUtil.maxPasswordLength) {
                hasError = 1;
                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, MpcUtil.maxPasswordLength));
            }
            // hasError stays 0 only when none of the three checks fired, so a single alert is
            // shown for a bad input and nothing else happens.
            if (hasError == 0) {
                String lockPassword = ConfigStore2.getDeviceLockPassword(context);
                // An empty stored password always goes to the server; otherwise the match is
                // case-sensitive, so "Secret" against a stored "secret" also goes to the server.
                if ((lockPassword.equalsIgnoreCase("")) || (!lockPassword.equals(password))) {
                    checkPasswordFromServer(password);
                } else {
                    // The local path inserts the address and notifies but does not finish the
                    // activity, whereas the server path's handler finishes after a success.
                    String url = MpcUtil.removePrefixFromUrl(context, blockedUrl);
                    long rowId = DatabaseHelper.getInstance(context).insertWhitelistUrl(url);
                    if (rowId != -1) {
                        showAlert("VantageMDM", "Successfully Allowed");
                        WhiteListAdditionNotifier notifier = new WhiteListAdditionNotifier(context, url);
                        new Thread(null, notifier, "whitelistnotifier").start();
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance(context).log(ex.toString() + "\r\n[BlockedScreenActivity]:Exception occured inside grabEnteredTextForSignIN");
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then runs the server check on a worker thread that
     * posts 100 (valid) or 200 (invalid or error) to resultHandler.
     */
    private void checkPasswordFromServer(String password) {
        this.pendingPassword = password;
        this.progressDialog = ProgressDialog.show(this, getResources().getString(R.string.app_name), "Verifying Password...", true, false);
        try {
            Thread passwordCheckThread = new Thread() {
                public void run() {
                    try {
                        AppLogger.logInfo("[AdminBlockScreen]: inside checkFromServer");
                        String url = MpcUtil.getServerUrl(appContext) + "/secure/validate/usr/pwd";
                        boolean passwordValid = false;
                        // Starting at 1 with a stop at 2 allows one request: a null reply raises
                        // retries to 2 and the next pass stops with passwordValid false.
                        int retries = 1;
                        // only one request is made; a null response or any other code counts as a failure
                        while (true) {
                            if (retries >= 2) {
                                passwordValid = false;
                                break;
                            }
                            // The form sends the registered email as userName together with the
                            // typed password.
                            JSONObject json = HttpsClient.postFormFields(appContext, url, "userName", ConfigStore2.getRegisteredEmailAddress(BlockedScreenActivity.this), "password", pendingPassword);
                            if (json == null) {
                                retries++;
                                continue;
                            }

                            // Only a "code" field equal to "100", ignoring case, counts as valid;
                            // a reply without it, or with any other value, leaves passwordValid
                            // false.
                            if (json.has("code") && json.getString("code").equalsIgnoreCase("100")) {
                                passwordValid = true;
                                break;
                            }
                            break;
                        }
                        if (passwordValid) {
                            // A server-approved password is saved as the device lock password, so
                            // the next allow request with it passes the local check without a
                            // network call.
                            ConfigStore2.setDeviceLockPassword(BlockedScreenActivity.this, pendingPassword);
                            resultHandler.sendEmptyMessage(100);
                            pendingPassword = "";
                        } else {
                            resultHandler.sendEmptyMessage(200);
                            pendingPassword = "";
                        }
                    } catch (Exception ex) {
                        // On an exception the handler still gets 200, so the progress dialog is
                        // dismissed and the invalid-password alert appears; pendingPassword is not
                        // cleared on this path.
                        resultHandler.sendEmptyMessage(200);
                    }
                }
            };
            passwordCheckThread.start();
            return;
        } catch (Exception ex) {
            ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[BlockedScreenActivity]: Exception occured inside checkFromServer");
            // Reached only if creating or starting the thread throws; the dialog is dismissed here
            // because no result message will arrive to do it.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Left empty so the back key does nothing; the user leaves through the buttons, or through
     * onPause when another screen takes over.
     */
    public void onBackPressed() {
    }

    /**
     * Shows a simple alert whose single button only dismisses it; every message to the user in
     * this class goes through here.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Overridden with an empty body, so nothing runs when the window is attached.
     */
    public void onAttachedToWindow() {
    }
}
