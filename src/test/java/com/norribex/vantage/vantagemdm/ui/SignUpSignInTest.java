/*
 * Exercises the sign-up and sign-in form against a local management server that AppHost points the
 * app at before each test. signUpForm reaches the form through a first launch and the device-type
 * choice. signInForm opens it directly with the "launchActivity" extra set to "signin". Each test
 * fills fields and clicks, then checks the alert or next activity shown, the requests the server
 * recorded, and the values ConfigStore2 stored. Several tests assert that no request was sent,
 * which separates local input checks from refusals by the server.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ParentSelectDeviceActivity;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.registration.DeviceRegisterActivity;
import com.norribex.vantage.vantagemdm.registration.UninstallOptionsActivity;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * Sign-up and sign-in (ui.SignUPINActivity) against the stand-in server, from the first launch's device-type
 * choice on; the later tests open the form the way the app's own screens do ("launchActivity" = "signin").
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignUpSignInTest {

	/**
	 * Both are reset per test by pointAtServer, so users and licences added in one test never
	 * reach another.
	 */
	private ManagementServer server;
	private Application app;

	@Before
	public void pointAtServer() throws Exception {
		server = AppHost.pointAtServer();
		app = AppHost.app();
	}

	private Activity signUpForm() throws Exception {
		AppHost.launch();
		// One second of idle lets the splash screen's delayed routing run, so the device-type
		// choice has been started when it is fetched.
		AppHost.idle(1500);
		Activity choice = AppHost.nextOf(ParentSelectDeviceActivity.class);
		AppHost.clickText(choice, "Personal device");
		// Choosing "Personal device" starts the form, which next returns.
		return AppHost.next();
	}

	private Activity signInForm() {
		Intent intent = new Intent(app, SignUPINActivity.class);
		intent.putExtra("launchActivity", "signin");
		return AppHost.start(intent);
	}

	/**
	 * Waits for an alert whose text equals the given string resource; it is used where the message
	 * appears only after a server reply.
	 */
	private boolean alertShows(int message) throws InterruptedException {
		return AppHost.awaitAlert(app.getString(message));
	}

	@Test
	public void signUpFromFirstLaunchCreatesTheAccountButNoLicence() throws Exception {
		Activity form = signUpForm();
		AppHost.type(form, R.id.sign_up_first_name_textfield, "Mary Ann");
		AppHost.type(form, R.id.sign_up_email_textfield, "mary@example.com");
		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "mary@example.com");
		form.findViewById(R.id.sign_up_btn).performClick();

		// A new account with no licence stops at this alert instead of going on to registration.
		assertTrue(alertShows(R.string.license_list_is_empty_in_server_responce_error_message));
		JSONObject sent = new JSONObject(AppHost.sent("/app-signup").json());
		assertEquals("mary@example.com", sent.getString("email"));
		assertEquals("Mary Ann", sent.getString("name"));
		// The body carries the typed email and name, plus the fixed product value.
		assertEquals("DeviceManager", sent.getString("product"));
		assertNotNull(server.user("mary@example.com"));
		// The address is stored locally even though the flow stops at the licence check.
		assertEquals("mary@example.com", ConfigStore2.getRegisteredEmailAddress(app));
		// the licence check holds: no registration screen follows
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void verifyingAFreeEmailLeadsOnToSignIn() throws Exception {
		Activity form = signUpForm();
		AppHost.type(form, R.id.sign_up_email_textfield, "new@example.com");
		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "new@example.com");
		AppHost.clickText(form, "Verify");
		// A successful Verify shows up as the sign-up email field leaving the form, meaning the
		// form switched views; the address reaches the server as the userName query parameter.
		assertTrue(AppHost.await(() -> form.findViewById(R.id.sign_up_email_textfield) == null, 5000));
		assertEquals("new@example.com", AppHost.sent("/validate/user").query.get("userName"));

		AppHost.clickText(form, "Sign In");
		assertNotNull(form.findViewById(R.id.sign_in_btn));
	}

	@Test
	public void signUpRefusesAnExistingUserAndBadEmail() throws Exception {
		server.addUser("taken@example.com", "secret1", "Taken");
		Activity form = signUpForm();
		AppHost.type(form, R.id.sign_up_email_textfield, "taken@example.com");
		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "taken@example.com");
		AppHost.clickText(form, "Verify");
		assertTrue(alertShows(R.string.signup_user_already_exsist_error_message));

		// The count is taken here and must be unchanged after the two checks below, which proves
		// both are refused locally.
		int requests = server.requests().size();
		AppHost.type(form, R.id.sign_up_email_textfield, "");
		AppHost.clickText(form, "Verify");
		assertEquals(app.getString(R.string.signup_activity_emailaddress_field_empty_message_body), AppHost.alertMessage());
		AppHost.type(form, R.id.sign_up_first_name_textfield, "Mary");
		AppHost.type(form, R.id.sign_up_email_textfield, "not-an-email");
		form.findViewById(R.id.sign_up_btn).performClick();
		// A malformed address on the sign-up button gets the sign-in form's empty-field message,
		// which this assertion pins.
		assertEquals(app.getString(R.string.signin_activity_emailaddress_field_empty_message_body), AppHost.alertMessage());
		assertEquals(requests, server.requests().size());
	}

	@Test
	public void signInWithOneLicenceOpensDeviceRegistration() throws Exception {
		server.addUser("ann@example.com", "secret1", "Ann");
		// A single licence is enough for sign-in to go straight to device registration.
		server.addLicense("ann@example.com", "LK-ANN", "Premium", 3, 30);
		Activity form = signInForm();
		AppHost.type(form, R.id.sign_in_email_textfield, "ann@example.com");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();

		assertTrue(AppHost.awaitNext(5000) instanceof DeviceRegisterActivity);
		JSONObject sent = new JSONObject(AppHost.sent("/app-signin").json());
		assertEquals("ann@example.com", sent.getString("userName"));
		// The reseller value is sent in the body along with the user name.
		assertEquals("resellerone", sent.getString("reseller"));
		assertEquals("ann@example.com", ConfigStore2.getUsername(app));
		assertEquals("Premium", ConfigStore2.getLicenseType(app));
		// The stored dashboard URL is the server URL with "/MDM" appended.
		assertEquals(server.url() + "/MDM", ConfigStore2.getDashboardUrl(app));
	}

	@Test
	public void signInChecksTheInputAndTheServerRefusesAWrongPassword() throws Exception {
		server.addUser("bob@example.com", "secret1", "Bob");
		Activity form = signInForm();
		AppHost.type(form, R.id.sign_in_email_textfield, "");
		form.findViewById(R.id.sign_in_btn).performClick();
		assertEquals(app.getString(R.string.signin_activity_emailaddress_field_empty_message_body), AppHost.alertMessage());
		// An address without a dot after the "@" part is refused with the same message as an empty
		// one.
		AppHost.type(form, R.id.sign_in_email_textfield, "bob@example");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		assertEquals(app.getString(R.string.signin_activity_emailaddress_field_empty_message_body), AppHost.alertMessage());
		AppHost.type(form, R.id.sign_in_email_textfield, "bob@example.com");
		// A three-character password is refused before any request, shown by the null sign-in
		// request below.
		AppHost.type(form, R.id.sign_in_password_textfield, "abc");
		form.findViewById(R.id.sign_in_btn).performClick();
		assertEquals(app.getString(R.string.invalid_password_error_message_via_server_code), AppHost.alertMessage());
		assertNull(AppHost.sent("/app-signin"));

		// A password that passes the local check reaches the server, whose refusal shows the
		// error-code message and starts no activity.
		AppHost.type(form, R.id.sign_in_password_textfield, "wrong-one");
		form.findViewById(R.id.sign_in_btn).performClick();
		assertTrue(alertShows(R.string.invalid_user_name_error_message_via_errorcode));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signInWithOnlyExpiredLicencesIsRefused() throws Exception {
		server.addUser("old@example.com", "secret1", "Old");
		// The only licence here has -1 as its last argument, which the test treats as expired; the
		// alert is matched by its opening words.
		server.addLicense("old@example.com", "LK-OLD", "Premium", 3, -1);
		Activity form = signInForm();
		AppHost.type(form, R.id.sign_in_email_textfield, "old@example.com");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();

		assertTrue(AppHost.await(() -> AppHost.alertMessage() != null
				&& AppHost.alertMessage().startsWith("All your licenses have expired"), 5000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordMailsARegisteredAddressOnly() throws Exception {
		server.addUser("carl@example.com", "secret1", "Carl");
		Activity form = signInForm();
		AppHost.type(form, R.id.sign_in_email_textfield, "carl@example.com");
		AppHost.clickText(form, "Forgot password?");
		// The positive button confirms the request to mail the password.
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> AppHost.lastAlert() != null
				&& app.getString(R.string.signin_activity_forgot_password_email_sent_message_title)
						.contentEquals(shadowOf(AppHost.lastAlert()).getTitle()), 5000));
		assertEquals("Your password has been sent to your registered email address", AppHost.alertMessage().trim());
		ManagementServer.Request sent = AppHost.sent("/secure/usr/sendPassword.do");
		assertEquals("carl@example.com", sent.query.get("email"));
		// The request carries the address and the reseller id as query parameters.
		assertEquals("resellerone", sent.query.get("resellerId"));

		AppHost.type(form, R.id.sign_in_email_textfield, "nobody@example.com");
		AppHost.clickText(form, "Forgot password?");
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An address the server does not know gets its own alert.
		assertTrue(alertShows(R.string.signin_activity_forgot_password_un_registered_email_id));
	}

	@Test
	public void deactivatedDeviceOffersOnlyUninstall() throws Exception {
		// what an earlier "411" reply left (MpcUtil.stopAppWorking)
		ConfigStore2.setUploadingStatus(app, "StopPermanently");
		Activity form = signInForm();
		AppHost.type(form, R.id.sign_in_email_textfield, "dan@example.com");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		AlertDialog alert = AppHost.lastAlert();
		// The stored status makes sign-in stop before any request and show this dialog.
		assertEquals("Guardian deactivated", String.valueOf(shadowOf(alert).getTitle()));
		assertNull(AppHost.sent("/app-signin"));
		// the form stays behind the dialog, so its Uninstall button can still be used
		assertFalse(form.isFinishing());

		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(0);
		Activity uninstall = AppHost.next();
		assertTrue(uninstall instanceof UninstallOptionsActivity);
		// The uninstall screen is told which activity opened it through the callFromActivity
		// extra.
		assertEquals("SignUPINActivity", uninstall.getIntent().getStringExtra("callFromActivity"));
	}

	@Test
	public void formsSwitchBackAndPrivacyLink() throws Exception {
		Activity form = signInForm();
		AppHost.clickText(form, "Terms of Service and Privacy Policy");
		// The policy link starts a VIEW intent for the browser instead of a screen of the app.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.app-vendor.example/privacy-policy", browser.getDataString());

		// This text switches the form from sign-in to sign-up; Back then opens the device-type
		// choice and finishes the form.
		form.findViewById(R.id.textViewbelowbtn).performClick();
		assertNotNull(form.findViewById(R.id.sign_up_btn));
		AppHost.clickText(form, "Back");
		assertTrue(AppHost.next() instanceof ParentSelectDeviceActivity);
		assertTrue(form.isFinishing());
	}

	@Test
	public void signInFormOfARegisteredEmailSchedulesTheBackgroundService() throws Exception {
		// Cancelling first means any request with this tag found below was scheduled by opening
		// the form.
		JobManager.instance().cancelAllForTag("startSecureSecondServiceNew_tag");
		// A stored registered address is the condition under which opening the form schedules the
		// job.
		ConfigStore2.setRegisteredEmailAddress(app, "erin@example.com");
		signInForm();
		assertFalse(JobManager.instance().getAllJobRequestsForTag("startSecureSecondServiceNew_tag").isEmpty());
	}

	@Test
	public void leavingTheFormOtherwiseGoesHome() throws Exception {
		Intent intent = new Intent(app, SignUPINActivity.class);
		intent.putExtra("launchActivity", "signin");
		// the user presses Home: the form is paused without a screen of its own started
		Robolectric.buildActivity(SignUPINActivity.class, intent).setup().pause();
		Intent home = shadowOf(app).getNextStartedActivity();
		// Pausing sends a MAIN intent with the HOME category, which brings up the home screen.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
