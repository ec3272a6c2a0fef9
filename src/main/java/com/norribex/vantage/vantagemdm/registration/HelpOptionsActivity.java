/*
 * Shows a help menu that opens a contact-support screen or a video tutorial web page, and returns
 * to whichever screen opened it. The opener is identified by the static callerActivity, checked by
 * runtime type. Both help actions finish that caller if it is set, clear the field, and then
 * finish this screen. The hardware back key and the on-screen back button both restart the
 * caller's screen and close this one.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class HelpOptionsActivity extends Activity {
	Context appContext = null;
	/**
	 * This static object can differentiate between callers, from Which this
	 * activity called
	 */
	public static Object callerActivity;

	/**
	 * Redirect back to the referral activity while tracing its name.
	 */
	private void navigateToBackScreen() {
		try {
			// An unrecognised or null caller falls back to SettingsActivity.
			if (callerActivity instanceof SettingsActivity) {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						SettingsActivity.class));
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
			} else if (callerActivity instanceof UninstallOptionsActivity) {
				Intent intent = new Intent(getApplicationContext(),
						UninstallOptionsActivity.class);
				// The uninstall screen is reopened with an extra telling it that it came from
				// settings.
				intent.putExtra("callFromActivity", "SettingsActivity");
				startActivity(intent);
			} else {
				startActivity(MpcUtil.buildIntent(getApplicationContext(),
						SettingsActivity.class));
			}
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[HelpOptionsActivity]: Exception occured inside navigateToBackScreen");
		}
	}

	/**
	 * To open the contact support screen.
	 * 
	 * @param view
	 */
	public void goToSupportPage(View view) {
		try {
			Intent intent = new Intent(HelpOptionsActivity.this,
					ContactSupportActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
			// context rather than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			// Closing the opener as well means back from the support screen does not return to it.
			// Clearing the static drops the reference to it.
			if (callerActivity != null) {
				((Activity) callerActivity).finish();
				callerActivity = null;
			}
			finish();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[HelpOptionsActivity]: Exception occured inside goToSupportPage");
		}
	}

	/**
	 * To open a web page to get the Video Tutorial.
	 * 
	 * @param view
	 */
	public void goToVideoTutorialPage(View view) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Opens the tutorial page in whatever app handles ACTION_VIEW for https links.
			browserIntent
					.setData(Uri.parse("https://www.tutorials.example/help/videos/android"));
			appContext.startActivity(browserIntent);
			if (callerActivity != null) {
				((Activity) callerActivity).finish();
				callerActivity = null;
			}
			finish();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[HelpOptionsActivity]: Exception occured inside goToVideoTutorialPage");
		}
	}

	@Override
	public void onBackPressed() {
		// The framework back handling runs first, then the caller's screen is restarted
		// explicitly.
		super.onBackPressed();
		navigateToBackScreen();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.product_help_options);
			appContext = getApplicationContext();
		} catch (Exception e) {
			ErrorLogger
					.getInstance(appContext)
					.log(e.toString()
							+ "\r\n[HelpOptionsActivity]: Exception occured inside onCreate");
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
	protected void onStart() {
		super.onStart();
		// Reports the help screen to analytics each time it becomes visible.
		AnalyticsHelper.checkActivityPermission(this, getResources().getString(
				R.string.help_screen));
	}

	/**
	 * Back button pressed, launch referral activity.
	 * 
	 * @param view
	 */
	public void pressBackButton(View view) {
		try {
			// Same path as the hardware back key, but without the framework back call; any
			// exception is ignored.
			navigateToBackScreen();
			finish();
		} catch (Exception e) {

		}
	}
}
