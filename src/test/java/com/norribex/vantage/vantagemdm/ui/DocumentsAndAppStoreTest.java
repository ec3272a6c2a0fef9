package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantagemdm.kiosk.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.ManagementServer;

/**
 * The premium kiosk's "Documents", "App Store" and "Web Clips" tiles: the documents the server sent, downloaded and
 * opened in a viewer, and the managed apps it sent. The tiles follow the licence the server reports on the upgrade
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocumentsAndAppStoreTest {

	/**
	 * The device's account holds a licence of the given type (seeded on the server as its administrator would), and
	 * the upgrade screen, opened from kiosk settings, has read it back.
	 */
	private static void licence(ManagementServer server, String type) throws Exception {
		server.addUser("owner@example.org", "secret", "Owner");
		server.addLicense("owner@example.org", "LIC-6", type, 5, 30);
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("username_pref", "owner@example.org").putString("license_key_key", "LIC-6").commit();
		ManagedDevice.run();
		AppHost.click(ManagedDevice.settings(), R.id.upgrade_setting_rl);
		AppHost.nextOf(UpgradeScreen.class);
		AppHost.await(() -> !server.requests("/info/get/new").isEmpty(), 10000);
		AppHost.idle(500);
	}

	private static List<String> tiles(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.app_grid_label)).getText().toString());
		}
		return labels;
	}

	private static Activity openTile(String label) {
		GridView grid = AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class)).findViewById(R.id.apps_list_grid_view);
		int position = tiles(grid).indexOf(label);
		grid.performItemClick(null, position, position);
		AppHost.idle(0);
		return AppHost.next();
	}

	@Test
	public void documentsTheServerSentAreDownloadedListedAndOpened() throws Exception {
		ManagementServer server = ManagedDevice.start();
		licence(server, "Premium");
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/handbook.pdf", exchange -> {
			byte[] body = "%PDF-1.4 handbook".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		files.start();
		try {
			JSONObject document = new JSONObject().put("name", "handbook.pdf").put("label", "Handbook").put("status", 0)
					.put("downloadUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/handbook.pdf");
			assertEquals("SUCCESS", ManagedDevice.run(ManagedDevice.command("InstallDocument", new JSONArray().put(document))).getString("error"));
		} finally {
			files.stop(0);
		}

		Activity documents = openTile("Documents");
		GridView grid = documents.findViewById(R.id.apps_list_grid_view);
		assertEquals("[handbook.pdf]", tiles(grid).toString());
		grid.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("%PDF-1.4 handbook", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void managedAppsTheServerSentAreListedAndAnnounced() throws Exception {
		ManagementServer server = ManagedDevice.start();
		licence(server, "Premium");
		JSONArray apps = new JSONArray()
				.put(new JSONObject().put("bundleId", "com.example.expenses").put("name", "Expenses").put("type", "PlayStore"))
				.put(new JSONObject().put("bundleId", "com.example.timesheet").put("name", "Timesheet").put("type", "Enterprise"));
		ManagedDevice.run(ManagedDevice.command("ManagedApplicationList", apps));

		ListView list = openTile("App Store").findViewById(R.id.apps_listview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.apps_list_name)).getText().toString());
		}
		assertEquals("[Expenses, Timesheet]", names.toString());
		NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void theWebClipsTileOpensTheWebClips() throws Exception {
		ManagementServer server = ManagedDevice.start();
		licence(server, "Premium");

		assertTrue(openTile("Web Clips") instanceof WebClipsScreen);
	}

	@Test
	public void aTrialLicenceGetsNoDocumentsOrAppStore() throws Exception {
		ManagementServer server = ManagedDevice.start();
		licence(server, "Trial");

		List<String> tiles = tiles(AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class)).findViewById(R.id.apps_list_grid_view));
		assertFalse(tiles.toString(), tiles.contains("Documents") || tiles.contains("App Store"));
		assertTrue(server.requests("/info/get/new").size() > 0);
	}
}
