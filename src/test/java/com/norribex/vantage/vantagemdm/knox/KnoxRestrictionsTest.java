/*
 * Each test starts from the Knox-configured device prepared in knoxDevice and sends one or two
 * server commands through run. It then reads the Knox policy objects from the
 * EnterpriseDeviceManager to show that nothing was applied. The restrictions test also checks the
 * list of names in the failure report; the others check that app states, blacklists and firewall
 * rules stay empty.
 */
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

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Restrictions, blocked apps and kiosk mode sent by the server to a Samsung device managed through
 * Knox (the managed-mode configuration with Knox support) whose Knox licence was refused: the
 * device refuses each policy call, and the app reports the restrictions that failed; the firewall
 * policy stops at the app's own licence check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxRestrictionsTest {

	/**
	 * Taken in knoxDevice from the Knox configuration; every test reads the device policies
	 * through it.
	 */
	private EnterpriseDeviceManager edm;

	@Before
	public void knoxDevice() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		edm = EnterpriseDeviceManager.getInstance(AppHost.app());
		// Installed before every test so that the commands below name packages present on the
		// device.
		ManagedDevice.installSettingsApp();
		AppHost.installApp("com.example.mail", "Mail");
		AppHost.installApp("com.example.game", "Game");
	}

	@Test
	public void refusedRestrictionsAreReportedAsFailed() throws Exception {
		// Five keys the app knows, plus NOT_A_RESTRICTION, which it does not.
		String result = run(command("restrictions", "r-1", "{\"DISALLOW_CAMERA\":true,\"DISALLOW_SCREEN_CAPTURE\":true,"
				+ "\"DISALLOW_CONFIG_WIFI\":true,\"lockNotificationBar\":true,\"DISALLOW_APPS_CONTROL\":true,\"NOT_A_RESTRICTION\":true}"));

		assertTrue(result, result.contains("\"error\":\"FAILURE\""));
		// The failed names come back space-separated in the order they were sent. The list closes
		// with a quote right after DISALLOW_APPS_CONTROL, so the unknown key is not among the
		// reported failures.
		assertTrue(result, result.contains("DISALLOW_CAMERA DISALLOW_SCREEN_CAPTURE DISALLOW_CONFIG_WIFI lockNotificationBar DISALLOW_APPS_CONTROL\""));
		// None of the refusals changed the device: the camera is allowed, Wi-Fi state changes are
		// allowed and the status bar is shown.
		assertTrue(edm.getRestrictionPolicy().isCameraEnabled(false));
		assertTrue(edm.getWifiPolicy().isWifiStateChangeAllowed());
		assertFalse(edm.getKioskMode().isStatusBarHidden());
	}

	@Test
	public void blockedAppsAndKioskModeLeaveEveryAppEnabled() throws Exception {
		// blockedApps targets the game and kioskMode names the mail app; both go in one run, in
		// that order.
		run(command("blockedApps", "b-1", "[{\"appIdentifier\":\"com.example.game\"}]"),
				command("kioskMode", "k-1", "[{\"packageName\":\"com.example.mail\",\"appName\":\"Mail\"}]"));

		ApplicationPolicy apps = edm.getApplicationPolicy();
		// Both apps remain enabled, and no package was put on the prevent-start list.
		assertTrue(apps.getApplicationStateEnabled("com.example.game"));
		assertTrue(apps.getApplicationStateEnabled("com.example.mail"));
		assertEquals(Collections.emptyList(), apps.getPackagesFromPreventStartBlackList());
	}

	@Test
	public void firewallNeedsTheKnoxLicence() throws Exception {
		String result = run(command("defenderFirewall", "f-1",
				"{\"rules\":[{\"name\":\"block-ads\",\"action\":\"DENY\",\"ipAddressRange\":\"10.0.0.1\"}]}"));

		// This command fails on the app's own licence check, with the "Knox licence not active"
		// text, rather than at a Knox call.
		assertTrue(result, result.contains("\"error\":\"FAILURE\"") && result.contains("Knox licence not active"));
		// No firewall rule was added.
		assertEquals(0, edm.getFirewall().getRules(15, null).length);
	}
}
