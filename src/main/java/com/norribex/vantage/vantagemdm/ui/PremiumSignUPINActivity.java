/*
 * Drives an Android screen that switches between a sign-in layout and a two-step sign-up layout,
 * checks typed input on the UI thread, and sends accepted requests to the server from short-lived
 * background threads. Those threads never touch views. They store the reply in serverResponse and
 * post an integer code to one of three Handlers, which dismiss the shared progressDialog, show
 * alerts or open the next activity. currentScreen records which layout is inflated, and
 * initializeReferenceOfViews binds the views of that layout. A successful request writes
 * credentials, license data and flags to ConfigStore2, MainUserInfo and MpcUtil, which later
 * screens and later sign-in attempts read back. The leavingScreen flag tells onPause whether a
 * pause is a deliberate exit, which finishes the activity, or any other pause, which starts the
 * home screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.ExpiredLicenceActivity;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.registration.DeviceAlreadyRegisterActivity;
import com.norribex.vantage.vantagemdm.registration.DeviceRegisterActivity;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.registration.LandingActivity;
import com.norribex.vantage.vantagemdm.registration.LicenseSelectingActivity;
import com.norribex.vantage.vantagemdm.registration.MainUserInfo;
import com.norribex.vantage.vantagemdm.registration.SettingsActivity;
import com.norribex.vantage.vantagemdm.registration.UninstallOptionsActivity;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.PasswordGenerator;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumSignUPINActivity extends Activity {
    /**
     * userName and lastName appear only in log lines in this class. The sign-up values that are
     * actually sent are fullName, emailId, phone, companyName, deviceCount and password, which
     * grabEnteredTextForSignUpPartTwo fills just before its worker thread starts.
     */
    String userName = "";
    String fullName = "";
    String companyName = "";
    String lastName = "";
    String emailId = "";
    String confirmEmailId = "";
    /**
     * Sign-up password. grabEnteredTextForSignUpPartTwo sets it from PasswordGenerator.generate(),
     * and the password text watchers also overwrite it with trimmed field text. On success,
     * responseHandler saves it as premiumTrialUserPassword and as the device lock password.
     * grabEnteredTextForSignIN later compares that lock password with the typed password for
     * offline sign-in.
     */
    String password = "";
    String phone = "";
    String deviceCount = "";
    String confirmPassword = "";
    /**
     * Names the inflated layout: "signup", "signin" or "signup_part_two". onCreate copies it from
     * the "launchActivity" extra, so it can also hold null or any other string. Every reader
     * compares it with equalsIgnoreCase.
     */
    String currentScreen = "";
    Spinner deviceCountSpinner = null;
    EditText signInEmailField;
    EditText signInPasswordField;
    ImageButton signInButton;
    /**
     * Sign-in credentials. grabEnteredTextForSignIN copies both from the sign-in fields, and
     * sendForgotPasswordRequest copies only the email. Both copies happen on the UI thread before
     * the worker thread that reads them is started.
     */
    String userNameToLogin = "";
    String passwordToLogin = "";
    TextView eulaTextView;
    TextView signUpBelowButtonTextView;
    TextView signInBelowButtonTextView = null;
    /**
     * Latest JSON reply. registerOnServer or sendForgotPasswordRequestToServer write it on a
     * worker thread, and responseHandler later reads it on the UI thread. The write always comes
     * before the Handler message is posted, so the handler reads the reply of the request that
     * sent the message.
     */
    JSONObject serverResponse = null;
    EditText nameField;
    EditText companyField;
    EditText emailField;
    EditText confirmEmailField;
    EditText phoneField;
    EditText passwordField;
    EditText confirmPasswordField;
    ImageButton signUpButton;
    EditText deviceCountField;
    /**
     * One modal dialog shared by every request. It is created on the UI thread just before each
     * worker thread starts, and it is dismissed by whichever Handler receives the result. Some of
     * those handler paths check it for null first and some do not.
     */
    private ProgressDialog progressDialog = null;
    Context appContext = null;
    /**
     * Static, so every instance of this activity shares it. Here it is only compared with
     * "ParentRemoteMonitoringActivity" and reset to an empty string when a back action leaves the
     * screen.
     */
    public static String callingScreen = "";
    /**
     * Set to true just before this activity opens another screen or finishes on purpose. onPause
     * reads it to choose between finish() and starting the home screen, so any new exit path has
     * to set it before leaving.
     */
    boolean leavingScreen = false;
    RelativeLayout signUpButtonLayout = null;

    /**

     * @param view

     * <p>

     * Shows the sign in screen.

     */

    public void gotoSigninScreen(View view) {

        try {
            AppLogger.logInfo("inside gotoSigninScreen");

            // The layout is swapped in place, without starting a new activity. currentScreen must
            // be updated before initializeReferenceOfViews, because that method chooses which
            // views to bind from it.
            setContentView(R.layout.sign_in);

            currentScreen = "signin";

            initializeReferenceOfViews();

            AppLogger.logInfo("inside gotoSigninScreen done");

        } catch (Exception e) {
            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside gotoSigninScreen");

        }

    }


    /**

     * @param view

     * <p>

     * Shows the sign up screen.

     */

    public void gotoSignupScreen(View view) {


        try {
            AppLogger.logInfo("inside gotoSigninScreen");

            // Same in-place swap as gotoSigninScreen, but for the first sign-up step. The
            // prefilled values, hints and email text watchers are attached again to the freshly
            // inflated views.
            setContentView(R.layout.premium_vantage_sign_up);

            currentScreen = "signup";

            initializeReferenceOfViews();

            AppLogger.logInfo("inside gotoSignupScreen done");

        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside gotoSignupScreen");

        }

    }

    /**

     * @param view

     * <p>

     * Call this method when user click on sign up btn. It validate entered values and call background thread to process.

     */

    public void grabEnteredTextForSignUp(View view) {
        // Checks run in a fixed order and stop at the first failure: name present, name valid,
        // email present, email format, confirmation present, then confirmation match. Each failure
        // hides the keyboard, shows an alert, puts focus back on the failing field and reopens the
        // keyboard, so the user can correct it at once.
        try {
            // fullName is set to a fixed value here instead of being read from nameField, so the
            // two name checks below test that fixed value.
            fullName = "Parent";
            boolean hasError = false;
            emailId = emailField.getText().toString();
            confirmEmailId = confirmEmailField.getText().toString();
            if (fullName.trim().length() == 0) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, nameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));
                nameField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, nameField);
            } else if (!MpcUtil.isValidFullName(appContext, fullName.trim())) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, nameField);
                showAlert(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title),
                        getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));
                nameField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, nameField);
            } else if (emailId.trim().length() == 0) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, emailField);
            } else if (!MpcUtil.isEmailValid(emailId.trim())) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, emailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, emailField);
            } else if (confirmEmailId.trim().length() == 0) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
            } else if (!confirmEmailId.trim().equalsIgnoreCase(emailId.trim())) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
                showAlert(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
                confirmEmailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
            }
            if (!hasError) {
                // Indeterminate and not cancelable by the user, so the form cannot be used again
                // until emailValidatedHandler or responseHandler dismisses the dialog.
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.signup_activity__progress_bar_title),
                        getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);
                // Android does not allow network access on the main thread, so the server check
                // runs here. Results come back only as Handler messages, and any exception that
                // escapes validateEmailAddress is swallowed by the empty catch.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            validateEmailAddress();
                        } catch (Exception e) {
                        }
                    }
                };
                thread.start();
            }
        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");

        }

    }

    /**

     * @param view

     * <p>

     * Call this method when user click on send reset password.  It validate entered values and call background thread to process.

     */

    public void sendForgotPasswordRequest(View view) {
        // Connectivity is checked before the email field is read. Nothing is sent until the user
        // confirms the dialog built by showForgotPasswordConfirmation.
        try {
            //check Internet Connectivity status

            if (NetworkUtil.isConnected(appContext)) {
                boolean hasError = false;

                // Stored in userNameToLogin because sendForgotPasswordRequestToServer builds its
                // query string from that field, not from the view.
                userNameToLogin = signInEmailField.getText().toString();
                if (userNameToLogin.trim().length() == 0) {
                    hasError = true;
                    MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
                    showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                            getResources().getString(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body));
                    signInEmailField.requestFocus();
                    MpcUtil.showSoftKeyboard(appContext, signInEmailField);

                } else if (!MpcUtil.isEmailValid(userNameToLogin)) {
                    hasError = true;
                    MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
                    showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                            getResources().getString(R.string.signin_activity_emailaddress_invalid_error_message));
                    signInEmailField.requestFocus();
                    // Selecting the whole text lets the user replace the malformed address in one
                    // step after closing the alert.
                    signInEmailField.selectAll();
                    MpcUtil.showSoftKeyboard(appContext, signInEmailField);

                }
                if (!hasError) {
                    showForgotPasswordConfirmation("Warning", "Instructions to change password will be emailed to address registered with this userName. Are you sure you want to continue?");
                }
            } else {
                showAlert(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]:Exception occured inside sendForgotPasswordRequest");
        }

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // appContext is the application context. It is used for ConfigStore2, logging, network
        // checks and intents started with FLAG_ACTIVITY_NEW_TASK, while dialogs and ProgressDialog
        // are built on the activity itself.
        appContext = getApplicationContext();

        try {
            // getExtras() returns null when the intent carries no extras. In that case this line
            // throws, the catch logs the error, and no layout is set. A value other than "signup"
            // or "signin" skips both setContentView calls, and initializeReferenceOfViews then
            // finds no branch to run.
            currentScreen = getIntent().getExtras().getString("launchActivity");
            if (currentScreen != null) {
                if (currentScreen.equalsIgnoreCase("signup")) {
                    setContentView(R.layout.premium_vantage_sign_up);
                }
                if (currentScreen.equalsIgnoreCase("signin")) {
                    setContentView(R.layout.sign_in);
                }

                initializeReferenceOfViews();
            } else {
                ErrorLogger.getInstance(appContext)

                        .log("[SignUPINActivity]:Key to  launch Activity is null ");
            }
        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside onCreate");
        }

    }

    @Override

    protected void onDestroy() {

        super.onDestroy();
        AppLogger.logInfo("[SignUPINActivity] Inside onDestroy:");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The activity finishes whenever its window is detached. leavingScreen is not changed
            // here, so onPause keeps whatever value it already had.
            finish();
        } catch (Exception ex) {

        }
    }

    /**

     * Handles the server response of the sign up and sign in requests.

     */

    private Handler responseHandler = new Handler() {

        // Reassigned at the start of every message, so it only carries the result of the current
        // handleMessage call.
        boolean isSuccess = false;

        @Override

        public void handleMessage(Message msg) {

            try {
                AppLogger.logInfo("code is :" + msg.what);
                AppLogger.logInfo("\r\n[SignUPINActivity]: Class name " + getClass().getName().toString());
                // Every code posted by validateEmailAddress, completeProcess and
                // parseResultReceivedFromServer arrives here. ServerMessageUtil.handleErrorCode
                // decides from msg.what whether the code counts as success. The failure branch
                // below uses ServerMessageUtil.errorTitle and errorMessage for its generic alert.
                isSuccess = ServerMessageUtil.handleErrorCode(PremiumSignUPINActivity.this, msg.what);
                // On success the entered details are saved first, so the screens launched below
                // can read them. A later visit to the sign-up form prefills from the stored
                // fullName, companyName, phone and premiumTrialUserEmail values written here.
                if (isSuccess) {
                    ConfigStore2.setBooleanConfiguration(MyApplication.getAppContext(), "isDeviceTypeSelected", true);
                    ConfigStore2.setConfiguration(appContext, "premiumTrialUserEmail", MainUserInfo.licenseToken);
                    ConfigStore2.setConfiguration(appContext, "companyName", companyName);
                    ConfigStore2.setConfiguration(appContext, "fullName", fullName);
                    ConfigStore2.setConfiguration(appContext, "phone", phone);
                    ConfigStore2.setSignInUpShownOneTime(appContext, true);
                    ConfigStore2.setConfiguration(appContext, "premiumTrialUserPassword", password);
                    ConfigStore.setPremiumInfoFlag(true);
                    ErrorLogger.getInstance(appContext).log("[SignUPINActivity] inside handleMessage()setLoggedInStatus");
                    // The password stored here is the one grabEnteredTextForSignIN compares when a
                    // mapping id exists but the device is not registered. A match there allows
                    // sign-in without contacting the server.
                    ConfigStore2.setDeviceLockPassword(appContext, password);
                    ConfigStore2.setLoggedInStatus(appContext, true);
                    ConfigStore2.setUsername(appContext, MainUserInfo.licenseToken);
                    ConfigStore2.setBooleanConfiguration(appContext, "premiumTrialActivated", true);
                    MpcUtil.loginResponse = new JSONObject();
                    // MpcUtil.loginResponse ends up pointing at this same serverResponse object.
                    // Together with loggedInEmail, it exposes the reply and the account through
                    // MpcUtil's static fields.
                    MpcUtil.loginResponse = serverResponse;
                    MpcUtil.loggedInEmail = MainUserInfo.licenseToken;

                    // Branch one covers a launch that is not the first, on a device not yet
                    // registered. Only the remainingDevices value of the first license is kept,
                    // and then PremiumSuccessScreen takes over. Example: licenses
                    // [{"remainingDevices":"3"}] stores "3" under remainingDevices, while an empty
                    // array or a null value stores nothing.
                    if (!ConfigStore2.isFirstLaunch(appContext) && !ConfigStore2.isDeviceRegistered(appContext)) {
                        if (serverResponse.has("licenses")) {
                            MainUserInfo.licenses = serverResponse.getJSONArray("licenses");
                            if (MainUserInfo.licenses.length() != 0
                                    && !MainUserInfo.licenses.getJSONObject(0).isNull("remainingDevices")) {
                                String remainingDevices = MainUserInfo.licenses.getJSONObject(0).getString("remainingDevices");
                                AppLogger.logInfo("[SignUPINActivity] inside handleMessage() remainingDevices " + remainingDevices);
                                ConfigStore2.setConfiguration(appContext, "remainingDevices", remainingDevices);
                            }
                        }
                        ErrorLogger.getInstance(getApplicationContext())

                                .log("[SignUPINActivity]:  Device Lock Password is saved & updated: ");
                        Intent activitiesIntent = MpcUtil.buildIntent(appContext, PremiumSuccessScreen.class);
                        startActivity(activitiesIntent);
                        leavingScreen = true;
                        finish();
                    } else if (serverResponse.has("licenses")) {
                        // isNull is true both for an absent key and for a JSON null. Either case
                        // leaves the stored dashboard URL and VPN flag as they were.
                        if (!serverResponse.isNull("dashboardUrl")) {
                            ConfigStore2.setDashboardUrl(appContext, serverResponse.getString("dashboardUrl"));
                        }
                        if (!serverResponse.isNull("vpn")) {
                            ConfigStore2.setVpnEnabled(appContext, serverResponse.getBoolean("vpn"));
                        }
                        MainUserInfo.licenses = serverResponse.getJSONArray("licenses");
                        AppLogger.logInfo("licenseList size :" + MainUserInfo.licenses.length());
                        if (MainUserInfo.licenses.length() != 0)
                        {
                            // licenseLabels is sized to the license array and filled in order, and
                            // a license without a label gets "Error". Example:
                            // [{"licenseLabel":"Home"},{}] gives ["Home","Error"]. That array has
                            // two entries, so an unregistered device is then sent to
                            // LicenseSelectingActivity.
                            MainUserInfo.licenseLabels = new String[MainUserInfo.licenses.length()];
                            // Only the first license's type is stored. A null or missing type
                            // stores an empty string, so an earlier type is not kept.
                            if (MainUserInfo.licenses.getJSONObject(0).isNull("licenseType")) {
                                ConfigStore2.setLicenseType("");

                            } else {
                                String licenseType = MainUserInfo.licenses.getJSONObject(0).getString("licenseType");
                                AppLogger.logInfo("[SignUPINActivity] inside handleMessage() licenseType " + licenseType);
                                ConfigStore2.setLicenseType(licenseType);
                            }
                            for (int i = 0; i < MainUserInfo.licenses.length(); i++) {
                                JSONObject jsonobject = MainUserInfo.licenses.getJSONObject(i);

                                if (jsonobject.isNull("licenseLabel")) {
                                    MainUserInfo.licenseLabels[i] = "Error";
                                } else {
                                    MainUserInfo.licenseLabels[i] = jsonobject.getString("licenseLabel");
                                }
                            }
                            // A registered device skips the license choice. The supported
                            // platforms and the first license id are stored, and
                            // PlaceholderActivity opens in a cleared new task with launchActivity
                            // naming this class.
                            if (ConfigStore2.isDeviceRegistered(appContext)) {
                                if (serverResponse.has("supportedPlatforms")) {
                                    populatePlateFormList(appContext, serverResponse.getJSONArray("supportedPlatforms"));
                                }
                                storeSelectedLicenseIDSession(serverResponse.getJSONArray("licenses"));
                                Intent intent = MpcUtil.buildIntent(appContext, PlaceholderActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                AppLogger.logInfo("[SignUPINActivity] inside handleMessage() launchActivity " + PremiumSignUPINActivity.class.getCanonicalName());
                                intent.putExtra("launchActivity", PremiumSignUPINActivity.class.getCanonicalName());
                                startActivity(intent);
                                leavingScreen = true;
                                finish();
                            } else {
                                // With exactly one license it is chosen automatically.
                                // licenseCount is set to 0 first because both the key lookup and
                                // isListOfDevicesNull read the license at that position.
                                if (MainUserInfo.licenseLabels.length == 1) {
                                    MainUserInfo.licenseCount = 0;
                                    String licenseName = MainUserInfo.licenseLabels[0];
                                    MainUserInfo.selectedLicenseKey = MainUserInfo.getLicenseKeyAgainstLicenseAtPosition(appContext, MainUserInfo.licenseCount);
                                    if (!(MainUserInfo.selectedLicenseKey.equalsIgnoreCase(""))) {
                                        // A license with no devices leads to
                                        // DeviceRegisterActivity, and otherwise to
                                        // DeviceAlreadyRegisterActivity. In both cases the static
                                        // caller field is given this instance before
                                        // startActivity, so the next screen can reach it.
                                        if (isListOfDevicesNull()) {
                                            progressDialog.dismiss();
                                            DeviceRegisterActivity.callerActivity = PremiumSignUPINActivity.this;
                                            Intent activitiesIntent = MpcUtil.buildIntent(appContext, DeviceRegisterActivity.class);
                                            startActivity(activitiesIntent);
                                            leavingScreen = true;
                                        } else {
                                            progressDialog.dismiss();
                                            DeviceAlreadyRegisterActivity.caller = PremiumSignUPINActivity.this;
                                            Intent activitiesIntent = MpcUtil.buildIntent(appContext, DeviceAlreadyRegisterActivity.class);
                                            startActivity(activitiesIntent);
                                            leavingScreen = true;
                                        }
                                        finish();
                                    } else {
                                        // An empty key for the only license keeps the user on this
                                        // screen and shows the empty-key alert.
                                        progressDialog.dismiss();

                                        ErrorLogger.getInstance(getApplicationContext())

                                                .log("\r\n[SignUPINActivity]: licenseKey against selected license is empty");

                                        showAlert(getResources().getString(R.string.app_name),
                                                getResources().getString(R.string.license_key_against_selected_license_is_empty_in_server_responce_error_message));
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Intent activitiesIntent = MpcUtil.buildIntent(appContext, LicenseSelectingActivity.class);
                                    startActivity(activitiesIntent);
                                    leavingScreen = true;
                                    finish();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            ErrorLogger.getInstance(getApplicationContext())

                                    .log("\r\n[SignUPINActivity]: licenseList is empty");

                            showAlert(getResources().getString(R.string.general_error_message_title),

                                    getResources().getString(R.string.license_list_is_empty_in_server_responce_error_message));

                        }
                    }
                    else {
                        progressDialog.dismiss();
                        ErrorLogger.getInstance(getApplicationContext())
                                .log("\r\n[SignUPINActivity]: license array is missing in server responce");
                        showAlert(getResources().getString(R.string.general_error_message_title),
                                getResources().getString(R.string.license_array_missing_in_server_responce_error_message));
                    }
                } else {
                    // Failure path. A lost connection is reported first, whatever the code is.
                    // Code 402 opens ExpiredLicenceActivity in a new task without history. Any
                    // other code shows the title and message held in ServerMessageUtil.
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (!(NetworkUtil.isConnected(appContext))) {
                        showAlert(getResources().getString(R.string.connection_error_message_title),

                                getResources().getString(R.string.connection_error_message));
                    } else if (msg.what == 402) {
                        //launch expired licence screen
                        Intent intent = new Intent(appContext, ExpiredLicenceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        leavingScreen = true;
                        finish();
                    } else {
                        showAlert(ServerMessageUtil.errorTitle, ServerMessageUtil.errorMessage);
                    }
                }

            } catch (Exception e) {
                // Any JSON or runtime error in the success path ends here. The dialog is dismissed
                // and the error is only logged, so the user stays on the current form without an
                // alert.
                progressDialog.dismiss();

                ErrorLogger.getInstance(getApplicationContext())

                        .log(e.toString()

                                + "\r\n[SignUPINActivity]: Exception occured inside Handler");

            }
        }
    };

    private Handler emailValidatedHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            // Posted only when validateEmailAddress got code "100" with a true status. It
            // dismisses the progress dialog and swaps in the second sign-up layout in place.
            try {
                AppLogger.logInfo("code is :" + msg.what);
                if (progressDialog != null)
                    progressDialog.dismiss();

                setContentView(R.layout.premium_vantage_sign_up_second);

                // The back handlers check this value to return to the first sign-up step instead
                // of leaving the activity.
                currentScreen = "signup_part_two";

                // initializeReferenceOfViews has branches only for "signup" and "signin", so this
                // call binds no new views. The field references bound earlier stay unchanged.
                initializeReferenceOfViews();
            } catch (Exception e) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                ErrorLogger.getInstance(getApplicationContext())

                        .log(e.toString()

                                + "\r\n[SignUPINActivity]: Exception occured inside Handler");

            }
        }
    };

    /**

     * Handles the server response of the forgot password request.

     */
    private Handler forgotPasswordHandler = new Handler() {

        boolean isSuccess = false;

        @Override

        public void handleMessage(Message msg) {
            try {
                AppLogger.logInfo("code is :" + msg.what);
                // Success shows the email-sent alert, and any other code shows the title and
                // message prepared by ServerMessageUtil. In both cases the dialog opened by
                // showForgotPasswordConfirmation is dismissed first.
                isSuccess = ServerMessageUtil.handleErrorCode(PremiumSignUPINActivity.this, msg.what);
                if (isSuccess) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlert(getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_title),
                            getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_body));

                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showAlert(ServerMessageUtil.errorTitle, ServerMessageUtil.errorMessage);

                }

            } catch (Exception e) {

                progressDialog.dismiss();

                ErrorLogger.getInstance(getApplicationContext())

                        .log(e.toString()

                                + "\r\n[SignUPINActivity]: Exception occured inside Handler");

            }

        }

    };


    @Override
    public void onBackPressed() {
        try {
            AppLogger.logInfo("[SignUPINActivity] Inside onBackPressed:");

            // The checks run in priority order and the first match wins:
            // DpcUtil.isEnabledByDefault first, then device registration, then the mapping id.
            if (DpcUtil.isEnabledByDefault) {
                startActivity(MpcUtil.buildIntent(appContext, UpgradeScreen.class));
                callingScreen = "";

                leavingScreen = true;
                finish();
            } else if (ConfigStore2.isDeviceRegistered(appContext)) {
                startActivity(MpcUtil.buildIntent(appContext, LandingActivity.class));
                callingScreen = "";
                leavingScreen = true;
                finish();
            } else {
                // When a mapping id exists but the device is not registered, none of the branches
                // runs. The back key then leaves the user on this screen.
                if (ConfigStore2.getMappingId(appContext) == null) {
                    // From the second sign-up step, back rebuilds the first step in place. From
                    // any other screen it clears callingScreen and finishes.
                    if (currentScreen.equalsIgnoreCase("signup_part_two")) {
                        setContentView(R.layout.premium_vantage_sign_up);
                        currentScreen = "signup";
                        initializeReferenceOfViews();
                    } else {
                        if (ConfigStore2.isSignInUpShownOneTime(appContext)) {
                        } else if ("ParentRemoteMonitoringActivity".equalsIgnoreCase(callingScreen)) {
                        }
                        callingScreen = "";
                        leavingScreen = true;
                        finish();
                    }
                }
            }

        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside onBackPressed");

            // The activity still finishes after an error. leavingScreen is not set on this path,
            // so the onPause that follows starts the home screen unless an earlier step already
            // set it.
            finish();

        }
    }


    @Override

    protected void onStart() {

        super.onStart();

    }

    @Override

    protected void onPause() {

        super.onPause();

        // A deliberate exit finishes the activity. Any other pause starts the HOME intent as a new
        // task. That includes a finish() call on a path that never set leavingScreen.
        if (leavingScreen) {
            finish();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);

            i.addCategory(Intent.CATEGORY_HOME);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
        }


    }

    /**

     * @param view

     *            Handles the back button of the layout.

     */

    public void pressBackButton(View view) {

        try {

            AppLogger.logInfo("[SignUPINActivity] BackButton is pressed:");

            // Same order as onBackPressed, with two differences. The mapping-id branch also needs
            // isSignInUpShownOneTime to be false, and the final else finishes instead of doing
            // nothing.
            if (DpcUtil.isEnabledByDefault) {
                startActivity(MpcUtil.buildIntent(appContext, UpgradeScreen.class));
                callingScreen = "";
                leavingScreen = true;
                finish();
            } else if (ConfigStore2.isDeviceRegistered(appContext)) {
                startActivity(MpcUtil.buildIntent(appContext, LandingActivity.class));
                callingScreen = "";
                leavingScreen = true;
                finish();
            } else if (ConfigStore2.getMappingId(appContext) == null && !ConfigStore2.isSignInUpShownOneTime(appContext)) {
                if (currentScreen.equalsIgnoreCase("signup_part_two")) {
                    setContentView(R.layout.premium_vantage_sign_up);
                    currentScreen = "signup";
                    initializeReferenceOfViews();
                } else {
                    if (ConfigStore2.isSignInUpShownOneTime(appContext)) {
                    } else if ("ParentRemoteMonitoringActivity".equalsIgnoreCase(callingScreen)) {
                    }
                    callingScreen = "";
                    leavingScreen = true;
                    finish();
                }
            } else {
                // leavingScreen stays false on this path, so the onPause triggered by finish
                // starts the home screen.
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext)
                    .log(e.toString()
                            + "\r\n[SignUPINActivity]: Exception occured inside pressBackButton");
            finish();

        }

    }


    public void onTermsPolicyClick(View view) {

        try {
            // Set before startActivity so that the pause caused by the browser finishes this
            // activity instead of starting the home screen.
            leavingScreen = true;

            Intent intent = new Intent(Intent.ACTION_VIEW,

                    Uri.parse("https://www.appvendor.example/privacy-policy"));

            startActivity(intent);

        } catch (Exception e)

        {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside onTermsPolicyClick");

        }

    }


    /**

     * @param title

     * @param msg

     * <p>

     * Alert dailog box

     */

    public void showAlert(final String title, final String msg) {

        // show() returns at once, so callers go on to request focus and reopen the keyboard while
        // the alert is still visible. The button only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

            }

        }).show();

    }

    /**

     * @param title

     * @param msg

     * <p>

     * Alert dailog box that sends the forgot password request when confirmed

     */

    public void showForgotPasswordConfirmation(final String title, final String msg) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // Created on the UI thread inside the click listener, before the worker starts, so
                // forgotPasswordHandler finds a dialog to dismiss when the reply arrives.
                progressDialog = ProgressDialog.show(PremiumSignUPINActivity.this, getResources().getString(R.string.signin_activity_forgot_password_progress_bar_title),

                        getResources().getString(R.string.signup_activity_forgot_password_text), true, false);

                Thread thread = new Thread() {

                    @Override

                    public void run() {

                        try {

                            // The worker waits 200 ms, then makes the request synchronously on its
                            // own thread.
                            sleep(200);

                            JSONObject responceJsonObject = sendForgotPasswordRequestToServer();

                            if (responceJsonObject != null) {

                                // The reply's code becomes a handler message. A missing or
                                // JSON-null code posts 200, and so does code "100". Any other code
                                // is parsed and posted as its integer value, so "12" posts 12. A
                                // non-numeric code throws inside the empty catch, and no message
                                // is posted.
                                if (responceJsonObject.isNull("code")) {

                                    ErrorLogger.getInstance(getApplicationContext())

                                            .log("Inside sendForgotPasswordRequest code object not found ");

                                    forgotPasswordHandler.sendEmptyMessage(200);
                                } else {

                                    if (responceJsonObject.get("code").toString().equalsIgnoreCase("100")) {

                                        forgotPasswordHandler.sendEmptyMessage(200); // the handler's success code: "100" means the mail was sent

                                        ErrorLogger.getInstance(appContext).log("[Forgot password]: Email Sent Successfully on id :" + signInEmailField);

                                    } else {
                                        forgotPasswordHandler.sendEmptyMessage(Integer.parseInt((responceJsonObject.get("code").toString())));

                                    }

                                }

                            } else

                            {

                                ErrorLogger.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest json object is null");

                                forgotPasswordHandler.sendEmptyMessage(200);

                            }

                        } catch (Exception e) {
                        }
                    }

                };

                thread.start();

            }

        }).setNegativeButton(getResources().getString(R.string.registration_screen_alert_box_cancel_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).show();
    }

    /**

     * Binds the views of the current screen and sets up their listeners.

     */

    private void initializeReferenceOfViews() {

        // Binds the views of whatever layout currentScreen names, so it has to run after every
        // setContentView. Only the "signup" and "signin" values have branches.
        try {

            if (currentScreen.equalsIgnoreCase("signup")) {
                // A missing selectedDeviceType is treated as "corporate". That choice switches the
                // email hints to their work-email versions and still prefills the company field
                // further down.
                String selectedDeviceTypeStr = ConfigStore2.getConfiguration(appContext, "selectedDeviceType");
                if (selectedDeviceTypeStr == null) {
                    selectedDeviceTypeStr = "corporate";
                }
                String com = getResources().getString(R.string.sign_up_eula_textview_label_line_two);

                String eulaBelowBtn = getResources().getString(R.string.sign_up_eula_btn_label_below_btn_line_two);
                signUpBelowButtonTextView = (TextView) findViewById(R.id.textViewbelowbtn);
                signUpBelowButtonTextView.setText(Html.fromHtml(eulaBelowBtn));
                signUpBelowButtonTextView.setVisibility(View.GONE);

                eulaTextView = (TextView) findViewById(R.id.sign_up_eula_textview_label_line_two);
                eulaTextView.setText(Html.fromHtml(com));

                nameField = (EditText) findViewById(R.id.sign_up_first_name_textfield);
                nameField.setLines(1);
                nameField.setInputType(InputType.TYPE_CLASS_TEXT);
                nameField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_person, 0, 0, 0);
                nameField.setCompoundDrawablePadding(8);
                // nameField is filled from the stored fullName first. If this activity already
                // holds a non-empty fullName, which either sign-up step sets, both email fields
                // also get the stored premiumTrialUserEmail.
                nameField.setText(ConfigStore2.getConfiguration(appContext, "fullName"));

                emailField = (EditText) findViewById(R.id.sign_up_email_textfield);
                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                emailField.setCompoundDrawablePadding(8);
                emailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_email_name_textfield_label) + "</font><small>"));
                if (selectedDeviceTypeStr.equalsIgnoreCase("corporate"))
                    emailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_work_email_name_textfield_label) + "</font><small>"));

                String premiumTrialUserEmail = ConfigStore2.getConfiguration(appContext, "premiumTrialUserEmail");
                // Converts a missing stored email to an empty string so setText and the later
                // copies into the email fields get a non-null value.
                if (premiumTrialUserEmail == null)
                    premiumTrialUserEmail = "";
                emailField.setText(premiumTrialUserEmail);
                confirmEmailField = (EditText) findViewById(R.id.sign_up_confirm_email_textfield);
                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                confirmEmailField.setCompoundDrawablePadding(8);
                confirmEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_email_name_textfield_label) + "</font><small>"));
                if (selectedDeviceTypeStr.equalsIgnoreCase("corporate"))
                    confirmEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_work_email_name_textfield_label) + "</font><small>"));
                confirmEmailField.setVisibility(View.GONE);
                if (!fullName.equalsIgnoreCase("")) {
                    nameField.setText(fullName);
                    emailField.setText(premiumTrialUserEmail);
                    confirmEmailField.setText(premiumTrialUserEmail);
                }

                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        AppLogger.logInfo("inside onTextChanged:");
                        emailId = emailField.getText().toString().trim();
                        confirmEmailId = confirmEmailField.getText().toString().trim();

                        if (confirmEmailId.length() == 0) {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        } else if (emailId.length() >= confirmEmailId.length() && emailId.length() <= confirmEmailId.length()) {
                            if (emailId.equalsIgnoreCase(confirmEmailId)) {
                                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                                emailField.setCompoundDrawablePadding(8);
                                confirmEmailField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Same comparison as the email watcher, but every branch puts my_user back on both
                // fields. Typing in the confirmation field therefore restores an icon that the
                // other watcher removed.
                confirmEmailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        AppLogger.logInfo("inside onTextChanged:");
                        emailId = emailField.getText().toString().trim();
                        confirmEmailId = confirmEmailField.getText().toString().trim();

                        if (confirmEmailId.length() == 0) {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        } else if (emailId.length() >= confirmEmailId.length() && emailId.length() <= confirmEmailId.length()) {
                            if (emailId.equalsIgnoreCase(confirmEmailId)) {
                                emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                                confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                                emailField.setCompoundDrawablePadding(8);
                                confirmEmailField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                            emailField.setCompoundDrawablePadding(8);
                            confirmEmailField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


                // The Done key on the confirmation field submits the first sign-up step when
                // online, and otherwise shows the connection alert. Returning true marks the
                // action as handled, and other IME actions pass through.
                confirmEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                                if (NetworkUtil.isConnected(appContext))
                                    grabEnteredTextForSignUp(confirmEmailField);
                                else
                                    showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                            getResources().getString(R.string.connection_error_message));

                                return true;
                            default:
                                return false;
                        }
                    }
                });


                phoneField = (EditText) findViewById(R.id.sign_up_phone_textfield);
                phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_phone, 0, 0, 0);
                phoneField.setCompoundDrawablePadding(8);
                // This local phone hides the field of the same name. A stored phone is shown as
                // text, and otherwise only the hint is set.
                String phone = ConfigStore2.getConfiguration(appContext, "phone");
                if (phone == null)
                    phone = "";
                if (phone.equalsIgnoreCase(""))
                    phoneField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_phone_textfield_label) + "</font><small>"));
                else phoneField.setText(phone);

                passwordField = (EditText) findViewById(R.id.sign_up_password_textfield);
                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                passwordField.setCompoundDrawablePadding(8);
                passwordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_password_textfield_label) + "</font><small>"));


                confirmPasswordField = (EditText) findViewById(R.id.sign_up_confirm_password_textfield);
                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                confirmPasswordField.setCompoundDrawablePadding(8);
                confirmPasswordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_password_textfield_label) + "</font><small>"));
                //hidding password and retype pasword field:
                passwordField.setVisibility(View.GONE);
                confirmPasswordField.setVisibility(View.GONE);

                // The device-count inputs are hidden, but grabEnteredTextForSignUpPartTwo still
                // reads the spinner's selected item. The spinner's default selection from
                // no_of_devices_array is therefore the value sent.
                deviceCountField = (EditText) findViewById(R.id.no_of_devices1);
                deviceCountSpinner = (Spinner) findViewById(R.id.no_of_devices);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.no_of_devices_array, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

                deviceCountSpinner.setAdapter(adapter);
                deviceCountField.setVisibility(View.GONE);
                deviceCountSpinner.setVisibility(View.GONE);

                companyField = (EditText) findViewById(R.id.sign_up_company_name_textfield);
                companyField.setLines(1);
                companyField.setInputType(InputType.TYPE_CLASS_TEXT);
                companyField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_person, 0, 0, 0);
                companyField.setCompoundDrawablePadding(8);
                companyField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_company_name_textfield_label) + "</font><small>"));
                // The company field is prefilled from storage unless the device type is "personal"
                // (compared ignoring case).
                if (!selectedDeviceTypeStr.equalsIgnoreCase("personal"))
                    companyField.setText(ConfigStore2.getConfiguration(appContext, "companyName"));

                // The image button and the layout around it both submit the second step after a
                // connectivity check, so a tap anywhere in the button area has the same effect.
                signUpButton = (ImageButton) findViewById(R.id.sign_up_btn);
                signUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isConnected(appContext)) {
                            grabEnteredTextForSignUpPartTwo();
                        } else {
                            showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                    getResources().getString(R.string.connection_error_message));
                        }
                    }
                });

                signUpButtonLayout = (RelativeLayout) findViewById(R.id.relative_layout_sign_up_btn);
                signUpButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isConnected(appContext)) {
                            grabEnteredTextForSignUpPartTwo();
                        } else {
                            showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                    getResources().getString(R.string.connection_error_message));
                        }
                    }
                });

                // The password watchers mirror the email ones for the hidden password fields.
                // Every branch resets both key icons, and each keystroke overwrites password and
                // confirmPassword with trimmed text.
                passwordField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        AppLogger.logInfo("inside onTextChanged:");
                        password = passwordField.getText().toString().trim();
                        confirmPassword = confirmPasswordField.getText().toString().trim();

                        if (confirmPassword.length() == 0) {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        } else if (password.length() >= confirmPassword.length() && password.length() <= confirmPassword.length()) {
                            if (password.equalsIgnoreCase(confirmPassword)) {
                                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                                passwordField.setCompoundDrawablePadding(8);
                                confirmPasswordField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                confirmPasswordField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        AppLogger.logInfo("inside onTextChanged:");
                        password = passwordField.getText().toString().trim();
                        confirmPassword = confirmPasswordField.getText().toString().trim();

                        if (confirmPassword.length() == 0) {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        } else if (password.length() >= confirmPassword.length() && password.length() <= confirmPassword.length()) {
                            if (password.equalsIgnoreCase(confirmPassword)) {
                                passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                                confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                                passwordField.setCompoundDrawablePadding(8);
                                confirmPasswordField.setCompoundDrawablePadding(8);
                            }
                        } else {
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                            passwordField.setCompoundDrawablePadding(8);
                            confirmPasswordField.setCompoundDrawablePadding(8);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Done on the confirmation password field submits the second step when online,
                // just like the sign-up button.
                confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                                if (NetworkUtil.isConnected(appContext))
                                    grabEnteredTextForSignUpPartTwo();
                                else
                                    showAlert(getResources().getString(R.string.signup_activity_alert_box_title),
                                            getResources().getString(R.string.connection_error_message));

                                return true;
                            default:
                                return false;
                        }
                    }
                });

            }

            // Sign-in branch: icons and hints, the text under the button, and the Done key and
            // button, which both lead to grabEnteredTextForSignIN.
            if (currentScreen.equalsIgnoreCase("signin")) {
                signInEmailField = (EditText) findViewById(R.id.sign_in_email_textfield);
                signInPasswordField = (EditText) findViewById(R.id.sign_in_password_textfield);

                signInEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_user, 0, 0, 0);
                signInEmailField.setCompoundDrawablePadding(8);

                signInPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_key, 0, 0, 0);
                signInPasswordField.setCompoundDrawablePadding(8);

                signInEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_email_textfield_hint) + "</font><small>"));

                signInPasswordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_password_textfield_hint) + "</font><small>"));


                String eula = getResources().getString(R.string.sign_in_eula_btn_label_below_btn_line_two);
                signInBelowButtonTextView = (TextView) findViewById(R.id.textViewbelowbtn);
                String userName = ConfigStore2.getMappingId(getApplicationContext());
                // With a stored mapping id, the text under the button is blanked and made
                // non-clickable. Without one, it shows the sign-in EULA text and accepts clicks.
                if(userName!=null){
                    signInBelowButtonTextView.setText("");
                    signInBelowButtonTextView.setClickable(false);
                }else{
                    signInBelowButtonTextView.setClickable(true);
                    signInBelowButtonTextView.setText(Html.fromHtml(eula));
                }

                signInPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                                grabEnteredTextForSignIN();
                                return true;
                            default:
                                return false;
                        }
                    }
                });


                signInButton = (ImageButton) findViewById(R.id.sign_in_btn);
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grabEnteredTextForSignIN();
                    }
                });

                // This local password is filled from getRegisteredEmailAddress. When it is
                // non-empty and a mapping id exists, it is written into the email field, which
                // stays locked while the device is unregistered. SecureSecondService is started
                // whenever the value is non-empty.
                String password = ConfigStore2.getRegisteredEmailAddress(getApplicationContext());
                if (!password.equalsIgnoreCase("")) {
                    if (ConfigStore2.getMappingId(appContext) != null) {
                        if (!ConfigStore2.isDeviceRegistered(appContext)) {
                            signInEmailField.setEnabled(false);
                            signInEmailField.setText(password);
                        }
                        else{
                            signInEmailField.setText(password);
                        }
                    }
                    ErrorLogger.getInstance(appContext).log("\r\n[SignUPINActivity]:starting SecureSecondService  ");

                    // On API 26 and later the start goes through
                    // MpcUtil.startSecureSecondService(false). Older releases call startService
                    // directly with the application context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        MpcUtil.startSecureSecondService(false);
                    } else {
                        Intent serviceIntent = new Intent(appContext, SecureSecondService.class);
                        appContext.startService(serviceIntent);
                    }
                }


            }


        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside initializeReferenceOfViews");

        }

    }


    /**
     * @param action
     * @param entryPoint
     */

    private void completeProcess(String action, String entryPoint) {
        // Runs on a worker thread. It stores the phone model and device id, builds the sign-up or
        // sign-in JSON, and passes the reply to parseResultReceivedFromServer. When the reply is
        // null or anything throws, it posts 200 to responseHandler instead.
        try {
            ConfigStore2.setConfiguration(appContext, "phone_model", ConfigStore2.readDevicePhoneModel(appContext).trim());
            MpcUtil.deviceUdid = MpcUtil.getUniquePseudoId(appContext);
            JSONObject object = null;
            if (action.equalsIgnoreCase("signup")) {
                AppLogger.logInfo("deviceCount: " + deviceCount + "userName: " + userName + "\r\nfirstName" + fullName + "\r\nlastName" + lastName + "\r\nemailID" + emailId + "\r\nphone" + phone);

                object = JsonHandler.createSignUpJson(appContext, fullName, emailId, phone, companyName, deviceCount, password, "FleetConsole", "android", MpcUtil.deviceUdid, "DROID-V-1.1.7");
                // MainUserInfo.licenseUrl and licenseToken receive the password and the email.
                // responseHandler later saves licenseToken as premiumTrialUserEmail and as the
                // username.
                MainUserInfo.licenseUrl = password;
                MainUserInfo.licenseToken = emailId;

            } else {
                AppLogger.logInfo("\r\nuserNameToLogin" + userNameToLogin);
                object = JsonHandler.createSignInJson(appContext, userNameToLogin, passwordToLogin, "partnerone", "android", MpcUtil.deviceUdid, "DROID-V-1.1.7");
                MainUserInfo.licenseUrl = passwordToLogin;
                MainUserInfo.licenseToken = userNameToLogin;
            }
            // A JSON object with no keys has null names(). In that case nothing is sent and no
            // message reaches responseHandler.
            if (object.names() != null) {
                JSONObject response = registerOnServer(appContext, object, entryPoint);
                if (response != null) {
                    parseResultReceivedFromServer(response);
                } else {
                    ErrorLogger.getInstance(getApplicationContext()).log("returned json is null");
                    responseHandler.sendEmptyMessage(200);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getApplicationContext())
                    .log(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside completeProcess");
            responseHandler.sendEmptyMessage(200);
        }
    }

    /**
     * @return server response of the forgot password request.
     */
    private JSONObject sendForgotPasswordRequestToServer() {
        try {
            AppLogger.logInfo("[SignUPINActivity]: inside sendForgotPasswordRequestToServer");
            String url = MpcUtil.getServerUrl(appContext) + "/secure/usr/sendPassword.do?email=" + Uri.encode(userNameToLogin)
                    + "&resellerId=partnerone";
            ErrorLogger.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside sendForgotPasswordRequestToServer" + url);
            // Makes up to MpcUtil.refreshIntervalMinutes attempts in a row with no pause, stopping
            // at the first non-null reply. Each attempt also overwrites serverResponse.
            for (int i = 0; i < MpcUtil.refreshIntervalMinutes; i++) {
                serverResponse = HttpsClient.getJson(appContext, url);
                if (serverResponse != null)
                    break;
            }
            return serverResponse;

        } catch (Exception e) {

            ErrorLogger.getInstance(getApplicationContext())

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside sendForgotPasswordRequestToServer");

            return null;

        }

    }


    /* this function is used to validate given Email address from server */
    private void validateEmailAddress() {

        try {

            AppLogger.logInfo("userName: " + userName + "\r\nfirstName" + fullName + "\r\nlastName" + lastName + "\r\nemailID" + emailId);
            // licenseToken is set to the email before the request, so it already holds the address
            // if the flow later reaches responseHandler.
            MainUserInfo.licenseToken = emailId;
            String url = MpcUtil.getServerUrl(appContext) + "/validate/user?userName=" + Uri.encode(emailId);
            JSONObject response = HttpsClient.getJson(appContext, url);

            // Example traces: {"code":"100","status":"true"} posts 1 to emailValidatedHandler. A
            // status of "false", or any text other than "true" ignoring case, posts 250 to
            // responseHandler. A code of "7" posts 7. A missing or null code or status, or a null
            // reply, posts 200.
            if (response != null) {
                if (response.has("code")) {
                    if (!response.isNull("code")) {
                        String statusCode = response.get("code").toString();
                        if (statusCode.equalsIgnoreCase("100")) {
                            if (response.has("status")) {
                                if (!response.isNull("status")) {
                                    boolean isValidEmailId = Boolean.parseBoolean(response.getString("status"));
                                    if (isValidEmailId) {
                                        emailValidatedHandler.sendEmptyMessage(1);
                                    } else {
                                        responseHandler.sendEmptyMessage(250);
                                    }

                                } else {
                                    responseHandler.sendEmptyMessage(200);
                                }
                            } else {
                                responseHandler.sendEmptyMessage(200);
                            }

                        } else {
                            int msgCodeOfErrorMsg = Integer.parseInt(statusCode);
                            responseHandler.sendEmptyMessage(msgCodeOfErrorMsg);
                        }
                    } else {
                        responseHandler.sendEmptyMessage(200);
                    }
                } else {
                    responseHandler.sendEmptyMessage(200);
                }
            } else {
                ErrorLogger.getInstance(getApplicationContext()).log("returned json is null");
                responseHandler.sendEmptyMessage(200);
            }

        } catch (Exception e) {
            ErrorLogger.getInstance(getApplicationContext())
                    .log(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside validateEmailAddress");
            responseHandler.sendEmptyMessage(200);
        }

    }

    /* this function is used to get data from Edittext in Signup part2 form */
    public void grabEnteredTextForSignUpPartTwo() {

        try {
            AppLogger.logInfo("[SignUPINActivity] inside grabEnteredTextForSignUpPartTwo() ");
            // Same default as in initializeReferenceOfViews: a missing device type counts as
            // "corporate".
            String selectedDeviceTypeStr = ConfigStore2.getConfiguration(appContext, "selectedDeviceType");
            if (selectedDeviceTypeStr == null) {
                selectedDeviceTypeStr = "corporate";
            }
            boolean hasError = false;
            password = passwordField.getText().toString();
            // The password sent for sign-up comes from PasswordGenerator.generate().
            // responseHandler stores it later as the device lock password.
            password = PasswordGenerator.generate();
            confirmPassword = confirmPasswordField.getText().toString();
            fullName = nameField.getText().toString();
            companyName = companyField.getText().toString();
            // getSelectedItem is read from the hidden spinner, so its current selection, by
            // default the adapter's first entry, becomes deviceCount.
            deviceCount = deviceCountSpinner.getSelectedItem().toString();
            AppLogger.logInfo("[SignUPINActivity] inside grabEnteredTextForSignUpPartTwo() deviceCount " + deviceCount);
            emailId = emailField.getText().toString();
            phone = phoneField.getText().toString();
            confirmEmailId = confirmEmailField.getText().toString();

            // Checks stop at the first failure, in this order: name, email, company, phone
            // present, phone valid, then the password rules. Each failure hides the keyboard,
            // alerts, refocuses the field and reopens the keyboard.
            if (fullName.trim().length() == 0) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, nameField);

                showAlert(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));

                nameField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, nameField);

            } else if (!MpcUtil.isValidFullName(appContext, fullName.trim())) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, nameField);

                showAlert(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title),

                        getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));

                nameField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, nameField);

            } else if (emailId.trim().length() == 0) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, emailField);
                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, emailField);
            } else if (!MpcUtil.isEmailValid(emailId.trim())) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, emailField);
                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),
                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
                emailField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, emailField);
            } else if (companyName.trim().length() == 0) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, companyField);

                showAlert(getResources().getString(R.string.signup_activity_companyname_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_companyname_field_empty_message_body));

                companyField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, companyField);

            } else if (phone.trim().length() == 0) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, phoneField);

                showAlert(getResources().getString(R.string.signup_activity_phone_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_Phone_field_empty_message_body));

                phoneField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, phoneField);

            } else if (!MpcUtil.isPhoneValid(phone.trim())) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, phoneField);
                showAlert(getResources().getString(R.string.signup_activity_phone_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_phone_field_invalid_message_body));

                phoneField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, phoneField);

            } else if (selectedDeviceTypeStr.equalsIgnoreCase("") && password.trim().length() == 0) {

                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, passwordField);

                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_password_field_empty_message_body));

                passwordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, passwordField);

            } else if (selectedDeviceTypeStr.equalsIgnoreCase("") && password.trim().length() < MpcUtil.minPasswordLength) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, passwordField);

                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, MpcUtil.minPasswordLength));

                passwordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, passwordField);

            } else if (selectedDeviceTypeStr.equalsIgnoreCase("") && password.trim().length() > MpcUtil.maxPasswordLength) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, passwordField);

                showAlert(getResources().getString(R.string.signup_activity_password_field_empty_message_title),

                        getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, MpcUtil.maxPasswordLength));

                passwordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, passwordField);

            } else if (selectedDeviceTypeStr.equalsIgnoreCase("") && confirmPassword.trim().length() == 0) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, confirmPasswordField);

                showAlert(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));
                confirmPasswordField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, confirmPasswordField);
            } else if (selectedDeviceTypeStr.equalsIgnoreCase("") && !password.equals(confirmPassword)) {
                hasError = true;
                MpcUtil.hideSoftKeyboard(appContext, confirmPasswordField);
                showAlert(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title),
                        getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));
                confirmPasswordField.requestFocus();
                MpcUtil.showSoftKeyboard(appContext, confirmPasswordField);
            }
            if (!hasError) {
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.signup_activity__progress_bar_title),
                        getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);

                // completeProcess posts its result to responseHandler, which also dismisses the
                // dialog shown just above.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            completeProcess("signup", "/secure/user/signup");
                        } catch (Exception e) {
                        }
                    }
                };

                thread.start();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(appContext)
                    .log(e.toString()

                            + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");
        }

    }


    /**

     * Call this method when user click on sign in Btn. It validate entered values and call background thread to process.

     */
    public void grabEnteredTextForSignIN() {

        try {

            boolean hasError = false;

            // The email is checked untrimmed here, unlike the sign-up steps. Trimmed passwords
            // shorter than MpcUtil.minPasswordLength or longer than maxPasswordLength are rejected
            // before any network call.
            userNameToLogin = signInEmailField.getText().toString();

            passwordToLogin = signInPasswordField.getText().toString();

            if (userNameToLogin.trim().length() == 0) {

                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, signInEmailField);

                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),

                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));

                signInEmailField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, signInEmailField);

            } else if (!MpcUtil.isEmailValid(userNameToLogin)) {


                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, signInEmailField);

                showAlert(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title),

                        getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));

                signInEmailField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, signInEmailField);

            } else if (passwordToLogin.trim().length() == 0) {

                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);

                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),

                        getResources().getString(R.string.signin_activity_password_field_empty_message_body));

                signInPasswordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, signInPasswordField);

            } else if (passwordToLogin.trim().length() < MpcUtil.minPasswordLength) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);

                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),

                        getResources().getString(R.string.invalid_password_error_message_via_server_code));

                signInPasswordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, signInPasswordField);
            } else if (passwordToLogin.trim().length() > MpcUtil.maxPasswordLength) {
                hasError = true;

                MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);

                showAlert(getResources().getString(R.string.signin_activity_password_field_empty_message_title),

                        getResources().getString(R.string.invalid_password_error_message_via_server_code));

                signInPasswordField.requestFocus();

                MpcUtil.showSoftKeyboard(appContext, signInPasswordField);

            }

            if (!hasError) {
                // An uploading status of "StopPermanently" blocks sign-in entirely and offers the
                // uninstall dialog instead.
                MpcUtil.currentCommandStatus = ConfigStore2.getUploadingStatus(appContext);
                AppLogger.logInfo("\tSignUPINActivity:  MpcUtil.APP_STATUS" + MpcUtil.currentCommandStatus);
                if ((MpcUtil.currentCommandStatus).equalsIgnoreCase("StopPermanently")) {
                    showUninstallDialog("ParentShield deactivated",
                            "ParentShield has been disabled on this device. Please contact technical support.");
                } else {
                    String uname = ConfigStore2.getMappingId(appContext);
                    // Offline path: a mapping id exists on an unregistered device, and the typed
                    // password equals the non-empty device lock password saved by responseHandler.
                    // The server is then skipped. A mismatch or an empty stored password sends the
                    // request to the server.
                    if (!ConfigStore2.isDeviceRegistered(appContext) && uname != null) {
                        String localPassword = ConfigStore2.getDeviceLockPassword(appContext);
                        if (!localPassword.equalsIgnoreCase("") && localPassword.equals(passwordToLogin)) {
                            ErrorLogger.getInstance(appContext)

                                    .log("\r\n[SignUPINActivity]: Matched with local password");
                            MpcUtil.currentCommandStatus = ConfigStore2.getUploadingStatus(appContext);
                            AppLogger.logInfo("\tSignUPINActivity:  MpcUtil.APP_STATUS" + MpcUtil.currentCommandStatus);
                            // The uploading status is read again. "STOP_FUNCTIONING" leads to
                            // ExpiredLicenceActivity. Otherwise a registered device opens
                            // PlaceholderActivity and an unregistered one opens SettingsActivity.
                            if (MpcUtil.currentCommandStatus.equalsIgnoreCase("STOP_FUNCTIONING")) {
                                Intent intent = new Intent(appContext, ExpiredLicenceActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                                leavingScreen = true;
                                finish();
                            } else if (ConfigStore2.isDeviceRegistered(appContext)) {
                                Intent intent = MpcUtil.buildIntent(appContext, PlaceholderActivity.class);
                                AppLogger.logInfo("[SignUPINActivity] inside handleMessage() launchActivity " + PremiumSignUPINActivity.class.getCanonicalName());
                                intent.putExtra("launchActivity", PremiumSignUPINActivity.class.getCanonicalName());
                                startActivity(intent);
                                leavingScreen = true;
                                finish();
                            } else {
                                startActivity(MpcUtil.buildIntent(appContext, SettingsActivity.class));
                                leavingScreen = true;
                                finish();
                            }
                        } else {
                            AppLogger.logInfo("\tSignUPINActivity: Going to get from server");
                            if (NetworkUtil.isConnected(appContext)) {
                                progressDialog = ProgressDialog.show(this,
                                        getResources().getString(R.string.signin_activity__progress_bar_title),

                                        getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);

                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {

                                            completeProcess("signin", MpcUtil.URL_FOR_SIGN_IN);

                                        } catch (Exception e)

                                        {

                                        }
                                    }
                                };

                                thread.start();
                            } else {

                                showAlert(getResources().getString(R.string.connection_error_message_title),

                                        getResources().getString(R.string.connection_error_message));

                            }
                        }
                    } else if (NetworkUtil.isConnected(appContext)) {
                        // With no mapping id, or on a registered device, sign-in always goes
                        // through the server, and only when a connection is available.
                        progressDialog = ProgressDialog.show(this,
                                getResources().getString(R.string.signin_activity__progress_bar_title),

                                getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    completeProcess("signin", MpcUtil.URL_FOR_SIGN_IN);

                                } catch (Exception e)

                                {

                                }
                            }
                        };

                        thread.start();
                    } else {

                        showAlert(getResources().getString(R.string.connection_error_message_title),

                                getResources().getString(R.string.connection_error_message));

                    }
                }
            }

        }

        catch (Exception e)

        {
            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignIN");

        }

    }

    /**

     * @return whether the list of devices of the selected license is null or empty.

     */

    private boolean isListOfDevicesNull() {

        try {

            // Reads the license at MainUserInfo.licenseCount. Example: {"devices":[]} or
            // {"devices":null} gives true, and a non-empty devices array gives false. A null
            // licenses array or an index past its end throws, and the method also returns true
            // then.
            JSONObject obj = (JSONObject) MainUserInfo.licenses.get(MainUserInfo.licenseCount); //get the license at the current license pointer

            boolean isListNull = (obj.isNull("devices")) || (obj.getJSONArray("devices").length() == 0);

            AppLogger.logInfo(" [SignUPINActivity] isListOfDevicesNull : " + isListNull);

            return isListNull;

        } catch (Exception e) {

            ErrorLogger.getInstance(appContext)

                    .log(e.toString()

                            + "[SignUPINActivity]: Exception occured inside isListOfDevicesNull");

        }

        return true;

    }


    /**

     * @param context

     * @param dcmpolicyobjet

     * @param entryPoint

     * @return JSON object that we receive from server for the posted request.

     */

    private JSONObject registerOnServer(Context context, JSONObject dcmpolicyobjet, String entryPoint) {

        try {

            AppLogger.logInfo("[SignUPINActivity]: inside registerOnServer");

            // entryPoint is appended to the server URL as it stands, for example
            // "/secure/user/signup" for sign-up or MpcUtil.URL_FOR_SIGN_IN for sign-in.
            String url = MpcUtil.getServerUrl(context) + entryPoint;

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SignUPINActivity] inside registerOnServer() url" + url);

            // Posts the same JSON body up to MpcUtil.refreshIntervalMinutes times in a row,
            // stopping at the first non-null reply. Each reply is also kept in serverResponse for
            // responseHandler.
            for (int i = 0; i < MpcUtil.refreshIntervalMinutes; i++) {

                serverResponse = HttpsClient.postJsonBody(context, url, dcmpolicyobjet, false);


                if (serverResponse != null)

                    break;

            }

            return serverResponse;

        } catch (Exception e) {

            ErrorLogger.getInstance(getApplicationContext())

                    .log(e.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside registerOnServer");

            return null;

        }

    }

    /**

     * @param title

     * @param msg

     * <p>

     * Alert dailog box with an uninstall option

     */

    public void showUninstallDialog(final String title, final String msg) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

            }

        }).setNegativeButton(("Uninstall"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                // The "callFromActivity" extra names this screen for UninstallOptionsActivity.
                Intent intent = new Intent(appContext, UninstallOptionsActivity.class);
                intent.putExtra("callFromActivity", "SignUPINActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                leavingScreen = true;
                finish();
            }
        }).show();

    }


    /**

     * @param userCredentilasObject

     * <p>

     * Sends the response code received from the server to the response handler.
     */

    private void parseResultReceivedFromServer(JSONObject userCredentilasObject)
    {

        try {

            // FileStorage is initialized before the code is dispatched. {"code":100} and
            // {"code":"100"} both post 100, because the value is turned into text and then parsed.
            // A non-numeric code throws NumberFormatException, which is logged, and no message is
            // posted.
            FileStorage.initialize(appContext);
            if (userCredentilasObject.isNull("code")) {
                responseHandler.sendEmptyMessage(200);
                ErrorLogger.getInstance(getApplicationContext())

                        .log("Inside parseResultReceivedFromServer code object not found ");
            } else {

                String responceCode = userCredentilasObject.get("code").toString();

                responseHandler.sendEmptyMessage(Integer.parseInt(responceCode));

            }

        } catch (Exception exc) {

            ErrorLogger.getInstance(getApplicationContext())

                    .log(exc.toString()

                            + "\r\n[SignUPINActivity]: Exception occured inside parseResultReceivedFromServer");
        }
    }

    /**
     * @param mContext
     * @param platforms supported platforms, stored sorted in the platform list
     */
    public static void populatePlateFormList(Context mContext, JSONArray platforms) {
        try {
            // Replaces MpcUtil.pendingUrls with a new list on each call, then sorts it in natural
            // String order, which is case-sensitive. Example: ["ios","Android","windows"] becomes
            // ["Android","ios","windows"]. An exception part way through is only logged and leaves
            // a partly filled list.
            MpcUtil.pendingUrls = new ArrayList<String>();
            AppLogger.logInfo("[SignUPINActivity] inside handleMessage() PARENT_INSTRUCTIONS_PLATEFORM_LIST" + MpcUtil.pendingUrls.size());
            for (int i = 0; i < platforms.length(); i++)
                MpcUtil.pendingUrls.add(platforms.get(i).toString());
            Collections.sort(MpcUtil.pendingUrls);
            if (MpcUtil.pendingUrls.size() > 0) {
                for (String item : MpcUtil.pendingUrls) {
                    AppLogger.logInfo("[SignUPINActivity] inside handleMessage() MpcUtil.PARENT_INSTRUCTIONS_PLATEFORM_LIST " + item);
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(mContext).log("[SignUPINActivity] inside populatePlateFormList() Exception is :" + e.toString());

        }
    }

    /**
     * @param purchaseDetailsObject
     * <p>
     * Stores the id of the first license of the list as the selected license id.
     */

    private void storeSelectedLicenseIDSession(JSONArray purchaseDetailsObject) {
        try {
            AppLogger.logInfo("[Home_Page] inside storeSelectedLicenseIDSession() ");
            // Only index 0 is used. A null or missing licenseId stores "not-found" in
            // MpcUtil.lastError. An empty array throws on getJSONObject(0), which is logged, and
            // lastError keeps its previous value.
            if (purchaseDetailsObject.getJSONObject(0).isNull("licenseId")) {
                MpcUtil.lastError = "not-found";
            } else {
                String licenseId = purchaseDetailsObject.getJSONObject(0).getString("licenseId");
                AppLogger.logInfo("[Home_Page] inside handleMessage() licenseKey " + licenseId);
                MpcUtil.lastError = licenseId;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[Home_Page] inside storeSelectedLicenseIDSession() Exception is :" + e.toString());
        }
    }

}
