/*
 * Registers a kiosk device and enters the kiosk home, then starts the watchdog service. Each test
 * adds a usage event that moves an app to the front. A foreign app makes the watchdog relaunch the
 * kiosk home. Leaving the kiosk with the password makes the watchdog stop itself. An app recorded
 * as allowed is left in front for the whole wait.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The kiosk watchdog (WatchDogService) that the kiosk home starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskWatchDogTest {

	/** An app that is not allowed comes to the front: the kiosk home is brought back; leaving the kiosk stops the watchdog. */
	@Test
	public void foreignAppInFrontBringsTheKioskBack() throws Exception {
		Application app = KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		// The service object itself is kept so its stop-by-self state can be checked at the end.
		WatchDogService watchDog = AppHost.startService(WatchDogService.class).get();
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		// The foreground event is stamped now, so it falls inside the recent window the watchdog
		// reads.
		shadowOf(usage).addEvent("com.example.game", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);

		// Polls up to 5000 ms for a started activity that is the kiosk home.
		assertTrue(AppHost.await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && KioskLauncherScreen.class.getName().equals(next.getComponent().getClassName());
		}, 5000));

		AppHost.click(kiosk, R.id.kiosk_exit_tv);
		// Exiting needs the kiosk password entered in the dialog that the exit tap opened.
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		assertTrue(AppHost.await(() -> shadowOf(watchDog).isStoppedBySelf(), 5000));
	}

	/** An app allowed in the kiosk comes to the front: it stays there. */
	@Test
	public void allowedAppInFrontIsLeftThere() throws Exception {
		Application app = KioskDevice.registeredWithPermissions();
		// The app is installed and also recorded in the installed-apps table with status
		// "allowed", which is what marks it as permitted in the kiosk.
		AppHost.installApp("com.example.maps", "Maps");
		((MyApplication) app).getDaoSession().getInstalledAppDetailsDao()
				.insert(new AppInfo3(null, "Maps", "com.example.maps", "1.0", null, "allowed"));
		KioskDevice.enterKiosk();
		// The controller is kept so the service can be destroyed at the end, ending its polling.
		ServiceController<WatchDogService> watchDog = AppHost.startService(WatchDogService.class);
		UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usage).addEvent("com.example.maps", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);

		// The check waits the full 2000 ms and expects no kiosk relaunch in that time.
		assertFalse(AppHost.await(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && KioskLauncherScreen.class.getName().equals(next.getComponent().getClassName());
		}, 2000));
		watchDog.destroy();
	}
}
