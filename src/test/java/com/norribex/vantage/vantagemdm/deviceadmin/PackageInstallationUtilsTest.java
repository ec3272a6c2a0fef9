package com.norribex.vantage.vantagemdm.deviceadmin;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Removing an app the server names: a device owner uninstalls it silently through the package
 * installer; on a Knox device the uninstall needs the (refused) Knox licence.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PackageInstallationUtilsTest {

	@Test
	public void deviceOwnerUninstallsSilently() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		AppHost.installApp("com.example.game", "Game");

		String result = run(command("RemoveApplication", "u-1", "com.example.game"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertNotNull(shadowOf(AppHost.app().getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.game"));
	}

	@Test
	public void knoxUninstallNeedsTheKnoxLicence() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		AppHost.installApp("com.example.game", "Game");

		String result = run(command("RemoveApplication", "u-2", "com.example.game"));

		assertTrue(result, result.contains("\"error\":\"FAILURE\"") && result.contains("Phone is not supporting DO/PO/Knox"));
		assertNull(shadowOf(AppHost.app().getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.game"));
	}
}
