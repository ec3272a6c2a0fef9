package com.norribex.vantage.vantagemdm.knox;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.custom.CustomDeviceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Device actions sent by the server to a Knox-managed device: lock, unlock, wipe, reboot and power
 * off go through the Knox stand-in and are reported.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxDeviceActionsTest {

	@Test
	public void lockUnlockWipeRebootAndPowerOffGoThroughKnox() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(AppHost.app());

		run(command("LockDevice", "a-1", null));
		assertTrue(result("a-1"), result("a-1").contains("\"error\":\"SUCCESS\""));
		assertTrue(edm.getPasswordPolicy().isLocked());

		run(command("UnlockDevice", "a-2", null), command("WipeDevice", "a-3", null),
				command("RebootDevice", "a-4", null), command("PowerOffDevice", "a-5", null));

		assertTrue(result("a-2"), result("a-2").contains("\"error\":\"SUCCESS\""));
		assertFalse(edm.getPasswordPolicy().isLocked());
		assertTrue(result("a-3"), result("a-3").contains("\"error\":\"SUCCESS\""));
		assertTrue(result("a-4"), result("a-4").contains("\"error\":\"SUCCESS\""));
		assertEquals(Arrays.asList("admin"), shadowOf((PowerManager) AppHost.app().getSystemService(Context.POWER_SERVICE)).getRebootReasons());
		assertTrue(result("a-5"), result("a-5").contains("\"error\":\"SUCCESS\""));
		// the success is reported before the device powers off
		assertTrue(AppHost.await(() -> CustomDeviceManager.getInstance().getSystemManager().isPoweredOff(), 5000));
	}
}
