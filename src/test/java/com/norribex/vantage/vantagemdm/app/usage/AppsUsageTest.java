/*
 * Feeds two usage records into Robolectric's UsageStatsManager shadow, clicks App Usage on the
 * splash screen and starts AppsUsageService. It then reads the upload the server receives under a
 * name containing -APPUSAGE-. Only the maps record is expected back, with its 25 minutes of
 * foreground time given in seconds. The launcher's one-minute record must be left out.
 */
package com.norribex.vantage.vantagemdm.app.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.ManagementServer;

/** The apps' foreground time, collected from the device's usage statistics and sent to the server ("App Usage" on the splash). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsUsageTest {

	@Test
	public void theUsageSinceTheLastReportIsSent() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		// Both records cover the minute up to now, read once so that both share the same end time.
		long now = System.currentTimeMillis();
		ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) AppHost.app().getSystemService(Context.USAGE_STATS_SERVICE));
		usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName("com.example.maps").setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(25 * 60_000).build());
		usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName("com.example.launcher").setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setTotalTimeInForeground(60_000).build());

		Activity splash = AppHost.launch();
		// The App Usage entry on the shown splash activity is clicked first, and then the service
		// is started directly.
		AppHost.clickText(splash, "App Usage");
		AppHost.startService(AppsUsageService.class);

		// Polls for up to 10000 ms for any upload whose name contains -APPUSAGE-.
		assertTrue(AppHost.await(() -> server.uploads().keySet().stream().anyMatch(name -> name.contains("-APPUSAGE-")), 10000));
		String report = null;
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-APPUSAGE-")) {
				report = new String(upload.getValue(), StandardCharsets.UTF_8);
			}
		}
		// The report is a JSON array whose first object holds the apps array.
		JSONArray apps = new JSONArray(report.trim()).getJSONObject(0).getJSONArray("apps");
		assertEquals(1, apps.length());
		JSONObject maps = apps.getJSONObject(0);
		assertEquals("com.example.maps", maps.getString("packageName"));
		// 25 * 60_000 ms divided by 1000 gives 1500 seconds.
		assertEquals(25 * 60, maps.getLong("usageTime"));
	}
}
