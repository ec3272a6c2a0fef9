/*
 * Two Robolectric tests drive VPN_Setting_Page through its views and check the outcome in the
 * app's stores rather than in the screen's own state. The first starts the screen directly and
 * clicks its switch. It then expects a start request to VpnConnectionTransparentScreen and a saved
 * VPN flag in ConfigStore2. The second first runs a webCategories command through ManagedDevice
 * and reaches the screen from the settings after the kiosk password dialog. It then reads and
 * flips each category's blocked state through MpcUtil.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.vpn.VpnConnectionTransparentScreen;
import com.norribex.vantagemdm.kiosk.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The internet-filtering screen (Manage Web Categories): its on/off switch asks the transparent VPN screen to start the
 * VPN and keeps the setting; it lists the web categories the server sent, and a row's toggle changes what is blocked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VpnSwitchTest {

	@Test
	public void switchOnStartsFilteringVpn() throws Exception {
		Activity screen = AppHost.start(new Intent(AppHost.app(), VPN_Setting_Page.class));
		Switch filtering = screen.findViewById(R.id.switchAB);
		// A fresh screen must start unchecked; otherwise the click below would switch filtering
		// off, and no start request would be expected.
		assertFalse(filtering.isChecked());

		filtering.performClick();
		AppHost.idle(0);

		// The switch does not start the VPN itself: the test takes the next activity the
		// application was asked to start and expects the transparent screen, with the start
		// message under its message key.
		Intent asked = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(VpnConnectionTransparentScreen.class.getName(), asked.getComponent().getClassName());
		assertEquals("vpn_activity_intent_msg_start", asked.getStringExtra("vpn_activity_intent_msg_key"));
		assertTrue(ConfigStore2.isVpnEnabled(AppHost.app()));
	}

	@Test
	public void serversWebCategoriesListedAndToggled() throws Exception {
		ManagedDevice.start("");
		ManagedDevice.run(ManagedDevice.command("webCategories", "{\"12\":{\"mainCategoryName\":\"Gambling\",\"blockedStatus\":\"1\"},"
				+ "\"30\":{\"mainCategoryName\":\"News\",\"blockedStatus\":\"0\"}}"));
		AppHost.clickText(ManagedDevice.settings(), "Manage Web Categories");
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		Activity screen = AppHost.nextOf(VPN_Setting_Page.class);
		RecyclerView list = screen.findViewById(R.id.application_list);
		// The adapter may not be filled when the screen appears, so the test polls for up to 5000
		// ms until both server categories are present.
		assertTrue(AppHost.await(() -> list.getAdapter().getItemCount() == 2, 5000));
		// A RecyclerView creates no child rows until it is measured and laid out; the 1000 by 1000
		// box gives room for both rows, so getChildAt(0) and getChildAt(1) exist.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		assertEquals(Arrays.asList("Gambling", "News"), Arrays.asList(
				((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString(),
				((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText().toString()));
		// Before any tap, blockedStatus "1" for id 12 reads as blocked and "0" for id 30 reads as
		// allowed.
		assertTrue(MpcUtil.isCategoryBlocked(AppHost.app(), 12));
		assertFalse(MpcUtil.isCategoryBlocked(AppHost.app(), 30));

		// Tapping a row's click layout inverts that category: Gambling goes from blocked to
		// allowed and News from allowed to blocked.
		list.getChildAt(0).findViewById(R.id.click_layout).performClick();
		list.getChildAt(1).findViewById(R.id.click_layout).performClick();

		assertFalse(MpcUtil.isCategoryBlocked(AppHost.app(), 12));
		assertTrue(MpcUtil.isCategoryBlocked(AppHost.app(), 30));
	}
}
