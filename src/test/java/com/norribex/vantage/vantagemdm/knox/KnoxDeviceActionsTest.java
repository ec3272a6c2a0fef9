/*
 * Runs five device actions through the managed-device harness on a Knox-configured device, then
 * checks what the app reported and that the device state never changed. ManagedDevice.start must
 * come first so that the commands reach an app in the Knox configuration. run then sends the
 * commands in order, and result or server.commandResults read back what the app reported under
 * each uuid.
 */
package com.norribex.vantage.vantagemdm.knox;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.custom.CustomDeviceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Device actions sent by the server to a Knox-managed device whose Knox licence was refused: the
 * device refuses lock, unlock, wipe, reboot and power off, and the app reports each as failed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxDeviceActionsTest {

	@Test
	public void lockUnlockWipeRebootAndPowerOffAreRefusedAndReported() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");

		// All five go in one run call, each with its own uuid so their reports can be told apart;
		// none of them takes data, hence null.
		run(command("LockDevice", "a-1", null), command("UnlockDevice", "a-2", null), command("WipeDevice", "a-3", null),
				command("RebootDevice", "a-4", null), command("PowerOffDevice", "a-5", null));

		for (String uuid : new String[]{"a-1", "a-2", "a-3"}) {
			// The first argument is JUnit's failure message, so a failing check prints the
			// reported text.
			assertTrue(result(uuid), result(uuid).contains("\"error\":\"FAILURE\""));
		}
		// reboot and power off report their start first, then the refusal
		for (String uuid : new String[]{"a-4", "a-5"}) {
			// Reboot and power off each send a second report after the first, so the test polls
			// until two are recorded before reading index 1, the refusal.
			assertTrue(AppHost.await(() -> ManagedDevice.server.commandResults(uuid).size() == 2, 5000));
			List<String> results = ManagedDevice.server.commandResults(uuid);
			assertTrue(results.get(1), results.get(1).contains("\"error\":\"FAILURE\"") && results.get(1).contains("Knox licence not active"));
		}
		// The refusals left the device as it was: not locked, no reboot requested and not powered
		// off.
		assertFalse(EnterpriseDeviceManager.getInstance(AppHost.app()).getPasswordPolicy().isLocked());
		assertTrue(shadowOf((PowerManager) AppHost.app().getSystemService(Context.POWER_SERVICE)).getRebootReasons().isEmpty());
		assertFalse(CustomDeviceManager.getInstance().getSystemManager().isPoweredOff());
	}
}
