package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The foreground-app guard, started by the background service, covers an app on the blocked-app list with
 * the block screen (managed mode: the guard does nothing while DpcUtil.isEnabledByDefault).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppBlockingTest {

	@Test
	public void blockedAppInForegroundCoveredByBlockScreen() throws Exception {
		ManagedDevice.start("");
		// the blocked-app list as the app keeps it (no writer of this table in the tree)
		ContentValues blocked = new ContentValues();
		blocked.put("package_name", "com.games.racer");
		DatabaseHelper.getInstance(AppHost.app()).getWritableDatabase().insert("blocked_app_list", null, blocked);
		ForegroundAppHost.appInForeground("com.games.racer", "Racer");

		ForegroundAppHost.startGuard();

		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
		DummyActivity screen = AppHost.nextOf(DummyActivity.class);
		assertNotNull(screen);
		assertEquals("Racer is blocked on this device.", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
	}
}
