/*
 * One test sends the same WIFI_STATE_CHANGED broadcast twice, before and after
 * ConfigStore.setWifiAccess(app, false). After each broadcast, it checks whether the receiver
 * turned Wi-Fi back off.
 */
package com.norribex.vantage.vantagemdm.wifi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Wi-Fi broadcasts the app listens to from its start (WiFiManager.NetworkBroadcastReceiver). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiBroadcastsTest {

	@Test
	public void wifiSwitchedOnIsSwitchedOffAgainWhileNotAllowed() {
		Context app = AppHost.app();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		Intent enabled = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);

		// With no restriction stored, the enabled broadcast must leave Wi-Fi on. This baseline
		// shows that the later switch-off comes from the stored setting, not from the broadcast
		// alone.
		app.sendBroadcast(enabled);
		AppHost.idle(0);
		assertTrue(wifi.isWifiEnabled());

		// The restriction the kiosk's restriction settings store
		ConfigStore.setWifiAccess(app, false);
		app.sendBroadcast(enabled);
		AppHost.idle(0);
		assertFalse(wifi.isWifiEnabled());
	}
}
