/*
 * Shows a full-screen block notice whose text comes from the static blockKeyword, blockCategory
 * and blockReason fields, which are set before the screen is launched. From this screen the user
 * can go home, open the sign-in or call screens, or enter a password to allow the blocked item.
 * validatePassword checks length limits and the locally stored lock password. On a mismatch,
 * checkFromServer posts the password on a worker thread, and messageHandler receives the result on
 * the main thread. Success copies blockCategory into TaskProtector.lastAppLabel and shows a dialog
 * that finishes the activity, and the activity also finishes itself whenever it pauses or detaches
 * from its window.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.registration.CallParrentActivity;
import com.norribex.vantage.vantagemdm.service.TaskProtector;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;

public class DummyActivity extends Activity {

    /**
     * Shown by checkFromServer and dismissed by messageHandler on the main thread; stays null
     * until the first server check.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Static so they can be set before the activity starts; onCreate and onConfigurationChanged
     * read them, and the call, settings and close paths reset them to empty.
     */
    public static String blockCategory = "";
    public static String blockReason = "";
    public static String blockKeyword = "";
    ImageView logoImage = null;
    /**
     * Holds the password for the worker thread in checkFromServer, which clears it after either
     * result.
     */
    static String pendingPassword = "";

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * Detaching from the window ends the activity, so the block screen does not stay alive once it
     * is no longer shown.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finish();
    }

    /**
     * The empty body swallows the Back key, so the screen can only be left through its buttons or
     * by being paused.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * This Method Handles the Call Button Click from the UI:
     * launches the call screen when emergency numbers are enabled,
     * otherwise shows a message dialog
     *
     * @param v
     */
    public void onCallBtnClick(View v) {

        try {

            // With the feature off, the else branch shows a message whose OK button finishes this
            // screen.
            if (ConfigStore2.isFeatureEnabled(this, "EMERGENCY_NUMBERS")) {

                // The block fields are static, so without this reset this block's text would
                // appear on the next launch of the screen.
                blockCategory = "";
                blockKeyword = "";
                blockReason = "";
                pendingPassword = "";
                AppLogger.logInfo("[BlockedScreenActivity]: Splash Screen launched successfully ");

                Intent i = MpcUtil.buildIntent(DummyActivity.this, CallParrentActivity.class);
                i.putExtra("launchActivity", "signin");
                DummyActivity.this.startActivity(i);
                ErrorLogger.getInstance(this).writeLog("[DummyActivity]: Launching CallParrentActivity");
            } else {
                ErrorLogger.getInstance(this).writeLog("[BlockedScreenActivity]:EMERGENCY_NUMBERS is disabled");
                showMessageDialogAndFinish(getResources().getString(R.string.app_name), getResources().getString(R.string.Emergency_feature_disabled_text));

            }

        } catch (Exception ee) {
            AppLogger.logInfo(ee.toString() + "[DummyActivity]:Excepion occuerred inside onCallBtnClick");
        }


    }







    /**
     * This Method Handles the Attempt to Add App
     * in white List
     *
     * @param v
     */
    public void onAddToAllowedListBtnClick(View v) {
        try {
                // onCreateDialog ignores the id and always builds the password dialog; showDialog
                // caches dialogs by id, so it is built once per activity instance.
                showDialog(1);
        } catch (Exception ee) {
            AppLogger.logInfo(ee.toString() + "[BlockedScreenActivity]:Excepion occuerred inside onAddToAllowedListBtnClick");
        }
    }

    /**
     * Creates the password dialog where the user enters
     * the password to allow the blocked app
     */
    protected Dialog onCreateDialog(int id) {

        // The dialog's body is inflated from alert_dialog_text_entry; Allow hands the typed text
        // to validatePassword and Cancel only dismisses.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText passwordEditText = (EditText) textEntryView.findViewById(R.id.password_edit);
        String thirdLineText = getResources().getString(R.string.add_app_in_whitelist_popup_title_text, "");
        return new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)

                .setView(textEntryView)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppLogger.logInfo("Entered Password received");
                        // The text is read when Allow is tapped, not when the dialog is built, so
                        // it is what the user typed.
                        validatePassword(DummyActivity.this, passwordEditText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

    }


    /**
     * Checks run in order: blank, shorter than MpcUtil.minPasswordLength, longer than
     * maxPasswordLength, and each failure shows a dialog that finishes the activity. Lengths use
     * the trimmed text, so if minPasswordLength were 6, "  abc  " counts as 3 and is rejected,
     * while the comparison below uses the untrimmed text.
     */
    public void validatePassword(Context context, String enteredPassword) {

        try {
            boolean validationFailedFlag = false;
            if (enteredPassword.trim().length() == 0) {
                validationFailedFlag = true;
                showMessageDialogAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signin_activity_password_field_empty_message_body));


            } else if (enteredPassword.trim().length() < MpcUtil.minPasswordLength) {
                validationFailedFlag = true;
                showMessageDialogAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, MpcUtil.minPasswordLength));

            } else if (enteredPassword.trim().length() > MpcUtil.maxPasswordLength) {

                validationFailedFlag = true;
                showMessageDialogAndFinish(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, MpcUtil.maxPasswordLength));
            }

            if (!validationFailedFlag) {

                // An empty stored password never matches, so without a local lock password every
                // attempt goes to the server. The match ignores case, so "Secret1" equals
                // "secret1".
                String storedPassword = ConfigStore2.getDeviceLockPassword(context);
                if (!storedPassword.equalsIgnoreCase("") && storedPassword.equalsIgnoreCase(enteredPassword)) {
                    // check the local device lock password
                    TaskProtector.lastAppLabel = blockCategory;
                    // On this path and on the server-success path in messageHandler, blockCategory
                    // is first copied into TaskProtector.lastAppLabel.
                    showMessageDialogAndFinish(getResources().getString(R.string.app_name), "Successfully Allowed");
                } else {  // check the account password as lock password

                    // Returns at once; the verdict arrives later in messageHandler, so nothing
                    // here may assume the check has finished.
                    checkFromServer(enteredPassword);

                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context)
                    .writeLog(e.toString() + "\r\n[AdminBlockScreen]:Exception occured inside grabEnteredTextForSignIN");
        }
    }

    /**
     * Built on the main thread at field initialisation, so handleMessage runs on the main looper
     * and may touch dialogs; the worker thread sends only 100 for accepted or 200 for rejected or
     * failed.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                AppLogger.logInfo("code is :" + msg.what);
                AppLogger.logInfo("\r\n[SignUPINActivity]: Class name " + this.getClass().getName().toString());
                // Any other code counts as rejection, and the error dialog leaves the activity
                // open so the user can try again.
                if (msg.what == 100) {
                    TaskProtector.lastAppLabel = blockCategory;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showMessageDialogAndFinish(getResources().getString(R.string.app_name), "Successfully Allowed");
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showMessageDialog(getResources().getString(R.string.invalid_password_error_message_title_via_server_code), getResources().getString(R.string.invalid_password_error_message_via_server_code));
                }
            } catch (Exception e) {
                // Dismissed on failure too, because the progress dialog cannot be cancelled by the
                // user.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ErrorLogger.getInstance(getApplicationContext())
                        .writeLog(e.toString() + "\r\n[DummyActivity]: Exception occured inside Handler");
            }
        }

    };

    /**
     * Unlike showMessageDialogAndFinish, OK only sets RESULT_OK and the activity keeps running.
     */
    public void showMessageDialog(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK);
                    }
                });
        alertDialog.show();
    }

    /**
     * Must be called on the main thread, since it shows a dialog; the network call runs on a new
     * thread that reports back through messageHandler.
     */
    private void checkFromServer(String pass) {
        // kept in a static field for the worker thread, cleared once the check is done
        pendingPassword = pass;

        // The last two arguments make it indeterminate and not cancelable, so it stays up until
        // messageHandler dismisses it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.app_name), "Verifying Password...", true,
                false);

        try {

            new Thread() {
                public void run() {
                    boolean callSucceeded = false;
                    try {
                        AppLogger.logInfo("[SignUPINActivity]: inside checkFromServer");
                        String url = MpcUtil.getServerUrl(DummyActivity.this) + "/secure/validate/usr/pwd";
                        JSONObject serverResponse = null;
                        // The body runs once (i = 1). A null response leaves callSucceeded false
                        // and reaches continue, which ends the loop.
                        for (int i = 1; i < 2; i++) {
                            // Blocking network I/O, which is why it runs off the main thread;
                            // userName is the registered email address.
                            serverResponse = HttpsClient.postFormFields(DummyActivity.this, url, "userName", ConfigStore2.getRegisteredEmailAddress(DummyActivity.this), "password", pendingPassword);
                            if ((serverResponse == null)) {
                                if (!callSucceeded) {
                                    continue;
                                } else {
                                    callSucceeded = true;
                                }
                            } else if ((serverResponse.has("code")) && serverResponse.getString("code").equalsIgnoreCase("100")) {
                                callSucceeded = true;
                                break;
                            }
                        }
                        if (callSucceeded) {
                            // The server-accepted password becomes the local lock password, so a
                            // later attempt with it passes in validatePassword without a network
                            // call.
                            ConfigStore2.setDeviceLockPassword(DummyActivity.this,pendingPassword);
                            messageHandler.sendEmptyMessage(100);
                            pendingPassword = "";
                        } else {
                            messageHandler.sendEmptyMessage(200);
                            pendingPassword = "";
                        }

                    } catch (Exception e) {

                        // Any exception, including a JSON error from getString, is reported as a
                        // rejection.
                        messageHandler.sendEmptyMessage(200);
                        pendingPassword = "";
                    }
                }

            }.start();

        } catch (Exception e) {

                // Reached only if creating or starting the thread fails; no message will follow,
                // so the progress dialog is dismissed here.
                ErrorLogger.getInstance(getApplicationContext()).writeLog(e.toString() + "\r\n[BlockedScreenActivity]: Exception occured inside checkFromServer");

            if (progressDialog != null) {

                progressDialog.dismiss();
            }

        }

    }

    /**
     * OK clears MpcUtil.blockedApps, sets RESULT_OK and finishes, so one tap both acknowledges the
     * message and closes the block screen.
     */
    public void showMessageDialogAndFinish(String title, String msg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MpcUtil.blockedApps = null;
                setResult(RESULT_OK);
                finish();
            }
        });
        alertDialog.show();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any pause, for example another activity coming to the front, finishes the block screen, and
     * it must be launched again to reappear.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reloads the layout and recomputes the message from the static fields after a configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.admin_block_all_screen);
            TextView se = (TextView) findViewById(R.id.textView2);
            String message = "";
            // A keyword takes priority over a category; when both are empty, the message is the
            // empty string.
            if (!blockKeyword.equalsIgnoreCase("")) {
                message = getResources().getString(R.string.keyword_block_activity_text, blockKeyword);
            } else if (!blockCategory.equalsIgnoreCase("")) {
                if (!blockReason.equalsIgnoreCase("")) {
                    message = getResources().getString(R.string.time_up_message_reason_text);
                } else {
                    message = getResources().getString(R.string.app_block_activity_category_text, blockCategory);
                }
            }
            // The message strings may contain HTML markup, which fromHtml renders as styled text.
            se.setText(Html.fromHtml(message));

        } catch (Exception ee) {

        }

    }


    /**
     * This Method Handles the Click of Settings Button from UI
     *
     * @param v
     */
    public void onSettingsBtnClick(View v) {
        // The static block state is cleared before SignUPINActivity opens in sign-in mode, so a
        // later launch does not show this block's text.
        try {

            blockCategory = "";
            blockKeyword = "";
            blockReason = "";
            pendingPassword = "";
            AppLogger.logInfo("[BlockedScreenActivity]: Splash Screen launched successfully ");
            Intent i = MpcUtil.buildIntent(this, SignUPINActivity.class);
            i.putExtra("launchActivity", "signin");
            this.startActivity(i);
            ErrorLogger.getInstance(this).writeLog("[DummyActivity]: Launching sign-up activity");
        } catch (Exception ee) {
            AppLogger.logInfo(ee.toString() + "[DummyActivity]:Excepion occuerred inside onSettingsBtnClick");
        }
    }

    public void onClose(View v) {
        try {
            // A HOME intent brings up the launcher; FLAG_ACTIVITY_NEW_TASK lets it start in its
            // own task.
            Intent closeIntent = new Intent(Intent.ACTION_MAIN);
            closeIntent.addCategory(Intent.CATEGORY_HOME);
            closeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(closeIntent);
            // The extra MpcUtil call runs only for keyword blocks.
            if (!blockKeyword.equalsIgnoreCase("")) {
                MpcUtil.launchHomeAndLogProcesses(getApplicationContext());
            }
            blockCategory = "";
            blockReason = "";
            blockKeyword = "";
            finish();
        } catch (Exception e) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.admin_block_all_screen);
            TextView se = (TextView) findViewById(R.id.textView2);
            String message = "";
            // Same priority as in onConfigurationChanged; the category branch passes the category,
            // the reason and "Settings" as format arguments.
            if (!blockKeyword.equalsIgnoreCase("")) {
                message = getResources().getString(R.string.keyword_block_activity_text, blockKeyword);
            } else if (!blockCategory.equalsIgnoreCase("")) {
                if (!blockReason.equalsIgnoreCase("")) {
                    message = getResources().getString(R.string.app_block_activity_category_text, blockCategory, blockReason, "Settings");
                } else {
                    message = getResources().getString(R.string.app_block_activity_category_text, blockCategory, blockReason, "Settings");
                }
            }
            se.setText(Html.fromHtml(message));
            String instructionmessage_bottomText = getResources().getString(R.string.add_app_in_whitelist_text, "");
            TextView instrMsg = (TextView) findViewById(R.id.textView3);
            instrMsg.setText(Html.fromHtml(instructionmessage_bottomText));
            // Makes a long instruction text scroll inside its TextView.
            instrMsg.setMovementMethod(new ScrollingMovementMethod());
            logoImage = (ImageView) findViewById(R.id.imageView2);
            logoImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sign-in opens only when blockCategory equals the time-up reason text;
                    // returning false leaves the long press unconsumed.
                    if (blockCategory.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.time_up_message_reason_text))) {
                        Intent i = MpcUtil.buildIntent(getApplicationContext(), SignUPINActivity.class);
                        i.putExtra("launchActivity", "signin");
                        startActivity(i);
                    }
                    return false;
                }
            });


            // When blocking is off in the stored configuration, the screen closes at once, after
            // the views above have already been set up.
            boolean blockStatus = ConfigStore2.getAppBlockingStatus(DummyActivity.this);
            if (!blockStatus) {

                finish();
            }
        } catch (Exception e) {

        }

    }


}
