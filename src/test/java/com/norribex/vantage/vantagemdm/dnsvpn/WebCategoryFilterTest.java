/*
 * Runs the VPN filter with web categories sent by the webCategories command and domain categories
 * set on the test server. It then changes a category's state on the Manage Web Categories screen
 * and checks that later lookups pass. A tun is opened before and closed after each test, and the
 * raw-log count and RawLogs_Page confirm each lookup's decision.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.ui.RawLogs_Page;
import com.norribex.vantage.vantagemdm.ui.RawLogsTest;
import com.norribex.vantage.vantagemdm.ui.VPN_Setting_Page;
import com.norribex.vantagemdm.kiosk.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The DNS-filtering VPN blocking by web category (its own class: a block screen left open by another test keeps
 * its category in BlockedScreenActivity's statics).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class WebCategoryFilterTest {

	@Before
	public void openTun() throws Exception {
		TunHost.open();
	}

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	/**
	 * Web categories: the category server (the stand-in's lookup) puts two domains in Gambling, which the server's
	 * webCategories sent as blocked. A lookup the lists don't decide is held and classified: the first domain brings up
	 * the block screen for Gambling; once Gambling is allowed on Manage Web Categories the second passes, as does a
	 * domain of no category.
	 */
	@Test
	public void domainOfBlockedWebCategoryBlocked() throws Exception {
		ManagedDevice.start("");
		ManagedDevice.server.setDomainCategories("casino.example", 12);
		// poker.example is in both News and Gambling, so it is blocked while Gambling is and
		// passes once Gambling is allowed.
		ManagedDevice.server.setDomainCategories("poker.example", 30, 12);
		// blockedStatus 1 blocks Gambling (12); News (30) is not blocked.
		ManagedDevice.run(ManagedDevice.command("webCategories", "{\"12\":{\"mainCategoryName\":\"Gambling\",\"blockedStatus\":\"1\"},"
				+ "\"30\":{\"mainCategoryName\":\"News\",\"blockedStatus\":\"0\"}}"));
		// An empty blacklist rule leaves category blocking as the only reason to block.
		TunHost.sendBlacklistRule(new String[0], new String[0]);
		assertTrue(TunHost.startVpnWithConsentGiven());

		// the lookup is held until the upstream's answer goes out, then classified through the category server
		TunHost.answer(TunHost.ask("casino.example"), 3000);
		// Classification ends in a started activity that may come after the answer, so up to 10 s
		// is allowed.
		assertTrue(AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
		BlockedScreenActivity screen = AppHost.nextOf(BlockedScreenActivity.class);
		assertEquals("This website is blocked in the category Gambling.",
				((TextView) screen.findViewById(R.id.textView2)).getText().toString());

		AppHost.clickText(ManagedDevice.settings(), "Manage Web Categories");
		// The settings entry opens only after the password dialog is answered.
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		RecyclerView list = AppHost.nextOf(VPN_Setting_Page.class).findViewById(R.id.application_list);
		// Two rows, one per category sent by the command.
		assertTrue(AppHost.await(() -> list.getAdapter().getItemCount() == 2, 5000));
		// Measure and layout make the RecyclerView create its row views; without them
		// getChildAt(0) has nothing to return.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		// The assertions that follow need this click on the first row to allow Gambling.
		list.getChildAt(0).findViewById(R.id.click_layout).performClick();
		TunHost.answer(TunHost.ask("poker.example"), 3000);
		TunHost.answer(TunHost.ask("plain.example"), 3000);

		// Three lookups give three raw-log rows; waiting on the DAO count keeps the page from
		// being read before the last decision is saved.
		assertTrue(AppHost.await(() -> ((MyApplication) AppHost.app()).getDaoSession().getRawLogModelDao().count() == 3, 10000));
		Activity rawLogs = AppHost.start(new Intent(AppHost.app(), RawLogs_Page.class));
		assertTrue(RawLogsTest.rows(rawLogs).toString(), RawLogsTest.rows(rawLogs).containsAll(
				Arrays.asList("casino.example/blocked", "poker.example/allowed", "plain.example/allowed")));
		// No block screen after the first one: Gambling's new state let poker.example pass.
		assertEquals(null, AppHost.nextOf(BlockedScreenActivity.class));
	}
}
