/*
 * Robolectric tests of the WifiSetting screen, reached by clicking the Wi-Fi row of
 * KioskSecureSettingScreen. setUp gives every test the same starting state: WiFiManager statics
 * reset, the Wi-Fi toggle setting on, fine location granted and GPS on, and Wi-Fi enabled. The
 * device is connected to Office, and a scan shows Office, Guest and Lab. Tests read the header and
 * the wifi_lv rows and tap the toggle or rows. They then check the shadowed WifiManager for its
 * enabled state, its configured networks and the last enabled network id. Password prompts are
 * filled through ShadowDialog.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.model.KioskFeature;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi screen, opened from the kiosk's secure settings: the connected network, the toggle, the networks a
 * scan found, joining one, and scan results that arrive while it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiSettingTest {

	/**
	 * The shadowed system WifiManager: tests arrange scans and saved networks on it and read back
	 * its enabled state and the last enabled network.
	 */
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		// A new process: WiFiManager keeps its first context and handler in statics
		for (String field : new String[]{"instance", "callbackHandler"}) {
			// Without clearing both fields, a value left by an earlier test in the same JVM would
			// be reused; if either field is renamed in WiFiManager, getDeclaredField throws and
			// every test here fails in setUp.
			java.lang.reflect.Field f = WiFiManager.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		Context app = AppHost.app();
		// What the "Wifi Toggle" switch of Other Settings stores: the Wi-Fi row with its list and toggle
		ConfigStore2.setMiscSetting(KioskFeature.WIFI_TOGGLE, true);
		// Permission and the GPS provider are both set so the screen can list scan results at
		// once; the last test turns the provider off to exercise the other path.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The connected SSID is shown in the header, and the tests expect it to be left out of the
		// list below.
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Office");
		shadowOf(wifi).setConnectionInfo(connected);
		// The results are wrapped in a mutable ArrayList. Office is the connected network, Guest
		// is open (its capabilities are only [ESS]), and Lab is WPA2.
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("Office", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2412, -40),
				ShadowScanResult.newInstance("Guest", "00:00:00:00:00:02", "[ESS]", 2437, -60),
				ShadowScanResult.newInstance("Lab", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", 5180, -70))));
	}

	private Activity openWifiSetting() {
		Activity secureSettings = AppHost.start(new Intent(AppHost.app(), KioskSecureSettingScreen.class));
		AppHost.click(secureSettings, R.id.wifi_setting_rl);
		return AppHost.nextOf(WifiSetting.class);
	}

	private static List<String> rows(Activity screen) {
		ListView list = screen.findViewById(R.id.wifi_lv);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// The adapter != null check gives an empty list when the ListView has no adapter yet, as
		// in the location-off test. Each row is built by getView with no recycled view, so rows
		// can be read without a layout pass.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.wifi_ssid_tv)).getText().toString());
		}
		return rows;
	}

	@Test
	public void showsTheConnectedNetworkAndTheOthersFound() {
		Activity screen = openWifiSetting();

		assertEquals("Office", ((TextView) screen.findViewById(R.id.wifi_ssid_tv)).getText().toString());
		assertEquals("[Guest, Lab]", rows(screen).toString());
	}

	@Test
	public void theToggleSwitchesWifiOffAndOn() {
		Activity screen = openWifiSetting();

		// Each click flips Wi-Fi; the second click shows the toggle follows the current state
		// rather than always switching Wi-Fi off.
		AppHost.click(screen, R.id.wifi_toggle_image_view_layout);
		assertFalse(wifi.isWifiEnabled());
		AppHost.click(screen, R.id.wifi_toggle_image_view_layout);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void tappingASavedOrOpenNetworkJoinsIt() {
		// Lab is saved beforehand with the quoted SSID form WifiConfiguration uses, so tapping it
		// is expected to enable that existing id without a password dialog.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"Lab\"";
		int labId = wifi.addNetwork(saved);
		Activity screen = openWifiSetting();
		ListView list = screen.findViewById(R.id.wifi_lv);

		// Position 1 is Lab and position 0 is Guest, matching the [Guest, Lab] order; a null view
		// is passed, which works only while the item listener ignores the view.
		list.performItemClick(null, 1, 1);
		assertEquals(labId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		list.performItemClick(null, 0, 0);
		// Guest is open, so the tap is expected to add a new configuration with key management
		// NONE and enable that new network id, with no dialog.
		WifiConfiguration guest = configured("Guest");
		assertNotNull(guest);
		assertTrue(guest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(guest.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	/** A WPA2 and a WEP network: the typed password leaves each configured with that key and enabled. */
	@Test
	public void aTypedPasswordJoinsASecuredNetwork() {
		// The setUp scan is replaced, so Lab sits at position 0 and the WEP network Shed at 1;
		// neither is saved, so each tap opens the password dialog.
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("Lab", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", 5180, -70),
				ShadowScanResult.newInstance("Shed", "00:00:00:00:00:04", "[WEP][ESS]", 2462, -80))));
		ListView list = openWifiSetting().findViewById(R.id.wifi_lv);

		list.performItemClick(null, 0, 0);
		enterPassword("lab-secret");
		WifiConfiguration lab = configured("Lab");
		// WPA2 keys are stored wrapped in double quotes, so lab-secret becomes "lab-secret"; for
		// WEP the quoted key goes into slot 0 of wepKeys instead.
		assertEquals("\"lab-secret\"", lab.preSharedKey);
		assertEquals(lab.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		list.performItemClick(null, 1, 1);
		enterPassword("shed1");
		WifiConfiguration shed = configured("Shed");
		assertEquals("\"shed1\"", shed.wepKeys[0]);
		assertEquals(shed.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	private static void enterPassword(String password) {
		// This takes the most recent dialog, so it must be called right after the tap that opened
		// it. The cast below assumes the screen builds a support AlertDialog and throws
		// ClassCastException otherwise.
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppHost.findView(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	private WifiConfiguration configured(String ssid) {
		// Configured SSIDs carry surrounding quotes, so the name is quoted before comparing. The
		// method returns null when no network matches, which the Guest test asserts against.
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	@Test
	public void scanResultsArrivingAfterLocationIsTurnedOnFillTheList() {
		// Location off: the screen asks for it and leaves the list to the results that come later
		shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity screen = openWifiSetting();
		assertEquals("[]", rows(screen).toString());

		shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A scan-results broadcast with EXTRA_RESULTS_UPDATED true, sent after GPS is back on, is
		// expected to reach the open screen and fill the same two rows as the first test.
		AppHost.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
		AppHost.idle(0);

		assertEquals("[Guest, Lab]", rows(screen).toString());
	}
}
