package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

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
 * Time limits: with week-day hours set and none allowed today, the guard covers a managed app in the
 * foreground with the time-up block screen (managed mode, as for app blocking).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimeLimitTest {

	@Test
	public void appOnADayWithoutAllowedHoursCoveredByTimeUpScreen() throws Exception {
		ManagedDevice.start("");
		DatabaseHelper db = DatabaseHelper.getInstance(AppHost.app());
		// the app's stored time-limit state and uploaded apps (no writer of them from the server in the tree)
		String otherDay = MpcUtil.getCurrentDayName(AppHost.app()).equals("monday") ? "tuesday" : "monday";
		JSONObject weekDays = new JSONObject().put(otherDay, new JSONArray().put(new JSONObject().put("startAt", "0").put("endAt", "24")));
		db.insertTimeManagement("WEEK_DAYS", "School days", weekDays, new JSONArray());
		ContentValues uploaded = new ContentValues();
		uploaded.put("uuid", MpcUtil.generateNameUuid("com.games.racer"));
		uploaded.put("name", "Racer");
		db.getWritableDatabase().insert("tbl_uploaded_icons_detail", null, uploaded);
		ForegroundAppHost.appInForeground("com.games.racer", "Racer");

		ForegroundAppHost.startGuard();

		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
		DummyActivity screen = AppHost.nextOf(DummyActivity.class);
		assertNotNull(screen);
		assertEquals("Your allowed time for this app is up.", DummyActivity.blockReason);
	}
}
