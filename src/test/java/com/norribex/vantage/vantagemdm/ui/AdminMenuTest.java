/*
 * Opens the admin menu directly by intent and checks two of its paths. The first is the kiosk
 * button, whose result depends on whether a kiosk has been set up. The second is the restrictions
 * page, where the Wi-Fi and Bluetooth rows hide their icons, and the Wi-Fi row also switches the
 * radio. KioskDevice helpers prepare the device before each screen starts.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The admin menu (AdminSettingScreen) and its restrictions (RestrictionsSettingScreen). Nothing in the app starts
 * the admin menu: it is opened by its own intent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminMenuTest {

	/** The kiosk button starts the kiosk only once a kiosk was set up; before, it asks for the server's configuration. */
	@Test
	public void kioskButtonNeedsAConfiguredKiosk() {
		KioskDevice.registeredWithPermissions();
		AdminSettingScreen admin = (AdminSettingScreen) AppHost.start(new Intent(AppHost.app(), AdminSettingScreen.class));
		// With no kiosk entered yet, the click only shows the toast and the menu stays open.
		AppHost.clickText(admin, "Disable Kiosk");
		assertEquals("Please configure it from server first.", ShadowToast.getTextOfLatestToast());
		assertFalse(admin.isFinishing());

		// After enterKiosk the same click finishes the admin menu and starts the kiosk home.
		KioskDevice.enterKiosk();
		AppHost.clickText(admin, "Disable Kiosk");
		assertTrue(admin.isFinishing());
		assertTrue(AppHost.nextOf(KioskLauncherScreen.class) != null);
	}

	/** Restrictions (all allowed at first): Wi-Fi off turns the radio off; Bluetooth toggles; no cellular row without Knox. */
	@Test
	public void restrictionsToggleWifiAndBluetooth() {
		KioskDevice.registered();
		WifiManager wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on first, so a later isWifiEnabled of false proves the row turned it
		// off.
		wifi.setWifiEnabled(true);
		AdminSettingScreen admin = (AdminSettingScreen) AppHost.start(new Intent(AppHost.app(), AdminSettingScreen.class));
		AppHost.clickText(admin, "Restrictions");
		RestrictionsSettingScreen restrictions = AppHost.nextOf(RestrictionsSettingScreen.class);
		// The cellular-data row is hidden, and both icons start visible because everything is
		// allowed at first.
		assertEquals(View.GONE, restrictions.findViewById(R.id.allw_cell_data_rl).getVisibility());
		assertEquals(View.VISIBLE, restrictions.findViewById(R.id.wifi_icon).getVisibility());
		assertEquals(View.VISIBLE, restrictions.findViewById(R.id.bluetooth_icon).getVisibility());

		AppHost.clickText(restrictions, "Allow Wi-Fi");
		assertEquals(View.GONE, restrictions.findViewById(R.id.wifi_icon).getVisibility());
		assertFalse(wifi.isWifiEnabled());
		// Bluetooth is clicked twice to show the row toggles both ways; only its icon is checked,
		// not the adapter.
		AppHost.clickText(restrictions, "Allow Bluetooth");
		assertEquals(View.GONE, restrictions.findViewById(R.id.bluetooth_icon).getVisibility());
		AppHost.clickText(restrictions, "Allow Bluetooth");
		assertEquals(View.VISIBLE, restrictions.findViewById(R.id.bluetooth_icon).getVisibility());
	}
}
