/*
 * Sends server commands to a managed device through ManagedDevice.run, then opens the policy
 * viewer from the kiosk settings and checks that each drawer entry shows what the command stored.
 * setUp starts the managed device, makes the app device owner and stores a developer account
 * email, which makes the policies row visible. openEntry taps that row on
 * ManagedDevice.settings(), picks the drawer item and idles. page collects the texts of the
 * content frame, while rows reads the list adapter of a screen the entry opens. A command must run
 * before its entry is opened, since the viewer only reads what is already stored.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.ui.policies.PassCodePolicyScreen;
import com.norribex.vantage.vantagemdm.ui.policies.RestrictionPolicyScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The policy viewer (kiosk settings, "policies", a drawer entry): each entry shows what the server's commands stored,
 * in the form it reads, on a page of the drawer or on a screen of its own (passcode, restrictions).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PolicyViewersTest {

	/**
	 * Runs before every test, so each test starts from a freshly started managed device that is
	 * device owner.
	 */
	@Before
	public void setUp() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		// The policies row is shown to developer accounts (MpcUtil.isDevAccount): the signed-in user as sign-in stores it
		KioskDevice.accountEmail("admin@vendor-dev.example");
	}

	/** Opens the policy viewer from the kiosk settings the last run opened, and taps the drawer entry. */
	private static Activity openEntry(int entry) {
		// The viewer is always opened from the settings screen that ManagedDevice kept from the
		// last run.
		AppHost.click(ManagedDevice.settings(), R.id.show_policies_rl);
		Activity viewer = AppHost.nextOf(ViewPolicyScreen.class);
		((NavigationView) viewer.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(entry, 0);
		// Idling 100 ms lets the drawer swap the page into the content frame before its texts are
		// read.
		AppHost.idle(100);
		return viewer;
	}

	/** The texts the drawer page of the entry shows. */
	private static List<String> page(int entry) {
		return AppHost.texts(openEntry(entry).findViewById(R.id.content_frame));
	}

	private static void assertShows(List<String> page, String... texts) {
		for (String text : texts) {
			// The failure message includes the whole page, so a missing text can be compared with
			// what was actually shown.
			assertTrue(text + " not in " + page, page.contains(text));
		}
	}

	/** The rows of the screen the drawer entry opens. */
	private static List<String> rows(int entry, Class<? extends Activity> screen, int listId) {
		openEntry(entry);
		ListAdapter list = ((ListView) AppHost.nextOf(screen).findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Items are turned into strings with String.valueOf, so rows are compared by their
			// text form.
			rows.add(String.valueOf(list.getItem(i)));
		}
		return rows;
	}

	@Test
	public void mailAccounts() throws Exception {
		JSONObject account = new JSONObject().put("accountName", "Work mail").put("accountType", "IMAP")
				.put("emailAddress", "ada@example.org").put("userName", "ada");
		ManagedDevice.run(ManagedDevice.command("mail", new JSONArray().put(account)));

		assertShows(page(R.id.email), "Work mail", "ada@example.org", "ada");
	}

	@Test
	public void locationInterval() throws Exception {
		ManagedDevice.run(ManagedDevice.command("locationInterval", "45"));

		assertShows(page(R.id.location), "45");
	}

	@Test
	public void accessPoints() throws Exception {
		// mcc is given as a number and mnc as a string; the page shows both as plain text, "310"
		// and "260".
		JSONObject apn = new JSONObject().put("accessPointName", "Office APN").put("apn", "internet.example").put("mcc", 310).put("mnc", "260");
		ManagedDevice.run(ManagedDevice.command("apn", new JSONArray().put(apn)));

		assertShows(page(R.id.apns), "Office APN", "internet.example", "310", "260");
	}

	@Test
	public void managedAppConfiguration() throws Exception {
		JSONObject gmail = new JSONObject().put("appIdentifier", "com.google.android.gm").put("configurations",
				new JSONArray().put(new JSONObject().put("name", "email_address").put("value", "ada@example.org").put("dataType", "string")));
		ManagedDevice.run(ManagedDevice.command("gmailConfigurations", new JSONArray().put(gmail)));

		assertShows(page(R.id.gmail), "email_address", "ada@example.org");
	}

	@Test
	public void wifiProfilesAndCertificates() throws Exception {
		JSONObject network = new JSONObject().put("SSID", "Office").put("Security", "WPA2").put("Passphrase", "s3cret-pass");
		JSONObject certificate = new JSONObject().put("GUID", "cert-1").put("type", "root").put("certificate", "");
		ManagedDevice.run(ManagedDevice.command("wirelessNetworks",
				new JSONObject().put("NetworkConfigurations", new JSONArray().put(network)).put("certificates", new JSONArray().put(certificate))));

		// The certificate is listed by its GUID; the other fields are not asserted.
		assertShows(page(R.id.wireless_networks), "Office", "WPA2", "cert-1");
	}

	@Test
	public void firewallRules() throws Exception {
		JSONObject profile = new JSONObject().put("name", "Block ads").put("packageName", "com.example.browser").put("dns1", "9.9.9.9");
		JSONObject rule = new JSONObject().put("name", "No telnet").put("ipAddressRange", "10.0.0.0-10.0.0.255").put("portNumberRange", "23").put("protocol", "TCP");
		ManagedDevice.run(ManagedDevice.command("defenderFirewall",
				new JSONObject().put("profiles", new JSONArray().put(profile)).put("rules", new JSONArray().put(rule))));

		// Profiles and rules from the one command both appear on the same firewall page.
		assertShows(page(R.id.firewall), "Block ads", "9.9.9.9", "No telnet", "10.0.0.0-10.0.0.255", "TCP");
	}

	@Test
	public void webClips() throws Exception {
		JSONObject clip = new JSONObject().put("label", "Intranet").put("url", "http://intranet.example/").put("visible", true);
		ManagedDevice.run(ManagedDevice.command("webClips", new JSONArray().put(clip)));

		assertShows(page(R.id.web_clips), "Intranet", "http://intranet.example/");
	}

	@Test
	public void auditLogLevel() throws Exception {
		ManagedDevice.run(ManagedDevice.command("AUDIT_LOG_LEVELTYPE", "WARNING"));

		assertShows(page(R.id.audit_logs), "WARNING");
	}

	@Test
	public void passcodePolicyIsListedOnceEach() throws Exception {
		JSONObject passcode = new JSONObject().put("volumeLevel", 6).put("timeout", 30).put("pollInterval", 5).put("maxRetries", 3).put("batteryLevel", 10);
		ManagedDevice.run(ManagedDevice.command("passcode", passcode));
		// the policy is stored for the viewer after its result is reported
		assertTrue(AppHost.await(() -> !new PreferenceStore(AppHost.app()).getString("passcode").isEmpty(), 5000));

		// Each row pairs a label with one stored field, as the distinct values show: pollInterval
		// 5 gives AutoLock, batteryLevel 10 gives FailedAttempts, timeout 30 gives
		// MaximumPasscodeAge, maxRetries 3 gives PasscodeHistory, and volumeLevel 6 is the last
		// row.
		assertEquals("[AutoLock   5, FailedAttempts   10, MaximumPasscodeAge   30, PasscodeHistory   3, MinimumPasscodeLenght   6]",
				rows(R.id.password, PassCodePolicyScreen.class, R.id.passcode_list).toString());
	}

	@Test
	public void restrictionsInForceAreListed() throws Exception {
		ManagedDevice.run(ManagedDevice.command("restrictions", new JSONObject().put("no_camera", true).put("no_sms", true).put("no_usb_file_transfer", false)));

		// Only restrictions set to true are listed, so no_usb_file_transfer, sent as false, is
		// left out.
		List<String> rows = rows(R.id.restrictions, RestrictionPolicyScreen.class, R.id.restriction_list);
		// Sorting removes any dependence on the adapter's order before the exact comparison.
		Collections.sort(rows);
		assertEquals("[no_camera, no_sms]", rows.toString());
	}
}
