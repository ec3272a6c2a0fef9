/*
 * Runs the sign-up and sign-in screens in one activity. It swaps layouts in place and records
 * which one is showing in screenType. Sign-up has two steps: the email address is first checked
 * against the server, then the full form is posted. Sign-in posts the credentials, but on a device
 * that already has a mapping id it can accept the locally stored device lock password without
 * going to the server. Every network call runs on a plain background thread and reports back by
 * posting an integer code to one of three Handlers on the main thread, with 600 standing for a
 * missing or unusable response. resultHandler then saves the account details in ConfigStore2 and
 * routes to device registration, license selection, a placeholder screen or an error dialog, while
 * navigatingAway tells onPause whether leaving was deliberate.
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
import com.norribex.vantage.vantagemdm.ParentSelectDeviceActivity;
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
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form values are copied from the views into the String fields just before validation, so the
 * worker threads build their requests from the fields rather than from the views. Every field
 * starts as an empty string, so comparisons such as firstName against "" never see null.
 */
public class SignUPINActivity extends Activity {

	/**
	 * userName and lastName are read only by log lines in this class and keep their initial empty
	 * value here.
	 */
	String userName = "";
	String firstName = "";
	String companyName = "";
	String lastName = "";
	String emailId = "";
	String confirmEmailId = "";
	String password = "";
	String phoneNumber = "";
	String deviceCount = "";
	String confirmPassword = "";
	/**
	 * Names the layout on screen: "signup", "signin" or "signup_part_two". initializeViews and
	 * both back handlers branch on it, so it must be assigned before initializeViews runs. Its
	 * first value comes from the launchActivity extra and can be null when that extra is missing.
	 */
	String screenType = "";

	/**
	 * Static, so it outlives any single instance. Every back-navigation path that leaves the
	 * screen resets it to empty.
	 */
	public static String lastActivityName = "";

	/**
	 * Filled from the no_of_devices_array resource. The text of the selected entry is sent
	 * unchanged as the device count in the sign-up request.
	 */
	Spinner deviceCountSpinner = null;

	EditText firstNameField;
	EditText companyNameField;
	TextView signUpEulaText;
	EditText emailField;
	EditText confirmEmailField;
	EditText phoneField;
	EditText passwordField;
	EditText confirmPasswordField;
	ImageButton signUpButton;

	EditText signInEmailField;
	EditText signInPasswordField;
	ImageButton signInButton;
	/**
	 * Captured from the sign-in fields. loginUserName is also the address used by the
	 * forgot-password request, and loginPassword is saved as the device lock password when a
	 * server result succeeds.
	 */
	String loginUserName = "";
	String loginPassword = "";

	TextView signInBelowButtonText = null;

	TextView signUpBelowButtonText;

	/**
	 * Written on worker threads by registerOnServer and sendForgotPasswordRequestToServer, and
	 * read later on the main thread by resultHandler. The handler relies on the registration call
	 * having stored the response body here before the code was posted.
	 */
	JSONObject serverResponse = null;

	/**
	 * Created on the main thread just before each worker thread starts. The handler that receives
	 * the result dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Application context, assigned first in onCreate. Activities started through it rather than
	 * through the activity need FLAG_ACTIVITY_NEW_TASK, which is why those intents carry that
	 * flag.
	 */
	Context appContext = null;

	/**
	 * Set to true before every deliberate departure. onPause then finishes this activity instead
	 * of sending the user to the home screen.
	 */
	boolean navigatingAway = false;

	RelativeLayout signUpButtonLayout = null;

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so its messages run there and may touch views and dialogs. msg.what carries either a
	 * server code or 600. ServerMessageUtil.handleErrorCode decides success; on failure the dialog
	 * text is read from ServerMessageUtil.errorTitle and errorMessage.
	 */
	private Handler resultHandler = new Handler() {
		// Reassigned on every message; it is only a holder for the latest handleErrorCode result.
		boolean success = false;

		@Override
		public void handleMessage(Message msg) {
			try {
				AppLogger.logInfo("code is :" + msg.what);
				AppLogger.logInfo("\r\n[SignUPINActivity]: Class name " + this.getClass().getName().toString());
				success = ServerMessageUtil.handleErrorCode(SignUPINActivity.this, msg.what);
				if (success) {
					{
						// Once the mapping id is stored, getMappingId stops returning null. That
						// changes later behaviour: sign-in can use the local password, the sign-in
						// email field is locked, and the back handlers take different branches.
						ConfigStore2.setMappingId(appContext, MpcUtil.getUniquePseudoId(appContext));

						ConfigStore2.setBooleanConfiguration(MyApplication.getAppContext(), "isDeviceTypeSelected", true);
						// MainUserInfo.licenseToken holds the account email; validateEmailAddress
						// and completeProcess set it before posting. It is saved here as the
						// username, the trial email and the registered email.
						ConfigStore2.setUsername(appContext, MainUserInfo.licenseToken);
						ConfigStore2.setConfiguration(appContext, "premiumTrialUserEmail", MainUserInfo.licenseToken);
						ConfigStore2.setConfiguration(appContext, "companyName", companyName);
						ConfigStore2.setConfiguration(appContext, "fullName", firstName);
						ConfigStore2.setConfiguration(appContext, "phone", phoneNumber);
						ConfigStore2.setLoggedInStatus(appContext, true);
						ErrorLogger.getInstance(appContext).log("[SignUPINActivity] inside handleMessage()setLoggedInStatus true");
						// loginPassword is whatever the sign-in screen last captured.
						// grabEnteredTextForSignIn later compares typed passwords against this
						// stored value when a mapping id exists and the device is not registered.
						ConfigStore2.setDeviceLockPassword(appContext, loginPassword);
						ConfigStore2.setConfiguration(appContext, "premiumTrialUserPassword", loginPassword);

						ConfigStore2.setSignInUpShownOneTime(appContext, true);
						ConfigStore2.setRegisteredEmailAddress(appContext, MainUserInfo.licenseToken);

						// The parsed login response and email are kept in static MpcUtil fields,
						// so later screens can read them without another request.
						MpcUtil.loginResponse = new JSONObject();
						MpcUtil.loginResponse = serverResponse;
						MpcUtil.loggedInEmail = MainUserInfo.licenseToken;
						// License routing runs only on a first launch or for an already registered
						// device. Any other state goes straight to PermissionEnablerScreen.
						if (ConfigStore2.isFirstLaunch(appContext) || ConfigStore2.isDeviceRegistered(appContext)) {

							// has() only tests that the key exists. A response without "licenses"
							// ends in the license-array-missing alert.
							if (serverResponse.has("licenses")) {
								{

									// isNull is true both for a missing key and for a JSON null,
									// so either optional value is simply skipped when the server
									// leaves it out.
									if (!serverResponse.isNull("dashboardUrl")) {
										{
											ConfigStore2.setDashboardUrl(appContext, serverResponse.getString("dashboardUrl"));
										}
									}

									if (!serverResponse.isNull("vpn")) {
										{
											ConfigStore2.setVpnEnabled(appContext, serverResponse.getBoolean("vpn"));
										}
									}
									// Kept in the static MainUserInfo.licenses, because
									// getLicenseKeyAgainstLicenseAtPosition and
									// isListOfDevicesNull read licenses from there by index.
									MainUserInfo.licenses = serverResponse.getJSONArray("licenses");

									AppLogger.logInfo("licenseList size :" + MainUserInfo.licenses.length());
									// An empty array shows the empty-license-list alert instead of
									// routing anywhere.
									if (MainUserInfo.licenses.length() != 0) {
										{
											// One label slot per license, filled in the same order
											// as the array.
											MainUserInfo.licenseLabels = new String[MainUserInfo.licenses.length()];

											// license type is taken from the first license
											if ((!MainUserInfo.licenses.getJSONObject(0).isNull("licenseType"))) {
												String licenseType = MainUserInfo.licenses.getJSONObject(0).getString("licenseType");
												AppLogger.logInfo("[SignUPINActivity] inside handleMessage() licenseType " + licenseType);
												ConfigStore2.setLicenseType(licenseType);

											} else {
												ConfigStore2.setLicenseType("");
											}

											// tempLicenseLabelIndex always equals i, so label k
											// describes license k. For example, licenses
											// [{licenseLabel:"Gold"},{}] give labels
											// ["Gold","Error"].
											int tempLicenseLabelIndex = 0;
											for (int i = 0; i < MainUserInfo.licenses.length(); i++) {
												JSONObject license = MainUserInfo.licenses.getJSONObject(i);
												if (license.isNull("licenseLabel")) {
													{
														MainUserInfo.licenseLabels[tempLicenseLabelIndex] = "Error";
													}
												} else {
													{
														MainUserInfo.licenseLabels[tempLicenseLabelIndex] = license.getString("licenseLabel");
													}
												}
												tempLicenseLabelIndex++;
											}
											// An unregistered device still has to pick a license.
											// A registered one skips selection and goes to the
											// placeholder screen.
											if (!ConfigStore2.isDeviceRegistered(appContext)) {
												{
													// With exactly one license it is chosen
													// automatically at position 0, and the license
													// selection screen is skipped.
													if (MainUserInfo.licenseLabels.length == 1) {
														{
															MainUserInfo.licenseCount = 0;
															String licenseName = MainUserInfo.licenseLabels[0];
															MainUserInfo.selectedLicenseKey = MainUserInfo.getLicenseKeyAgainstLicenseAtPosition(appContext, MainUserInfo.licenseCount);
															// An empty key for the chosen license stops routing
															// and shows an alert. The activity stays open so the
															// user can retry.
															if (!MainUserInfo.selectedLicenseKey.equalsIgnoreCase("")) {
																{
																	// Checks the devices list of the chosen license.
																	// With no devices the flow goes to
																	// DeviceRegisterActivity, otherwise to
																	// DeviceAlreadyRegisterActivity. Each receives this
																	// activity through a static caller field.
																	if (isListOfDevicesNull()) {
																		{
																			progressDialog.dismiss();
																			DeviceRegisterActivity.callerActivity = SignUPINActivity.this;
																			Intent i = MpcUtil.buildIntent(appContext, DeviceRegisterActivity.class);
																			startActivity(i);
																			navigatingAway = true;

																		}
																	} else {
																		{
																			progressDialog.dismiss();
																			DeviceAlreadyRegisterActivity.caller = SignUPINActivity.this;
																			Intent i = MpcUtil.buildIntent(appContext, DeviceAlreadyRegisterActivity.class);
																			startActivity(i);
																			navigatingAway = true;

																		}
																	}
																	finish();

																}
															} else {
																{
																	progressDialog.dismiss();
																	ErrorLogger.getInstance(getApplicationContext()).log("\r\n[SignUPINActivity]: licenseKey against selected license is empty");
																	showAlertDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.license_key_against_selected_license_is_empty_in_server_responce_error_message));
																}
															}

														}
													} else {
														{
															// More than one license: the user chooses on
															// LicenseSelectingActivity, which reads
															// MainUserInfo.licenses and licenseLabels filled
															// above.
															progressDialog.dismiss();

															Intent i = MpcUtil.buildIntent(appContext, LicenseSelectingActivity.class);
															startActivity(i);
															navigatingAway = true;
															finish();

														}

													}
												}
											} else {

												// For a registered device, the supported platforms
												// go into MpcUtil.pendingUrls and the first
												// license's id into MpcUtil.lastError before the
												// placeholder screen opens.
												if (serverResponse.has("supportedPlatforms")) {
													{
														populatePlatformList(appContext, serverResponse.getJSONArray("supportedPlatforms"));
													}
												}

												storeSelectedLicenseId(serverResponse.getJSONArray("licenses"));
												Intent intentPlaceholderActivity = MpcUtil.buildIntent(appContext, PlaceholderActivity.class);
												// NEW_TASK together with CLEAR_TASK removes every
												// activity already in the task, so the placeholder
												// becomes its root. The launchActivity extra passes
												// this class's canonical name.
												intentPlaceholderActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
												AppLogger.logInfo("[SignUPINActivity] inside handleMessage() launchActivity " + SignUPINActivity.class.getCanonicalName());
												intentPlaceholderActivity.putExtra("launchActivity", SignUPINActivity.class.getCanonicalName());
												startActivity(intentPlaceholderActivity);
												navigatingAway = true;
												finish();

											}
										}
									} else {
										{
											progressDialog.dismiss();
											ErrorLogger.getInstance(getApplicationContext()).log("\r\n[SignUPINActivity]: licenseList is empty");
											showAlertDialog(getResources().getString(R.string.general_error_message_title), getResources().getString(R.string.license_list_is_empty_in_server_responce_error_message));
										}
									}
								}
							} else {
								{
									progressDialog.dismiss();
									ErrorLogger.getInstance(getApplicationContext()).log("\r\n[SignUPINActivity]: license array is missing in server responce");
									showAlertDialog(getResources().getString(R.string.general_error_message_title), getResources().getString(R.string.license_array_missing_in_server_responce_error_message));
								}
							}
						} else {
							{
								// Reached when it is neither a first launch nor a registered
								// device. The account details are already saved at this point, so
								// only the permission screen remains.
								Intent i = MpcUtil.buildIntent(appContext, PermissionEnablerScreen.class);
								startActivity(i);
								navigatingAway = true;

								ErrorLogger.getInstance(getApplicationContext()).log("[SignUPINActivity]:  Device Lock Password is saved & updated: ");
								finish();

							}
						}
					}
				} else {
					// progressDialog can be null here, since 600 may arrive without a dialog
					// having been shown; hence the check before dismissing.
					if (progressDialog != null) {
						{
							progressDialog.dismiss();
						}
					}

					// Connectivity is tested first, so an offline device shows the connection
					// message even when the code is 402.
					if (!NetworkUtil.isNetworkAvailable(appContext)) {
						{
							showAlertDialog(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
						}
					} else if (msg.what == 402) {
						// Code 402 opens the expired licence screen. It is started from the
						// application context, so it needs NEW_TASK, and NO_HISTORY keeps it off
						// the back stack.
						Intent intentExpired = new Intent(appContext, ExpiredLicenceActivity.class);
						intentExpired.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intentExpired);
						navigatingAway = true;
						finish();

					} else {
						showAlertDialog(ServerMessageUtil.errorTitle, ServerMessageUtil.errorMessage);
					}
				}
			} catch (Exception ex) {
				{
					// Any JSON or routing exception above ends here. The dialog is dismissed and
					// the exception is logged, and the user stays on the current layout.
					progressDialog.dismiss();
					ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
				}
			}
		}
	};

	/**
	 * Posted only by validateEmailAddress, when the server answers code "100" with status "true".
	 * It moves sign-up to its second layout; msg.what is only logged.
	 */
	private Handler signUpSuccessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				AppLogger.logInfo("code is :" + msg.what);
				if (progressDialog != null) {
					{
						progressDialog.dismiss();
					}
				}
				// Layout first, then screenType, then initializeViews, which looks up views in
				// whatever layout is current.
				setContentView(R.layout.vantage_sign_up_part_one_ii);
				screenType = "signup_part_two";
				// initializeViews matches neither "signup" nor "signin" for this screenType, so it
				// binds no views on this layout.
				initializeViews();

			} catch (Exception ex) {
				{
					if (progressDialog != null) {
						{
							progressDialog.dismiss();
						}
					}
					ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
				}
			}

		}

	};

	/**
	 * Receives 200 when the mail was sent, another server code, or 600 for a missing or code-less
	 * response. handleErrorCode turns each into success or failure.
	 */
	private Handler forgotPasswordHandler = new Handler() {
		boolean success = false;

		@Override
		public void handleMessage(Message msg) {
			try {
				AppLogger.logInfo("code is :" + msg.what);
				success = ServerMessageUtil.handleErrorCode(SignUPINActivity.this, msg.what);
				if (success) {
					{
						if (progressDialog != null) {
							{
								progressDialog.dismiss();
							}
						}
						// On success only the confirmation alert is shown; no state changes and
						// the sign-in screen stays as it was.
						showAlertDialog(getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_title), getResources().getString(R.string.signin_activity_forgot_password_email_sent_message_body));

					}
				} else {
					{
						if (progressDialog != null) {
							{
								progressDialog.dismiss();
							}
						}
						showAlertDialog(ServerMessageUtil.errorTitle, ServerMessageUtil.errorMessage);

					}
				}
			} catch (Exception ex) {
				{
					progressDialog.dismiss();
					ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		try {
			// If the intent has no extras, getExtras() returns null and this line throws. The
			// catch below only logs, so no layout is set.
			screenType = getIntent().getExtras().getString("launchActivity");

			if (screenType != null) {
				{

					// The match ignores case. Any other value sets no layout, and initializeViews
					// then binds nothing.
					if (screenType.equalsIgnoreCase("signup")) {
						{
							setContentView(R.layout.vantage_sign_up);
						}
					}

					if (screenType.equalsIgnoreCase("signin")) {
						{
							setContentView(R.layout.sign_in);
						}
					}

					// Runs after setContentView so that findViewById sees the chosen layout.
					initializeViews();
				}
			} else {
				{
					ErrorLogger.getInstance(appContext).log("[SignUPINActivity]:Key to  launch Activity is null ");
				}
			}

		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside onCreate");
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every path that opens another screen sets navigatingAway first, so a pause caused by
		// that screen finishes this activity instead of launching the home screen.
		if (navigatingAway) {
			finish();
		} else {
			// leaving without navigating to another screen sends the user to the home screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.logInfo("[SignUPINActivity] Inside onDestroy:");
	}

	/**
	 * Detaching the window finishes the activity as well; any exception from finish() is
	 * swallowed.
	 */
	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		try {
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * Checks run in order: DpcUtil.isEnabledByDefault goes to ParentSelectDeviceActivity, a
	 * registered device goes to LandingActivity, and otherwise only a missing mapping id is
	 * handled. With a mapping id on an unregistered device, no branch runs and back does nothing.
	 */
	@Override
	public void onBackPressed() {
		try {
			AppLogger.logInfo("[SignUPINActivity] Inside onBackPressed:");

			if (DpcUtil.isEnabledByDefault) {
				{
					Intent i = MpcUtil.buildIntent(appContext, ParentSelectDeviceActivity.class);
					startActivity(i);
					lastActivityName = "";
					navigatingAway = true;
					finish();
				}
			} else if (ConfigStore2.isDeviceRegistered(appContext)) {
				{
					Intent i = MpcUtil.buildIntent(appContext, LandingActivity.class);
					startActivity(i);
					lastActivityName = "";
					navigatingAway = true;
					finish();
				}
			} else if (ConfigStore2.getMappingId(appContext) == null) {
				// From the second sign-up step, back returns to the first step. initializeViews
				// refills name and email because firstName is no longer empty.
				if (screenType.equalsIgnoreCase("signup_part_two")) {
					setContentView(R.layout.vantage_sign_up);
					screenType = "signup";
					initializeViews();
				} else {
					if (!ConfigStore2.isSignInUpShownOneTime(appContext)) {
						("ParentRemoteMonitoringActivity").equalsIgnoreCase(lastActivityName);
					}
					lastActivityName = "";
					navigatingAway = true;
					finish();
				}
			}
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside onBackPressed");
			}
			// After an exception the activity is finished, so back always leaves in that case.
			finish();
		}
	}

	/**
	 * Wired from a layout button, hence the View parameter. It follows the same first two checks
	 * as onBackPressed, then finishes directly when a mapping id exists or the sign-in/up screen
	 * was already shown once.
	 */
	public void pressBackButton(View v) {
		try {
			AppLogger.logInfo("[SignUPINActivity] BackButton is pressed:");

			if (DpcUtil.isEnabledByDefault) {
				{

					Intent i = MpcUtil.buildIntent(appContext, ParentSelectDeviceActivity.class);
					startActivity(i);
					lastActivityName = "";
					navigatingAway = true;
					finish();

				}
			} else {
				if (ConfigStore2.isDeviceRegistered(appContext)) {
					{
						Intent i = MpcUtil.buildIntent(appContext, LandingActivity.class);
						startActivity(i);
						lastActivityName = "";
						navigatingAway = true;
						finish();

					}
				} else {
					if (ConfigStore2.getMappingId(appContext) != null) {
						finish();
					} else {
						if ((ConfigStore2.isSignInUpShownOneTime(appContext))) {
							{
								finish();
							}
						} else {
							{

								// Only when neither a mapping id nor the shown-once flag is set
								// does the button step back within sign-up, or leave with
								// navigatingAway set.
								if (screenType.equalsIgnoreCase("signup_part_two")) {
									setContentView(R.layout.vantage_sign_up);
									screenType = "signup";
									initializeViews();
								} else {
									if (("ParentRemoteMonitoringActivity").equalsIgnoreCase(lastActivityName)) {
									}
									lastActivityName = "";
									navigatingAway = true;
									finish();
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside pressBackButton");
			}
			finish();
		}

	}

	public void onTermsPolicyClick(View view) {
		try {
			Uri uri = null;
			// Set before the browser opens, so the pause it causes finishes this activity. If no
			// app can handle ACTION_VIEW, startActivity throws and the catch logs it.
			navigatingAway = true;

			uri = Uri.parse("https://www.app-vendor.example/privacy-policy");

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(intent);
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside onTermsPolicyClick");
		}
	}

	/**
	 * Checks that the sign-in email is present and valid, then asks for confirmation. The request
	 * itself is sent only from the confirm dialog's positive button.
	 */
	public void sendForgotPasswordRequest(View view) {
		try {
			if (NetworkUtil.isNetworkAvailable(appContext)) {
				{

					loginUserName = signInEmailField.getText().toString();
					// Whitespace alone counts as empty. The field is refocused and the keyboard
					// reopened so the user can correct it straight away.
					if (loginUserName.trim().length() == 0) {
						{
							MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
							showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body));
							signInEmailField.requestFocus();
							MpcUtil.showSoftKeyboard(appContext, signInEmailField);
						}
					} else if (!MpcUtil.isEmailValid(loginUserName)) {
						{
							MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
							showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_invalid_error_message));
							signInEmailField.requestFocus();
							signInEmailField.selectAll();
							MpcUtil.showSoftKeyboard(appContext, signInEmailField);
						}
					} else {
						showForgotPasswordConfirmDialog("Warning", "Instructions to change password will be emailed to address registered with this userName. Are you sure you want to continue?");

					}
				}
			} else {
				{
					showAlertDialog(getResources().getString(R.string.app_name), getResources().getString(R.string.connection_error_message));
				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]:Exception occured inside sendForgotPasswordRequest");
		}
	}

	/**
	 * The layout swap must come before initializeViews, because the views it looks up belong to
	 * the new layout and screenType selects the branch.
	 */
	public void gotoSigninScreen(View view) {
		try {
			AppLogger.logInfo("inside gotoSigninScreen");
			setContentView(R.layout.sign_in);
			screenType = "signin";
			initializeViews();
			AppLogger.logInfo("inside gotoSigninScreen done");

		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside gotoSigninScreen");
		}
	}

	/**
	 * Same order as gotoSigninScreen. Fields come back prefilled when firstName is non-empty from
	 * an earlier step one.
	 */
	public void gotoSignupScreen(View view) {
		try {
			AppLogger.logInfo("inside gotoSigninScreen");
			setContentView(R.layout.vantage_sign_up);
			screenType = "signup";
			initializeViews();
			AppLogger.logInfo("inside gotoSignupScreen done");

		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside gotoSignupScreen");
		}
	}

	/**
	 * Looks up views in the current layout and attaches fresh listeners. It must follow
	 * setContentView, and each call wires the newly inflated views only. Any exception, such as a
	 * view id missing from the layout, is logged and the remaining wiring is skipped.
	 */
	private void initializeViews() {
		try {
			if (screenType.equalsIgnoreCase("signup")) {

				String slectedAccountType = ConfigStore2.getConfiguration(appContext, "selectedDeviceType");
				// unset when sign-up is opened without the device-type choice (LandingActivity)
				if (slectedAccountType == null) {
					slectedAccountType = "corporate";
				}
				String eulaLabel = getResources().getString(R.string.sign_up_eula_textview_label_line_two);
				String belowButtonHtmlText = getResources().getString(R.string.sign_up_eula_btn_label_below_btn_line_two);

				signUpBelowButtonText = (TextView) findViewById(R.id.textViewbelowbtn);
				signUpBelowButtonText.setText(Html.fromHtml(belowButtonHtmlText));
				// The text below the sign-up button is set but hidden on this screen.
				signUpBelowButtonText.setVisibility(View.GONE);

				signUpEulaText = (TextView) findViewById(R.id.sign_up_eula_textview_label_line_two);
				signUpEulaText.setText(Html.fromHtml(eulaLabel));
				firstNameField = (EditText) findViewById(R.id.sign_up_first_name_textfield);
				firstNameField.setLines(1);
				firstNameField.setInputType(InputType.TYPE_CLASS_TEXT);
				firstNameField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, 0, 0);
				firstNameField.setCompoundDrawablePadding(8);
				// The hint text is wrapped in small font tags through Html.fromHtml so it renders
				// smaller than typed text.
				firstNameField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_first_name_textfield_label) + "</font><small>"));
				emailField = (EditText) findViewById(R.id.sign_up_email_textfield);
				emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
				emailField.setCompoundDrawablePadding(8);
				emailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_email_name_textfield_label) + "</font><small>"));

				// Corporate accounts, including the default when nothing was stored, get the
				// work-email hints in place of the plain ones.
				if (slectedAccountType.equalsIgnoreCase("corporate")) {
					emailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_work_email_name_textfield_label) + "</font><small>"));
				}

				confirmEmailField = (EditText) findViewById(R.id.sign_up_confirm_email_textfield);
				confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
				confirmEmailField.setCompoundDrawablePadding(8);
				confirmEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_email_name_textfield_label) + "</font><small>"));
				if (slectedAccountType.equalsIgnoreCase("corporate")) {
					confirmEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_work_email_name_textfield_label) + "</font><small>"));
				}
				// After step one, firstName is "Parent", so returning to this layout restores the
				// entered addresses.
				if (!firstName.equalsIgnoreCase("")) {
					firstNameField.setText(firstName);
					emailField.setText(emailId);
					confirmEmailField.setText(confirmEmailId);

				}
				emailField.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						{

							AppLogger.logInfo("inside onTextChanged:");
							emailId = emailField.getText().toString().trim();
							confirmEmailId = confirmEmailField.getText().toString().trim();
							if (confirmEmailId.length() == 0) {
								emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
								confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
								emailField.setCompoundDrawablePadding(8);
								confirmEmailField.setCompoundDrawablePadding(8);
							} else {
								// Equivalent to the two trimmed lengths being different.
								if (emailId.length() < confirmEmailId.length() || emailId.length() > confirmEmailId.length()) {
									emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									emailField.setCompoundDrawablePadding(8);
									confirmEmailField.setCompoundDrawablePadding(8);
								} else if (emailId.equalsIgnoreCase(confirmEmailId)) {
									emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									emailField.setCompoundDrawablePadding(8);
									confirmEmailField.setCompoundDrawablePadding(8);
								}
							}

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				// Mirrors the email watcher, except that on a length mismatch this one shows the
				// email icon on both fields.
				confirmEmailField.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						{
							AppLogger.logInfo("inside onTextChanged:");
							emailId = emailField.getText().toString().trim();
							confirmEmailId = confirmEmailField.getText().toString().trim();
							if (confirmEmailId.length() == 0) {
								emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
								confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
								emailField.setCompoundDrawablePadding(8);
								confirmEmailField.setCompoundDrawablePadding(8);
							} else {
								if (emailId.length() < confirmEmailId.length() || emailId.length() > confirmEmailId.length()) {
									emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									emailField.setCompoundDrawablePadding(8);
									confirmEmailField.setCompoundDrawablePadding(8);
								} else if (emailId.equalsIgnoreCase(confirmEmailId)) {
									emailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
									emailField.setCompoundDrawablePadding(8);
									confirmEmailField.setCompoundDrawablePadding(8);
								}
							}

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// Done on the confirm-email field starts step one, the server email check.
				// grabEnteredTextForSignUp does not read its View argument.
				confirmEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (NetworkUtil.isNetworkAvailable(appContext)) {
								{

									grabEnteredTextForSignUp(confirmEmailField);
								}
							} else {
								{
									showAlertDialog(getResources().getString(R.string.signup_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
								}
							}

							return true;
						}
						return false;
					}
				});
				phoneField = (EditText) findViewById(R.id.sign_up_phone_textfield);
				phoneField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_icon, 0, 0, 0);
				phoneField.setCompoundDrawablePadding(8);

				// This local shadows the phoneNumber field. The field is filled from phoneField
				// only when the full form is submitted.
				String phoneNumber = MpcUtil.getPhoneNumber(appContext);
				// getLine1Number gives null when the number is unknown
				if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {

					phoneField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_phone_textfield_label) + "</font><small>"));
				} else {
					phoneField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_phone_textfield_label) + "</font><small>"));
					phoneField.setText(phoneNumber);
				}

				passwordField = (EditText) findViewById(R.id.sign_up_password_textfield);
				passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
				passwordField.setCompoundDrawablePadding(8);
				passwordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_password_textfield_label) + "</font><small>"));
				confirmPasswordField = (EditText) findViewById(R.id.sign_up_confirm_password_textfield);
				confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
				confirmPasswordField.setCompoundDrawablePadding(8);
				confirmPasswordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_confirm_password_textfield_label) + "</font><small>"));
				// Both password fields are hidden on this screen. Their text stays empty, and the
				// password checks in grabEnteredTextForSignUpPartTwo apply only when the stored
				// account type is empty.
				passwordField.setVisibility(View.GONE);
				confirmPasswordField.setVisibility(View.GONE);

				EditText editText = (EditText) findViewById(R.id.no_of_devices1);
				deviceCountSpinner = (Spinner) findViewById(R.id.no_of_devices);
				// simple_list_item_1 is used for the drop-down rows and simple_spinner_item for
				// the closed spinner.
				ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.no_of_devices_array, android.R.layout.simple_spinner_item);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
				deviceCountSpinner.setAdapter(spinnerArrayAdapter);
				companyNameField = (EditText) findViewById(R.id.sign_up_company_name_textfield);
				companyNameField.setLines(1);
				companyNameField.setInputType(InputType.TYPE_CLASS_TEXT);

				companyNameField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.organization, 0, 0, 0);
				companyNameField.setCompoundDrawablePadding(8);
				companyNameField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_up_company_name_textfield_label) + "</font><small>"));

				// Personal accounts hide and clear the company field; validation for that type
				// does not require it.
				if (slectedAccountType.equalsIgnoreCase("personal")) {
					companyNameField.setText("");
					companyNameField.setVisibility(View.GONE);
				}
				signUpButton = (ImageButton) findViewById(R.id.sign_up_btn);

				// The button and the layout around it both submit the full form, so a tap anywhere
				// in that area counts. Connectivity is checked before any validation runs.
				signUpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						if (NetworkUtil.isNetworkAvailable(appContext)) {
							{
								grabEnteredTextForSignUpPartTwo();

							}

						} else {
							{
								showAlertDialog(getResources().getString(R.string.signup_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
							}
						}
					}
				});
				signUpButtonLayout = (RelativeLayout) findViewById(R.id.relative_layout_sign_up_btn);

				signUpButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						if (NetworkUtil.isNetworkAvailable(appContext)) {
							{
								grabEnteredTextForSignUpPartTwo();

							}

						} else {
							{
								showAlertDialog(getResources().getString(R.string.signup_activity_alert_box_title), getResources().getString(R.string.connection_error_message));
							}
						}
					}
				});

				// Every branch of both password watchers sets the same icons. Their visible effect
				// is keeping password and confirmPassword in step with the fields.
				passwordField.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						{

							AppLogger.logInfo("inside onTextChanged:");
							password = passwordField.getText().toString().trim();
							confirmPassword = confirmPasswordField.getText().toString().trim();
							if (confirmPassword.length() == 0) {
								passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
								confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
								passwordField.setCompoundDrawablePadding(8);
								confirmPasswordField.setCompoundDrawablePadding(8);
							} else {
								if (password.length() < confirmPassword.length() || password.length() > confirmPassword.length()) {
									passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									passwordField.setCompoundDrawablePadding(8);
									confirmPasswordField.setCompoundDrawablePadding(8);
								} else if (password.equalsIgnoreCase(confirmPassword)) {
									passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									passwordField.setCompoundDrawablePadding(8);
									confirmPasswordField.setCompoundDrawablePadding(8);
								}
							}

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
						{

							AppLogger.logInfo("inside onTextChanged:");
							password = passwordField.getText().toString().trim();
							confirmPassword = confirmPasswordField.getText().toString().trim();
							if (confirmPassword.length() == 0) {
								passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
								confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
								passwordField.setCompoundDrawablePadding(8);
								confirmPasswordField.setCompoundDrawablePadding(8);
							} else {
								if (password.length() < confirmPassword.length() || password.length() > confirmPassword.length()) {
									passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									passwordField.setCompoundDrawablePadding(8);
									confirmPasswordField.setCompoundDrawablePadding(8);
								} else if (password.equalsIgnoreCase(confirmPassword)) {
									passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									confirmPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
									passwordField.setCompoundDrawablePadding(8);
									confirmPasswordField.setCompoundDrawablePadding(8);
								}
							}

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// Done on the confirm-password field submits the full form, just like the button.
				confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (NetworkUtil.isNetworkAvailable(appContext)) {
								{

									grabEnteredTextForSignUpPartTwo();

								}

							} else {
								{
									showAlertDialog(getResources().getString(R.string.signup_activity_alert_box_title), getResources().getString(R.string.connection_error_message));

								}
							}

							return true;
						}
						return false;
					}
				});
			}

			if (screenType.equalsIgnoreCase("signin")) {

				signInEmailField = (EditText) findViewById(R.id.sign_in_email_textfield);
				signInPasswordField = (EditText) findViewById(R.id.sign_in_password_textfield);

				signInEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_icon, 0, 0, 0);
				signInEmailField.setCompoundDrawablePadding(8);
				signInPasswordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, 0, 0);
				signInPasswordField.setCompoundDrawablePadding(8);

				signInEmailField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_email_textfield_hint) + "</font><small>"));
				signInPasswordField.setHint(Html.fromHtml("<small><font>" + getResources().getString(R.string.sign_in_password_textfield_hint) + "</font><small>"));

				String belowButtonHtmlText = getResources().getString(R.string.sign_in_eula_btn_label_below_btn_line_two);
				signInBelowButtonText = (TextView) findViewById(R.id.textViewbelowbtn);
				// With a mapping id the text below the sign-in button is emptied and made
				// non-clickable. Without one it shows the HTML label and stays clickable.
				if (ConfigStore2.getMappingId(getApplicationContext()) != null) {
					{
						signInBelowButtonText.setText("");
						signInBelowButtonText.setClickable(false);
					}
				} else {
					{
						signInBelowButtonText.setClickable(true);
						signInBelowButtonText.setText(Html.fromHtml(belowButtonHtmlText));
					}
				}

				// No connectivity check is needed here, because grabEnteredTextForSignIn checks
				// before any request.
				signInPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							grabEnteredTextForSignIn();

							return true;
						}
						return false;
					}
				});

				signInButton = (ImageButton) findViewById(R.id.sign_in_btn);
				signInButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						grabEnteredTextForSignIn();
					}

				});

				// equalsIgnoreCase is called on the stored address, so getRegisteredEmailAddress
				// must not return null here.
				String registeredemailAddress = ConfigStore2.getRegisteredEmailAddress(getApplicationContext());
				if (!registeredemailAddress.equalsIgnoreCase("")) {
					{
						// The email is prefilled only when a mapping id exists. It is also locked
						// for an unregistered device, so only the password can change.
						if (ConfigStore2.getMappingId(appContext) != null) {
							if (!ConfigStore2.isDeviceRegistered(appContext)) {
								signInEmailField.setEnabled(false);
								signInEmailField.setText(registeredemailAddress);
							} else {
								signInEmailField.setText(registeredemailAddress);
							}
						}

						ErrorLogger.getInstance(appContext).log("\r\n[SignUPINActivity]:starting SecureSecondService  ");

						// On API 26 and later, apps in the background may not start services with
						// startService. On those versions the start goes through
						// MpcUtil.startSecureSecondService.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							MpcUtil.startSecureSecondService(false);
						} else {
							appContext.startService(new Intent(appContext, SecureSecondService.class));
						}
					}
				}

			}
		} catch (Exception exception) {
			{
				ErrorLogger.getInstance(appContext).log(exception.toString() + "\r\n[SignUPINActivity]: Exception occured inside initializeReferenceOfViews");
			}
		}

	}

	/**
	 * Step one of sign-up. Checks run in order, and the first failure shows its message, refocuses
	 * the field, reopens the keyboard and sets cancel so no request starts.
	 */
	public void grabEnteredTextForSignUp(View view) {
		boolean cancel = false;

		try {

			// firstName is fixed, so the empty-name check never fires. The non-empty value also
			// makes initializeViews restore the fields when step one is shown again.
			firstName = "Parent";
			emailId = emailField.getText().toString();
			confirmEmailId = confirmEmailField.getText().toString();
			if (firstName.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, firstNameField);
					showAlertDialog(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title), getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));
					firstNameField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, firstNameField);
					cancel = true;
				}
			} else if (!MpcUtil.isValidFullName(appContext, firstName.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, firstNameField);
					showAlertDialog(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title), getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));
					firstNameField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, firstNameField);
					cancel = true;
				}
			} else if (emailId.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, emailField);
					showAlertDialog(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
					emailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, emailField);
					cancel = true;
				}
			} else if (!MpcUtil.isEmailValid(emailId.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, emailField);
					showAlertDialog(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_body));
					emailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, emailField);
					cancel = true;
				}
			} else if (confirmEmailId.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
					showAlertDialog(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
					confirmEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
					cancel = true;
				}
			} else if (!confirmEmailId.trim().equalsIgnoreCase(emailId.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
					showAlertDialog(getResources().getString(R.string.signup_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signup_activity_retyped_email_id_error_message_body));
					confirmEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
					cancel = true;
				}
			}

			if (!cancel) {
				// The dialog is indeterminate and not cancelable (the final false), so it stays
				// until a handler dismisses it.
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signup_activity__progress_bar_title), getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);

				// validateEmailAddress catches its own exceptions and posts 600, so the empty
				// catch here is normally not reached.
				new Thread() {
					public void run() {
						try {
							{
								validateEmailAddress();
							}
						} catch (Exception re) {
						}
					}
				}.start();
			}
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");
			}
		}

	}

	/**
	 * Submits the full sign-up form. Values are read from the views, checked in order with the
	 * first failure stopping the request, and then posted to "/app-signup" on a worker thread.
	 */
	public void grabEnteredTextForSignUpPartTwo() {
		boolean cancel = false;

		try {
			AppLogger.logInfo("[SignUPINActivity] inside grabEnteredTextForSignUpPartTwo() ");
			// Same default as initializeViews, so the visible company field and the company rule
			// below always agree.
			String accountType = ConfigStore2.getConfiguration(appContext, "selectedDeviceType");
			if (accountType == null) {
				accountType = "corporate";
			}

			password = passwordField.getText().toString();
			confirmPassword = confirmPasswordField.getText().toString();
			firstName = firstNameField.getText().toString();

			companyName = companyNameField.getText().toString();
			// getSelectedItem() returns null when the spinner has no entries. The resulting
			// exception is caught and logged.
			deviceCount = deviceCountSpinner.getSelectedItem().toString();
			AppLogger.logInfo("[SignUPINActivity] inside grabEnteredTextForSignUpPartTwo() deviceCount " + deviceCount);

			emailId = emailField.getText().toString();
			phoneNumber = phoneField.getText().toString();
			confirmEmailId = confirmEmailField.getText().toString();
			if (firstName.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, firstNameField);
					showAlertDialog(getResources().getString(R.string.signup_activity_firstname_field_empty_message_title), getResources().getString(R.string.signup_activity_firstname_field_empty_message_body));
					firstNameField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, firstNameField);
					cancel = true;
				}
			} else if (!MpcUtil.isValidFullName(appContext, firstName.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, firstNameField);
					showAlertDialog(getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_title), getResources().getString(R.string.signup_activity_firstname_field_invalid_charc_message_body));
					firstNameField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, firstNameField);
					cancel = true;
				}
			} else if (emailId.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, emailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
					emailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, emailField);
					cancel = true;
				}
			} else if (!MpcUtil.isEmailValid(emailId.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, emailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
					emailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, emailField);
					cancel = true;
				}
			} else if (confirmEmailId.trim().length() == 0) {
				{

					MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
					confirmEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
					cancel = true;
				}
			} else if (!confirmEmailId.trim().equalsIgnoreCase(emailId.trim())) {
				{
					MpcUtil.hideSoftKeyboard(appContext, confirmEmailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_mismatch_error_message));
					confirmEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmEmailField);
					cancel = true;
				}
			}

			else if (!accountType.equalsIgnoreCase("personal") && companyName.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, companyNameField);
					showAlertDialog(getResources().getString(R.string.signup_activity_companyname_field_empty_message_title), getResources().getString(R.string.signup_activity_companyname_field_empty_message_body));

					companyNameField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, companyNameField);
					cancel = true;
				}
			} else if (accountType.equalsIgnoreCase("") && password.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, passwordField);
					showAlertDialog(getResources().getString(R.string.signup_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_empty_message_body));

					passwordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, passwordField);
					cancel = true;
				}
			} else if (accountType.equalsIgnoreCase("") && password.trim().length() < MpcUtil.minPasswordLength) {
				{
					MpcUtil.hideSoftKeyboard(appContext, passwordField);
					showAlertDialog(getResources().getString(R.string.signup_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_minimum_length, MpcUtil.minPasswordLength));

					passwordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, passwordField);
					cancel = true;
				}
			} else if (accountType.equalsIgnoreCase("") && password.trim().length() > MpcUtil.maxPasswordLength) {
				{
					MpcUtil.hideSoftKeyboard(appContext, passwordField);
					showAlertDialog(getResources().getString(R.string.signup_activity_password_field_empty_message_title), getResources().getString(R.string.signup_activity_password_field_error_message_for_maximum_length, MpcUtil.maxPasswordLength));

					passwordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, passwordField);
					cancel = true;
				}
			} else if (accountType.equalsIgnoreCase("") && confirmPassword.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, confirmPasswordField);
					showAlertDialog(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title), getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));

					confirmPasswordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmPasswordField);
					cancel = true;
				}
			} else if (accountType.equalsIgnoreCase("") && !password.equals(confirmPassword)) {
				{
					MpcUtil.hideSoftKeyboard(appContext, confirmPasswordField);
					showAlertDialog(getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_title), getResources().getString(R.string.signup_activity_confirm_password_field_empty_message_body));

					confirmPasswordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, confirmPasswordField);
					cancel = true;
				}
			}

			if (!cancel) {
				{
					progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signup_activity__progress_bar_title), getResources().getString(R.string.signup_activity__progress_bar_body_text), true, false);

					new Thread() {
						public void run() {
							try {
								{
									// completeProcess catches its own failures and posts 600, so
									// resultHandler still receives a code.
									completeProcess("signup", "/app-signup");
								}
							} catch (Exception re) {
							}
						}
					}.start();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignUp");
		}

	}

	/**
	 * Checks the sign-in fields, then chooses one of three routes. An uploading status of
	 * "StopPermanently" shows the uninstall alert. A registered device, or one without a mapping
	 * id, signs in through the server. Otherwise the typed password is first tried against the
	 * stored device lock password.
	 */
	public void grabEnteredTextForSignIn() {
		boolean cancel = false;

		try {
			loginUserName = signInEmailField.getText().toString();
			loginPassword = signInPasswordField.getText().toString();
			if (loginUserName.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
					signInEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, signInEmailField);
					cancel = true;
				}
			} else if (!MpcUtil.isEmailValid(loginUserName)) {
				{
					MpcUtil.hideSoftKeyboard(appContext, signInEmailField);
					showAlertDialog(getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_title), getResources().getString(R.string.signin_activity_emailaddress_field_empty_message_body));
					signInEmailField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, signInEmailField);
					cancel = true;
				}
			} else if (loginPassword.trim().length() == 0) {
				{
					MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);
					showAlertDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.signin_activity_password_field_empty_message_body));

					signInPasswordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, signInPasswordField);
					cancel = true;
				}
			} else if (loginPassword.trim().length() < MpcUtil.minPasswordLength) {
				{
					MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);
					showAlertDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.invalid_password_error_message_via_server_code));

					signInPasswordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, signInPasswordField);
					cancel = true;

				}
			} else if (loginPassword.trim().length() > MpcUtil.maxPasswordLength) {
				{
					MpcUtil.hideSoftKeyboard(appContext, signInPasswordField);
					showAlertDialog(getResources().getString(R.string.signin_activity_password_field_empty_message_title), getResources().getString(R.string.invalid_password_error_message_via_server_code));

					signInPasswordField.requestFocus();
					MpcUtil.showSoftKeyboard(appContext, signInPasswordField);
					cancel = true;

				}
			}
			if (!cancel) {

				// The status is read fresh before each attempt, so a stop recorded since the
				// screen opened takes effect at once.
				MpcUtil.currentCommandStatus = ConfigStore2.getUploadingStatus(appContext);

				AppLogger.logInfo("\tSignUPINActivity:  MpcUtil.APP_STATUS" + MpcUtil.currentCommandStatus);

				if (MpcUtil.currentCommandStatus.equalsIgnoreCase("StopPermanently")) {
					{

						showUninstallAlert("Guardian deactivated", "Guardian has been disabled on this device. Please contact technical support.");
					}
				} else {
					String mappingId = ConfigStore2.getMappingId(appContext);
					// The server route is used when the device is registered or has never been
					// mapped.
					if (ConfigStore2.isDeviceRegistered(appContext) || mappingId == null) {
						{
							if (NetworkUtil.isNetworkAvailable(appContext)) {
								{
									progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signin_activity__progress_bar_title), getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);
									new Thread() {
										public void run() {
											try {
												{
													completeProcess("signin", MpcUtil.URL_FOR_SIGN_IN);
												}
											} catch (Exception re) {
											}
										}
									}.start();
								}
							} else {
								{
									showAlertDialog(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
								}
							}

						}
					} else {
						// Local route: the stored password must be non-empty and match exactly,
						// case included. A mismatch or an empty stored value falls through to the
						// server request below.
						String localPassword = ConfigStore2.getDeviceLockPassword(appContext);
						if (!(localPassword.equalsIgnoreCase("")) && localPassword.equals(loginPassword)) {
							{
								// a stopped license leads to the expired licence screen
								ErrorLogger.getInstance(appContext).log("\r\n[SignUPINActivity]: Matched with local password");
								MpcUtil.currentCommandStatus = ConfigStore2.getUploadingStatus(appContext);
								AppLogger.logInfo("\tSignUPINActivity:  MpcUtil.APP_STATUS" + MpcUtil.currentCommandStatus);
								if (MpcUtil.currentCommandStatus.equalsIgnoreCase("STOP_FUNCTIONING")) {
									Intent intentExpired = new Intent(appContext, ExpiredLicenceActivity.class);
									intentExpired.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(intentExpired);
									navigatingAway = true;
									finish();

								} else {

									// This branch is reached only when isDeviceRegistered was
									// false a moment earlier, so SettingsActivity is the path
									// normally taken.
									if (ConfigStore2.isDeviceRegistered(appContext)) {
										{

											Intent intentPlaceholderActivity = MpcUtil.buildIntent(appContext, PlaceholderActivity.class);
											AppLogger.logInfo("[SignUPINActivity] inside handleMessage() launchActivity " + SignUPINActivity.class.getCanonicalName());
											intentPlaceholderActivity.putExtra("launchActivity", SignUPINActivity.class.getCanonicalName());
											startActivity(intentPlaceholderActivity);
											navigatingAway = true;
											finish();
										}
									} else {
										{
											Intent i = MpcUtil.buildIntent(appContext, SettingsActivity.class);
											startActivity(i);
											navigatingAway = true;
											finish();
										}
									}

								}
							}
						} else {
							{
								// A password that does not match the local one is checked by the
								// server, which may have a newer password.
								AppLogger.logInfo("\tSignUPINActivity: Going to get from server");

								if (NetworkUtil.isNetworkAvailable(appContext)) {
									{
										progressDialog = ProgressDialog.show(this, getResources().getString(R.string.signin_activity__progress_bar_title), getResources().getString(R.string.signin_activity__progress_bar_body_text), true, false);
										new Thread() {
											public void run() {
												try {
													{
														completeProcess("signin", MpcUtil.URL_FOR_SIGN_IN);
													}
												} catch (Exception re) {
												}
											}
										}.start();
									}
								} else {
									{
										showAlertDialog(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
									}
								}
							}
						}
					}
				}
			}
		}

		catch (Exception ex) {
			{
				ErrorLogger.getInstance(appContext).log(ex.toString() + "\r\n[SignUPINActivity]:Exception occured inside grabEnteredTextForSignIN");
			}
		}

	}

	/**
	 * Runs on a worker thread. It asks the server whether the email can be used and posts the
	 * outcome. Code "100" with status "true" goes to signUpSuccessHandler. Code "100" with any
	 * other status posts 250. Any other numeric code is forwarded as is, and a missing or null
	 * code or status posts 600.
	 */
	private void validateEmailAddress() {
		try {

			AppLogger.logInfo("userName: " + userName + "\r\n" + "firstName" + firstName + "\r\n" + "lastName" + lastName + "\r\n" + "emailID" + emailId);

			// Set before the request so resultHandler, which saves licenseToken as the account
			// email, sees the address just validated.
			MainUserInfo.licenseToken = emailId;

			// Uri.encode escapes characters such as "@" and "+" so the whole address stays one
			// query value.
			String url = MpcUtil.getServerUrl(appContext) + "/validate/user?userName=" + Uri.encode(emailId);
			JSONObject responseJson = HttpsClient.getJson(appContext, url);
			if (responseJson != null) {
				{
					if (responseJson.has("code")) {
						{
							if (!responseJson.isNull("code")) {
								{
									// The code is compared as text, so both the number 100 and the
									// string "100" count as success.
									if (responseJson.get("code").toString().equalsIgnoreCase("100"))
									{
										{
											if (responseJson.has("status")) {

												{
													if (!responseJson.isNull("status")) {
														{
															if (responseJson.getString("status").equalsIgnoreCase("true")) {
																{
																	signUpSuccessHandler.sendEmptyMessage(1);
																}
															} else {
																{
																	resultHandler.sendEmptyMessage(250);
																}

															}

														}
													} else {
														{

															resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

														}
													}

												}
											} else {
												{
													resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

												}
											}
										}
									} else {
										// A non-numeric code makes Integer.parseInt throw. The
										// catch below then posts 600.
										resultHandler.sendEmptyMessage(Integer.parseInt(responseJson.get("code").toString()));
									}
								}
							} else {
								{
									resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

								}
							}

						}
					} else {
						{
							resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

						}
					}

				}

			} else {
				{
					ErrorLogger.getInstance(getApplicationContext()).log("returned json is null");

					resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

				}
			}
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside validateEmailAddress");
				resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

			}
		}

	}

	/**
	 * Runs on a worker thread. It saves the trimmed phone model, refreshes MpcUtil.deviceUdid,
	 * builds the sign-up or sign-in request, posts it to the server URL plus the given path, and
	 * forwards the response code to resultHandler.
	 */
	private void completeProcess(String screenName, String url) {
		JSONObject requestJSon = null;
		JSONObject responseJson = null;
		try {
			String model = ConfigStore2.readDevicePhoneModel(appContext);
			ConfigStore2.setConfiguration(appContext, "phone_model", model.trim());
			MpcUtil.deviceUdid = MpcUtil.getUniquePseudoId(appContext);
			if (screenName.equalsIgnoreCase("signup")) {
				{

					AppLogger.logInfo("deviceCount: " + deviceCount + "userName: " + userName + "\r\n" + "firstName" + firstName + "\r\n" + "lastName" + lastName + "\r\n" + "emailID" + emailId + "\r\n" + "phone" + phoneNumber);

					// Besides the form values, the request carries fixed application and platform
					// names, the pseudo device id and a fixed client identifier.
					requestJSon = JsonHandler.createSignUpJson(appContext, firstName, emailId, phoneNumber, companyName, deviceCount, password, "DeviceManager", "android", MpcUtil.deviceUdid,
							"DROID-V-1.1.7");
					// MainUserInfo.licenseUrl receives the password and licenseToken the email,
					// for resultHandler and later screens.
					MainUserInfo.licenseUrl = password;
					MainUserInfo.licenseToken = emailId;
				}
			} else {
				{

					AppLogger.logInfo("\r\n" + "userNameToLogin" + loginUserName);

					// Sign-in sends a fixed reseller id together with the credentials and device
					// id.
					requestJSon = JsonHandler.createSignInJson(appContext, loginUserName, loginPassword, "resellerone", "android", MpcUtil.deviceUdid, "DROID-V-1.1.7");
					MainUserInfo.licenseUrl = loginPassword;
					MainUserInfo.licenseToken = loginUserName;
				}
			}

			// names() returns null for a JSONObject with no keys. In that case no request is made
			// and no message is posted.
			if (requestJSon.names() != null) {
				// registerOnServer also stores the body in serverResponse, which resultHandler
				// reads after parseResultReceivedFromServer posts the code.
				responseJson = registerOnServer(appContext, requestJSon, url);
				if (responseJson != null) {
					{

						parseResultReceivedFromServer(responseJson);
					}
				} else {
					ErrorLogger.getInstance(getApplicationContext()).log("returned json is null");
					resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);
				}
			}

		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside completeProcess");
				resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);
			}

		}

	}

	/**
	 * Builds a GET URL with the encoded sign-in email and a fixed reseller id. It retries the
	 * request and returns the first non-null response, or null after an exception.
	 */
	private JSONObject sendForgotPasswordRequestToServer() {
		try {
			AppLogger.logInfo("[SignUPINActivity]: inside sendForgotPasswordRequestToServer");
			String url = MpcUtil.getServerUrl(appContext) + "/secure/usr/sendPassword.do?email=" + Uri.encode(loginUserName) + "&resellerId=resellerone";
			ErrorLogger.getInstance(getApplicationContext()).log("[SignUPINActivity]: inside sendForgotPasswordRequestToServer" + url);
			int trialCount = 0;
			// Attempts follow each other with no pause, up to MpcUtil.refreshIntervalMinutes
			// times. If that value is 3 there are at most three calls. If it is zero or negative
			// no call is made and the previous serverResponse is returned.
			while (trialCount < MpcUtil.refreshIntervalMinutes) {
				{
					serverResponse = HttpsClient.getJson(appContext, url);

					if (serverResponse != null) {

						break;
					}
					++trialCount;
				}
			}
			return serverResponse;
		} catch (Exception ex) {
			ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside sendForgotPasswordRequestToServer");
			return null;
		}
	}

	/**
	 * Posts the request to the server URL plus the given path, with the same back-to-back retry as
	 * the forgot-password call. The last result stays in serverResponse, and null is returned
	 * after an exception.
	 */
	private JSONObject registerOnServer(Context context, JSONObject object, String url) {
		try {
			AppLogger.logInfo("[SignUPINActivity]: inside registerOnServer");
			url = MpcUtil.getServerUrl(context) + url;
			ErrorLogger.getInstance(MyApplication.getAppContext()).log("[SignUPINActivity] inside registerOnServer() url" + url);
			int trialCount = 0;
			while (trialCount < MpcUtil.refreshIntervalMinutes) {
				{
					serverResponse = HttpsClient.postJsonBody(context, url, object, false);

					if (serverResponse != null) {

						break;
					}
					++trialCount;
				}
			}

			return serverResponse;
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside registerOnServer");
				return null;
			}
		}

	}

	/**
	 * Shows an informational alert whose single button only closes it. Callers are all UI
	 * listeners or main-thread handlers, as AlertDialog requires.
	 */
	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(SignUPINActivity.this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();

	}

	/**
	 * Only the positive button sends the request. It shows a progress dialog and then runs the
	 * call on a worker thread whose outcome reaches forgotPasswordHandler. The negative button
	 * just closes the dialog.
	 */
	public void showForgotPasswordConfirmDialog(String title, String message) {
		new AlertDialog.Builder(SignUPINActivity.this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					progressDialog = ProgressDialog.show(SignUPINActivity.this, getResources().getString(R.string.signin_activity_forgot_password_progress_bar_title), getResources().getString(R.string.signup_activity_forgot_password_text), true, false);
					new Thread() {
						public void run() {
							try {
								{
									sleep(200);
									JSONObject responseJson = sendForgotPasswordRequestToServer();
									if (responseJson != null) {
										{
											// isNull is also true when "code" is missing, so both
											// cases post 600.
											if (!responseJson.isNull("code")) {
												{
													if (responseJson.get("code").toString().equalsIgnoreCase("100"))
													{
														{
															forgotPasswordHandler.sendEmptyMessage(200); // the handler's success code: "100" means the mail was sent
															ErrorLogger.getInstance(appContext).log("[Forgot password]: Email Sent Successfully on id :" + loginUserName);
														}
													} else {
														{
															// A non-numeric code throws in parseInt. The empty
															// catch below swallows it, and no message is posted.
															forgotPasswordHandler.sendEmptyMessage(Integer.parseInt(responseJson.get("code").toString()));

														}
													}
												}
											} else {
												{
													ErrorLogger.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest code object not found ");
													forgotPasswordHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);
												}
											}
										}
									} else {
										{
											ErrorLogger.getInstance(getApplicationContext()).log("Inside sendForgotPasswordRequest json object is null");
											forgotPasswordHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);

										}
									}
								}
							} catch (Exception re) {
							}
						}
					}.start();
				}
			}
		})

				.setNegativeButton(getResources().getString(R.string.registration_screen_alert_box_cancel_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Code posted by the worker threads for a null response, a missing or null code or status, and
	 * any exception. It goes through ServerMessageUtil.handleErrorCode like a server code.
	 */
	private static final int JSON_RESPONSE_OBJECT_NULL = 600;

	/**
	 * Replaces MpcUtil.pendingUrls with the array's entries as strings, sorted in natural string
	 * order. For example, ["windows","android","ios"] becomes ["android","ios","windows"]. The log
	 * line runs before the list is filled, so it always reports 0.
	 */
	public static void populatePlatformList(Context context, JSONArray platformsArray) {
		try {
			MpcUtil.pendingUrls = new ArrayList<String>();

			AppLogger.logInfo("[SignUPINActivity] inside handleMessage() PARENT_INSTRUCTIONS_PLATEFORM_LIST" + MpcUtil.pendingUrls.size());
			for (int i = 0; i < platformsArray.length(); i++) {
				{
					MpcUtil.pendingUrls.add(platformsArray.get(i).toString());
				}
			}
			// Sorting makes the order independent of the server's array order.
			Collections.sort(MpcUtil.pendingUrls);

			// This loop only logs the sorted entries.
			if ((MpcUtil.pendingUrls.size()) > 0) {
				{
					for (String deviceType : MpcUtil.pendingUrls) {

						AppLogger.logInfo("[SignUPINActivity] inside handleMessage() MpcUtil.PARENT_INSTRUCTIONS_PLATEFORM_LIST " + deviceType);
					}

				}
			}

		} catch (Exception exception) {
			ErrorLogger.getInstance(context).log("[SignUPINActivity] inside populatePlateFormList() Exception is :" + exception.toString());
		}
	}

	/**
	 * Reads the license at MainUserInfo.licenseCount. It returns true when "devices" is missing,
	 * null or empty, and also when anything throws, such as an index out of range or a non-array
	 * value. Any of these sends the single-license flow to DeviceRegisterActivity.
	 */
	private boolean isListOfDevicesNull() {
		boolean isListEmpty = false;
		try {

			JSONObject obj = (JSONObject) MainUserInfo.licenses.get(MainUserInfo.licenseCount);
			if (obj.isNull("devices") || (obj.getJSONArray("devices")).length() == 0) {
				{
					isListEmpty = true;
				}
			}
			AppLogger.logInfo(" [SignUPINActivity] isListOfDevicesNull : " + isListEmpty);
		} catch (Exception ex) {
			isListEmpty = true;
			ErrorLogger.getInstance(appContext).log(ex.toString() + "[SignUPINActivity]: Exception occured inside isListOfDevicesNull");

		}
		return isListEmpty;
	}

	/**
	 * Initializes FileStorage, then forwards the response's "code" as an integer to resultHandler,
	 * or 600 when the code is missing or null. A non-numeric code throws in parseInt; the catch
	 * only logs it and no message is posted.
	 */
	private void parseResultReceivedFromServer(JSONObject serverResponse2Json3) {
		try {
			{

				FileStorage.initialize(appContext);
				if (!serverResponse2Json3.isNull("code")) {
					{
						String errorCode = serverResponse2Json3.get("code").toString();

						resultHandler.sendEmptyMessage(Integer.parseInt(errorCode));
					}
				} else {
					{
						resultHandler.sendEmptyMessage(JSON_RESPONSE_OBJECT_NULL);
						ErrorLogger.getInstance(getApplicationContext()).log("Inside parseResultReceivedFromServer code object not found ");
					}
				}

			}
		} catch (Exception ex) {
			{
				ErrorLogger.getInstance(getApplicationContext()).log(ex.toString() + "\r\n[SignUPINActivity]: Exception occured inside parseResultReceivedFromServer");
			}
		}

	}

	/**
	 * The positive button only closes the alert. "Uninstall" opens UninstallOptionsActivity with
	 * this screen's name as the callFromActivity extra, and finishes this activity.
	 */
	public void showUninstallAlert(String title, String message) {
		new AlertDialog.Builder(SignUPINActivity.this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					Intent uninstallActivityInfoIntent = new Intent(appContext, UninstallOptionsActivity.class);
					uninstallActivityInfoIntent.putExtra("callFromActivity", "SignUPINActivity");
					// Started from the application context, so NEW_TASK is needed. NO_HISTORY and
					// CLEAR_TOP keep the uninstall screen off the back stack.
					uninstallActivityInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(uninstallActivityInfoIntent);
					navigatingAway = true;

					finish();

				}
			}
		}).show();
	}

	/**
	 * Saves the first license's licenseId in MpcUtil.lastError, or "not-found" when it is missing
	 * or null. An empty array makes getJSONObject(0) throw; the exception is only logged and
	 * lastError is left unchanged. resultHandler calls this only after checking the list is not
	 * empty.
	 */
	private void storeSelectedLicenseId(JSONArray licenseList) {
		try {

			AppLogger.logInfo("[Home_Page] inside storeSelectedLicenseIDSession() ");
			if ((!licenseList.getJSONObject(0).isNull("licenseId"))) {
				String licenseKey = licenseList.getJSONObject(0).getString("licenseId");
				AppLogger.logInfo("[Home_Page] inside handleMessage() licenseKey " + licenseKey);
				MpcUtil.lastError = licenseKey;
			} else {
				MpcUtil.lastError = "not-found";
			}

		} catch (Exception exception) {
			ErrorLogger.getInstance(MyApplication.getAppContext()).log("[Home_Page] inside storeSelectedLicenseIDSession() Exception is :" + exception.toString());
		}
	}
}
