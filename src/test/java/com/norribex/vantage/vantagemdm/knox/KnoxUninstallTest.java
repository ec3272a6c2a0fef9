/*
 * Opens the kiosk settings screen, taps the uninstall row and answers the kiosk password dialog,
 * then inspects the activity the app started. The uninstall request points at this app's own
 * package. The Knox force-stop blacklist stays empty, because the device refused the Knox calls.
 */
package com.norribex.vantage.vantagemdm.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantagemdm.kiosk.R;
import com.samsung.android.knox.EnterpriseDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Uninstalling the agent from the kiosk settings (behind the kiosk password) on a Knox-managed
 * device whose Knox licence was refused: lifting the Knox protections is refused by the device,
 * and the app goes on to the system uninstaller.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxUninstallTest {

	@Test
	public void uninstallGoesOnWhenTheKnoxProtectionsCantBeLifted() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		String app = AppHost.app().getPackageName();
		Activity settings = AppHost.start(new Intent(AppHost.app(), KioskSettingScreen.class));

		AppHost.click(settings, R.id.uninstall_rl);
		// The uninstall flow only goes on after the password dialog accepts "1234".
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");

		Intent uninstall = shadowOf(AppHost.app()).getNextStartedActivity();
		// The data URI is "package:" followed by the package name; this is how the uninstall
		// intent names the app to remove.
		assertEquals("package:" + app, uninstall.getDataString());
		assertTrue(EnterpriseDeviceManager.getInstance(AppHost.app()).getApplicationPolicy().getPackagesFromForceStopBlackList().isEmpty());
	}
}
