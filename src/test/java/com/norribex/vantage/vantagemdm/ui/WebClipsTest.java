/*
 * One end-to-end test follows a chain of screens. It runs a webClips command with one enabled and
 * one disabled clip, then turns on the kiosk browser switch in ViewWebURLScreen. It then opens the
 * Safe Browser tile on the kiosk launcher, then the WebClipsScreen grid, and finally
 * WebClipWebViewScreen. Each hop is awaited with AppHost.nextOf, so the steps only work in this
 * order.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Switch;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The web clips the server configured: the kiosk's "Safe Browser" tile (switched on in the web URL settings) opens
 * the grid of those enabled for the kiosk, and a tapped clip opens in the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebClipsTest {

	@Test
	public void theServersWebClipsAreListedAndOpenInTheBrowser() throws Exception {
		ManagedDevice.start("");
		// Only the clip with enabled true is expected in the grid; "Hidden" checks that disabled
		// clips are left out, not merely listed after the others.
		JSONArray clips = new JSONArray()
				.put(new JSONObject().put("label", "Intranet").put("url", "http://intranet.example/").put("enabled", true))
				.put(new JSONObject().put("label", "Hidden").put("url", "http://hidden.example/").put("enabled", false));
		ManagedDevice.run(ManagedDevice.command("webClips", clips));

		// Kiosk settings, "Manage Web URLs": the kiosk browser switch
		AppHost.clickText(AppHost.start(new Intent(AppHost.app(), KioskSecureSettingScreen.class)), "Manage Web URLs");
		Activity webUrls = AppHost.nextOf(ViewWebURLScreen.class);
		// The switch lives in the toolbar menu's action view; the 100 ms idle gives the screen
		// time to set up that menu before the lookup below.
		AppHost.idle(100);
		((Switch) ((Toolbar) webUrls.findViewById(R.id.action_bar)).getMenu().findItem(R.id.kiosk_browser_menu).getActionView()
				.findViewById(R.id.switchAB)).performClick();

		// The launcher is started only after the switch is on, so its grid is expected to carry
		// the Safe Browser tile.
		Activity kiosk = AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class));
		KioskDevice.tapTile(kiosk.findViewById(R.id.apps_list_grid_view), "Safe Browser");
		Activity webClips = AppHost.nextOf(WebClipsScreen.class);
		GridView grid = webClips.findViewById(R.id.apps_list_grid_view);
		assertEquals("[Intranet]", KioskDevice.tiles(grid).toString());

		KioskDevice.tapTile(grid, "Intranet");
		Activity browser = AppHost.nextOf(WebClipWebViewScreen.class);
		// Robolectric's WebView shadow records the last URL passed to loadUrl, so this checks that
		// the clip's url reached the browser unchanged.
		assertEquals("http://intranet.example/", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
