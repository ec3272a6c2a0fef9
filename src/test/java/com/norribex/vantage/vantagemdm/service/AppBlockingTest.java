/*
 * Starts the guard the way the app does, with a blocked app reported in the foreground. It checks
 * that the block screen opens with the app's label in its message.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The foreground-app guard, started by the background service, covers an app that the server's blockedApps
 * command lists with the block screen (managed mode: the guard does nothing while DpcUtil.isEnabledByDefault).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppBlockingTest {

	@Test
	public void blockedAppInForegroundCoveredByBlockScreen() throws Exception {
		// An empty argument to start is also what the other device tests pass.
		ManagedDevice.start("");
		ForegroundAppHost.appInForeground("com.games.racer", "Racer");
		// This command form carries no id, unlike the two-argument calls with an id elsewhere.
		ManagedDevice.run(ManagedDevice.command("blockedApps", "[{\"appIdentifier\":\"com.games.racer\"}]"));

		ForegroundAppHost.startGuard();

		// The await result is not asserted; nextOf and the null check below decide whether the
		// block screen started within 5000 ms.
		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
		DummyActivity screen = AppHost.nextOf(DummyActivity.class);
		assertNotNull(screen);
		// The message is built from the label the app was installed with, not its package name.
		assertEquals("Racer is blocked on this device.", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
	}
}
