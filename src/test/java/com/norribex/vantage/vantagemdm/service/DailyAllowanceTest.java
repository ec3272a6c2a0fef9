/*
 * Gives the server a daily allowance of six seconds covering one app that stays in front for
 * twenty. It starts the guard and waits for the time-up block screen. It then reloads the
 * time-management settings to see that the used count was saved along the way.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A daily allowance (timeManagement of type FIXED_HOURS from the server): each second an app the limit covers
 * is in front counts, and once the allowance is used up the guard covers it with the time-up block screen.
 * (Its own class: the guard's polling thread outlives a test.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DailyAllowanceTest {

	@Test
	public void allowanceUsedUpInFrontCoversTheApp() throws Exception {
		ManagedDevice.start("");
		// Twenty seconds of foreground usage outlast the six allowed, so the limit is reached
		// while the app is still in front.
		ForegroundAppHost.appInForeground("com.games.racer", "Racer", 20);
		String today = MpcUtil.getCurrentTimeFormatted(6);
		// Start and current date are both today with nothing used yet, so the whole allowance is
		// counted during this test.
		JSONObject allowance = new JSONObject().put("startDate", today).put("currentDate", today)
				.put("usedSeconds", 0).put("allowedSeconds", 6).put("per", "DAY");
		ManagedDevice.run(ManagedDevice.command("timeManagement", new JSONObject().put("type", "FIXED_HOURS").put("name", "Daily")
				.put("settings", allowance).put("apps", new JSONArray().put("com.games.racer"))));

		ForegroundAppHost.startGuard();

		// The 20000 ms wait leaves room for six one-second counts plus the guard's start-up.
		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 20000);
		assertNotNull(AppHost.nextOf(DummyActivity.class));
		assertEquals("Your allowed time for this app is up.", DummyActivity.blockReason);
		// the count is saved every fifth second in front
		DatabaseHelper.getInstance(AppHost.app()).getTimeManagementSettings();
		// At least one save has happened at five seconds, so the reloaded count is at least 5,
		// even if the sixth second was not saved.
		assertTrue(MpcUtil.cachedCategoryJson.getInt("usedSeconds") >= 5);
	}
}
