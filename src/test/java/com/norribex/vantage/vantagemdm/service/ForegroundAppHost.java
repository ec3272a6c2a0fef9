package com.norribex.vantage.vantagemdm.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
		Application app = AppHost.app();
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = packageName;
		info.nonLocalizedLabel = label;
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = info;
		shadowOf(app.getPackageManager()).installPackage(packageInfo);

		ApplicationInfo self = app.getApplicationInfo();
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, self.uid, self.packageName, AppOpsManager.MODE_ALLOWED);
		ActivityManager.RunningTaskInfo ownTask = new ActivityManager.RunningTaskInfo();
		ownTask.topActivity = new ComponentName(app, SplashScreen.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(ownTask));

		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
						.setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
	}

	/**
	 * Starts the background service as the kiosk launcher and the periodic job start it, and the guard it
	 * starts in turn, as Android would.
	 */
	static void startGuard() {
		Application app = AppHost.app();
		Robolectric.buildService(SecureSecondService.class, new Intent(app, SecureSecondService.class)).create().startCommand(0, 1);
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (TaskProtector.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(TaskProtector.class, intent).create().startCommand(0, 1);
				return;
			}
		}
		throw new AssertionError("TaskProtector was not started");
	}
}
