/*
 * Two tests type a URL and a name into ViewWebURLScreen and press block. They then start the
 * filtering VPN through TunHost, with TunHost.TunBuilder installed as a Robolectric shadow, and
 * send it a DNS question for the domain. They differ only in whether sync is tapped or the screen
 * is simply finished.
 */
package com.norribex.vantage.vantagemdm.ui.webfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.dnsvpn.TunHost;
import com.norribex.vantage.vantagemdm.ui.ViewWebURLScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The web URL list of the kiosk settings (ViewWebURLScreen): a URL entered as blocked and synced is
 * stored, and the filtering VPN then answers its domain with the block address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class WebUrlFilterListTest {

	@After
	public void stopVpn() throws Exception {
		// Runs after every test, failing ones included, so an open tunnel does not carry over into
		// the next test.
		TunHost.close();
	}

	@Test
	public void urlBlockedInTheListAnsweredWithBlockAddress() throws Exception {
		Activity screen = AppHost.start(new Intent(AppHost.app(), ViewWebURLScreen.class));
		AppHost.type(screen, R.id.url_et, "http://www.games.example");
		AppHost.type(screen, R.id.webclip_name_et, "Games");
		AppHost.click(screen, R.id.block_btn);
		AppHost.click(screen, R.id.sync_layout);

		TunHost.open();
		// The VPN is opened only after the URL is stored, so it is expected to pick up the list
		// when it starts; the answer is awaited for up to 5000 ms.
		assertTrue(TunHost.startVpnWithConsentGiven());

		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("games.example"), 5000));
	}

	/** A URL blocked with the block button is stored at once, as an allowed one is, with no sync tapped. */
	@Test
	public void urlBlockedAndLeftWithoutSyncStaysBlocked() throws Exception {
		Activity screen = AppHost.start(new Intent(AppHost.app(), ViewWebURLScreen.class));
		AppHost.type(screen, R.id.url_et, "http://www.cards.example");
		AppHost.type(screen, R.id.webclip_name_et, "Cards");
		AppHost.click(screen, R.id.block_btn);
		// Finishing the screen without tapping sync shows the block does not wait for a sync step.
		screen.finish();

		TunHost.open();
		assertTrue(TunHost.startVpnWithConsentGiven());

		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("cards.example"), 5000));
	}
}
