package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.kiosk.KioskNavigator;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		AppHost.setModeFlags("isEnabledByDefault=false");
		ManagementServer server = AppHost.server();
		AppHost.pointAt(server.url());
		AppHost.makeDeviceOwner();
		String mappingId = server.addMapping("KEY-1", "U1", "Front desk", "udid-1").mappingId;
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", mappingId).commit();
		KioskNavigator.launchKiosk(AppHost.app(), KioskLauncherScreen.class);
		shadowOf(AppHost.app()).clearStartedServices();
		AppHost.click(AppHost.nextOf(KioskLauncherScreen.class), R.id.kiosk_settings_btn);
		Activity settings = AppHost.nextOf(KioskSettingScreen.class);
		Intent started;
		do {
			started = shadowOf(AppHost.app()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(SecureSecondService.class.getName()));
		Robolectric.buildService(SecureSecondService.class, started).create().startCommand(0, 1);
		// the settings screen's fetch and the service's
		assertTrue(AppHost.await(() -> server.requests("/secure/cmd/issuance").stream()
				.filter(r -> mappingId.equals(r.query.get("mappingId"))).count() == 2, 15000));
		server.queueCommand(mappingId, "{\"name\":\"webClips\",\"uuid\":\"sync-clips-1\",\"data\":[]}");

		AppHost.click(settings, R.id.check_layout);

		assertTrue(AppHost.await(() -> server.commandResults("sync-clips-1").toString().contains("\"error\":\"SUCCESS\""), 15000));
	}
}
