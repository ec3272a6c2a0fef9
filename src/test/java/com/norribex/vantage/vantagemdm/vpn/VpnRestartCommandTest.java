/*
 * One test sends a RestartVpn command with no payload and follows the consent flow. Robolectric's
 * VpnService is told that prepare returns a consent intent. The transparent screen is then
 * expected to launch that intent for result. The test answers RESULT_OK, and TunHost then reports
 * that the requested VPN started.
 */
package com.norribex.vantage.vantagemdm.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.dnsvpn.TunHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The server's RestartVpn command, fetched in the managed mode, has the transparent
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
		ManagedDevice.start("");
		// A non-null prepare result means consent is still needed; its component is compared below
		// to prove the screen launched exactly this intent.
		Intent consentDialog = new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
		ShadowVpnService.setPrepareResult(consentDialog);
		TunHost.open();

		ManagedDevice.run(ManagedDevice.command("RestartVpn", null));
		Activity screen = AppHost.awaitNext(5000);
		assertTrue(screen instanceof VpnConnectionTransparentScreen);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(consentDialog.getComponent(), asked.intent.getComponent());
		// Feeding RESULT_OK back through the shadow delivers the activity result, after which the
		// screen is expected to start the VPN and finish itself.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);

		assertTrue(TunHost.startRequestedVpn());
		assertTrue(screen.isFinishing());
	}
}
