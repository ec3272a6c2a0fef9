/*
 * Checks the PARENTAL_URLS command: the test server holds the setting for the managed device's
 * mapping id, running the command fetches and stores it, and DatabaseHelper is read to see what
 * was stored under type BL. The first test then runs the VPN on TunHost's tun and asks for the
 * stored domain. The second replaces the setting with a malformed one and checks that the failure
 * leaves the stored list in place.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * Category blocking: a domain on the parent's blocked list (server command PARENTAL_URLS, stored as
 * category -999) is blocked by the VPN filter in blacklist mode though no web category is stored, and
 * the block screen names the BlackList (managed mode, where the commands are fetched).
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
		ManagementServer server = ManagedDevice.start("");
		server.putSetting(ManagedDevice.mappingId, "PARENTAL_URLS", "{\"allowed\":[],\"blocked\":[\"games.example\"]}");
		// An empty blacklist rule puts the filter in blacklist mode with no URLs of its own, so
		// only the parental list can block.
		TunHost.sendBlacklistRule(new String[0], new String[0]);
		ManagedDevice.run(ManagedDevice.command("PARENTAL_URLS", null));
		assertEquals(1, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("BL").length);
		// The tun is opened only here, after the commands, since this class has no @Before; in the
		// other test the @After close finds nothing open and does nothing.
		TunHost.open();
		assertTrue(TunHost.startVpnWithConsentGiven());

		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("games.example"), 5000));
		BlockedScreenActivity screen = AppHost.nextOf(BlockedScreenActivity.class);
		assertNotNull(screen);
		// The category shown here is BlackList, unlike the rule-based block in DnsFilterVpnTest.
		assertEquals("This website is blocked in the category BlackList.", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
	}

	/** A list that is no array: the command fails and the lists stored before stay. */
	@Test
	public void malformedListFailsAndKeepsTheStoredLists() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		server.putSetting(ManagedDevice.mappingId, "PARENTAL_URLS", "{\"allowed\":[],\"blocked\":[\"games.example\"]}");
		ManagedDevice.run(ManagedDevice.command("PARENTAL_URLS", null));
		// blocked is now a plain string, not an array.
		server.putSetting(ManagedDevice.mappingId, "PARENTAL_URLS", "{\"allowed\":[],\"blocked\":\"cards.example\"}");

		String result = ManagedDevice.run(ManagedDevice.command("PARENTAL_URLS", null));

		assertFalse(result, result.contains("SUCCESS"));
		// The earlier list is still stored: the failed command replaced nothing.
		assertEquals("games.example", DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("BL")[0]);
	}
}
