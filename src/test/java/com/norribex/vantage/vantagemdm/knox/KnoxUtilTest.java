/*
 * Sets up a Knox-configured device with two installed example apps, sends app-level commands
 * through run, and then reads the Knox ApplicationPolicy and WifiPolicy to show that nothing took
 * effect. Results are read per uuid with result. Battery-optimization and Exchange commands stop
 * at the app's own licence check, while the others fail at the device. The Exchange test relies on
 * commands being handled in order and sends a harmless second command, so that the first is
 * finished before its result is read.
 */
package com.norribex.vantage.vantagemdm.knox;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.ExchangeAccountModal;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Per-app Knox policies sent by server commands to a Knox-managed device whose Knox licence was
 * refused: the device refuses battery-optimization, component, Wi-Fi SSID and app data calls and the
 * app reports each as failed; notification blocking names the apps that are missing and blocks
 * nothing; Exchange accounts stop at the app's own licence check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxUtilTest {

	/**
	 * The Knox ApplicationPolicy of this device, read after each command to show that no list or
	 * app state changed.
	 */
	private ApplicationPolicy apps;

	@Before
	public void knoxDevice() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		apps = EnterpriseDeviceManager.getInstance(AppHost.app()).getApplicationPolicy();
		// Only mail and game are installed, so any other package named in a command counts as
		// absent.
		AppHost.installApp("com.example.mail", "Mail");
		AppHost.installApp("com.example.game", "Game");
	}

	@Test
	public void notificationBlockingNamesMissingAppsAndBlocksNothing() throws Exception {
		// One installed package and one that is not; the report has to name the absent one.
		String result = run(command("blockAppNotifications", "n-1",
				"[{\"appIdentifier\":\"com.example.game\"},{\"appIdentifier\":\"com.example.absent\"}]"));

		assertTrue(result, result.contains("com.example.absent") && result.contains("App not exist"));
		// Even the installed game was not put on the notification blacklist.
		assertTrue(apps.getPackagesFromNotificationBlackList().isEmpty());
	}

	@Test
	public void refusedAppPoliciesAreReportedAsFailed() throws Exception {
		// Four commands in one run; WipeApplicationData takes the package name as plain data, not
		// JSON.
		run(command("batteryOptimizationExceptions", "w-1", "[{\"appIdentifier\":\"com.example.mail\"}]"),
				command("blockAppComponents", "c-1", "[{\"appIdentifier\":\"com.example.game\",\"components\":[\"com.example.game.Store\"]}]"),
				command("wifiSsidWhitelist", "s-1", "[\"Office\"]"),
				command("WipeApplicationData", "s-2", "com.example.game"));

		// Battery-optimization exceptions fail on the app's own licence check, so only this report
		// carries the licence message; for the other three only the FAILURE code is checked.
		assertTrue(result("w-1"), result("w-1").contains("\"error\":\"FAILURE\"") && result("w-1").contains("Knox licence not active"));
		for (String uuid : new String[]{"c-1", "s-1", "s-2"}) {
			assertTrue(result(uuid), result(uuid).contains("\"error\":\"FAILURE\""));
		}
		// State is unchanged: no battery-optimization entry, the game's Store component still
		// enabled, no whitelisted SSID and no SSID restriction.
		assertTrue(apps.getPackagesFromBatteryOptimizationWhiteList().isEmpty());
		assertTrue(apps.getApplicationComponentState(new ComponentName("com.example.game", "com.example.game.Store")));
		WifiPolicy wifi = EnterpriseDeviceManager.getInstance(AppHost.app()).getWifiPolicy();
		assertTrue(wifi.getWifiSsidsFromWhiteLists().isEmpty());
		assertFalse(wifi.isWifiSsidRestrictionActive());
	}

	@Test
	public void exchangeAccountsNeedTheKnoxLicence() throws Exception {
		// Because commands are handled in order, e-1 is finished once n-2, an empty
		// notification-blocking list, has been run.
		run(command("exchangeActiveSync", "e-1", "[{\"emailAddress\":\"kim@mail.example\",\"serverAddress\":\"mail.example\",\"userName\":\"kim\"}]"),
				command("blockAppNotifications", "n-2", "[]"));

		// carried out before the next command, and neither applied nor reported
		assertEquals("", ManagedDevice.result("e-1"));
		// Nothing was stored under "exchangeActiveSync" either.
		assertTrue(new PreferenceStore(AppHost.app()).getObjectMap("exchangeActiveSync", ExchangeAccountModal.ExchangeAccountData.class).isEmpty());
	}
}
