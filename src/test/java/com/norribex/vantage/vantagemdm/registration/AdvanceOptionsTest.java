/*
 * Sets up the state in which the toggle shows admin rights on: the receiver is active in the
 * DevicePolicyManager shadow and the stored admin status is "enabled". The first click removes the
 * active admin. The second click, now from off, starts the system's add-device-admin screen for a
 * result, naming this app's receiver and carrying an explanation.
 */
package com.norribex.vantage.vantagemdm.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device-admin toggle of the advanced options: switching it off gives up the admin rights,
 * switching it on asks the system to add this app's admin receiver.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdvanceOptionsTest {

	@Test
	public void toggleRemovesAndRequestsTheAdminRights() {
		Context app = AppHost.app();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = DeviceOwnerReceiver.getComponentName(app);
		// The shadow and the stored status are both set before the screen starts, so the first
		// click switches the toggle from on to off.
		shadowOf(dpm).setActiveAdmin(admin);
		ConfigStore2.setAdminRightStatus(app, "enabled");
		Activity options = AppHost.start(new Intent(app, AdvanceOptionsActivity.class));

		AppHost.click(options, R.id.toggleButton1);

		// Switching off gives the admin up in the DevicePolicyManager itself, not only in the
		// stored status.
		assertFalse(dpm.isAdminActive(admin));

		AppHost.click(options, R.id.toggleButton1);

		// The second click activates nothing directly; it only starts the system request for a
		// result.
		ShadowActivity.IntentForResult request = shadowOf(options).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		// EXTRA_DEVICE_ADMIN must name this app's DeviceOwnerReceiver component.
		assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertTrue(request.intent.hasExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
	}
}
