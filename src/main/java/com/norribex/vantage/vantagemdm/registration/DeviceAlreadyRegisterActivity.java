/*
 * Lists the devices stored in the selected license so the user can reuse one or go on to register
 * a new one. onCreate reads the license's devices array into the static devicesList and
 * deviceLabels, builds the list view from those labels and loads details for the first device.
 * Tapping a row records the chosen index and label in DeviceListAdapter and MainUserInfo. The Done
 * button asks for confirmation and, if accepted, marks the device as existing and opens
 * SubUserSelectingActivity. Both back paths choose their target screen from the static caller.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.adapter.DeviceListAdapter;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity is responsible to give provision to User to extended his/her current
 * license for an existing/deactivated device
 */
public class DeviceAlreadyRegisterActivity extends Activity {
	/**
	 * Static and shared across instances. It is filled by loadDevicesList and read by the adapter
	 * and the row click handler.
	 */
	static String[] deviceLabels; // hold list of all devices
	private ListView deviceListView;
	ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;
	/**
	 * Index 0 holds the device label, 1 the installedOn text and 2 the users text, each "" when
	 * absent.
	 */
	String[] deviceDetails = new String[3]; // hold device detail to show it in an alert box!
	/**
	 * "" means no usable device is chosen, and createDeviceMapping then does nothing.
	 */
	String selectedDeviceLabel = "";
	public static JSONArray devicesList;
	Context context = null;
	/**
	 * navigateBack checks this by type. Null, or any type not listed there, leads to
	 * SettingsActivity.
	 */
	public static Object caller; // here we are using to identify the caller activity this activity

	/****************** OnCreate ***********************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_device_already_register);
			context = getApplicationContext();
			// loadDevicesList must run before initViews, because the adapter is built from
			// deviceLabels.
			loadDevicesList();
			initViews();
			loadDeviceDetails(0);

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside onCreate");
		}
	}

	/**
	 * Intialize references to the Views of the XML layout file
	 */
	private void initViews() {
		try {

			deviceListView = (ListView) findViewById(R.id.device_already_register_list_view);
			adapter = new DeviceListAdapter(DeviceAlreadyRegisterActivity.this, R.layout.device_list_item, deviceLabels);
			deviceListView.setAdapter(adapter);

			// Marks the first row as checked. The adapter's own highlight comes from
			// selectedPosition, set just below.
			deviceListView.setItemChecked(0, true);
			deviceListView.setDivider(null);
			deviceListView.setBackgroundResource(R.drawable.rounded_corners_selected);
			deviceListView.setCacheColorHint(Color.TRANSPARENT);
			deviceListView.setSelector(R.drawable.list_selector);
			// MainUserInfo.licenseStatus is used as the index of the chosen device here and in
			// loadDevicesList.
			DeviceListAdapter.selectedPosition = MainUserInfo.licenseStatus;
			// It is responsible to handle item click over the list-view
			deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// When the license has no devices, the "No device" row has no entry in
					// devicesList, so the label becomes "" and Done does nothing.
					selectedDeviceLabel = devicesList.isNull(position) ? "" : deviceLabels[position];

					try {

						DeviceListAdapter.selectedPosition = position;
						MainUserInfo.selectedLicenseName = selectedDeviceLabel;
						// Storing the index lets the next visit highlight and preselect the same
						// row.
						MainUserInfo.licenseStatus = position;
						// Redraws the rows so the highlight follows
						// DeviceListAdapter.selectedPosition.
						adapter.notifyDataSetChanged();
						loadDeviceDetails(position);

					} catch (Exception e) {
						ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside onItemClick");
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside intializeViews");
		}
	}

	/************ Button click Navigation **********************/

	/**
	 * Asks the user to confirm reusing the selected device; on confirmation
	 * the user is taken to the sub-user selection screen
	 * 
	 * @param title
	 * @param body
	 */
	public void showWarningDialog(String title, String body) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(body)
				.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
					// Click listener on positive button
					public void onClick(DialogInterface dialog, int which) {
						SubUserSelectingActivity.isExistingDevice = true;// marks the device as an existing one
						// The label is trimmed before it is stored as the selected license name.
						MainUserInfo.selectedLicenseName = selectedDeviceLabel.trim();
						// Starts the next screen on its first sub-user.
						MainUserInfo.selectedPosition = 0;
						Intent registerSub_usersIntnet = MpcUtil.buildIntent(context, SubUserSelectingActivity.class);
						registerSub_usersIntnet.putExtra("launchingActivity", "DeviceAlreadyRegisterActivity");
						startActivity(registerSub_usersIntnet);
						finish();
					}
				}).setNegativeButton(getResources().getString(R.string.registration_screen_alert_box_cancel_btn), new DialogInterface.OnClickListener() {
					// Click listener on negative button
					public void onClick(DialogInterface dialog, int which) {
						// It will close automatically
					}

				}).show();
	}

	
	// It is the on-Click method of Done button
	public void createDeviceMapping(View view) {
		try {
			AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_register_device_next));
			// Without a connection only the connection alert is shown and nothing else happens.
			if (NetworkUtil.isNetworkAvailable(DeviceAlreadyRegisterActivity.this)) {
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.device_mapping_progress_bar_title), getResources()
						.getString(R.string.registration_screen_progress_bar_body), true, false);
				prepareDeviceMapping();
				// The progress dialog is dismissed in both branches. An empty label ends here
				// silently; otherwise the user must confirm in the warning dialog.
				if (selectedDeviceLabel.trim().length() == 0) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					showWarningDialog("Warning", "Your previous installation on this device will be deactivated. Are you sure you want to continue?");
				}
			} else {
				showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside createDeviceMapping");
			progressDialog.dismiss();
		}

	}

	// It is on-Click method of <i>Add new Button</i>
	// It is responsible to navigate user to <i>DeviceRegister Activity</i> 
	public void goToCreateNewDevice(View view) {
		try {
			AnalyticsHelper.checkContextPermission(context, getResources().getString(R.string.event_register_device_addnewdevice));
			if (NetworkUtil.isNetworkAvailable(DeviceAlreadyRegisterActivity.this)) {
				// The static callerActivity tells DeviceRegisterActivity which screen opened it.
				DeviceRegisterActivity.callerActivity = DeviceAlreadyRegisterActivity.this;
				Intent regiterDeviceIntent = new Intent(DeviceAlreadyRegisterActivity.this, DeviceRegisterActivity.class);
				startActivity(regiterDeviceIntent);
				finish();
			} else {
				showAlert(getResources().getString(R.string.connection_error_message_title), getResources().getString(R.string.connection_error_message));
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[DeviceAlreadyRegisterActivity]: Exception occured inside goToCreateNewSubUser");
		}
	}

	public void pressBackButton(View view) {
		try {
			// navigateBack starts the previous screen, and finish removes this one from the back
			// stack.
			navigateBack();
			AppLogger.logInfo("[DeviceAlreadyRegisterActivity] BackButton is pressed:");
			finish();
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside pressBackButton");
		}
	}

	/************ OnPrssback from the device **********************/

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; navigateBack then starts the screen
		// that caller points to.
		super.onBackPressed();
		try {
			AppLogger.logInfo("inside onBackPressed  :");
			navigateBack();
			finish();
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside onBackPressed");
		}
	}

	/************ On Destroy **********************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/************** Navigation Starts new for New Flow **********************/

	/**
	 * Responsible to Navigate User back to the calling screen
	 * 
	 */
	private void navigateBack() {
		try {
			// The first matching type wins. Because instanceof is false for null, a null caller
			// falls through to SettingsActivity.
			if (caller instanceof SignUPINActivity) {
				Intent signInIntent = MpcUtil.buildIntent(context, SignUPINActivity.class);
				// The sign-in screen is told through this extra to open in its sign-in mode.
				signInIntent.putExtra("launchActivity", "signin");
				startActivity(signInIntent);
			} else if (caller instanceof DeviceRegisterActivity) {
				Intent deviceRegisterIntent = MpcUtil.buildIntent(getApplicationContext(), DeviceRegisterActivity.class);
				startActivity(deviceRegisterIntent);
			} else if (caller instanceof SettingOptionsActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(), SettingOptionsActivity.class));
			} else if (caller instanceof SettingTimeManagingActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(), SettingTimeManagingActivity.class));
			} else if (caller instanceof ViewChildActivityDetailsActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(), ViewChildActivityDetailsActivity.class));
			} else if (caller instanceof SetDeviceRulesActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(), SetDeviceRulesActivity.class));
			} else {
				startActivity(MpcUtil.buildIntent(getApplicationContext(), SettingsActivity.class));
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n[DeviceAlreadyRegisterActivity]: Exception occured inside navigateToBackScreen");
		}
	}

	/********************* Read Child Devices List and load it ******************/

	/**
	 * It is responsible to get all devices which is associated to current Main-User
	 */
	private void loadDevicesList() {
		try {
			// MainUserInfo.licenseCount is the index of the selected license in
			// MainUserInfo.licenses.
			JSONObject licenseFR = MainUserInfo.licenses.getJSONObject(MainUserInfo.licenseCount);
			devicesList = licenseFR.getJSONArray("devices");
			AppLogger.logInfo(" licenseDevicesList" + devicesList.length());
			// org.json's isNull is true for an index past the end, so an empty devices array takes
			// the placeholder branch.
			if (!devicesList.isNull(0)) {
				deviceLabels = new String[devicesList.length()];
				for (int i = 0; i < devicesList.length(); i++) {
					JSONObject device = devicesList.getJSONObject(i);
					deviceLabels[i] = device.getString("deviceLabel");
				}

				// The device at MainUserInfo.licenseStatus becomes the default choice. An index
				// past the end throws after the labels are already built, and the exception is
				// logged.
				selectedDeviceLabel = deviceLabels[MainUserInfo.licenseStatus];
			} else {
				// A single placeholder row keeps the adapter from receiving a null array.
				deviceLabels = new String[1];
				deviceLabels[0] = "No device";
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside get list of devices");
		}
	}

	private void prepareDeviceMapping() {
	}
	
	/************** Show Message in Alert box Area **********************/

	/**
	 * Show alert box to user if some wrong is occurred
	 * 
	 * @param title
	 * @param body
	 */
	public void showAlert(String title, String body) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(body)
				.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
					// Click listener on positive button
					public void onClick(DialogInterface dialog, int which) {
						// Nothing happens here

					}

				}).show();
	}

	/************************** load Device details *****************/

	/**
	 * It is used for loading devices details from main-user license
	 * 
	 * @param position
	 */
	private void loadDeviceDetails(int position) {
		try {
			// Reads the devices array again into a local variable that hides the static
			// devicesList.
			JSONObject licenseFR = MainUserInfo.licenses.getJSONObject(MainUserInfo.licenseCount);

			JSONArray devicesList = licenseFR.getJSONArray("devices");
			if (devicesList == null) {
				deviceDetails[0] = "";
				deviceDetails[1] = "";
				deviceDetails[2] = "";
			} else {
				AppLogger.logInfo("inside getlicenseDevicesDetails :" + devicesList.length());
				// An empty array makes this call throw. The exception is logged and deviceDetails
				// keeps whatever it held before.
				JSONObject deviceObject = devicesList.getJSONObject(position);
				deviceDetails[0] = deviceObject.get("deviceLabel").toString();
				// Missing or JSON-null values become "" so each slot always holds text.
				if (!deviceObject.isNull("installedOn")) {
					deviceDetails[1] = deviceObject.get("installedOn").toString();
				} else {
					deviceDetails[1] = "";
				}

				if (!deviceObject.isNull("users")) {
					// The users value is stored as its JSON text.
					deviceDetails[2] = deviceObject.get("users").toString();
				} else {
					deviceDetails[2] = "";
				}
				AppLogger.logInfo("deviceLabel :" + deviceDetails[0]);
				AppLogger.logInfo("installed on :" + deviceDetails[1]);
				AppLogger.logInfo("users :" + deviceDetails[2]);
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "[DeviceAlreadyRegisterActivity]: Exception occured inside getLicenseDevice Detail");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records this screen's name with AnalyticsHelper each time the activity becomes visible.
		AnalyticsHelper.checkActivityPermission(DeviceAlreadyRegisterActivity.this, "Already Register Device Screen");
	}

}
