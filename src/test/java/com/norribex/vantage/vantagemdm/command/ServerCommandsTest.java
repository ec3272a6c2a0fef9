/*
 * Exercises the command loop of a device-owner device. Each test queues commands and settings on
 * the ManagementServer under ManagedDevice.mappingId, then opens the kiosk's settings screen so
 * the app fetches them. It waits for the server to record each command's result, then checks what
 * the app stored. Setup runs before every test, so each starts with a freshly started device made
 * device owner. Results are looked up by command uuid, and the error field tells SUCCESS from
 * FAILURE.
 */
package com.norribex.vantage.vantagemdm.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.model.AppDetails;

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

	@Before
	public void mappedManagedDevice() throws Exception {
		server = ManagedDevice.start("");
		AppHost.makeDeviceOwner();
	}

	/**
	 * True once the results recorded for the uuid contain an error field with the given value,
	 * within 15000 ms. For example, reported("cmd-safe-1", "SUCCESS") needs "error":"SUCCESS" in
	 * that uuid's results.
	 */
	private boolean reported(String uuid, String error) throws InterruptedException {
		return AppHost.await(() -> server.commandResults(uuid).toString().contains("\"error\":\"" + error + "\""), 15000);
	}

	@Test
	public void fetchedCommandIsCarriedOutAndReported() throws Exception {
		// The setting's content is stored on the server under the command's name, and the queued
		// command carries only that name and a uuid.
		server.putSetting(ManagedDevice.mappingId, "SAFE_SEARCH", "{\"safeSearch\":\"OFF\"}");
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"SAFE_SEARCH\",\"uuid\":\"cmd-safe-1\"}");

		// Opening the kiosk's settings screen is what makes the app fetch and run the queued
		// commands.
		KioskDevice.openSettings(KioskDevice.launchKiosk());

		assertTrue(reported("cmd-safe-1", "SUCCESS"));
		// The fetch must carry this device's mapping id in its query.
		assertEquals(ManagedDevice.mappingId, server.lastRequest("/secure/cmd/issuance").query.get("mappingId"));
		// safeSearch OFF must end up in the st_configurations preferences under
		// google_safe_search.
		assertEquals("OFF", AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).getString("google_safe_search", null));
	}

	@Test
	public void settingCommandsStoreTheServersSettings() throws Exception {
		server.putSetting(ManagedDevice.mappingId, "PARENTAL_URLS", "{\"allowed\":[\"school.example\"],\"blocked\":[\"games.example\"]}");
		// The new server name is the server's own URL plus /v2, and it is read back through
		// getFtpServerIp.
		server.putSetting(ManagedDevice.mappingId, "UPDATE_CONFIG", "{\"serverName\":\"" + server.url() + "/v2\"}");
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"PARENTAL_URLS\",\"uuid\":\"cmd-urls-1\"}");
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"UPDATE_CONFIG\",\"uuid\":\"cmd-config-1\"}");

		KioskDevice.openSettings(KioskDevice.launchKiosk());

		assertTrue(reported("cmd-urls-1", "SUCCESS"));
		assertTrue(reported("cmd-config-1", "SUCCESS"));
		// Allowed URLs are stored under type WL and blocked ones under BL.
		assertArrayEquals(new String[]{"school.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("WL"));
		assertArrayEquals(new String[]{"games.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("BL"));
		assertEquals(server.url() + "/v2", ConfigStore2.getFtpServerIp(AppHost.app()));
	}

	@Test
	public void managedListsAreSentBack() throws Exception {
		// This command carries its list inline in data, and the list is expected back at
		// /submit/device/ManagedApplicationList.
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"ManagedApplicationList\",\"uuid\":\"cmd-apps-1\",\"data\":"
				+ "[{\"bundleId\":\"com.example.crm\",\"name\":\"CRM\",\"type\":\"Enterprise\",\"localFile\":\"app-uuid-1\"}]}");
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"InstallDocument\",\"uuid\":\"cmd-docs-1\",\"data\":"
				+ "[{\"name\":\"Handbook.pdf\",\"downloadUrl\":\"" + server.url() + "/files/handbook.pdf\"}]}");

		KioskDevice.openSettings(KioskDevice.launchKiosk());

		assertTrue(reported("cmd-apps-1", "SUCCESS"));
		// No result is checked for cmd-docs-1, so the test waits for the documents list upload
		// itself.
		assertTrue(AppHost.await(() -> server.lastRequest("/submit/device/ManagedDocumentsList") != null, 15000));
		assertTrue(server.lastRequest("/submit/device/ManagedApplicationList").bodyFromBase64().contains("com.example.crm"));
		assertTrue(server.lastRequest("/submit/device/ManagedDocumentsList").bodyFromBase64().contains("Handbook.pdf"));

		// In a second round, removing the only managed app must leave the stored
		// ManagedApplicationList empty.
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"RemoveManagedApplication\",\"uuid\":\"cmd-apps-2\",\"data\":{\"bundleId\":\"com.example.crm\"}}");
		// Opening the settings screen again triggers another fetch, which picks up the newly
		// queued command.
		KioskDevice.openSettings(KioskDevice.launchKiosk());

		assertTrue(reported("cmd-apps-2", "SUCCESS"));
		assertTrue(new PreferenceStore(AppHost.app()).getObjectList("ManagedApplicationList", AppDetails.class).isEmpty());
	}

	/** A device the server stopped (a 411 reply) stays stopped: no command lifts the licence stop. */
	@Test
	public void unknownCommandIsReportedAndTheLicenceStopHolds() throws Exception {
		// commit writes synchronously, so the stop status is stored before the kiosk starts.
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("uploading_status", "StopPermanently").commit();
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"START_FUNCTIONING\",\"uuid\":\"cmd-start-1\"}");

		KioskDevice.openSettings(KioskDevice.launchKiosk());

		// START_FUNCTIONING is reported as a FAILURE with "Unknown command", and the stored
		// uploading_status must stay StopPermanently.
		assertTrue(reported("cmd-start-1", "FAILURE"));
		assertTrue(server.commandResults("cmd-start-1").get(0).contains("Unknown command"));
		assertEquals("StopPermanently", ConfigStore2.getUploadingStatus(AppHost.app()));
	}
}
