/*
 * Sends server commands (restrictions, blockedApps, kioskMode) to a device made device owner. It
 * checks their effects through the shadowed DevicePolicyManager and UserManager and through what
 * ConfigStore2 keeps. ManagedDevice.run returns the reply sent to the server, and each test looks
 * for a SUCCESS error field in it. The setup must run in order: the device is started, then made
 * owner, and only then are the policy manager and admin component fetched. Finally a Settings
 * package and two sample apps are installed for the commands to act on.
 */
package com.norribex.vantage.vantagemdm.restrictions;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Device restrictions, blocked apps and kiosk mode on a device-owner device, each set by a server
 * command: read back from the DevicePolicyManager's shadow and reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceRestrictionsTest {

	/**
	 * Policy manager read back by every test to see suspended and hidden packages.
	 */
	private DevicePolicyManager dpm;
	/**
	 * Admin component, passed with every DevicePolicyManager query as the owning admin.
	 */
	private ComponentName admin;

	@Before
	public void deviceOwner() throws Exception {
		ManagedDevice.start("");
		// Becoming device owner comes after start and before the admin component is read, so the
		// policy calls below are made as owner.
		AppHost.makeDeviceOwner();
		dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = DeviceOwnerReceiver.getComponentName(AppHost.app());
		// Gives kiosk mode a Settings package to suspend.
		ManagedDevice.installSettingsApp();
		AppHost.installApp("com.example.mail", "Mail");
		AppHost.installApp("com.example.game", "Game");
	}

	@Test
	public void restrictionsBecomeUserRestrictionsAndUnknownKeysAreSkipped() throws Exception {
		// A true value sets a user restriction and false leaves it clear. A key that is not a
		// known restriction is skipped without failing the whole command.
		String result = run(command("restrictions", "r-1",
				"{\"DISALLOW_CAMERA\":true,\"DISALLOW_CONFIG_WIFI\":true,\"DISALLOW_SMS\":false,\"NOT_A_RESTRICTION\":true}"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		UserManager users = (UserManager) AppHost.app().getSystemService(Context.USER_SERVICE);
		assertTrue(users.hasUserRestriction(UserManager.DISALLOW_CAMERA));
		assertTrue(users.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI));
		assertFalse(users.hasUserRestriction(UserManager.DISALLOW_SMS));
		// The unknown key still ends up in the stored map of applied restrictions, so the stored
		// map and the live restrictions can differ.
		assertEquals(Boolean.TRUE, ConfigStore2.getAppliedRestrictions(AppHost.app()).get("NOT_A_RESTRICTION"));
	}

	@Test
	public void blockedAppsAreSuspendedAndTheOthersReleased() throws Exception {
		// The mail app is suspended beforehand so the test shows that apps missing from the new
		// list are released, not only that listed ones are suspended.
		dpm.setPackagesSuspended(admin, new String[]{"com.example.mail"}, true);

		String result = run(command("blockedApps", "b-1", "[{\"appIdentifier\":\"com.example.game\"}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertTrue(dpm.isPackageSuspended(admin, "com.example.game"));
		assertFalse(dpm.isPackageSuspended(admin, "com.example.mail"));
		// The stored suspended list holds only the listed game.
		assertEquals("com.example.game", ConfigStore2.getSuspendedAppsList(AppHost.app()).getItems().get(0).getAppIdentifier());
	}

	@Test
	public void kioskModeHidesAllButTheAllowedAppsAndLeavingItShowsThemAgain() throws Exception {
		// Entering kiosk mode with one allowed app hides every other installed app and launches
		// the kiosk home.
		String entered = run(command("kioskMode", "k-1", "[{\"packageName\":\"com.example.mail\",\"appName\":\"Mail\"}]"));

		assertTrue(entered, entered.contains("\"error\":\"SUCCESS\""));
		assertFalse(dpm.isApplicationHidden(admin, "com.example.mail"));
		assertTrue(dpm.isApplicationHidden(admin, "com.example.game"));
		// Settings is suspended, not hidden
		assertFalse(dpm.isApplicationHidden(admin, "com.android.settings"));
		assertTrue(dpm.isPackageSuspended(admin, "com.android.settings"));
		// The stored kiosk entry keeps the package name in its device-id field.
		assertEquals("com.example.mail", ConfigStore2.getKioskAppsList(AppHost.app()).get(0).getDeviceId());
		assertEquals(KioskLauncherScreen.class.getName(), org.robolectric.Shadows.shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

		// no block list stored: leaving kiosk mode releases Settings too
		String left = run(command("kioskMode", "k-2", "[]"));

		assertTrue(left, left.contains("\"error\":\"SUCCESS\""));
		assertFalse(dpm.isApplicationHidden(admin, "com.example.game"));
		assertFalse(dpm.isPackageSuspended(admin, "com.android.settings"));
		assertTrue(ConfigStore2.getKioskAppsList(AppHost.app()).isEmpty());
	}

	@Test
	public void settingsOnTheBlockListStaysSuspendedAfterKioskMode() throws Exception {
		// run takes several commands and applies them in order, so Settings is on the block list
		// before kiosk mode starts and ends.
		run(command("blockedApps", "b-2", "[{\"appIdentifier\":\"com.android.settings\"}]"),
				command("kioskMode", "k-3", "[{\"packageName\":\"com.example.mail\"}]"),
				command("kioskMode", "k-4", "[]"));

		// Leaving kiosk mode releases Settings only when it is not on the stored block list.
		assertTrue(dpm.isPackageSuspended(admin, "com.android.settings"));
		assertFalse(dpm.isApplicationHidden(admin, "com.example.game"));
	}
}
