/*
 * Confirms a finished registration by showing a fixed dashboard address and a read-only list of
 * the license's features, built from MainUserInfo.licenseKeys. Back is ignored, and the close
 * button leads to SettingsActivity. The screen finishes itself on every pause unless
 * activityResultPending is true. In this code that flag is only ever set to false, so any pause
 * closes the screen.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;

public class DeviceRegisterationSuccessActivity extends Activity {
	// UI Components
	TextView dashboardUrlView = null;
	private ListView featureListView;
	ArrayAdapter<String> featureAdapter;
	Context appContext = null;
	/**
	 * Read by onPause. Cleared in onCreate (through resetActivityResultFlag) and in
	 * onActivityResult.
	 */
	boolean activityResultPending = false;

	/**
	 * Associate these references with corresponding UI component.
	 */
	private void initializeViews() {
		try {
			dashboardUrlView = (TextView) findViewById(R.id.registered_successfull_dashboard_url);
			// The address shown is fixed text, not taken from configuration.
			dashboardUrlView.setText("http://www.portal.example/login");
			featureListView = (ListView) findViewById(R.id.supported_features_list_view);
			String[] dataToShowInListView = updateFeatureListToShow();
			// Each feature string is rendered into R.id.product_name inside the R.layout.list_item
			// row.
			featureAdapter = new ArrayAdapter<String>(this,
					R.layout.list_item, R.id.product_name, dataToShowInListView);
			featureListView.setAdapter(featureAdapter);
			featureListView.setCacheColorHint(Color.TRANSPARENT);
			// Clicks, focus and the selector highlight are turned off, so the list only displays
			// items.
			featureListView.setClickable(false);
			featureListView.setFocusable(false);
			featureListView.setFocusableInTouchMode(false);
			featureListView
					.setBackgroundResource(R.drawable.features_list_view);
			featureListView.setSelector(android.R.color.transparent);
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}

	/**
	 * Get the license features list.
	 * 
	 * @return the feature list that a particular license holds.
	 */
	private String[] updateFeatureListToShow() {
		ArrayList<String> featureList = new ArrayList<String>();
		try {
			if (MainUserInfo.licenseKeys != null) {
				for (int i = 0; i < MainUserInfo.licenseKeys.length; i++) {
					// Entries containing "GPS Tracking" keep their first three characters and get
					// "Location Tracking" appended. For example, "1. GPS Tracking" becomes "1.
					// Location Tracking".
					if (MainUserInfo.licenseKeys[i].contains("GPS Tracking")) {
						featureList
								.add(MainUserInfo.licenseKeys[i].subSequence(0,
										3) + "Location Tracking");
					} else {
						featureList.add(MainUserInfo.licenseKeys[i]);
					}
				}
			} else {
				// A null key array produces a single "Empty" row.
				featureList.add("Empty");
			}
			return featureList.toArray(new String[featureList.size()]);
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside updateFeatureListToShow");
			// On an exception, the rows collected so far are kept and "Empty" is appended after
			// them.
			featureList.add("Empty");
			return featureList.toArray(new String[featureList.size()]);
		}
	}

	/**
	 * To go to the setting activity.
	 * 
	 * @param context
	 */
	public void goToSettingsScreen(Context context) {
		try {
			AnalyticsHelper
					.checkContextPermission(
							context,
							getResources().getString(
									R.string.event_register_successfully_finish));
			// Starts the activity through this activity's startActivity; the context argument only
			// supplies the package for the Intent.
			Intent intent = new Intent(context, SettingsActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(context)
					.log(e.toString()
							+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside goTodeviceRegistrationActivity");
		}
	}

	/**
	 * Reset the activity result pending flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result clears the flag, so the next pause finishes this screen.
		activityResultPending = false;
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.product_device_registration_successfully);
			appContext = getApplicationContext();
			initializeViews();
			resetActivityResultFlag();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unless a result is awaited, leaving the foreground closes the screen, so it is not left
		// behind in the back stack.
		if (!activityResultPending) {
			finish();
		}
	}

	/**
	 * Close button pressed to go to setting activity.
	 * 
	 * @param view
	 */
	public void onPressingCloseBtn(View view) {
		try {
			goToSettingsScreen(appContext);
			finish();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[DeviceRegisterationSuccessActivity]: Exception occured inside onPressingCloseBtn");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.checkActivityPermission(this, getResources()
				.getString(R.string.register_successfully_screen));
	}

	/**
	 * Reset activity result pending flag to false.
	 */
	private void resetActivityResultFlag() {
		try {
			activityResultPending = false;
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log("[DeviceRegisterationSuccessActivity]: Exception occuered inside checkAndEnableDeviceAdminRights");
			activityResultPending = false;
		}
	}
}
