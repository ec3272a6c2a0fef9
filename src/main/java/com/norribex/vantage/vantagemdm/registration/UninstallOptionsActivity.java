/*
 * Offers to remove the app, with cancel, help and back actions. onCreate keeps the
 * "callFromActivity" extra in callingActivity, which back navigation uses to reopen
 * SettingsActivity or ExpiredLicenceActivity. removeApplication sets the uninstall flag, has
 * MpcUtil remove admin rights, then launches the uninstaller for this package.
 */
package com.norribex.vantage.vantagemdm.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norribex.vantage.vantagemdm.ExpiredLicenceActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.AnalyticsHelper;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.FontChanger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

public class UninstallOptionsActivity extends AppCompatActivity {

	Context context = null;
	/**
	 * Stays empty when the intent carries no extras.
	 */
	String callingActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.uninstall_options_screen);
			setToolBarProperties();
			setLogoFonts();
			context = getApplicationContext();
			Bundle args = getIntent().getExtras();
			if (args != null) {
				callingActivity = args.getString("callFromActivity");
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"
					+ "[UninstallOptionsActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.checkActivityPermission(this,
				"Uninstall Option Screen");
	}

	@Override
	public void onBackPressed() {
		// The default super.onBackPressed finishes this screen. NEW_TASK is needed because the
		// start goes through the application context, NO_HISTORY drops the reopened screen once
		// left, and CLEAR_TOP removes activities above an existing instance.
		super.onBackPressed();
		try {
			Intent intent = null;
			if (callingActivity.equalsIgnoreCase("SettingsActivity")) {
				intent = new Intent(context, SettingsActivity.class);
			} else if (callingActivity
					.equalsIgnoreCase("ExpiredLicenceActivity")) {
				intent = new Intent(context, ExpiredLicenceActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			finish();
		} catch (Exception e) {
		}
	}

	public void removeApplication(View v) {
		try {

			AnalyticsHelper.checkContextPermission(context, "Uninstall");
			// Order matters: Android will not uninstall an app that is an active device admin, so
			// admin rights are removed before the uninstaller starts.
			ConfigStore2.setUninstallFlag(context, "yes");
			MpcUtil.applyDeviceLockAction("REMOVE_ADMIN_RIGHTS", context);
			MpcUtil.launchUninstaller(this, context.getPackageName());
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"
					+ "[UninstallOptionsActivity]: Exception occured inside removeApplication");
		}
	}

	public void onPressingCancelBtn(View v) {
		try {

			Intent intent = null;
			if (callingActivity.equalsIgnoreCase("SettingsActivity")) {
				intent = new Intent(context, SettingsActivity.class);
			} else if (callingActivity
					.equalsIgnoreCase("ExpiredLicenceActivity")) {
				intent = new Intent(context, ExpiredLicenceActivity.class);
			} else if (callingActivity.equalsIgnoreCase("SignUPINActivity")) {
			}
			// Closes this screen, showing whatever lies beneath it on the back stack.
			finish();
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"
					+ "[UninstallOptionsActivity]: Exception occured inside onPressingCancelBtn");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void onPressingHelpBtn(View v) {
		try {
			// This instance is stored in HelpOptionsActivity.callerActivity before the help screen
			// starts.
			HelpOptionsActivity.callerActivity = this;
			Intent intent = MpcUtil.buildIntent(getApplicationContext(),
					HelpOptionsActivity.class);
			startActivity(intent);
			AnalyticsHelper.checkContextPermission(context, "Help");
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(e.toString() + "\r\n"
					+ "[UninstallOptionsActivity]: Exception occured inside onPressingHelpBtn");
		}

	}

	private void setToolBarProperties() {
		try {
			// getSupportActionBar returns null when the theme has no action bar, leaving the
			// toolbar untouched.
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
			}
		} catch (Exception e) {
			ErrorLogger.getInstance(context).log(
					"[SignUPINActivity] inside setToolBarProperties() Exception : "
							+ e.toString());
		}
	}

	/**
	 * Applies bold and regular Roboto fonts from the app's assets to the two logo views.
	 */
	private void setLogoFonts() {
		FontChanger
				.setLayoutFonts(this, R.id.logo_id, "fonts/Roboto-Bold.ttf");
		FontChanger.setLayoutFonts(this, R.id.logo_id2,
				"fonts/Roboto-Regular.ttf");
	}

}
