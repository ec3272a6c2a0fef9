/*
 * Runs the app's DNS-filtering VPN service on a tun supplied by TunHost, sends DNS queries through
 * it and checks the answers, the screens started and the raw-log page. Each test opens a fresh tun
 * before it and closes the VPN and the tun after it, since TunHost keeps its sockets and service
 * controller in static fields. The first test follows the consent path from the permission screen.
 * The second sets a blacklist rule on the server, starts with consent already given, and checks
 * blocked, excepted and unlisted domains.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.RawLogs_Page;
import com.norribex.vantage.vantagemdm.ui.RawLogsTest;
import com.norribex.vantagemdm.kiosk.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The DNS-filtering VPN (VpnImpl and the native stand-in) started by the app and answering lookups that
 * come through its tunnel (TunHost supplies the tun).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class DnsFilterVpnTest {

	@Before
	public void openTun() throws Exception {
		TunHost.open();
	}

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	/** From the app's start: the permission screen's VPN row asks for consent; once given, the filter service runs. */
	@Test
	public void appStartsFilterVpnAfterConsent() throws Exception {
		// A mapping id and the VPN flag are stored before launch; with them the launch leads to
		// the permission screen asserted below.
		ConfigStore2.setMappingId(AppHost.app(), "1001");
		ConfigStore2.setVpnEnabled(AppHost.app(), true);
		AppHost.launch();
		AppHost.idle(1000);
		PermissionEnablerScreen permissions = AppHost.nextOf(PermissionEnablerScreen.class);
		assertNotNull(permissions);
		Intent consentDialog = new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
		// A non-null prepare result means consent is still needed, so the click must start this
		// dialog for a result.
		ShadowVpnService.setPrepareResult(consentDialog);

		AppHost.click(permissions, R.id.vpn_permission);
		ShadowActivity.IntentForResult asked = shadowOf(permissions).getNextStartedActivityForResult();
		assertEquals(consentDialog.getComponent(), asked.intent.getComponent());
		// Replying RESULT_OK is the user accepting; the screen then requests the VPN service,
		// which startRequestedVpn starts.
		shadowOf(permissions).receiveResult(asked.intent, Activity.RESULT_OK, null);

		assertTrue(TunHost.startRequestedVpn());
		assertTrue(VpnImpl.isActive);
	}

	/**
	 * The managed device's rule, set on the stand-in server, blocks two domains: a lookup of each is answered with the
	 * block address and the block screen comes up; an excepted domain and an unlisted one get no block answer: they go
	 * upstream on a socket kept out of the tunnel. The raw-log screen lists the filter's decisions.
	 */
	@Test
	public void serversRuleBlocksItsDomainsAndPassesOthers() throws Exception {
		ManagedDevice.start("");
		TunHost.sendBlacklistRule(new String[]{"blocked.example", "games.example"}, new String[]{"news.example"});
		assertTrue(TunHost.startVpnWithConsentGiven());
		// Cleared here so the log check below sees only entries written while handling these
		// lookups.
		ShadowLog.clear();

		int passed = TunHost.ask("news.example");
		int blocked = TunHost.ask("blocked.example");

		assertEquals("127.0.0.1", TunHost.answer(blocked, 5000));
		assertTrue(ShadowLog.getLogsForTag(VpnImpl.LOG_TAG).stream().anyMatch(log -> log.msg.startsWith("Coudn't protect")));
		// answer returns null when nothing came within 1 s, so this passes on a real upstream
		// answer or on none, but never on the block address.
		assertNotEquals("127.0.0.1", TunHost.answer(passed, 1000));
		BlockedScreenActivity screen = AppHost.nextOf(BlockedScreenActivity.class);
		assertEquals("This website is blocked in the category Black Listed.",
				((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		// A second blocked domain is answered the same way and also brings up a block screen.
		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("games.example"), 5000));
		assertNotNull(AppHost.nextOf(BlockedScreenActivity.class));
		assertNotEquals("127.0.0.1", TunHost.answer(TunHost.ask("weather.example"), 1000));

		Activity rawLogs = AppHost.start(new Intent(AppHost.app(), RawLogs_Page.class));
		// The page fills its rows after it starts, so the test waits up to 5 s for the first one.
		assertTrue(AppHost.await(() -> !RawLogsTest.rows(rawLogs).isEmpty(), 5000));
		// Rows read domain/decision; containsAll ignores their order and any extra rows.
		assertTrue(RawLogsTest.rows(rawLogs).toString(), RawLogsTest.rows(rawLogs).containsAll(
				Arrays.asList("games.example/blocked", "blocked.example/blocked", "news.example/allowed")));
	}
}
