/*
 * Checks two routes by which installed launcher apps reach the app. At launch, the apps table
 * reached through the Application's DAO session gets one row per installed app. On the
 * InstalledApplicationList command, an upload whose name contains -APPLIST- and which holds a
 * runningApps array is sent to the server. The first test only launches the app; the second starts
 * the managed device and runs the command without launching any activity.
 */
package com.norribex.vantage.vantagemdm.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.ManagementServer;

/** The installed launcher apps: put in the apps table when the app starts, and sent to the server on its command. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InstalledAppsTest {

	@Test
	public void theAppsTableIsFilledWhenTheAppStarts() throws Exception {
		AppHost.installApp("com.example.maps", "Maps");
		AppHost.installApp("com.example.mail", "Mail");

		// The rows appear after launch, so the count is polled until it is exactly the two
		// installed apps, for up to 5000 ms.
		AppHost.launch();
		InstalledAppDetailsDao apps = ((MyApplication) AppHost.app()).getDaoSession().getInstalledAppDetailsDao();
		assertTrue(AppHost.await(() -> apps.count() == 2, 5000));

		for (AppInfo3 app : apps.loadAll()) {
			// name holds the package name, not the label, and each row must be one of the two
			// installed packages.
			assertTrue(app.getName(), app.getName().equals("com.example.maps") || app.getName().equals("com.example.mail"));
			// Every app stored at start has the description "blocked".
			assertEquals("blocked", app.getDescription());
		}
	}

	@Test
	public void theInstalledAppsListIsSentOnTheServersCommand() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		AppHost.installApp("com.example.maps", "Maps");

		String result = ManagedDevice.run(ManagedDevice.command("InstalledApplicationList", ""));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		String list = null;
		// Uploads are keyed by name, and the one containing -APPLIST- holds the list; if several
		// match, the last one iterated is kept. With no match, list stays null and trim on the
		// next line throws.
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-APPLIST-")) {
				list = new String(upload.getValue(), StandardCharsets.UTF_8);
			}
		}
		// Only com.example.maps was installed, so there is exactly one entry, and it holds both
		// the package name and the label Maps.
		JSONArray apps = new JSONObject(list.trim()).getJSONArray("runningApps");
		assertEquals(1, apps.length());
		assertTrue(apps.getJSONObject(0).toString(), apps.getJSONObject(0).toString().contains("com.example.maps"));
		assertTrue(apps.getJSONObject(0).toString(), apps.getJSONObject(0).toString().contains("Maps"));
	}
}
