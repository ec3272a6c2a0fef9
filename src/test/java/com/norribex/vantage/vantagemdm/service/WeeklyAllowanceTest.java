package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A weekly allowance (FIXED_HOURS per WEEK): a new date on a day other than the week's reset day keeps the seconds
 * used so far, so the allowance nearly used up yesterday runs out today. (Its own class: the guard's polling thread
 * outlives a test.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeeklyAllowanceTest {

	@Test
	public void newDayBeforeTheResetDayKeepsTheWeeksUsage() throws Exception {
		ManagedDevice.start("");
		ForegroundAppHost.appInForeground("com.games.racer", "Racer", 20);
		String tomorrow = MpcUtil.getDayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1);
		JSONObject allowance = new JSONObject().put("startDate", "20000103").put("currentDate", "20000103")
				.put("usedSeconds", 3598).put("allowedSeconds", 3600).put("per", "WEEK").put("lastModifiedDay", tomorrow);
		ManagedDevice.run(ManagedDevice.command("timeManagement", new JSONObject().put("type", "FIXED_HOURS").put("name", "Weekly")
				.put("settings", allowance).put("apps", new JSONArray().put("com.games.racer"))));

		ForegroundAppHost.startGuard();

		assertTrue(AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 20000));
		assertNotNull(AppHost.nextOf(DummyActivity.class));
		assertEquals("Your allowed time for this app is up.", DummyActivity.blockReason);
		assertEquals(MpcUtil.getCurrentTimeFormatted(6), MpcUtil.cachedCategoryJson.getString("currentDate"));
	}
}
