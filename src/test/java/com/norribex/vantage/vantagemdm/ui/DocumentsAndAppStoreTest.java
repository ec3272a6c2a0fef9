/*
 * Checks the premium kiosk tiles against a local management server. licence seeds an account and a
 * licence of the given type and links the device to them. It then runs a command round and opens
 * the upgrade screen, so the app stores the licence type. Each test sends its commands with
 * ManagedDevice.run and opens a tile through openTile. Documents come from a small HTTP server,
 * and the file behind the viewer intent is read back to prove the download.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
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
	 * The managed device whose account holds a licence of the given type (seeded on the server as its administrator
	 * would), and the upgrade screen, opened from kiosk settings, has read it back.
	 */
	private static ManagementServer licence(String type) throws Exception {
		ManagementServer server = ManagedDevice.start("");
		server.addUser("owner@example.org", "secret", "Owner");
		server.addLicense("owner@example.org", "LIC-6", type, 5, 30);
		KioskDevice.accountEmail("owner@example.org");
		// The device is pointed at the seeded key before the round, so the round and the upgrade
		// screen both see this licence.
		ConfigStore2.setLicenseKey("LIC-6");
		ManagedDevice.run();
		// The upgrade screen reads the licence back; the wait of up to 10 s ends when the stored
		// type equals the requested one, for example "Trial".
		AppHost.click(ManagedDevice.settings(), R.id.upgrade_setting_rl);
		AppHost.nextOf(UpgradeScreen.class);
		assertTrue(AppHost.await(() -> type.equals(ConfigStore2.getLicenseType(AppHost.app())), 10000));
		return server;
	}

	private static Activity openTile(String label) {
		// A fresh kiosk home is started on every call, so its grid reflects the current licence
		// and commands; AppHost.next returns the activity the tapped tile started.
		KioskDevice.tapTile(AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class)).findViewById(R.id.apps_list_grid_view), label);
		return AppHost.next();
	}

	@Test
	public void documentsTheServerSentAreDownloadedListedAndOpened() throws Exception {
		licence("Premium");
		// The file is served on loopback at an ephemeral port, which is read back into the URL
		// below; finally stops the server even if the command fails.
		HttpServer files = AppHost.serve("/handbook.pdf", "%PDF-1.4 handbook");
		try {
			JSONObject document = new JSONObject().put("name", "handbook.pdf").put("label", "Handbook").put("status", 0)
					.put("downloadUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/handbook.pdf");
			// The result text doubles as the failure message; the download must be complete here,
			// because the file is read later, after the server has stopped.
			String result = ManagedDevice.run(ManagedDevice.command("InstallDocument", new JSONArray().put(document)));
			assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		} finally {
			files.stop(0);
		}

		Activity documents = openTile("Documents");
		GridView grid = documents.findViewById(R.id.apps_list_grid_view);
		// The tile shows the document's name, not its label "Handbook".
		assertEquals("[handbook.pdf]", KioskDevice.tiles(grid).toString());
		// Position 0 is the only document; the started intent must be ACTION_VIEW with the PDF
		// type, and its path must point to a local copy holding the served bytes.
		grid.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("%PDF-1.4 handbook", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void managedAppsTheServerSentAreListedAndAnnounced() throws Exception {
		licence("Premium");
		JSONArray apps = new JSONArray()
				.put(new JSONObject().put("bundleId", "com.example.expenses").put("name", "Expenses").put("type", "PlayStore"))
				.put(new JSONObject().put("bundleId", "com.example.timesheet").put("name", "Timesheet").put("type", "Enterprise"));
		// Two apps with different type fields are sent, and both must be listed in the order sent.
		ManagedDevice.run(ManagedDevice.command("ManagedApplicationList", apps));

		ListView list = openTile("App Store").findViewById(R.id.apps_listview);
		List<String> names = new ArrayList<>();
		// Rows are built through the adapter's getView, so every row is read without laying out
		// the ListView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.apps_list_name)).getText().toString());
		}
		assertEquals("[Expenses, Timesheet]", names.toString());
		NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is expected for the whole list, not one per app.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void theWebClipsTileOpensTheWebClips() throws Exception {
		licence("Premium");

		// openTile returns whatever activity was started next, and here it must be WebClipsScreen.
		assertTrue(openTile("Web Clips") instanceof WebClipsScreen);
	}

	@Test
	public void aTrialLicenceGetsNoDocumentsOrAppStore() throws Exception {
		ManagementServer server = licence("Trial");

		// The tile list goes into the failure message; a Trial licence must show neither Documents
		// nor App Store.
		List<String> tiles = KioskDevice.tiles(AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class)).findViewById(R.id.apps_list_grid_view));
		assertFalse(tiles.toString(), tiles.contains("Documents") || tiles.contains("App Store"));
		// At least one request to this endpoint shows the licence was asked of the server.
		assertTrue(server.requests("/info/get/new").size() > 0);
	}
}
