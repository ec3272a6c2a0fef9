/*
 * Lets the user pick which sub-user of the chosen license this device is mapped to, then registers
 * that mapping with the server. onCreate reads the license from MainUserInfo.licenses and lists
 * its users' names. Each tap stores the position and that user's key in MainUserInfo.
 * createDeviceMapping runs completeMapping on a worker thread, which posts the mapping and
 * forwards the numeric reply code to handler on the main thread. On success the handler stores the
 * mapping ID and feature settings, schedules a repeating service alarm and opens the next screen;
 * on failure it shows the server's error message.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.adapter.UserListAdapter;
import com.norribex.vantage.vantagemdm.app.detail.ApplicationsListProvider;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.service.SecureServiceLauncher;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.util.ServerMessageUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SubUserSelectingActivity extends Activity {

	private ListView listView;
	private ProgressDialog progressDialog;
	ArrayAdapter<String> adapter;
	/**
	 * Filled by loadSubUsers in the same order as subUsers, so one list position indexes both;
	 * left unchanged when the license has no "users" entry.
	 */
	static String[] subUserNames;
	public static JSONArray subUsers;
	/**
	 * Not assigned in this class; when true the mapping goes to the "existing" endpoint and
	 * pressBackButton returns to DeviceAlreadyRegisterActivity.
	 */
	public static boolean isExistingDevice;
	/**
	 * showSubUserDetails fills indices 0 to 3, and the values are only logged.
	 */
	String[] detailLines = new String[5];
	/**
	 * Written by completeMapping on the worker thread before the code is posted, then read by
	 * handler, which treats null as a failed call even if the code counts as success.
	 */
	JSONObject response = null;
	/**
	 * Back target used when the intent has no "launchingActivity" extra; onBackPressed compares it
	 * ignoring case.
	 */
	String launchingActivity = "DeviceRegisterActivity";
	Context context=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_user_selection);
		context=getApplicationContext();
		try {

			Bundle args = getIntent().getExtras();
			String tmp = args.getString("launchingActivity");
			if (tmp != null) {

				launchingActivity = tmp;
			}
			// Users must be loaded before initializeViews because the adapter is built from
			// subUserNames; showSubUserDetails then sets MainUserInfo.selectedLabel for the
			// preselected row, so a mapping can be made without any tap.
			loadSubUsers();
			initializeViews();
			showSubUserDetails(MainUserInfo.selectedPosition);

		} catch (Exception e)

		{
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside onCreate");
		}
	}

	private void reScheduleAppListServices() {
	  try {
			// Called only from handler when a previous mapping ID existed, right after
			// clearCachedData has wiped the local tables.
			Intent iAppUsageLogs = new Intent(context, ApplicationsListProvider.class);
			startService(iAppUsageLogs);
			startService(new Intent(context, ApplicationsListProvider.class));
		} catch (Exception e) {
           ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside reScheduleAppListServices");			
		} 
	  
	}
	

	private void scheduleServices() {
		
		try {
			Intent iOnBootService = new Intent(getApplicationContext(),
					SecureServiceLauncher.class);

			// Request code 0 with the same intent yields the same PendingIntent, so calling this
			// again replaces the alarm rather than adding a second one.
			PendingIntent pIOnBootService = PendingIntent.getService(
					getApplicationContext(), 0, iOnBootService, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmOnBootService = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Under ELAPSED_REALTIME_WAKEUP a trigger time of 100 ms after boot is already past,
			// so the first run fires at once, then every 20 * 60 * 1000 = 1,200,000 ms (20
			// minutes), waking the device if needed.
			alarmOnBootService.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 100,
					20 * 60 * 1000, pIOnBootService);
			
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside scheduleServices");
		}
	}

	/**
	 * Scans the app's private files and renames each one whose name contains "APPLIST" and starts
	 * with "null" to the name FileStorage.buildFileName gives for "APPLIST", then sets
	 * AnalyticsHelper.enabled; no file is sent anywhere here.
	 */
	private void uploadAppListFile() {
		
		try {
			String apploglegacyApplistFile = "";
			String[] uploadtemfiles = context.fileList();
			for (String files : uploadtemfiles) {
				// A name without "APPLIST" gives -1 and is only logged.
				if (files.indexOf("APPLIST") == -1) {
					AppLogger.logInfo(files + "not AppList File ");
				} else {
					AppLogger.logInfo("APPLIST file already available ");
					// Legacy files saved without a user prefix are renamed to the current naming scheme
					if (files.startsWith("null")) {
                        apploglegacyApplistFile=FileStorage.buildFileName(context,"APPLIST", null);
                        String originalFile=files;
                        ErrorLogger.getInstance(context).log("Renaming  Applist file"+originalFile +"to "+ apploglegacyApplistFile );
						FileStorage.renameFile(context,originalFile, apploglegacyApplistFile);
						AnalyticsHelper.enabled=true;
					}
				}
			}

		} catch (Exception e) {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside uploadAppListFile");
		}
	}

	public void createDeviceMapping(View view) {
		
		try {
			// Checked first so no dialog or thread starts while offline; the user gets a
			// connection alert instead.
			if (NetworkUtil.isNetworkAvailable(SubUserSelectingActivity.this)) {
				progressDialog = ProgressDialog.show(
						SubUserSelectingActivity.this,
						getResources().getString(
								R.string.link_user_mapping_progress_bar_title),
						getResources().getString(
								R.string.link_user_mapping_progress_bar_body),
						true, false);
				// Network I/O is not allowed on the main thread, so the server call runs here, and
				// its outcome reaches the UI only through handler.
				Thread thread = new Thread() {
					public void run() {

						try {

							completeMapping();

						} catch (Exception e) {

						}
						// Runs whether completeMapping returned normally or threw.
						progressDialog.dismiss();
					}
				};
				thread.start();

			} else {
				showAlert(
						getResources().getString(
								R.string.connection_error_message_title),
						getResources().getString(
								R.string.connection_error_message));

			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside createDeviceMapping");
		progressDialog.dismiss();
		}
	}

	public void goToCreateNewSubUser(View view) {
		
		try {

			// Logged before the network check, so the event is recorded even when offline.
			AnalyticsHelper.checkContextPermission(context, getResources().
					        getString(R.string.event_link_child_device_addnewprofile));
			if (NetworkUtil.isNetworkAvailable(SubUserSelectingActivity.this)) {
				startActivity(new Intent(this, CreateNewSubUserActivity.class));
				// finish removes this screen from the back stack once the new-user screen opens.
				finish();
			} else {
				showAlert(
						getResources().getString(
								R.string.connection_error_message_title),
						getResources().getString(
								R.string.connection_error_message));

			}
			
			
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside goToCreateNewSubUser");
		}
	}

	public void goTodeviceRegistrationActivity(View view) {
	
		try {

			// Delegates straight to createDeviceMapping, so both buttons behave the same.
			createDeviceMapping(view);
		
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside goTodeviceRegistrationActivity");
		}
	}

	

	@Override
	public void onBackPressed() {
		// The default super.onBackPressed finishes this activity, so the previous screen is
		// reopened explicitly below. Example: "createnewsubuseractivity" still matches because
		// case is ignored; any other value, including the default, leads to
		// DeviceRegisterActivity.
		super.onBackPressed();
		try {
			AppLogger.logInfo("inside pressBackButton  :");
			if (launchingActivity
					.equalsIgnoreCase("CreateNewSubUserActivity")) {
				startActivity(new Intent(this, CreateNewSubUserActivity.class));
				finish();
				
			} else if (launchingActivity
					.equalsIgnoreCase("DeviceAlreadyRegisterActivity")) {
				startActivity(new Intent(this,
						DeviceAlreadyRegisterActivity.class));
				
				finish();
			}

			else {
				startActivity(new Intent(this, DeviceRegisterActivity.class));
				finish();
				
			}

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside onBackPressed");
		}
	}

	@Override
	protected void onDestroy() {
		AppLogger
				.logInfo("SubUserSelectionActivity] inside onDestroy ");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.checkActivityPermission(this, getResources().
			                        getString(R.string.link_child_profile_screen));
		
	}

	public void pressBackButton(View view) {
		
		
		try {
			
			AppLogger.logInfo("inside pressBackButton  :");
			// Routes by isExistingDevice instead of launchingActivity, unlike onBackPressed.
			if (isExistingDevice) {
				startActivity(new Intent(this,
						DeviceAlreadyRegisterActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, DeviceRegisterActivity.class));
				finish();
			}

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside pressBackButton");
		}
	}
	
	/**
	 * Runs on the worker thread started by createDeviceMapping.
	 */
	private void completeMapping() {

		try {

			AnalyticsHelper
					.checkContextPermission(context, getResources()
							.getString(R.string.event_link_child_device_next));

			// The label is the user key that showSubUserDetails last stored, so the user most
			// recently shown in the list is the one mapped.
			JSONObject mapJson = JsonHandler.createSubUserMappingJson(context,
					MainUserInfo.selectedLicenseKey,
					MainUserInfo.selectedLabel, "android",
					MpcUtil.deviceUdid, MainUserInfo.selectedLicenseName);
			AppLogger.logInfo("Mapping Json :" + mapJson.toString(0));
            ErrorLogger.getInstance(
					getApplicationContext()).log(mapJson.toString());

			// Stored in the field before parsing so the message posted by parseResultFromServer
			// finds it when handler runs.
			response = registerOnServer(getApplicationContext(), mapJson);
			parseResultFromServer(response);

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside completeMapping");
				progressDialog.dismiss();
		}
	}

	private void loadSubUsers() {
		
		try {

			AppLogger.logInfo("SubUserSelectingActivity inside getListOfSubUsers : ");

			// licenseCount is used as an index: with two licenses and licenseCount 1, the second
			// license is read.
			JSONObject selectedLicense = (JSONObject) MainUserInfo.licenses.get(MainUserInfo.licenseCount);

			AppLogger.logInfo("inside JSONObject"
					+ selectedLicense.toString(0));

			if (!selectedLicense.isNull("users")) {

				 subUsers = selectedLicense.getJSONArray("users");
				JSONArray devices = (selectedLicense.isNull("devices")) ? null: selectedLicense.getJSONArray("devices");

				 subUserNames = new String[subUsers.length()];

				for (int i = 0; i < subUsers.length(); i++) {
					// A non-string userName throws ClassCastException, which is caught and logged,
					// leaving later names null.
					String temp = (String) ((JSONObject) subUsers.get(i)).get("userName");

					subUserNames[i] = temp;

					AppLogger.logInfo("SubUsersNamesArray userName : "
							+ subUserNames[i]);
				}
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside getListOfSubUsers");
		}
	}

	private void initializeViews() {

		try {

			listView = (ListView) findViewById(R.id.link_user_list_view);
			// The adapter draws its highlight from the static UserListAdapter.selectedPosition,
			// set below from MainUserInfo.
			adapter = new UserListAdapter(
					this, R.layout.list_item_layout, subUserNames);
			listView.setAdapter(adapter);
			listView.setItemChecked(0, true);
			listView.setBackgroundResource(R.drawable.rounded_corners_selected);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(R.drawable.list_selector);
			listView.setDivider(null);
			 UserListAdapter.selectedPosition = MainUserInfo.selectedPosition;

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						// Both statics change before notifyDataSetChanged so the redraw highlights
						// the tapped row; showSubUserDetails then switches selectedLabel to this
						// user's key.
						MainUserInfo.selectedPosition = position;
						 UserListAdapter.selectedPosition = MainUserInfo.selectedPosition;

						adapter.notifyDataSetChanged();
						showSubUserDetails(position);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside intializeViews");
		}
	}

	
	
	/**
	 * Posts up to MpcUtil.retryCount times and returns the first non-null reply. Example:
	 * retryCount 3 with replies null then an object makes two calls and returns the second reply.
	 * Returns null if every reply is null, if retryCount is zero or less, or if a post throws,
	 * since a throw ends the loop.
	 */
	private JSONObject registerOnServer(Context context,
			JSONObject mappingJson) {
		
		try {

			String url = MpcUtil.getServerUrl(context)
					+ "/secure/map/device/new";
			// Devices already known use the "existing" endpoint, which carries a trailing "?".
			if (isExistingDevice) {
				url = MpcUtil.getServerUrl(context)
						+ "/secure/map/device/existing?";

			}
			JSONObject response = null;
			for (int i = 0; i < MpcUtil.retryCount; i++) {
				response = HttpsClient.postFormData(context, url,
						mappingJson);
				if (response != null) {
					break;
				}
			}
			return response;

		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside registerOnServer");
		
			return null;
		}

	}
	
	
	/**
	 * Turns the reply's "code" into msg.what. A null reply is posted as 200; if ServerMessageUtil
	 * counts 200 as success, handler still shows the general error through its response == null
	 * check. A non-numeric code throws, is caught and posts nothing.
	 */
	private JSONObject parseResultFromServer(JSONObject response) {
		
		
		try {

			if (response != null) {
				String code = response.get("code").toString();
				AnalyticsHelper.checkContextPermission(context, "Server Response :"+ code);
				// handler was created on the main thread with the activity, so this hands the code
				// from the worker thread to the UI thread, where dialogs and startActivity run.
				handler.sendEmptyMessage(Integer.parseInt(code));
			} else {
				AnalyticsHelper.checkContextPermission(context, "Server Response : null");
				ErrorLogger.getInstance(context).log("SubUserSelectingActivity] Invalid responce from server");
			
				handler.sendEmptyMessage(200);
			}
			return response;
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside parseResultReceivedFromServer");
			progressDialog.dismiss();
			return null;
		}
	}
	
	private Handler handler = new Handler() {
		
		// Kept between messages but reassigned on each one.
		boolean success = false;

		@Override
		public void handleMessage(Message msg) {
			
			try {
				

				AppLogger.logInfo("code is :" + msg.what);

				// ServerMessageUtil decides success from the code alone; on failure its
				// errorMessage is shown.
				success = ServerMessageUtil.handleErrorCode(SubUserSelectingActivity.this,
						msg.what);

				if (success) {
					if (response == null) {
						if (progressDialog != null)
							progressDialog.dismiss();
						showAlert(getResources().getString(R.string.app_name),
								getResources().getString(R.string.general_error_message));
						return;
					}
					AppLogger.logInfo("[SubUserSelectingActivity]: inside success");
					Object dashBoardUrlObj = response.opt("dashboardUrl");
					AppLogger.logInfo("[SubUserSelectingActivity]: dashBoardUrl");
				

					// The placeholder is used only in the log line below.
					String dashBoardUrl = (dashBoardUrlObj == null) ? "Defualt Url" : dashBoardUrlObj.toString();
					Object mappingIdObj = response
							.opt("mappingId");
					AppLogger.logInfo("[SubUserSelectingActivity]: dashBoardUrl");
					

					if (mappingIdObj == null) {
						
						showAlert(getResources()
								.getString(R.string.app_name), getResources().
  								          getString(R.string.general_error_message));
						ErrorLogger.getInstance(context).log("[SubUserSelectingActivity]: Mapping ID retrned from server is null");
					} else {
						// A stored mapping ID means the device was mapped before, so the local
						// block data is wiped and the app list service restarted before the new ID
						// overwrites the old one.
						if(ConfigStore2.
								getMappingId(context)
								!=null)
						{
							clearCachedData();
							reScheduleAppListServices();
						}
						// The rest runs only when setMappingId returns true; otherwise only an
						// error is logged and this screen stays open.
						if (ConfigStore2.setMappingId(
								getApplicationContext(), mappingIdObj
										.toString())) {
							ConfigStore2.setBooleanConfiguration(context, "device_registered", true);
							ErrorLogger.getInstance(context).log("[SubUserSelectingActivity]:Going to upload AppList File ");
							uploadAppListFile();
							AppLogger.logInfo("[SubUserSelectingActivity]:dashBoardUrl is "
									+ dashBoardUrl.toString());
							if (!response.isNull("features")) {
								JSONArray featuresObj = response
										.getJSONArray("features");
								if (featuresObj.length() != 0) {
									JSONArray visibleArray = new JSONArray();

									// Example: features [{title A, visible, code x}, {title B,
									// hidden, code y}] give codes [x, y] and visible titles [A].
									String[] permissionsCodeArray = new String[featuresObj
											.length()];
									
									for (int i = 0; i < featuresObj.length(); i++) {
										if (featuresObj.getJSONObject(i)
												.getBoolean("isVisible")) {
											visibleArray.put(featuresObj
													.getJSONObject(i).getString(
															"title"));
										}

										permissionsCodeArray[i] = featuresObj
												.getJSONObject(i).getString(
														"code");
									}
									
									// Cleared and then filled with the codes of every feature,
									// visible or not.
									ConfigStore2.
									clearFeatureList(context);
									ConfigStore2.
									initFeatureList(context,
											permissionsCodeArray);
									// Numbering counts visible features only, so the example above
									// gives ["1. A"].
									String[] licenses = new String[visibleArray
											.length()];
									for (int i = 0; i < visibleArray.length(); i++) {
										licenses[i] = (i + 1) + ". "
												+ visibleArray.getString(i);
									}
									MainUserInfo.licenseKeys = licenses;

								}
							}

							// The alarm is set only after the mapping ID has been stored.
							scheduleServices();
							
							ConfigStore2.
                            setConfiguration(context,"last_mapped_device_name",MainUserInfo.selectedLicenseName);

							// API 21 and above go to AppUsageActivitorActivity, older versions
							// straight to the success screen.
							if (Build.VERSION.SDK_INT >= 21) {

								Intent i = new Intent(SubUserSelectingActivity.this,
										AppUsageActivitorActivity.class);
								startActivity(i);
							} else {
								Intent i = new Intent(SubUserSelectingActivity.this,
										DeviceRegisterationSuccessActivity.class);
								startActivity(i);
							}

							// finish keeps back from returning to this list once mapped.
							finish();
							
							if(progressDialog!=null)
							progressDialog.dismiss();
						} else {
							ErrorLogger.getInstance(context).log("[SubUserSelectingActivity]: Error while storing Mapping ID in sharred prefrence ");
						}
					}
				} else {

					progressDialog.dismiss();

					// errorMessage holds whatever handleErrorCode left there for this code.
					showAlert(getResources().getString(R.string.app_name),
							ServerMessageUtil.errorMessage);
				}
			} catch (Exception e) {
				progressDialog.dismiss();
				ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]: Exception occured inside handler");
			}
		}
	};
	
	
    /**
     * Built with this activity, so it must be called on the UI thread; the OK button only closes
     * the dialog.
     */
    public void showAlert(String title, String message) {
      
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})

				.show();
	}
    
    
	/**
	 * Resets the blocked-app cache, turns safe search "ON" in both the stored config and the
	 * cached status so they agree, and reinitialises six local tables.
	 */
	protected void clearCachedData() {
		
		try {

			MpcUtil.blockedApps = null;
			ConfigStore2.setConfigurationValue(context, "google_safe_search",
					"ON");
			MpcUtil.cachedSafeSearchStatus = "ON";
			DatabaseHelper.getInstance(context)
			.reinitializeTable("tbl_uploaded_icons_detail");
			DatabaseHelper.getInstance(context).reinitializeTable("tbl_blocked_category");
			DatabaseHelper.getInstance(context).reinitializeTable("blocked_app_list");
			DatabaseHelper.getInstance(context).reinitializeTable("tbl_url_category");
			DatabaseHelper.getInstance(context).reinitializeTable("tbl_callback");
			DatabaseHelper.getInstance(context).reinitializeTable("categories");

		} catch (Exception e) {
			progressDialog.dismiss();
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+"[SubUserSelectingActivity]: Exception occured inside handler");
		}
	}
	
	
	/**
	 * Reads the user at actualPosition from the same license as loadSubUsers. A position past the
	 * array's end throws, which is caught and logged, leaving selectedLabel unchanged.
	 */
	private void showSubUserDetails(int actualPosition) {
        
		try {

			AnalyticsHelper.checkContextPermission(
					context,
					 getResources().
 					            getString(R.string.event_link_child_device_details));
			
			JSONObject selectedLicense = (JSONObject) MainUserInfo.licenses.get(MainUserInfo.licenseCount);

			AppLogger.logInfo("inside JSONObject"
					+ selectedLicense.toString(0));

			if (!selectedLicense.isNull("users")) {

				JSONArray subUsers = selectedLicense.getJSONArray("users");
				AppLogger.logInfo("inside getSubUserDetails selected user at index:" + actualPosition);

				JSONObject obj = subUsers.getJSONObject(actualPosition);
				AppLogger.logInfo("Map :" + obj.length());

				detailLines[0] = "UserName :" + obj.getString("userName");
				String dob = obj.getString("dob");

				if (null == dob) {
					dob = "";
				}

				detailLines[1] = dob;

				detailLines[2] = "Gender :" + obj.getString("gender");

				// Holds the user's devices as JSON text, or an empty string when absent.
				detailLines[3] = (obj.isNull("devices")) ? "" : "Devices :"
						+ obj.getJSONArray("devices").toString();

				String userKey = obj.getString("userKey");

				if (userKey != null) {

					// This key becomes the label sent by completeMapping.
					MainUserInfo.selectedLabel = userKey;
				}

				AppLogger.logInfo("name :" + detailLines[0]);
				AppLogger.logInfo("age :" + detailLines[1]);
				AppLogger.logInfo("gender :" + detailLines[2]);
				AppLogger.logInfo("devices :" + detailLines[3]);
			
			
			}

			} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString()+ "\r\n"+ "[SubUserSelectingActivity]:  Exception occuerred inside getUser details:");
			
		}
	}
	
	
	
}
