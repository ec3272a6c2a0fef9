package com.norribex.vantage.vantagemdm.dnsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * Category blocking: a domain on the parent's blocked list (server command PARENTAL_URLS, stored as
 * category -999) is blocked by the VPN filter in blacklist mode though no web category is stored, and
 * the block screen names the BlackList (managed mode, where the background service fetches commands).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class ParentalUrlListTest {

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	@Test
	public void domainOnParentsBlockedListBlocked() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		Application app = AppHost.app();
		ManagementServer server = AppHost.server();
		AppHost.pointAt(server.url());
		ConfigStore2.setMappingId(app, "1001");
		ConfigStore2.setBooleanConfiguration(app, "IS_MDM_MANDATORY_PERMISSIONS_DONE", true);
		server.putSetting("1001", "PARENTAL_URLS", "{\"allowed\":[],\"blocked\":[\"games.example\"]}");
		server.queueCommand("1001", "{\"name\":\"PARENTAL_URLS\"}");
		TunHost.storeBlacklistRule(new String[0], new String[0]);
		Robolectric.buildService(SecureSecondService.class, new Intent(app, SecureSecondService.class)).create().startCommand(0, 1);
		assertTrue(AppHost.await(() -> DatabaseHelper.getInstance(app).getUrlsByType("BL").length == 1, 10000));
		TunHost.open();
		assertTrue(TunHost.startVpnWithConsentGiven());

		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("games.example"), 5000));
		BlockedScreenActivity screen = AppHost.nextOf(BlockedScreenActivity.class);
		assertNotNull(screen);
		assertEquals("This website is blocked in the category BlackList.", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
	}
}
