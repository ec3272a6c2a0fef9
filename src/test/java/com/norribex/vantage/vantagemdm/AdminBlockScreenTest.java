/*
 * Robolectric tests that drive the device-lock command end to end. adminDevice starts the managed
 * device, marks DeviceOwnerReceiver active on the shadowed DevicePolicyManager and stores the
 * device lock password and registered email. Each test then runs a command through
 * ManagedDevice.run and works the resulting AdminBlockScreen through AppHost's typing, clicking
 * and waiting helpers. The tests that check passwords with the server first register the account
 * on ManagedDevice.server, so the lock screen's check has a user to find.
 */
package com.norribex.vantage.vantagemdm;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The device-lock command on a device whose admin is active: the device is locked with the device
 * lock password and the lock screen is shown over the keyguard; that screen opens with the device
 * lock password or, checked with the server, the account's password. Removing the admin rights is
 * the same command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminBlockScreenTest {

	/**
	 * Set by adminDevice; the assertions read the last password and the admin state through its
	 * shadow.
	 */
	private DevicePolicyManager dpm;

	private void adminDevice() throws Exception {
		ManagedDevice.start("");
		dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Makes isAdminActive report true for the receiver, which REMOVE_ADMIN_RIGHTS later turns
		// back to false.
		shadowOf(dpm).setActiveAdmin(DeviceOwnerReceiver.getComponentName(AppHost.app()));
		// stored at sign-in
		ConfigStore2.setDeviceLockPassword(AppHost.app(), "ab12cd");
		ConfigStore2.setRegisteredEmailAddress(AppHost.app(), "kim@mail.example");
	}

	/**
	 * Types into device_lock_password_textfield, then taps the "Unlock" text.
	 */
	private static void unlockWith(Activity lockScreen, String password) {
		AppHost.type(lockScreen, R.id.device_lock_password_textfield, password);
		AppHost.clickText(lockScreen, "Unlock");
	}

	@Test
	public void lockCommandLocksTheDeviceBehindTheLockScreen() throws Exception {
		adminDevice();

		String locked = run(command("deviceLock", "d-1", "LOCK_DEVICE"));

		// The response is the assertion message, so a failure shows the whole reply.
		assertTrue(locked, locked.contains("\"error\":\"SUCCESS\""));
		Intent lockScreen = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(AdminBlockScreen.class.getName(), lockScreen.getComponent().getClassName());
		// The password set on the device is the stored one written twice: "ab12cd" becomes
		// "ab12cdab12cd".
		assertEquals("ab12cdab12cd", shadowOf(dpm).getLastSetPassword());
		assertTrue(((KeyguardManager) AppHost.app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

		String removed = run(command("deviceLock", "d-2", "REMOVE_ADMIN_RIGHTS"));

		assertTrue(removed, removed.contains("\"error\":\"SUCCESS\""));
		// After the second command the receiver is no longer an active admin.
		assertFalse(dpm.isAdminActive(DeviceOwnerReceiver.getComponentName(AppHost.app())));
	}

	@Test
	public void lockScreenOpensWithTheDeviceLockPasswordOrTheUnlockKey() throws Exception {
		adminDevice();
		run(command("deviceLock", "d-3", "LOCK_DEVICE"));
		Activity lockScreen = AppHost.next();

		unlockWith(lockScreen, "ab12cd");

		assertTrue(lockScreen.isFinishing());
		// A successful unlock leaves "enabled" under "admin_righ_status" in the
		// "st_configurations" preferences.
		assertEquals("enabled", AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("admin_righ_status", null));

		// The screen is started again directly, without a command, to try the second kind of key.
		Activity again = AppHost.start(new Intent(AppHost.app(), AdminBlockScreen.class));
		// The first six characters of the mapping id also unlock; for example, a mapping id of
		// "7f3a9c21" gives "7f3a9c".
		unlockWith(again, ManagedDevice.mappingId.substring(0, 6));

		assertTrue(again.isFinishing());
	}

	@Test
	public void lockScreenExplainsTheUnlockKeyAndCancelCloses() throws Exception {
		adminDevice();
		run(command("deviceLock", "d-5", "LOCK_DEVICE"));
		Activity lockScreen = AppHost.next();

		AppHost.clickText(lockScreen, "How do I get the unlock key?");

		assertEquals(lockScreen.getString(R.string.admin_lock_screen_unlockkey_popup_body_label), AppHost.alertMessage());

		AppHost.clickText(lockScreen, "Cancel");

		assertTrue(lockScreen.isFinishing());
	}

	@Test
	public void lockScreenChecksAnotherPasswordWithTheServer() throws Exception {
		adminDevice();
		ManagedDevice.server.addUser("kim@mail.example", "new-secret", "Kim");
		run(command("deviceLock", "d-4", "LOCK_DEVICE"));
		Activity lockScreen = AppHost.next();

		unlockWith(lockScreen, "wrong-one");
		// The server's answer comes asynchronously, so the test waits up to 10 s for an alert; the
		// wrong password leaves the screen open.
		assertTrue(AppHost.await(() -> AppHost.lastAlert() != null, 10000));
		assertFalse(lockScreen.isFinishing());

		unlockWith(lockScreen, "new-secret");

		// An accepted server password finishes the screen, again after waiting up to 10 s.
		assertTrue(AppHost.await(lockScreen::isFinishing, 10000));
		// the server's password becomes the device lock password
		assertEquals("new-secret", ConfigStore2.getDeviceLockPassword(AppHost.app()));
	}

	@Test
	public void lockScreenWithAnEmptyMappingIdChecksWithTheServer() throws Exception {
		adminDevice();
		ManagedDevice.server.addUser("kim@mail.example", "new-secret", "Kim");
		run(command("deviceLock", "d-6", "LOCK_DEVICE"));
		Activity lockScreen = AppHost.next();
		// The mapping id is cleared only once the screen is up; the server-known password must
		// still open it.
		ConfigStore2.setMappingId(AppHost.app(), "");

		unlockWith(lockScreen, "new-secret");

		assertTrue(AppHost.await(lockScreen::isFinishing, 10000));
	}
}
