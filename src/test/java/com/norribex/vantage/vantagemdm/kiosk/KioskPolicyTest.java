/*
 * Checks that a kioskMode command queued on the test management server reaches the kiosk home. The
 * device runs in managed mode with the kiosk permissions granted and two installed apps, and the
 * command lists both apps with Maps marked autoLaunch.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The kiosk policy from the management server (managed mode: commands are fetched only there).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskPolicyTest {

	/** Opening the settings fetches the kiosk policy: the home grid shows each allowed app once, auto-launch apps start. */
	@Test
	public void kioskPolicyRebuildsTheHomeGrid() throws Exception {
		ManagedDevice.start("");
		KioskDevice.grantPermissions();
		AppHost.installApp("com.example.notes", "Notes");
		ComponentName maps = AppHost.installApp("com.example.maps", "Maps");
		ManagedDevice.server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"kioskMode\",\"uuid\":\"k-1\",\"data\":["
				+ "{\"packageName\":\"com.example.notes\",\"appName\":\"Notes\"},"
				+ "{\"packageName\":\"com.example.maps\",\"appName\":\"Maps\",\"autoLaunch\":true}]}");
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		GridView grid = kiosk.findViewById(R.id.apps_list_grid_view);
		// Until the command is fetched, the grid is empty.
		assertEquals(0, grid.getAdapter().getCount());

		KioskDevice.openSettings(kiosk);
		// The grid fills asynchronously after the fetch, so it is polled for up to 10 seconds.
		assertTrue(AppHost.await(() -> grid.getAdapter().getCount() > 0, 10000));
		assertEquals(2, grid.getAdapter().getCount());
		Intent launched = shadowOf(AppHost.app()).getNextStartedActivity();
		// The launched intent may name the app by component or only by package. Either way it must
		// be the maps package, the one marked autoLaunch.
		assertEquals(maps.getPackageName(), launched.getComponent() != null ? launched.getComponent().getPackageName() : launched.getPackage());
	}
}
