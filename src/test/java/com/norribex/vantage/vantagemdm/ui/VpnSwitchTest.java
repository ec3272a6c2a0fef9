package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The internet-filtering screen's on/off switch asks the transparent VPN screen to start the VPN and keeps the setting. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VpnSwitchTest {

	@Test
	public void switchOnStartsFilteringVpn() throws Exception {
		Activity screen = AppHost.start(new Intent(AppHost.app(), VPN_Setting_Page.class));
		Switch filtering = screen.findViewById(R.id.switchAB);
		assertFalse(filtering.isChecked());

		filtering.performClick();
		AppHost.idle(0);

		Intent asked = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(VpnConnectionTransparentScreen.class.getName(), asked.getComponent().getClassName());
		assertEquals("vpn_activity_intent_msg_start", asked.getStringExtra("vpn_activity_intent_msg_key"));
		assertTrue(ConfigStore2.isVpnEnabled(AppHost.app()));
	}
}
