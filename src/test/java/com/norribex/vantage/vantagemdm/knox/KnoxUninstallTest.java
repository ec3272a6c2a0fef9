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
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Uninstalling the agent from the kiosk settings (behind the kiosk password) on a Knox-managed
 * device: the Knox admin becomes removable and the app leaves the package-data black lists before
 * the system uninstaller opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxUninstallTest {

	@Test
	public void uninstallLiftsTheKnoxProtections() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		String app = AppHost.app().getPackageName();
		EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(AppHost.app());
		ApplicationPolicy apps = edm.getApplicationPolicy();
		// as the device's protections left it
		edm.setAdminRemovable(false);
		apps.addPackagesToForceStopBlackList(Collections.singletonList(app));
		apps.addPackagesToClearDataBlackList(Collections.singletonList(app));
		Activity settings = AppHost.start(new Intent(AppHost.app(), KioskSettingScreen.class));

		AppHost.click(settings, R.id.uninstall_rl);
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");

		assertTrue(edm.getAdminRemovable());
		assertTrue(apps.getPackagesFromForceStopBlackList().isEmpty());
		assertTrue(apps.getPackagesFromClearDataBlackList().isEmpty());
		Intent uninstall = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("package:" + app, uninstall.getDataString());
	}
}
