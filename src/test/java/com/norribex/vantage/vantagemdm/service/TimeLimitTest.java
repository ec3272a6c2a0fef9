/*
 * Checks the foreground-app guard against a week-day time limit sent by the server's
 * timeManagement command. The test puts a package in the foreground and grants hours only on a day
 * other than today. It then starts the guard and expects the block screen to open with the time-up
 * reason.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;


import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Time limits: with week-day hours set by the server's timeManagement command and none allowed today, the
 * guard covers an app the limit covers in the foreground with the time-up block screen (managed mode, as for
 * app blocking).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimeLimitTest {

	@Test
	public void appOnADayWithoutAllowedHoursCoveredByTimeUpScreen() throws Exception {
		ManagedDevice.start("");
		// This package must match the one in the command's apps array, or the limit would not
		// cover it.
		ForegroundAppHost.appInForeground("com.games.racer", "Racer");
		// If today is Monday this picks Tuesday, otherwise Monday, so today never has allowed
		// hours, whatever day the test runs.
		String otherDay = MpcUtil.getCurrentDayName(AppHost.app()).equals("monday") ? "tuesday" : "monday";
		// The only entry allows "0" to "24" on that other day; today has no entry at all.
		JSONObject weekDays = new JSONObject().put(otherDay, new JSONArray().put(new JSONObject().put("startAt", "0").put("endAt", "24")));
		ManagedDevice.run(ManagedDevice.command("timeManagement", new JSONObject().put("type", "WEEK_DAYS").put("name", "School days")
				.put("settings", weekDays).put("apps", new JSONArray().put("com.games.racer"))));

		// The guard starts after the command is applied, so its first check already sees the
		// limit.
		ForegroundAppHost.startGuard();

		// Waits up to 5 s for any started activity; the lines below require it to be DummyActivity
		// with the time-up text in its static blockReason.
		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
		DummyActivity screen = AppHost.nextOf(DummyActivity.class);
		assertNotNull(screen);
		assertEquals("Your allowed time for this app is up.", DummyActivity.blockReason);
	}
}
