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

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Per-app Knox policies set by server commands on a Knox-managed device: notification blocking,
 * the battery-optimization whitelist, blocked app components, Wi-Fi SSID lists and app data wipes, read back from the Knox stand-in
 * and reported; Exchange accounts, which need the (refused) Knox licence, stop at that check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxUtilTest {

	private ApplicationPolicy apps;

	@Before
	public void knoxDevice() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		apps = EnterpriseDeviceManager.getInstance(AppHost.app()).getApplicationPolicy();
		AppHost.installApp("com.example.mail", "Mail");
		AppHost.installApp("com.example.game", "Game");
	}

	@Test
	public void notificationsOfInstalledAppsAreBlockedAndMissingAppsNamed() throws Exception {
		String result = run(command("blockAppNotifications", "n-1",
				"[{\"appIdentifier\":\"com.example.game\"},{\"appIdentifier\":\"com.example.absent\"}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\"") && result.contains("com.example.absent") && result.contains("App not exist"));
		assertEquals(Arrays.asList("com.example.game"), apps.getPackagesFromNotificationBlackList());
	}

	@Test
	public void batteryWhitelistFollowsTheLatestList() throws Exception {
		String first = run(command("batteryOptimizationExceptions", "w-1",
				"[{\"appIdentifier\":\"com.example.mail\"},{\"appIdentifier\":\"com.example.game\"}]"));
		assertTrue(first, first.contains("\"error\":\"SUCCESS\""));
		assertEquals(2, apps.getPackagesFromBatteryOptimizationWhiteList().size());

		String second = run(command("batteryOptimizationExceptions", "w-2", "[{\"appIdentifier\":\"com.example.mail\"}]"));

		assertTrue(second, second.contains("\"error\":\"SUCCESS\""));
		assertEquals(Arrays.asList("com.example.mail"), apps.getPackagesFromBatteryOptimizationWhiteList());
	}

	@Test
	public void blockedComponentsAreDisabled() throws Exception {
		String result = run(command("blockAppComponents", "c-1",
				"[{\"appIdentifier\":\"com.example.game\",\"components\":[\"com.example.game.Store\"]}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertFalse(apps.getApplicationComponentState(new ComponentName("com.example.game", "com.example.game.Store")));
	}

	@Test
	public void wifiSsidsAreAllowedOnlyAndAppDataWipedOfInstalledApps() throws Exception {
		String allowed = run(command("wifiSsidWhitelist", "s-1", "[\"Office\"]"));

		assertTrue(allowed, allowed.contains("\"error\":\"SUCCESS\""));
		WifiPolicy wifi = EnterpriseDeviceManager.getInstance(AppHost.app()).getWifiPolicy();
		assertEquals(Arrays.asList("Office"), wifi.getWifiSsidsFromWhiteLists());
		assertTrue(wifi.isWifiSsidRestrictionActive());

		run(command("WipeApplicationData", "s-2", "com.example.game"), command("WipeApplicationData", "s-3", "com.example.absent"));

		assertTrue(result("s-2"), result("s-2").contains("\"error\":\"SUCCESS\""));
		assertTrue(result("s-3"), result("s-3").contains("\"error\":\"FAILURE\""));
	}

	@Test
	public void exchangeAccountsNeedTheKnoxLicence() throws Exception {
		run(command("exchangeActiveSync", "e-1", "[{\"emailAddress\":\"kim@mail.example\",\"serverAddress\":\"mail.example\",\"userName\":\"kim\"}]"),
				command("blockAppNotifications", "n-2", "[]"));

		// carried out before the next command, and neither applied nor reported
		assertEquals("", ManagedDevice.result("e-1"));
		assertTrue(new PreferenceStore(AppHost.app()).getObjectMap("exchangeActiveSync", ExchangeAccountModal.ExchangeAccountData.class).isEmpty());
	}
}
