/*
 * Opens the expired-licence screen with the flags sign-in uses and follows its buttons. Uninstall
 * leads to the uninstall options, whose own Uninstall removes the admin, stores the flag and asks
 * the system to remove the app. Close and Back both lead to the sign-in form.
 */
package com.norribex.vantage.vantagemdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.registration.UninstallOptionsActivity;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The expired-licence screen, opened the way sign-in opens it on the server's "402", and the uninstall
 * options it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExpiredLicenceTest {

	/**
	 * Each call builds and starts a new instance, so both tests, and both steps of the second
	 * test, begin from a fresh screen.
	 */
	private static Activity expiredScreen(Application app) {
		Intent intent = new Intent(app, ExpiredLicenceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return AppHost.start(intent);
	}

	@Test
	public void expiredLicenceLeavesOnlyUninstall() throws Exception {
		Application app = AppHost.app();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Only an active admin is set, not a device owner, so the later isAdminActive check shows
		// that the options screen removed it.
		shadowOf(dpm).setActiveAdmin(DeviceOwnerReceiver.getComponentName(app));
		Activity expired = expiredScreen(app);
		// Only checks that the body text is filled in, whatever its words.
		assertTrue(((TextView) expired.findViewById(com.norribex.vantagemdm.kiosk.R.id.expired_sc_body_textView)).getText().length() > 0);

		AppHost.clickText(expired, "Uninstall");
		Activity options = AppHost.next();
		assertTrue(options instanceof UninstallOptionsActivity);
		// The extra names the screen to return to, which the Back step at the end checks.
		assertEquals("ExpiredLicenceActivity", options.getIntent().getStringExtra("callFromActivity"));

		// Both screens use the same label; clickText searches only the activity passed to it.
		AppHost.clickText(options, "Uninstall");
		assertEquals("yes", ConfigStore2.getConfiguration(app, "uninstall_flag"));
		assertFalse(dpm.isAdminActive(DeviceOwnerReceiver.getComponentName(app)));
		// The uninstall intent is the first one queued after next() took the options screen.
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:" + app.getPackageName(), uninstall.getDataString());

		// back from the options returns to the expired screen
		options.onBackPressed();
		assertTrue(AppHost.next() instanceof ExpiredLicenceActivity);
	}

	@Test
	public void expiredScreenClosesToSignIn() throws Exception {
		Application app = AppHost.app();
		Activity expired = expiredScreen(app);
		AppHost.clickText(expired, "Close");
		Activity signIn = AppHost.next();
		assertTrue(signIn instanceof SignUPINActivity);
		assertEquals("signin", signIn.getIntent().getStringExtra("launchActivity"));
		// Close finishes the expired screen after starting sign-in.
		assertTrue(expired.isFinishing());

		// A new expired screen, so Back is checked separately from Close.
		expired = expiredScreen(app);
		expired.onBackPressed();
		signIn = AppHost.next();
		assertTrue(signIn instanceof SignUPINActivity);
		assertEquals("signin", signIn.getIntent().getStringExtra("launchActivity"));
	}
}
