package com.norribex.vantage.vantagemdm.dnsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.BlockedScreenActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantagemdm.kiosk.R;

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
 * come through its tunnel (TunHost supplies the tun). The device is registered (mapping id) with the VPN
 * setting on, and its filtering rule blocks blocked.example and excepts allowed.example.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class DnsFilterVpnTest {

	private Application app;

	@Before
	public void registeredDeviceWithFilteringRule() throws Exception {
		app = AppHost.app();
		ConfigStore2.setMappingId(app, "1001");
		ConfigStore2.setVpnEnabled(app, true);
		TunHost.storeBlacklistRule(new String[]{"blocked.example"}, new String[]{"allowed.example"});
		TunHost.open();
	}

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	/** From the app's start: the permission screen's VPN row asks for consent; once given, the filter service runs. */
	@Test
	public void appStartsFilterVpnAfterConsent() throws Exception {
		AppHost.launch();
		AppHost.idle(1000);
		PermissionEnablerScreen permissions = AppHost.nextOf(PermissionEnablerScreen.class);
		assertNotNull(permissions);
		Intent consentDialog = new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
		ShadowVpnService.setPrepareResult(consentDialog);

		AppHost.click(permissions, R.id.vpn_permission);
		ShadowActivity.IntentForResult asked = shadowOf(permissions).getNextStartedActivityForResult();
		assertEquals(consentDialog.getComponent(), asked.intent.getComponent());
		shadowOf(permissions).receiveResult(asked.intent, Activity.RESULT_OK, null);

		assertTrue(TunHost.startRequestedVpn());
		assertTrue(VpnImpl.isActive);
	}

	/**
	 * A lookup of a blacklisted domain is answered with the block address and the block screen comes up; a lookup the
	 * rule allows gets no block answer: it goes upstream on a socket kept out of the tunnel.
	 */
	@Test
	public void blockedDomainAnsweredWithBlockAddressAndAllowedOnePassedUpstream() throws Exception {
		assertTrue(TunHost.startVpnWithConsentGiven());
		ShadowLog.clear();

		int allowed = TunHost.ask("allowed.example");
		int blocked = TunHost.ask("blocked.example");

		assertEquals("127.0.0.1", TunHost.answer(blocked, 5000));
		assertTrue(ShadowLog.getLogsForTag(VpnImpl.LOG_TAG).stream().anyMatch(log -> log.msg.startsWith("Coudn't protect")));
		assertNotEquals("127.0.0.1", TunHost.answer(allowed, 1000));
		Activity screen = AppHost.next();
		assertTrue(screen instanceof BlockedScreenActivity);
		assertEquals("This website is blocked in the category Black Listed.",
				((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
