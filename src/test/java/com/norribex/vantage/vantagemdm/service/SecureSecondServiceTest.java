/*
 * Runs SecureSecondService on a managed device in kiosk mode and checks, on the local management
 * server, that it fetches commands. It also checks that the settings screen's sync row starts
 * another round, which carries out a queued command. Fetch requests are counted after filtering by
 * the device's mapping id. A queued command's result is then matched by its uuid.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * SecureSecondService, started by the kiosk's settings button: each round fetches and carries out
 * the server's commands; the settings' sync row ("Sync Settings") runs a round again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecureSecondServiceTest {

	@Test
	public void syncRowRunsAServiceRound() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		KioskLauncherScreen kiosk = KioskDevice.launchKiosk();
		// Services started so far are cleared, so only starts from here on are recorded.
		shadowOf(AppHost.app()).clearStartedServices();
		KioskSettingScreen settings = KioskDevice.openSettings(kiosk);
		assertNotNull(AppHost.startService(SecureSecondService.class));
		// the settings screen's fetch and the service's
		assertTrue(AppHost.await(() -> server.requests("/secure/cmd/issuance").stream()
				.filter(r -> ManagedDevice.mappingId.equals(r.query.get("mappingId"))).count() == 2, 15000));
		// The command is queued only after both fetches, so only the round the sync row starts can
		// pick it up; its data array is empty.
		server.queueCommand(ManagedDevice.mappingId, "{\"name\":\"webClips\",\"uuid\":\"sync-clips-1\",\"data\":[]}");

		AppHost.click(settings, R.id.check_layout);

		// "SUCCESS" in the result's error field is how the device reports a command carried out.
		assertTrue(AppHost.await(() -> server.commandResults("sync-clips-1").toString().contains("\"error\":\"SUCCESS\""), 15000));
	}
}
