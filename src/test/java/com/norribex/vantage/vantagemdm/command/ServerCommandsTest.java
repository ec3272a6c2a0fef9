package com.norribex.vantage.vantagemdm.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * Server commands in the managed mode: the kiosk's settings screen fetches the device's pending
 * commands (GET /secure/cmd/issuance), the processor carries each out and reports it (PUT
 * commands/status/completed).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerCommandsTest {

	private ManagementServer server;
	private String mappingId;

	@Before
	public void mappedManagedDevice() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		server = AppHost.server();
		AppHost.pointAt(server.url());
		AppHost.makeDeviceOwner();
		// the mapping that registration stored
		mappingId = server.addMapping("KEY-1", "U1", "Front desk", "udid-1").mappingId;
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", mappingId).commit();
	}

	/** The kiosk home as the app opens it, then its settings button. */
	private Activity openKioskSettings() {
		KioskNavigator.launchKiosk(AppHost.app(), KioskLauncherScreen.class);
		Activity kiosk = AppHost.nextOf(KioskLauncherScreen.class);
		AppHost.click(kiosk, R.id.kiosk_settings_btn);
		return AppHost.nextOf(KioskSettingScreen.class);
	}

	private boolean reported(String uuid, String error) throws InterruptedException {
		return AppHost.await(() -> server.commandResults(uuid).toString().contains("\"error\":\"" + error + "\""), 15000);
	}

	@Test
	public void fetchedCommandIsCarriedOutAndReported() throws Exception {
		server.putSetting(mappingId, "SAFE_SEARCH", "{\"safeSearch\":\"OFF\"}");
		server.queueCommand(mappingId, "{\"name\":\"SAFE_SEARCH\",\"uuid\":\"cmd-safe-1\"}");

		openKioskSettings();

		assertTrue(reported("cmd-safe-1", "SUCCESS"));
		assertEquals(mappingId, server.lastRequest("/secure/cmd/issuance").query.get("mappingId"));
		assertEquals("OFF", AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("google_safe_search", null));
	}

	@Test
	public void settingCommandsStoreTheServersSettings() throws Exception {
		server.putSetting(mappingId, "PARENTAL_URLS", "{\"allowed\":[\"school.example\"],\"blocked\":[\"games.example\"]}");
		server.putSetting(mappingId, "UPDATE_CONFIG", "{\"serverName\":\"" + server.url() + "/v2\"}");
		server.queueCommand(mappingId, "{\"name\":\"PARENTAL_URLS\",\"uuid\":\"cmd-urls-1\"}");
		server.queueCommand(mappingId, "{\"name\":\"UPDATE_CONFIG\",\"uuid\":\"cmd-config-1\"}");

		openKioskSettings();

		assertTrue(reported("cmd-urls-1", "SUCCESS"));
		assertTrue(reported("cmd-config-1", "SUCCESS"));
		assertArrayEquals(new String[]{"school.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("WL"));
		assertArrayEquals(new String[]{"games.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("BL"));
		assertEquals(server.url() + "/v2", ConfigStore2.getFtpServerIp(AppHost.app()));
	}

	@Test
	public void managedListsAreSentBack() throws Exception {
		server.queueCommand(mappingId, "{\"name\":\"ManagedApplicationList\",\"uuid\":\"cmd-apps-1\",\"data\":"
				+ "[{\"bundleId\":\"com.example.crm\",\"name\":\"CRM\",\"type\":\"Enterprise\",\"localFile\":\"app-uuid-1\"}]}");
		server.queueCommand(mappingId, "{\"name\":\"InstallDocument\",\"uuid\":\"cmd-docs-1\",\"data\":"
				+ "[{\"name\":\"Handbook.pdf\",\"downloadUrl\":\"" + server.url() + "/files/handbook.pdf\"}]}");

		openKioskSettings();

		assertTrue(reported("cmd-apps-1", "SUCCESS"));
		assertTrue(AppHost.await(() -> server.lastRequest("/submit/device/ManagedDocumentsList") != null, 15000));
		assertTrue(server.lastRequest("/submit/device/ManagedApplicationList").bodyFromBase64().contains("com.example.crm"));
		assertTrue(server.lastRequest("/submit/device/ManagedDocumentsList").bodyFromBase64().contains("Handbook.pdf"));
	}

	/** A device the server stopped (a 411 reply) stays stopped: no command lifts the licence stop. */
	@Test
	public void unknownCommandIsReportedAndTheLicenceStopHolds() throws Exception {
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("uploading_status", "StopPermanently").commit();
		server.queueCommand(mappingId, "{\"name\":\"START_FUNCTIONING\",\"uuid\":\"cmd-start-1\"}");

		openKioskSettings();

		assertTrue(reported("cmd-start-1", "FAILURE"));
		assertTrue(server.commandResults("cmd-start-1").get(0).contains("Unknown command"));
		assertEquals("StopPermanently", ConfigStore2.getUploadingStatus(AppHost.app()));
	}
}
