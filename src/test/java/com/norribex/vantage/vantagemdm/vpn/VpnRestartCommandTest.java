package com.norribex.vantage.vantagemdm.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.dnsvpn.TunHost;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import standin.server.ManagementServer;

/**
 * The server's RestartVpn command, fetched by the background service (managed mode), has the transparent
 * VPN screen ask for consent and start the filtering VPN.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class VpnRestartCommandTest {

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	@Test
	public void restartCommandStartsVpnAfterConsent() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		Application app = AppHost.app();
		ManagementServer server = AppHost.server();
		AppHost.pointAt(server.url());
		ConfigStore2.setMappingId(app, "1001");
		ConfigStore2.setBooleanConfiguration(app, "IS_MDM_MANDATORY_PERMISSIONS_DONE", true);
		server.queueCommand("1001", "{\"name\":\"RestartVpn\"}");
		Intent consentDialog = new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
		ShadowVpnService.setPrepareResult(consentDialog);
		TunHost.open();

		Robolectric.buildService(SecureSecondService.class, new Intent(app, SecureSecondService.class)).create().startCommand(0, 1);
		Activity screen = AppHost.awaitNext(5000);
		assertTrue(screen instanceof VpnConnectionTransparentScreen);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(consentDialog.getComponent(), asked.intent.getComponent());
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);

		assertTrue(TunHost.startRequestedVpn());
		assertTrue(screen.isFinishing());
	}
}
