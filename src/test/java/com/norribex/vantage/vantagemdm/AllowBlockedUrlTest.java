package com.norribex.vantage.vantagemdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.dnsvpn.TunHost;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.ManagementServer;

/**
 * "Add to Allowed List" on the block screen that the filtering VPN brought up for blocked.example, which the
 * managed device's rule from the stand-in server blocks: the account password is checked by the server
 * (secure/validate/usr/pwd), then the URL goes into the local white list and the server is told
 * (secure/allow/url), which sends the rule again without it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TunHost.TunBuilder.class)
public class AllowBlockedUrlTest {

	private static final String EMAIL = "parent@family.example";

	private ManagementServer server;
	private BlockedScreenActivity blockScreen;
	/**
	 * The number of allowed URLs the server held before the test, so the test's own entry lands at
	 * this index.
	 */
	private int urlsTold;
	/**
	 * The number of password-check requests before the test; a later count equal to it means the
	 * server was not asked.
	 */
	private int passwordChecks;

	@Before
	public void blockScreenOverBlockedDomain() throws Exception {
		Application app = AppHost.app();
		server = ManagedDevice.start("");
		server.addUser(EMAIL, "secret12", "Parent");
		ConfigStore2.setRegisteredEmailAddress(app, EMAIL);
		// Only the first array names a domain; the second is passed empty.
		TunHost.sendBlacklistRule(new String[]{"blocked.example"}, new String[0]);
		// a fresh white list: the database helper is a singleton that outlives each test's app
		DatabaseHelper.getInstance(app).removeTableEntries("tbl_url_category");
		// Example: if the server already holds 2 allowed URLs, urlsTold is 2 and the test expects
		// blocked.example at index 2.
		urlsTold = server.allowedUrls().size();
		passwordChecks = server.requests("/secure/validate/usr/pwd").size();
		TunHost.open();
		assertTrue(TunHost.startVpnWithConsentGiven());
		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("blocked.example"), 5000));
		// The block screen is the next started activity of that class; the assertion below fails
		// if none was started.
		blockScreen = AppHost.nextOf(BlockedScreenActivity.class);
		assertNotNull(blockScreen);
	}

	@After
	public void stopVpn() throws Exception {
		TunHost.close();
	}

	@Test
	public void urlAllowedAfterPasswordCheckAndServerTold() throws Exception {
		enterPassword("secret12");

		// The server learns of the URL asynchronously, so the test polls for up to 5 s.
		assertTrue(AppHost.await(() -> server.allowedUrls().size() > urlsTold, 5000));
		assertEquals("blocked.example", server.allowedUrls().get(urlsTold));
		assertEquals("Succesfully Allowed", AppHost.alertMessage());
		assertArrayEquals(new String[]{"blocked.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("WL"));
		// The password check carries the registered email in the userName form field.
		assertEquals(EMAIL, server.lastRequest("/secure/validate/usr/pwd").form.get("userName"));
		assertTrue(blockScreen.isFinishing());
	}

	/**
	 * The device-lock password (one a server check approved before) is accepted without asking the server; once the
	 * device has the rule the server sends again, the domain passes.
	 */
	@Test
	public void urlAllowedWithDeviceLockPasswordPassesAfterwards() throws Exception {
		ConfigStore2.setDeviceLockPassword(AppHost.app(), "secret12");

		enterPassword("secret12");

		assertTrue(AppHost.await(() -> server.allowedUrls().size() > urlsTold, 5000));
		assertEquals("blocked.example", server.allowedUrls().get(urlsTold));
		assertArrayEquals(new String[]{"blocked.example"}, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("WL"));
		// The count is unchanged, so no password check reached the server.
		assertEquals(passwordChecks, server.requests("/secure/validate/usr/pwd").size());
		// fetch(null) asks the server again, and the rule comes back without the domain.
		ManagedDevice.fetch(null);
		// The test waits up to 10 s for MpcUtil.filteringRules to stop naming the domain.
		assertTrue(AppHost.await(() -> !String.valueOf(MpcUtil.filteringRules).contains("blocked.example"), 10000));
		assertNotEquals("127.0.0.1", TunHost.answer(TunHost.ask("blocked.example"), 1000));
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		AlertDialog passwordDialog = enterPassword("guessed1");

		// The test waits for an alert other than the password dialog itself, which is why
		// enterPassword returns that dialog.
		assertTrue(AppHost.await(() -> AppHost.lastAlert() != passwordDialog, 5000));
		assertEquals("Invalid Password", shadowOf(AppHost.lastAlert()).getTitle().toString());
		assertEquals("The password you entered is not correct.", AppHost.alertMessage());
		// A refused password stores nothing, tells the server nothing, and the domain stays
		// blocked.
		assertEquals(0, DatabaseHelper.getInstance(AppHost.app()).getUrlsByType("WL").length);
		assertEquals(urlsTold, server.allowedUrls().size());
		assertEquals("127.0.0.1", TunHost.answer(TunHost.ask("blocked.example"), 5000));
	}

	/** Taps "Add to Allowed List", types the password into the dialog and taps "Allow". */
	private AlertDialog enterPassword(String password) {
		AppHost.clickText(blockScreen, "Add to Allowed List");
		// The latest dialog is the password dialog that the tap just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		return dialog;
	}
}
