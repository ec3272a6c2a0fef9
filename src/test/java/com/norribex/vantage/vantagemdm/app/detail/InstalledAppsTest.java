package com.norribex.vantage.vantagemdm.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.server.ManagementServer;

/** The installed launcher apps: put in the apps table when the app starts, and sent to the server on its command. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InstalledAppsTest {

	/** A launcher app installed on the device. */
	private static void install(String packageName, String label) {
		ShadowPackageManager packages = shadowOf(AppHost.app().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		packages.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void theAppsTableIsFilledWhenTheAppStarts() throws Exception {
		install("com.example.maps", "Maps");
		install("com.example.mail", "Mail");

		AppHost.launch();
		InstalledAppDetailsDao apps = ((MyApplication) AppHost.app()).getDaoSession().getInstalledAppDetailsDao();
		assertTrue(AppHost.await(() -> apps.count() == 2, 5000));

		for (AppInfo3 app : apps.loadAll()) {
			assertTrue(app.getName(), app.getName().equals("com.example.maps") || app.getName().equals("com.example.mail"));
			assertEquals("blocked", app.getDescription());
		}
	}

	@Test
	public void theInstalledAppsListIsSentOnTheServersCommand() throws Exception {
		ManagementServer server = ManagedDevice.start();
		install("com.example.maps", "Maps");

		JSONObject result = ManagedDevice.run(ManagedDevice.command("InstalledApplicationList", ""));

		assertEquals("SUCCESS", result.getString("error"));
		String list = null;
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-APPLIST-")) {
				list = new String(upload.getValue(), StandardCharsets.UTF_8);
			}
		}
		JSONArray apps = new JSONObject(list.trim()).getJSONArray("runningApps");
		assertEquals(1, apps.length());
		assertTrue(apps.getJSONObject(0).toString(), apps.getJSONObject(0).toString().contains("com.example.maps"));
		assertTrue(apps.getJSONObject(0).toString(), apps.getJSONObject(0).toString().contains("Maps"));
	}
}
