/*
 * Starts the managed-device harness with an empty configuration, makes the app device owner, and
 * sends a sequence of server commands. Each outcome is read back from the DevicePolicyManager
 * shadow and from the reported results. The passcode command sets the password policy of this
 * app's admin component, and the lock, unlock, wipe, camera and clear-password commands then run
 * against that same admin. The steps depend on their order: the unlock check compares against the
 * policy the first passcode command set.
 */
package com.norribex.vantage.vantagemdm.manager;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The passcode policy and the lock, unlock, wipe, camera and clear-password actions on a device-owner device, sent by the
 * server: read back from the DevicePolicyManager's shadow and reported. (One test: the controller
 * binds the DevicePolicyManager of the first application it meets for the whole process.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DevicePolicyControllerTest {

	@Test
	public void passcodePolicyLockUnlockAndWipe() throws Exception {
		ManagedDevice.start("");
		// Device ownership comes before any command, and the policy is then read back for the
		// DeviceOwnerReceiver component.
		AppHost.makeDeviceOwner();
		DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = DeviceOwnerReceiver.getComponentName(AppHost.app());

		// The checks below map the fields as follows: volumeLevel becomes the minimum length,
		// timeout the expiration, pollInterval the time to lock, maxRetries the history length,
		// and batteryLevel the failed attempts before wipe; the quality comes out alphanumeric.
		String passcode = run(command("passcode", "p-1", "{\"volumeLevel\":6,\"timeout\":30,\"pollInterval\":5,"
				+ "\"maxRetries\":3,\"batteryLevel\":10,\"kioskMode\":true}"));

		assertTrue(passcode, passcode.contains("\"error\":\"SUCCESS\""));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		// The timeout counts in days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds
		// Integer.MAX_VALUE. The L keeps the product in long arithmetic so it does not overflow.
		assertEquals(30L * 24 * 60 * 60 * 1000, dpm.getPasswordExpirationTimeout(admin));
		// pollInterval counts in minutes: 5 × 60 × 1000 = 300,000 ms.
		assertEquals(5L * 60 * 1000, dpm.getMaximumTimeToLock(admin));
		assertEquals(3, dpm.getPasswordHistoryLength(admin));
		assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
		// kept for the passcode policy viewer, after the result is reported
		assertTrue(AppHost.await(() -> !new PreferenceStore(AppHost.app()).getString("passcode").isEmpty(), 5000));
		assertEquals(6, new PreferenceStore(AppHost.app()).getObject("passcode", DeviceSettings.class).getVolumeLevel());

		// A non-numeric volumeLevel makes the whole passcode command fail; the lock, unlock and
		// wipe commands follow in the same run.
		run(command("passcode", "p-2", "{\"volumeLevel\":\"six\"}"), command("LockDevice", "l-1", null),
				command("UnlockDevice", "l-2", null), command("WipeDevice", "l-3", null));

		assertTrue(result("p-2"), result("p-2").contains("\"error\":\"FAILURE\""));
		assertTrue(result("l-1"), result("l-1").contains("\"error\":\"SUCCESS\""));
		// LockDevice shows through the KeyguardManager, which now reports the keyguard locked.
		assertTrue(((KeyguardManager) AppHost.app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		// unlocking sets an empty screen-lock password with the reset token; the policy comes back after it
		assertTrue(result("l-2"), result("l-2").contains("\"error\":\"SUCCESS\""));
		// getLastSetPassword gives the empty password that unlocking set, and the quality is still
		// alphanumeric afterwards.
		assertEquals("", shadowOf(dpm).getLastSetPassword());
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
		assertTrue(result("l-3"), result("l-3").contains("\"error\":\"SUCCESS\""));
		// Exactly one wipe call reached the DevicePolicyManager.
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());

		// CameraAccess takes "false" as plain data to turn the camera off, which getCameraDisabled
		// then confirms.
		run(command("CameraAccess", "k-1", "false"), command("ClearPassword", "k-2", null));

		assertTrue(result("k-1"), result("k-1").contains("\"error\":\"SUCCESS\""));
		assertTrue(dpm.getCameraDisabled(admin));
		assertTrue(result("k-2"), result("k-2").contains("\"error\":\"SUCCESS\""));
	}
}
