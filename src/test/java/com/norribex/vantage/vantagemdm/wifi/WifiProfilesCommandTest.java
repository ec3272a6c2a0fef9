/*
 * Tests run wirelessNetworks commands through ManagedDevice and read the device's configured
 * networks from the shadowed WifiManager. profiles wraps JSON networks into the command payload
 * with an empty certificate list. network builds one entry with HiddenSSID false. configured
 * reduces the result to an SSID-to-key map compared as a string.
 */
package com.norribex.vantage.vantagemdm.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;
import java.util.TreeMap;

/** The server's Wi-Fi profiles ("wirelessNetworks"): added to the device, and removed when a later list leaves them out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiProfilesCommandTest {

	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		ManagedDevice.start("");
		wifi = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
	}

	private static String profiles(JSONObject... networks) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject network : networks) {
			list.put(network);
		}
		return ManagedDevice.command("wirelessNetworks", new JSONObject().put("NetworkConfigurations", list).put("certificates", new JSONArray()));
	}

	private static JSONObject network(String ssid, String security, String passphrase) throws Exception {
		// A null passphrase makes JSONObject.put remove the key, so open networks are sent with no
		// Passphrase field at all.
		return new JSONObject().put("SSID", ssid).put("Security", security).put("Passphrase", passphrase).put("HiddenSSID", false);
	}

	/** The configured networks by SSID, with their key (pre-shared key or "open"). */
	private Map<String, String> configured() {
		// A TreeMap sorts by the quoted SSID, so the expected strings list Guest before Office
		// whatever order the WifiManager returns.
		Map<String, String> networks = new TreeMap<>();
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			// Any network without WPA_PSK key management is shown as "open", so a WEP network
			// would read the same way.
			networks.put(config.SSID, config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? config.preSharedKey : "open");
		}
		return networks;
	}

	@Test
	public void profilesAreAddedAndThoseLeftOutLaterRemoved() throws Exception {
		String result = ManagedDevice.run(profiles(network("Office", "WPA2", "s3cret-pass"), network("Guest", "None", null)));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertEquals("{\"Guest\"=open, \"Office\"=\"s3cret-pass\"}", configured().toString());

		ManagedDevice.run(profiles(network("Guest", "None", null)));

		assertEquals("{\"Guest\"=open}", configured().toString());
	}

	@Test
	public void aProfileWithoutNetworkNameOrPassphraseIsRefused() throws Exception {
		// The three entries are an empty SSID, a WPA2 network with an empty passphrase, and a
		// valid open Guest. The refused SSIDs are expected to appear as [, Office] in
		// errorDescription, and Guest is still added.
		String result = ManagedDevice.run(profiles(network("", "None", null), network("Office", "WPA2", ""), network("Guest", "None", null)));

		assertTrue(result, result.contains("\"error\":\"FAILURE\""));
		assertTrue(result, new JSONObject(result).getString("errorDescription").contains("[, Office]"));
		assertEquals("{\"Guest\"=open}", configured().toString());
	}
}
