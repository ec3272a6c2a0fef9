package com.norribex.vantage.vantagemdm.knox;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Restrictions, blocked apps and kiosk mode on a Samsung device managed through Knox (the
 * managed-mode configuration with Knox support), each set by a server command: read back from
 * the Knox stand-in and reported to the server. The Knox licence is refused, so the firewall
 * policy, which needs it, stops at that check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxRestrictionsTest {

	private EnterpriseDeviceManager edm;

	@Before
	public void knoxDevice() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		edm = EnterpriseDeviceManager.getInstance(AppHost.app());
		ManagedDevice.installSettingsApp();
		AppHost.installApp("com.example.mail", "Mail");
		AppHost.installApp("com.example.game", "Game");
	}

	@Test
	public void restrictionsGoToTheKnoxPolicies() throws Exception {
		String result = run(command("restrictions", "r-1", "{\"DISALLOW_CAMERA\":true,\"DISALLOW_SCREEN_CAPTURE\":true,"
				+ "\"DISALLOW_CONFIG_WIFI\":true,\"lockNotificationBar\":true,\"DISALLOW_APPS_CONTROL\":true,\"NOT_A_RESTRICTION\":true}"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		RestrictionPolicy restrictions = edm.getRestrictionPolicy();
		assertFalse(restrictions.isCameraEnabled(false));
		assertFalse(restrictions.isScreenCaptureEnabled(false));
		assertFalse(edm.getWifiPolicy().isWifiStateChangeAllowed());
		assertTrue(edm.getKioskMode().isStatusBarHidden());
		// apps control: the installed apps can't be force-stopped or have their data cleared
		assertTrue(edm.getApplicationPolicy().getPackagesFromForceStopBlackList().contains("com.example.mail"));
		assertTrue(edm.getApplicationPolicy().getPackagesFromClearDataBlackList().contains("com.example.mail"));
	}

	@Test
	public void blockedAppsAreDisabledAndTheOthersEnabled() throws Exception {
		ApplicationPolicy apps = edm.getApplicationPolicy();
		apps.setApplicationStateList(new String[]{"com.example.mail"}, false);

		String result = run(command("blockedApps", "b-1", "[{\"appIdentifier\":\"com.example.game\"}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertFalse(apps.getApplicationStateEnabled("com.example.game"));
		assertTrue(apps.getApplicationStateEnabled("com.example.mail"));
	}

	@Test
	public void kioskModeDisablesAllButTheAllowedAppsAndLeavingItEnablesThem() throws Exception {
		ApplicationPolicy apps = edm.getApplicationPolicy();

		run(command("kioskMode", "k-1", "[{\"packageName\":\"com.example.mail\",\"appName\":\"Mail\"}]"));

		assertTrue(apps.getApplicationStateEnabled("com.example.mail"));
		assertFalse(apps.getApplicationStateEnabled("com.example.game"));
		// Settings is kept from starting, not disabled
		assertTrue(apps.getApplicationStateEnabled("com.android.settings"));
		assertEquals(Arrays.asList("com.android.settings"), apps.getPackagesFromPreventStartBlackList());

		run(command("kioskMode", "k-2", "[]"));

		assertTrue(apps.getApplicationStateEnabled("com.example.game"));
		assertEquals(Collections.emptyList(), apps.getPackagesFromPreventStartBlackList());
	}

	@Test
	public void firewallNeedsTheKnoxLicence() throws Exception {
		String result = run(command("defenderFirewall", "f-1",
				"{\"rules\":[{\"name\":\"block-ads\",\"action\":\"DENY\",\"ipAddressRange\":\"10.0.0.1\"}]}"));

		assertTrue(result, result.contains("\"error\":\"FAILURE\"") && result.contains("Knox licence not active"));
		assertEquals(0, edm.getFirewall().getRules(15, null).length);
	}
}
