/*
 * Collects a label for this phone, checks it locally, then asks the server whether that label is
 * free under the selected license before moving on to sub-user selection. createDeviceMapping runs
 * on the UI thread and does the length and character checks. It then stores the trimmed label in
 * MainUserInfo.selectedLicenseName and starts a worker thread. That thread runs
 * checkDeviceAvailability, which calls checkDeviceOnServer (up to MpcUtil.maxAttempts tries) and
 * reads the reply in parseResultReceivedFromServer. Non-success codes, and the case where no reply
 * arrived, are posted to messageHandler so the alert appears on the main thread. State is shared
 * through static MainUserInfo fields and the static callerActivity, which the opening screen sets
 * so that back navigation can return to it.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass in messageHandler, which keeps an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DeviceRegisterActivity extends Activity {
	// UI components
	ImageView noDevicesImage = null;
	TextView noDevicesText = null;
	EditText deviceNameField;
	Context appContext = null;
	/**
	 * This static object can differentiate between callers, from Which this
	 * activity called
	 */
	public static Object callerActivity;
	/**
	 * Holds the last server reply, stored by checkDeviceAvailability on the worker thread; it is
	 * null when no attempt produced JSON.
	 */
	JSONObject availabilityResponse = null;
	/**
	 * Raw, untrimmed text copied from deviceNameField. The validation checks trim it, but
	 * checkDeviceOnServer encodes it as it stands, surrounding spaces included.
	 */
	String deviceLabel = "";
	/**
	 * Created in createDeviceMapping just before validation. It is dismissed on the UI thread when
	 * validation fails, on the worker thread after the server check, and in messageHandler.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Grab the phone device label that is entered on the edit text field.
	 */
	private void grabEnteredDeviceLabel() {
		try {
			deviceLabel = deviceNameField.getText().toString();
		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside grabEnteredDeviceLabel");
		}
	}

	/**
	 * Associate these references with corresponding UI component
	 */
	private void initializeReferenceOfViews() {
		try {
			deviceNameField = (EditText) findViewById(R.id.device_register_name_textfield);
			// Prefills the field with the stored phone model, trimmed of surrounding spaces.
			deviceNameField.setText(ConfigStore2
					.getStoredPhoneModel(appContext).trim());
			// The hint is wrapped in small HTML tags so it renders smaller than the typed text.
			deviceNameField
					.setHint(Html.fromHtml("<small>"
							+ appContext
									.getResources()
									.getString(
											R.string.device_register_name_textfield_hint)
							+ "</font><small>"));
			deviceNameField
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							// The keyboard's done action submits the entered device label
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								// Passes the EditText as the view argument. createDeviceMapping
								// does not read its parameter, so the keyboard's done key behaves
								// exactly like the Next button.
								createDeviceMapping(deviceNameField);
								return true;
							}
							return false;
						}
					});

		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}

	/**
	 * Check whether the list of devices available to map a phone device are
	 * null or not for a current license.
	 * 
	 * @return true if list is null otherwise false
	 */
	private boolean isListOfDevicesNull() {
		boolean result = true;
		try {
			// MainUserInfo.licenseCount is used as the index of the selected license. An
			// out-of-range index throws and is reported as an empty list.
			JSONObject currentLicenseObject = (JSONObject) MainUserInfo.licenses
					.get(MainUserInfo.licenseCount);
			// A missing, JSON-null or zero-length "devices" entry all count as empty. For example,
			// {"devices":[]} gives true and {"devices":[{...}]} gives false.
			if (currentLicenseObject.isNull("devices")
					|| currentLicenseObject.getJSONArray("devices").length() == 0) {
				result = true;
			} else {
				result = false;
			}
			AppLogger
					.logInfo(" [DeviceRegisterActivity] isListOfDevicesNull : "
							+ result);
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside isListOfDevicesNull");
			result = true;
		}
		return result;
	}

	/**
	 * Redirect back to the referral activity while tracing its name.
	 */
	private void navigateToBackScreen() {
		try {
			// Dispatches on the runtime type of the static callerActivity, so the caller must
			// assign itself before starting this screen. A sign-in caller and any unrecognised or
			// null caller both go to SignUPINActivity with launchActivity set to "signin".
			if (callerActivity instanceof SignUPINActivity) {
				Intent sigin = MpcUtil.buildIntent(appContext,
						SignUPINActivity.class);
				sigin.putExtra("launchActivity", "signin");
				startActivity(sigin);
			} else if (callerActivity instanceof DeviceAlreadyRegisterActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						DeviceAlreadyRegisterActivity.class));
			} else if (callerActivity instanceof SettingOptionsActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						SettingOptionsActivity.class));
			} else if (callerActivity instanceof SettingTimeManagingActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						SettingTimeManagingActivity.class));
			} else if (callerActivity instanceof ViewChildActivityDetailsActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						ViewChildActivityDetailsActivity.class));
			} else if (callerActivity instanceof SetDeviceRulesActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						SetDeviceRulesActivity.class));
			} else {
				Intent sigin = MpcUtil.buildIntent(appContext,
						SignUPINActivity.class);
				sigin.putExtra("launchActivity", "signin");
				startActivity(sigin);
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterActivity]: Exception occured inside navigateToBackScreen");
		}
	}

	/**
	 * Create mapping between your phone device and one of the devices listed in
	 * portal agianst a particular license.
	 * 
	 * @param view
	 *            the Next button
	 */
	public void createDeviceMapping(View view) {
		try {
			// Records the Next event for analytics before anything else, even when the network is
			// down.
			AnalyticsHelper
					.checkContextPermission(
							appContext,
							getResources().getString(
									R.string.event_register_device_next));
			// Without a connection, no progress dialog is created and only the connection alert is
			// shown.
			if (NetworkUtil.isNetworkAvailable(DeviceRegisterActivity.this)) {
				// The last two arguments make the dialog indeterminate and not cancelable by the
				// user.
				progressDialog = ProgressDialog
						.show(DeviceRegisterActivity.this,
								getResources()
										.getString(
												R.string.device_register_progress_bar_title),
								getResources()
										.getString(
												R.string.device_register_progress_bar_body),
								true, false);
				grabEnteredDeviceLabel();
				// Checks run in this order: empty, then shorter than MpcUtil.minDeviceNameLength,
				// then allowed characters. Each check uses the trimmed label, so "  ab  " counts
				// as length 2. Every failure hides the keyboard, closes the dialog, shows an
				// alert, refocuses the field and returns before any network work.
				if (deviceLabel.trim().length() == 0) {
					MpcUtil.hideSoftKeyboard(appContext, deviceNameField);
					progressDialog.dismiss();
					showAlertDialog(
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_alert_title),
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_alert_body));
					deviceNameField.requestFocus();
					return;
				} else if (deviceLabel.trim().length() < MpcUtil.minDeviceNameLength) {
					MpcUtil.hideSoftKeyboard(appContext, deviceNameField);
					progressDialog.dismiss();
					showAlertDialog(
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_alert_title),
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_error_message_for_minimum_length,
											MpcUtil.minDeviceNameLength));
					deviceNameField.requestFocus();
					return;
				} else if (!MpcUtil.isValidDeviceName(appContext,
						deviceLabel.trim())) {
					MpcUtil.hideSoftKeyboard(appContext, deviceNameField);
					progressDialog.dismiss();
					showAlertDialog(
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_alert_title),
							getResources()
									.getString(
											R.string.device_register_invalid_device_name_characters_alert_body));
					deviceNameField.requestFocus();
					return;
				}
				// The trimmed label goes into a shared static that other screens can read; the
				// server request itself is built from deviceLabel.
				MainUserInfo.selectedLicenseName = deviceLabel.trim();
				// The server call runs off the UI thread. Its exceptions are swallowed so that the
				// dismiss below still runs.
				new Thread() {
					@Override
					public void run() {
						try {
							checkDeviceAvailability();
						} catch (Exception e) {
						}
						// Runs whether the check succeeded, failed or threw, so the dialog closes
						// even when no screen change happened.
						progressDialog.dismiss();
					}
				}.start();
			} else {
				showAlertDialog(
						getResources().getString(
								R.string.device_register_activity_alert_box_title),
						getResources().getString(
								R.string.connection_error_message));
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside createDeviceMapping");
			progressDialog.dismiss();
		}
	}

	/**
	 * Go to a screen from where we can select a device for mapping.
	 * 
	 * @param view
	 *            the registered device button
	 */
	public void goToAlreadyRegisteredDeviceScreen(View view) {
		try {
			if (NetworkUtil.isNetworkAvailable(DeviceRegisterActivity.this)) {
				// Proceeds only when the first entry of the selected license's devices array is
				// non-null. An empty array makes isNull(0) true, so nothing happens. A missing
				// "devices" key throws and is logged.
				if (!((JSONObject) MainUserInfo.licenses
						.get(MainUserInfo.licenseCount)).getJSONArray("devices")
						.isNull(0)) {
					// Saves the current field text as "phone_model" before leaving this screen.
					ConfigStore2.setConfiguration(appContext,
							"phone_model", deviceNameField.getText()
									.toString().trim());
					// Registers this activity in DeviceAlreadyRegisterActivity's static caller
					// field before starting it.
					DeviceAlreadyRegisterActivity.caller = DeviceRegisterActivity.this;
					Intent intent = new Intent(DeviceRegisterActivity.this,
							DeviceAlreadyRegisterActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				showAlertDialog(
						getResources().getString(
								R.string.connection_error_message_title),
						getResources().getString(
								R.string.connection_error_message));
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside goToAlreadyRegisteredDeviceScreen");
		}
	}

	@Override
	public void onBackPressed() {
		// The framework back handling runs first. The code below then decides which screen to
		// start in its place.
		super.onBackPressed();
		try {
			AppLogger.logInfo("[DeviceRegisterActivity] Inside onBackPressed:");
			// Rebuilds MainUserInfo.licenseLabels from each license's "licenseLabel". With exactly
			// one license the caller's screen is reopened; with two or more,
			// LicenseSelectingActivity lets the user choose again. With none, nothing is started.
			if (MainUserInfo.licenses.length() != 0) {
				MainUserInfo.licenseLabels = new String[MainUserInfo.licenses
						.length()];
				for (int i = 0; i < MainUserInfo.licenses.length(); i++) {
					JSONObject tempJsons = MainUserInfo.licenses
							.getJSONObject(i);
					MainUserInfo.licenseLabels[i] = tempJsons
							.getString("licenseLabel");
				}
				if (MainUserInfo.licenseLabels.length == 1) {
					navigateToBackScreen();
					finish();
				} else {
					startActivity(MpcUtil.buildIntent(appContext,
							LicenseSelectingActivity.class));
					finish();
				}
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterActivity]: Exception occured inside onBackPressed");
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView((int) R.layout.product_device_registration);
			appContext = getApplicationContext();
			// Must follow the appContext assignment, because view setup reads resources and the
			// stored phone model through appContext.
			initializeReferenceOfViews();
			if (isListOfDevicesNull()) {
				noDevicesImage.setVisibility(View.INVISIBLE);
				noDevicesText.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen to analytics each time the activity becomes visible.
		AnalyticsHelper.checkActivityPermission(this, getResources()
				.getString(R.string.register_device_screen));
	}

	/**
	 * Back button pressed, launch referral activity.
	 * 
	 * @param view
	 */
	public void pressBackButton(View view) {
		try {
			AppLogger.logInfo("[DeviceRegisterActivity] BackButton is pressed:");
			// Uses the same label rebuild and branching as onBackPressed, without the framework
			// back call. With zero licenses, this screen stays open.
			if (MainUserInfo.licenses.length() != 0) {
				MainUserInfo.licenseLabels = new String[MainUserInfo.licenses
						.length()];
				for (int i = 0; i < MainUserInfo.licenses.length(); i++) {
					JSONObject tempJsons = MainUserInfo.licenses
							.getJSONObject(i);
					MainUserInfo.licenseLabels[i] = tempJsons
							.getString("licenseLabel");
				}
				if (MainUserInfo.licenseLabels.length == 1) {
					navigateToBackScreen();
					finish();
				} else {
					startActivity(MpcUtil.buildIntent(appContext,
							LicenseSelectingActivity.class));
					finish();
				}
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterActivity]: Exception occured inside pressBackButton");
			finish();
		}
	}

	/**
	 * Check device label aganist a particular license from server whether it is
	 * available or not.
	 * 
	 * @return the server response, or null if none was received
	 */
	private JSONObject checkDeviceOnServer() {
		JSONObject serverResponse = null;
		try {
			String product_url = null;
			// Builds the request from the server base URL, the selected license key and the
			// URI-encoded label; for example, "My Tab" is sent as "My%20Tab".
			product_url = MpcUtil.getServerUrl(getApplicationContext())
					+ "/secure/device/available?&licenseKey="
					+ MainUserInfo.selectedLicenseKey
					+ "&deviceLabel="
					+ Uri.encode(deviceLabel);
			// Retries until a non-null reply or MpcUtil.maxAttempts calls. If maxAttempts is zero
			// or less, no request is made and null is returned.
			for (int i = 0; i < MpcUtil.maxAttempts; i++) {
				serverResponse = HttpsClient.getJson(
						getApplicationContext(), product_url);
				if (serverResponse != null)
					break;
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside checkfromServer");
			serverResponse = null;
		}
		return serverResponse;
	}

	public void showAlertDialog(String title, String message) {
		// The only button just closes the dialog. Builds and shows a dialog, so it is called on
		// the UI thread; the worker thread reaches alerts only through messageHandler.
		new AlertDialog.Builder(DeviceRegisterActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						getResources()
								.getString(
										R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							// do nothing
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
							}

						}).show();
	}

	/**
	 * If our device found available aganist a particular license then launch
	 * the sub user selecting screen.
	 */
	private void checkDeviceAvailability() {
		try {
			AppLogger.logInfo("Inside checkDeviceAvalibilty");
			// Runs on the worker thread started by createDeviceMapping.
			availabilityResponse = checkDeviceOnServer();
			if (availabilityResponse != null) {
				boolean response = parseResultReceivedFromServer(this.availabilityResponse);
				// Only a reply saying available moves on. A code-100 reply with available false
				// leaves the user here without an alert. Other codes were already posted by
				// parseResultReceivedFromServer.
				if (response) {
					progressDialog.dismiss();
					// Marks the coming sub-user selection as being for a new device and resets the
					// selected position to the first entry.
					SubUserSelectingActivity.isExistingDevice = false;
					MainUserInfo.selectedPosition = 0;
					Intent VerifyDeviceIntend = MpcUtil.buildIntent(
							appContext,
							SubUserSelectingActivity.class);
					// Tells SubUserSelectingActivity which screen launched it.
					VerifyDeviceIntend.putExtra("launchingActivity",
							"DeviceRegisterActivity");
					startActivity(VerifyDeviceIntend);
					finish();
				}
			} else {
				// When every attempt returned null, the handler receives code 200 and passes it to
				// ServerMessageUtil like any server code.
				messageHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside checkDeviceAvalibilty");
			progressDialog.dismiss();
		}
	}

	/**
	 * Parse the result received by the server like server code, error message
	 * and available status of the phone device with the respect of a particular
	 * entered device label and selected license.
	 * 
	 * @param response
	 *            the server side result
	 * @return true if from server our phone device found available aganist
	 *         entered device label and selected license or not.
	 */
	private boolean parseResultReceivedFromServer(JSONObject response) {
		boolean isDeviceAvailable = false;
		try {
			if (!response.isNull("code")) {
				AnalyticsHelper
						.checkContextPermission(
								appContext,
								"Server Response :"
										+ response.getString("code"));
				// Only code "100" (case-insensitive) is success, and then "available" decides; if
				// that key is absent the result stays false. Any other code is parsed as an int
				// and posted to messageHandler. A non-numeric code throws, is logged, and yields
				// false.
				if (response.getString("code").equalsIgnoreCase("100")) {
					if (!response.isNull("available")) {
						isDeviceAvailable = response.getBoolean("available");
						ErrorLogger
								.getInstance(appContext)
								.log("[DeviceRegisterActivity]:availability returned from server is : "
										+ isDeviceAvailable);
					} else {
						ErrorLogger
								.getInstance(appContext)
								.log("[DeviceRegisterActivity]:available string Not exsist in JSONOBJECT : ");
					}
				} else {
					messageHandler.sendEmptyMessage(Integer.parseInt(response
							.getString("code")));
				}
			} else {
				// A reply without "code" gives false and shows no alert.
				AnalyticsHelper.checkContextPermission(appContext,
						"Server Response : code object not found");
				ErrorLogger
						.getInstance(appContext)
						.log("[DeviceRegisterActivity]:code string Not exsist in JSONOBJECT : ");
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "[DeviceRegisterActivity]: Exception occured inside parseResultReceivedFromServer");
		}
		return isDeviceAvailable;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the main
	 * looper and may touch dialogs.
	 */
	private Handler messageHandler = new Handler() {
		// Holds the most recent result of ServerMessageUtil.handleErrorCode.
		boolean isDeviceAvailable = false;

		@Override
		public void handleMessage(Message msg) {
			try {
				AppLogger.logInfo("code is :" + msg.what);
				// The alert below reads ServerMessageUtil.errorTitle and errorMessage after this
				// call returns.
				isDeviceAvailable = ServerMessageUtil.handleErrorCode(
						DeviceRegisterActivity.this, msg.what);
				// Both branches close the progress dialog; only a false result also shows an
				// alert.
				if (isDeviceAvailable) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					showAlertDialog(ServerMessageUtil.errorTitle,
							ServerMessageUtil.errorMessage);
					return;
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorLogger
						.getInstance(appContext)
						.log(e.toString()
								+ "[DeviceRegisterActivity]: Exception occured inside handleMessage");
			}
		}
	};
}
