/*
 * Exercises the kiosk home with the KioskDevice steps. The tests cover reaching it from the
 * launcher, filling its grid through the settings' Manage Apps and Select All, opening apps from
 * tiles, and opening a tile whose app was removed. They also cover leaving with or without the
 * kiosk password, the top-bar buttons, another launcher taking the default home, and an
 * install-status broadcast. The correct kiosk password is 1234, while an empty entry and 4321 are
 * the wrong cases.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.service.WatchDogService;
import com.norribex.vantage.vantagemdm.ui.App_Setting_Page;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.SelectDefaultLauncherGuideScreen;
import com.norribex.vantage.vantagemdm.ui.UpgradeScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The kiosk home (KioskLauncherScreen): entering it, its grid of allowed apps, leaving it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskHomeTest {

	/** Launcher, permission checklist, default-home guide, Next: the kiosk home opens with its watchdog. */
	@Test
	public void enterKioskFromTheLauncher() {
		Application app = KioskDevice.registeredWithPermissions();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();
		// The home intent this returns is not started here; the checklist's Next opens the kiosk
		// instead.
		KioskDevice.makeDefaultHome(checklist);
		AppHost.click(checklist, R.id.nextbtn);

		KioskLauncherScreen kiosk = AppHost.nextOf(KioskLauncherScreen.class);
		assertNotNull(kiosk);
		assertFalse(kiosk.isFinishing());
		// Opening the kiosk finishes the checklist behind it.
		assertTrue(checklist.isFinishing());
		assertTrue(ConfigStore.getPushNotificationRegistered(app));
		assertNotNull(AppHost.startedService(WatchDogService.class));
		// no allowed app yet: the splash logo stands in for the grid
		assertEquals(View.VISIBLE, kiosk.findViewById(R.id.splash_logo_id).getVisibility());
	}

	/** Settings, Manage Apps behind the kiosk password, Select All: back home, each app shows once and opens. */
	@Test
	public void allowedAppsShowOnTheHomeAndOpen() throws Exception {
		KioskDevice.registeredWithPermissions();
		ComponentName notes = AppHost.installApp("com.example.notes", "Notes");
		AppHost.installApp("com.example.maps", "Maps");
		GridView grid = homeWithAllAppsAllowed().findViewById(R.id.apps_list_grid_view);

		// Two installed apps give exactly two tiles, so Select All added each app only once.
		assertEquals(2, grid.getAdapter().getCount());
		KioskDevice.tapTile(grid, "Notes");
		// Tapping a tile starts the main component that installApp returned for that app.
		assertEquals(notes, shadowOf(AppHost.app()).getNextStartedActivity().getComponent());
	}

	/** An allowed app removed after the grid was built: its tile opens the app's store page. */
	@Test
	public void tileOfARemovedAppOpensItsStorePage() throws Exception {
		KioskDevice.registeredWithPermissions();
		ComponentName notes = AppHost.installApp("com.example.notes", "Notes");
		GridView grid = homeWithAllAppsAllowed().findViewById(R.id.apps_list_grid_view);
		// The app is removed after the grid was built, so its tile remains while its package no
		// longer resolves.
		KioskDevice.uninstallApp(notes);

		KioskDevice.tapTile(grid, "Notes");
		Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
		// With nothing left to launch, the tile falls back to a market details URI built from the
		// package name.
		assertEquals("market://details?id=com.example.notes", started.getDataString());
	}

	/** Exit, the kiosk password: the kiosk stops (its lock task too), its HOME entry is disabled, Home shows. */
	@Test
	public void exitWithTheKioskPasswordLeavesTheKiosk() {
		Application app = KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		// The test starts lock task itself so it can see that the exit stops it.
		kiosk.startLockTask();
		AppHost.click(kiosk, R.id.kiosk_exit_tv);
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");

		assertTrue(kiosk.isFinishing());
		// WatchDogService.running is a static flag that the exit clears.
		assertFalse(WatchDogService.running);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, KioskLauncherScreen.class)));
		assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState());
		// The next started activity carries CATEGORY_HOME, handing the device back to a home app.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** An empty or wrong kiosk password shows the error and keeps the kiosk; typing again hides the error. */
	@Test
	public void wrongKioskPasswordKeepsTheKiosk() {
		KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		AppHost.click(kiosk, R.id.kiosk_exit_tv);
		AlertDialog dialog = KioskDevice.passwordDialog();
		// The error view is fetched once and watched across attempts, because the same dialog
		// instance stays open.
		View error = dialog.findViewById(R.id.kiosk_dialg_error_msg);

		KioskDevice.enterPassword(dialog, "");
		assertEquals(View.VISIBLE, error.getVisibility());
		KioskDevice.enterPassword(dialog, "4321");
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(dialog.isShowing());
		assertFalse(kiosk.isFinishing());
		((EditText) dialog.findViewById(R.id.kiosk_pass_et)).append("5");
		assertEquals(View.GONE, error.getVisibility());
	}

	/** As device owner the exit asks no password. */
	@Test
	public void deviceOwnerLeavesWithoutPassword() {
		KioskDevice.registeredWithPermissions();
		AppHost.makeDeviceOwner();
		// the owner app is the home already: Next on the checklist opens the kiosk
		AppHost.click(KioskDevice.openPermissionChecklist(), R.id.nextbtn);
		KioskLauncherScreen kiosk = AppHost.nextOf(KioskLauncherScreen.class);
		AppHost.click(kiosk, R.id.kiosk_exit_tv);

		assertNull(KioskDevice.passwordDialog());
		assertTrue(kiosk.isFinishing());
		// Leaving as device owner also clears the push-registration flag that entering the kiosk
		// sets.
		assertFalse(ConfigStore.getPushNotificationRegistered(AppHost.app()));
	}

	/** The top bar: "set default" (shown while a permission is missing) opens the checklist; "upgrade" the upgrade screen. */
	@Test
	public void topBarOpensChecklistAndUpgrade() {
		KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		// The button is GONE because every permission is granted. performClick still reaches its
		// listener, because it does not check visibility.
		assertEquals(View.GONE, kiosk.findViewById(R.id.set_default_btn).getVisibility());
		kiosk.findViewById(R.id.set_default_btn).performClick();
		assertTrue(AppHost.next() instanceof PermissionEnablerScreen);
		AppHost.click(kiosk, R.id.sync_setting_btn);
		// no premium trial was activated: the upgrade offer, not the premium account
		assertTrue(AppHost.next() instanceof UpgradeScreen);
	}

	/** Another launcher made the default home: the kiosk home gives way to the default-home guide and the checklist. */
	@Test
	public void anotherDefaultHomeSendsTheUserToTheGuide() {
		Application app = KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		ComponentName otherHome = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(otherHome);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// A MAIN/HOME/DEFAULT filter at priority 1 makes the other launcher the preferred home, so
		// the kiosk is no longer the default when it resumes after back.
		home.setPriority(1);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(otherHome, home);
		settings.onBackPressed();

		KioskLauncherScreen kiosk = AppHost.nextOf(KioskLauncherScreen.class);
		// The kiosk home finishes itself once it finds it is not the default home.
		assertTrue(kiosk.isFinishing());
		java.util.List<String> started = new java.util.ArrayList<>();
		// Every started activity is drained, because the guide and the checklist need not be the
		// first or adjacent ones.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(intent.getComponent().getClassName());
		}
		assertTrue(started.contains(SelectDefaultLauncherGuideScreen.class.getName()));
		assertTrue(started.contains(PermissionEnablerScreen.class.getName()));
	}

	/** The installer's answer that the user must confirm an install: the kiosk shows the confirmation. */
	@Test
	public void pendingInstallIsShownForConfirmation() {
		Application app = KioskDevice.registeredWithPermissions();
		KioskDevice.enterKiosk();
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		// Mimics the installer's status broadcast: STATUS_PENDING_USER_ACTION, with the
		// confirmation intent in EXTRA_INTENT, which the kiosk then starts.
		Intent status = new Intent(PackageInstallationUtils.INSTALL_COMPLETE_ACTION)
				.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
				.putExtra(Intent.EXTRA_INTENT, confirm);
		app.sendBroadcast(status);
		AppHost.idle(0);

		assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());
	}

	/** Settings, Manage Apps (kiosk password), Select All, back: the home with every installed app allowed. */
	private static KioskLauncherScreen homeWithAllAppsAllowed() throws Exception {
		KioskSettingScreen settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		AppHost.clickText(settings, "Manage Apps");
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		App_Setting_Page page = AppHost.nextOf(App_Setting_Page.class);
		RecyclerView list = page.findViewById(R.id.application_list);
		// The app list loads asynchronously. Select All is clicked only once at least one row
		// exists, and after 5 seconds the assertion fails.
		assertTrue(AppHost.await(() -> list.getAdapter().getItemCount() > 0, 5000));
		AppHost.clickText(page, "Select All");
		// backHome returns the kiosk home that the settings reopen, so its grid reflects the new
		// selection.
		return KioskDevice.backHome(settings);
	}
}
