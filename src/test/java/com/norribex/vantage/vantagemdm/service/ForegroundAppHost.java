/*
 * Builds the device state that the foreground-app guard reads: an installed app, usage access
 * granted, and this app's own task list. It also adds a usage-stats record that puts the app in
 * front from one second ago. startGuard then starts the background service and asserts that the
 * guard service was started from it. Tests call appInForeground first, then send commands, then
 * startGuard.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ui.SplashScreen;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The device state the foreground-app guard (TaskProtector) reads, as a device with usage access granted
 * reports it: an installed app in the foreground (usage stats of the last seconds), this app's own task
 * (getRunningTasks gives the caller only its own tasks); and the start of the guard as the app does it.
 */
final class ForegroundAppHost {

	private ForegroundAppHost() {
	}

	/** Installs the app, grants this app usage access and reports the app as just used in the foreground. */
	static void appInForeground(String packageName, String label) {
		// Zero seconds makes a record whose first and last timestamps are both one second ago.
		appInForeground(packageName, label, 0);
	}

	/** As above, with the app kept in front for the given seconds (its usage stats reach that far). */
	static void appInForeground(String packageName, String label, int seconds) {
		Application app = AppHost.app();
		AppHost.installApp(packageName, label);
		AppHost.setUsageAccess(AppOpsManager.MODE_ALLOWED);
		// The task list holds a single task of this app with the splash screen on top.
		ActivityManager.RunningTaskInfo ownTask = new ActivityManager.RunningTaskInfo();
		ownTask.topActivity = new ComponentName(app, SplashScreen.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(ownTask));

		// The record runs from one second ago for the given seconds. For 20 seconds that is now −
		// 1000 to now + 19000 ms, with last use one second ago.
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 1000 + seconds * 1000L).setLastTimeUsed(now - 1000).build());
	}

	/**
	 * Starts the background service as the kiosk launcher and the periodic job start it, and the guard it
	 * starts in turn, as Android would.
	 */
	static void startGuard() {
		// The service is created and given one start command (flags 0, start id 1), which is what
		// starts the guard.
		Robolectric.buildService(SecureSecondService.class, new Intent(AppHost.app(), SecureSecondService.class)).create().startCommand(0, 1);
		// startService returns null when no start of that service was recorded, and that fails the
		// test at once.
		if (AppHost.startService(TaskProtector.class) == null) {
			throw new AssertionError("TaskProtector was not started");
		}
	}
}
