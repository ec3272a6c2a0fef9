/*
 * Offers three ways to turn protection off: for a period, through SettingTimeManagingActivity;
 * until it is turned back on, by clearing the blocking state here; or by uninstalling, through
 * UninstallOptionsActivity. Navigation goes through the application context, so each intent
 * started through it carries FLAG_ACTIVITY_NEW_TASK. onPause finishes the activity, so any screen
 * opened from here, including help, leaves this one closed behind it. Both the hardware and the
 * on-screen back action return to SettingsActivity.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

/**
 *
 * Options for disabling protection: for a set period of time, until it is turned on again,
 * or by uninstalling the app.
 */

public class SettingOptionsActivity extends Activity {
	ImageView disableIcon = null;

	ImageView belowDisableView = null;

	/**
	 * Application context, set in onCreate; most navigation here starts activities through it.
	 */
	Context appContext = null;
	TextView lineOneTextView = null;

	/**
	 * Uninstall VantageMdm.
	 *
	 * @param view the view
	 */
	public void UninstallApp(View view)
	{
		try
		{
			// Passes "SettingsActivity" under "callFromActivity". NO_HISTORY keeps the uninstall
			// screen out of the back stack once the user leaves it. This activity is not finished
			// here; onPause finishes it when the new screen covers it.
			Intent intent = new Intent(appContext, UninstallOptionsActivity.class);
			intent.putExtra("callFromActivity", "SettingsActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);

		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SettingsActivity]: Exception occured inside UninstallApp");
		}
	}

	/**
	 * to go back to Settings Activity
	 *
	 * @param view
	 */

	public void goToBackScreen(View view)
	{
		// Calls the superclass back handling directly rather than the override, so
		// SettingsActivity is started once, not twice.
		super.onBackPressed();
		Intent intent = new Intent(appContext, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		finish();
	}

	/**
	 * Button Used to call another activity (SettingTimeManagingActivity)
	 *
	 * @param view
	 */
	public void goToSettingTimeManagmentActivity(View view)
	{
		try
		{
			// The analytics event is recorded before navigating, so it is logged even if starting
			// the next screen throws.
			AnalyticsHelper.checkContextPermission(appContext,
				getResources().getString(R.string.disable_protection_screen_for_a_period_time));

			Intent intent = new Intent(appContext, SettingTimeManagingActivity.class);

			// NEW_TASK is needed because the intent is started from the application context rather
			// than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			finish();

		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SettingsActivity]: Exception occured inside goToSettingTimeManagmentActivity");

		}

	}

	/**
	 * When user click on the back button of the device.. then this intent will
	 * go to the SettingsActivity
	 */
	@Override
	public void onBackPressed() {
		// Default back handling finishes this activity; SettingsActivity is then started
		// explicitly so back always lands there.
		super.onBackPressed();
		Intent intent = new Intent(appContext, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		finish();
	}

	/** Initializes variables of the activity.. **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_settings_child_panorama);
			appContext = getApplicationContext();
			lineOneTextView = (TextView) findViewById(R.id.text_line_one);
			// Html.fromHtml renders the markup in the string resource as styled text.
			lineOneTextView.setText(
					Html.fromHtml(getResources().getString(R.string.disable_vantagemdm_option_detail_text_line_one)));
			disableIcon = (ImageView) findViewById(R.id.disableicon);
			int height = disableIcon.getHeight();
			AppLogger.logInfo("SettingsActivity: hieght of disable icon is " +
					height);

			belowDisableView = (ImageView) findViewById(R.id.below_disable_empty);
			belowDisableView.setMaxHeight(height);
		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SettingsActivity]: Exception occured inside onCreate");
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
		// Finishing on every pause means this screen never stays in the back stack. Opening help
		// or any other screen closes it, and coming back needs a fresh launch.
		finish();
	}

	public void onPressingHelpBtn(View view)
	{
		try
		{
			AnalyticsHelper.checkContextPermission(appContext,
				getResources().getString(R.string.disable_protection_screen_help));
			// Stores this activity in the static HelpOptionsActivity.callerActivity before help
			// starts; onPause then finishes this activity as soon as help covers it.
			HelpOptionsActivity.callerActivity = SettingOptionsActivity.this;
			Intent intent = MpcUtil.buildIntent(getApplicationContext(),
					HelpOptionsActivity.class);
			startActivity(intent);

		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SettingOptionActivity]: Exception occured inside onPressingHelpBtn");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.checkActivityPermission(this,
			getResources().getString(R.string.disable_protection_screen));
	}

	/**
	 * 
	 * @param view
	 * 
	 * this method will perform task of disable App_block status, re_enabled App_block value. 
	 *  
	 */
	public void performSettingandGoBackToSettingsActivity(View view)
	{
		try
		{
			AnalyticsHelper.checkContextPermission(appContext,
				getResources().getString(R.string.disable_protection_screen_until_i_turn_on));
			// All three state changes are made before SettingsActivity is started.
			// MpcUtil.isAppRegistered and the stored blocking status are set to false, and the
			// stored re-enable schedule becomes "-1".
			MpcUtil.isAppRegistered = false;
			ConfigStore2.setAppBlockingStatus(getApplicationContext(),
					false);
			ConfigStore2.setReenableSchedule(getApplicationContext(),
					"-1");
			Intent intent = new Intent(appContext, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			finish();

		} catch (Exception e) {
			ErrorLogger.getInstance(appContext).logError(e.toString() + "\r\n" + "[SettingOptionActivity]: Exception occured inside performSettingandGoBackToSettingsActivity");
		}
	}

}
