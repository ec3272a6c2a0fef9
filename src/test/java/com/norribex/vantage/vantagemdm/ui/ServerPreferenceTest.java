/*
 * Opens the server setting screen directly by intent and checks two paths. In the first, a saved
 * choice of the other server with URL, width and height becomes what the app uses. That is
 * followed through the kiosk settings: the about screen names the chosen server, and the
 * forgot-PIN dialog sends a request that must reach the test server. In the second, Save checks
 * its three fields in a fixed order and stays open until all are filled.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import standin.server.ManagementServer;

/**
 * The server setting (ServerPreferenceScreen). Nothing in the app starts it: it is opened by its own intent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerPreferenceTest {

	/** The other server chosen and a URL saved: the app's server requests then go to that URL. */
	@Test
	public void savedServerIsTheOneTheAppCalls() throws Exception {
		KioskDevice.registeredWithPermissions();
		ManagementServer server = AppHost.server();
		// A known account gives the later forgot-PIN request a signed-in user to send for.
		server.addUser("owner@example.com", "secret1", "Owner");
		KioskDevice.accountEmail("owner@example.com");
		ServerPreferenceScreen screen = (ServerPreferenceScreen) AppHost.start(new Intent(AppHost.app(), ServerPreferenceScreen.class));
		// The other-server radio button must be chosen for the typed URL to be the one saved.
		AppHost.click(screen, R.id.nsRB);
		AppHost.type(screen, R.id.serverUrl, server.url());
		AppHost.type(screen, R.id.editTextNumber, "540");
		AppHost.type(screen, R.id.editTextNumber2, "960");
		AppHost.clickText(screen, "Save");
		// Finishing shows that Save passed its checks and closed the screen.
		assertTrue(screen.isFinishing());

		KioskSettingScreen settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		AppHost.click(settings, R.id.about_setting_rl);
		assertEquals("Server : NS", ((TextView) AppHost.nextOf(AboutScreen.class).findViewById(R.id.website_url_tv)).getText().toString());
		AppHost.click(settings, R.id.forgot_pin_setting_rl);
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The forgot-PIN confirmation goes to the saved URL, so its arrival at this server within
		// 10000 ms proves the setting took effect.
		assertTrue(AppHost.await(() -> server.lastRequest("/secure/usr/sendPassword.do") != null, 10000));
	}

	/** Save with the URL, the width or the height empty only says which is missing. */
	@Test
	public void saveNeedsUrlWidthAndHeight() {
		KioskDevice.registered();
		ServerPreferenceScreen screen = (ServerPreferenceScreen) AppHost.start(new Intent(AppHost.app(), ServerPreferenceScreen.class));
		// Fields are checked in the order URL, width, height, and each Save reports only the first
		// one missing, so each fix exposes the next toast.
		AppHost.type(screen, R.id.serverUrl, "");
		AppHost.clickText(screen, "Save");
		assertEquals("URL should not be empty", ShadowToast.getTextOfLatestToast());
		AppHost.type(screen, R.id.serverUrl, "http://127.0.0.1:1");
		AppHost.clickText(screen, "Save");
		assertEquals("Width should not be empty", ShadowToast.getTextOfLatestToast());
		AppHost.type(screen, R.id.editTextNumber, "540");
		AppHost.clickText(screen, "Save");
		assertEquals("Height should not be empty", ShadowToast.getTextOfLatestToast());
		// After three refused saves the screen is still open.
		assertFalse(screen.isFinishing());
	}
}
