/*
 * Launches the splash screen in several device states and checks what it does at once and where it
 * routes after a one-second idle. State is set before launch through the ConfigStore2 mapping id,
 * the mode flags, device-owner provisioning and grantEveryPermission. The After method sets
 * DpcUtil.isEnabledByDefault back to true, so a test that changes the mode does not leak into the
 * next. Routing goes to the device-type choice on a first launch, to the permission screen while
 * anything is missing, and to the kiosk launcher once everything is granted.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.location.LocationManager;
import android.widget.Switch;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.ParentSelectDeviceActivity;
import com.norribex.vantage.vantagemdm.app.usage.AppsUsageService;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.service.OneTimeFileCreatorService;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * The launcher (ui.SplashScreen): its start-up work and its routing after one second, on the first launch and
 * on later launches with a stored mapping id, with and without every permission.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashScreenTest {

	@After
	public void standAloneKiosk() {
		// isEnabledByDefault is static and outlives the test that changed it; restoring it keeps
		// later tests in the stand-alone kiosk mode.
		DpcUtil.isEnabledByDefault = true;
	}

	/** The device state of every permission the kiosk asks for but the screen-cast consent. */
	private static void grantEveryPermission(Application app) {
		// Each line sets one condition: location and storage permissions, the GPS provider, this
		// app as active device admin, and the overlay permission.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(DeviceOwnerReceiver.getComponentName(app));
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void firstLaunchPreRegistersAndOpensTheDeviceTypeChoice() throws Exception {
		Application app = AppHost.app();
		// provisioned as device owner: the splash also reads the network-logging state
		AppHost.makeDeviceOwner();
		Activity splash = AppHost.launch();
		assertTrue(splash instanceof SplashScreen);
		// At start the splash disables the kiosk launcher component; a later test checks it
		// enabled again.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, KioskLauncherScreen.class)));
		assertNotNull(ConfigStore.getScreenResolution());
		assertEquals("https://live-server.company.example", MpcUtil.LIVE_SERVER_URL);
		// Nothing is started yet, because routing waits for the one-second delay.
		assertNull(shadowOf(app).peekNextStartedActivity());

		// After the delay the stand-alone kiosk pre-registers, storing a key and a Trial licence
		// type, and starts the file service.
		AppHost.idle(1000);
		assertEquals("YOUR_LICENSE_KEY", ConfigStore2.getLicenseKey());
		assertEquals("Trial", ConfigStore2.getLicenseType(app));
		assertNotNull(AppHost.startedService(OneTimeFileCreatorService.class));
		assertTrue(AppHost.next() instanceof ParentSelectDeviceActivity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mappedPremiumDeviceWithEveryPermissionOpensTheKiosk() throws Exception {
		Application app = AppHost.app();
		ConfigStore2.setMappingId(app, "1001");
		grantEveryPermission(app);
		// premium turned on with the upgrade screen's switch
		Activity upgrade = AppHost.start(new Intent(app, UpgradeScreen.class));
		AppHost.idle(0);
		Switch premium = upgrade.findViewById(R.id.switchAB);
		// Clicking the switch turns premium on, which the stored upgrade status confirms.
		premium.performClick();
		assertTrue(ConfigStore2.getUpgradeStatus());

		// the screen-cast consent is still missing: the permission screen asks for it
		AppHost.launch();
		// With only the screen-cast consent missing, routing goes to the permission screen.
		AppHost.idle(1000);
		Activity permissions = AppHost.next();
		assertTrue(permissions instanceof PermissionEnablerScreen);
		permissions.findViewById(R.id.screen_cast_settings_permission).performClick();
		ShadowActivity.IntentForResult consent = shadowOf(permissions).getNextStartedActivityForResult();
		// Returning RESULT_OK with an intent whose action is "consent" plays the user's consent;
		// the application keeps that intent as its projection data.
		shadowOf(permissions).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("consent"));
		assertEquals("consent", ((MyApplication) app).getProjectionData().getAction());

		// the next start of the launcher goes to the kiosk
		AppHost.launch();
		AppHost.idle(1000);
		// With everything granted, the third launch starts the kiosk launcher, enables its
		// component, starts the watchdog and records push registration.
		Intent kiosk = shadowOf(app).getNextStartedActivity();
		assertEquals(KioskLauncherScreen.class.getName(), kiosk.getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, KioskLauncherScreen.class)));
		assertNotNull(AppHost.startedService(WatchDogService.class));
		assertTrue(ConfigStore.getPushNotificationRegistered(app));
	}

	@Test
	public void mappedDeviceWithoutTheKioskAsHomeOpensThePermissionScreen() throws Exception {
		Application app = AppHost.app();
		ConfigStore2.setMappingId(app, "1001");
		grantEveryPermission(app);
		// the free kiosk also wants to be the default launcher, and the splash has just disabled its home screen
		AppHost.launch();
		AppHost.idle(1000);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PermissionEnablerScreen.class.getName(), next.getComponent().getClassName());
		// No watchdog is started on this path, unlike the kiosk path.
		assertNull(AppHost.startedService(WatchDogService.class));
	}

	@Test
	public void managedModeAsksForTheRegistrationCheck() throws Exception {
		// The flags are set before the application is fetched and the splash launched.
		AppHost.setModeFlags("isEnabledByDefault=false");
		Application app = AppHost.app();
		AppHost.launch();
		boolean sent = false;
		// Broadcasts are read right after launch, with no idle, so the verify-registration
		// broadcast is sent during start-up and not after the delay.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			sent |= PackageInstallationUtils.VERIFY_REGISTRATION_ACTION.equals(broadcast.getAction());
		}
		assertTrue(sent);
		AppHost.idle(1000);
		// no pre-registration outside the stand-alone kiosk
		assertNull(ConfigStore2.getLicenseKey());
		assertTrue(AppHost.next() instanceof ParentSelectDeviceActivity);
	}

	@Test
	public void debugButtonsStartTheUsageServiceAndStopTheVpn() throws Exception {
		Application app = AppHost.app();
		Activity splash = AppHost.launch();
		AppHost.clickText(splash, "App Usage");
		assertNotNull(AppHost.startedService(AppsUsageService.class));
		AppHost.clickText(splash, "Stop VPN");
		// The Stop VPN button opens the transparent VPN screen, and the extra tells it to stop
		// rather than start.
		Intent vpn = shadowOf(app).getNextStartedActivity();
		assertEquals(VpnConnectionTransparentScreen.class.getName(), vpn.getComponent().getClassName());
		assertEquals("vpn_activity_intent_msg_stop", vpn.getStringExtra("vpn_activity_intent_msg_key"));
	}
}
