/*
 * Lets the user mark the device as personal or corporate. Each button stores selectedDeviceType in
 * ConfigStore2, opens SignUPINActivity in sign-up mode and finishes this screen.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class ParentSelectDeviceActivity extends Activity {

	/**
	 * Application context assigned in onCreate; because it is not an activity context, the intents
	 * below need FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context=null;

	public void goToLandingActivity(View v) {
		try {
			// goToParentImportantNoteActivity writes "corporate" under the same key, so the last
			// button tapped decides the stored type.
			ConfigStore2.setConfiguration(context,"selectedDeviceType", "personal");	
			Intent i = new Intent(context, SignUPINActivity.class);
			i.putExtra("launchActivity", "signup");
			// NO_HISTORY keeps the sign-up screen off the back stack once it is left, and
			// CLEAR_TOP closes any activities above an existing instance of it.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					|Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			finish();
		} catch (Exception e) {
			ErrorLogger
			.getInstance(context)
			.writeLog(e.toString()
					+ "\r\n[ParentRemoteMonitoringActivity]: Exception occured inside goToParentRemoteMonitoringActivity");
		}
	}

	public void goToParentImportantNoteActivity(View v) {
		try {
			ConfigStore2.setConfiguration(context,"selectedDeviceType", "corporate");
			Intent i = new Intent(context,SignUPINActivity.class);
			i.putExtra("launchActivity", "signup");
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					|Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			finish();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(context)
					.writeLog(e.toString()
							+ "\r\n[ParentSelectDeviceActivity]: Exception occured inside goToParentImportantNoteActivity");
		}
	}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parent_selec_device_new);
		
		context = getApplicationContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
