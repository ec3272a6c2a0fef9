/*
 * Checks the upgrade screen, the premium sign-up and sign-in form, the premium success screen and
 * the managed-mode licence flow, each against a ManagementServer the app is pointed at. startApp
 * points the app at the server and keeps the application. Tests that change the mode call
 * AppHost.setModeFlags before it, and the @After method sets DpcUtil.isEnabledByDefault back to
 * true. Requests the app sent are read back through AppHost.sent, and their query, JSON body or
 * headers are compared with the form input or the stored configuration. Licence and purchase
 * checks run as usual, so sign-up ends in an empty-licence error and the paid order is refused.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.registration.DeviceRegisterActivity;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * The upgrade screen and the premium trial sign-up/sign-in (ui.PremiumSignUPINActivity) against the stand-in
 * server: the licence and purchase checks stay in force (the stand-in grants no licence and refuses the order).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PremiumUpgradeTest {

	/**
	 * Both fields are set by startApp and stay null in a test until it is called.
	 */
	private ManagementServer server;
	private Application app;

	@After
	public void standAloneKiosk() {
		// The flag is static and outlives a single test; the managed-mode tests turn it off, and
		// later tests expect the stand-alone kiosk.
		DpcUtil.isEnabledByDefault = true;
	}

	/** The app started (after any mode flags of the test) and pointed at the server. */
	private void startApp() throws Exception {
		server = AppHost.pointAtServer();
		app = AppHost.app();
	}

	/** The premium sign-up form, the way the upgrade screen opens it in the stand-alone kiosk. */
	private Activity premiumSignUp() {
		// The upgrade button is clicked directly on the view, and the activity it starts is
		// returned.
		Activity upgrade = AppHost.start(new Intent(app, UpgradeScreen.class));
		upgrade.findViewById(R.id.upgrade_rl).performClick();
		return AppHost.next();
	}

	@Test
	public void upgradeInTheKioskOpensThePremiumSignUp() throws Exception {
		startApp();
		Activity upgrade = AppHost.start(new Intent(app, UpgradeScreen.class));
		// The stand-alone upgrade screen lists six premium features.
		assertEquals(6, ((ListView) upgrade.findViewById(R.id.premium_feature_lv)).getCount());
		upgrade.findViewById(R.id.upgrade_rl).performClick();
		Activity premium = AppHost.next();
		assertTrue(premium instanceof PremiumSignUPINActivity);
		// The form is told its mode through the launchActivity extra, "signup" here; the sign-in
		// tests set the same extra to "signin".
		assertEquals("signup", premium.getIntent().getStringExtra("launchActivity"));
		// the licence status is not asked for in the stand-alone kiosk
		assertNull(AppHost.sent("/info/get/new"));

		// Back on the form starts the upgrade screen again, as the next started activity.
		AppHost.clickText(premium, "Back");
		assertTrue(AppHost.next() instanceof UpgradeScreen);
	}

	@Test
	public void premiumSignUpCreatesTheTrialAccountButNoLicence() throws Exception {
		startApp();
		Activity form = premiumSignUp();
		AppHost.type(form, R.id.sign_up_first_name_textfield, "Pat Lee");
		AppHost.type(form, R.id.sign_up_email_textfield, "pat@example.com");
		AppHost.type(form, R.id.sign_up_company_name_textfield, "Acme Works");
		AppHost.type(form, R.id.sign_up_phone_textfield, "5550100");
		form.findViewById(R.id.sign_up_btn).performClick();

		// The account is created, but the server returns no licence, so the app shows the
		// empty-licence-list error.
		assertTrue(AppHost.awaitAlert(app.getString(R.string.license_list_is_empty_in_server_responce_error_message)));
		JSONObject sent = new JSONObject(AppHost.sent("/secure/user/signup").json());
		assertEquals("pat@example.com", sent.getString("email"));
		assertEquals("Acme Works", sent.getString("company"));
		assertEquals("FleetConsole", sent.getString("product"));
		// The app generates an 8-character password and sends it with the sign-up; the server
		// stores it for the user, and the app stores the same value as the trial password.
		assertEquals(8, sent.getString("password").length());
		assertEquals(sent.getString("password"), server.user("pat@example.com").password);
		assertEquals(sent.getString("password"), ConfigStore2.getConfiguration(app, "premiumTrialUserPassword"));
		assertEquals("pat@example.com", ConfigStore2.getConfiguration(app, "premiumTrialUserEmail"));
		assertTrue(ConfigStore2.getBooleanConfiguration(app, "premiumTrialActivated", false));
		// With no licence granted, no next screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void premiumSignUpChecksTheInputAndAnExistingUser() throws Exception {
		startApp();
		server.addUser("quinn@example.com", "secret1", "Quinn");
		Activity form = premiumSignUp();
		AppHost.type(form, R.id.sign_up_first_name_textfield, "Quinn");
		AppHost.type(form, R.id.sign_up_email_textfield, "quinn@example.com");
		form.findViewById(R.id.sign_up_btn).performClick();
		// The fields are checked in order, company name, then phone present, then phone format,
		// with one alert per click; no sign-up request goes out while any check fails.
		assertEquals(app.getString(R.string.signup_activity_companyname_field_empty_message_body), AppHost.alertMessage());
		AppHost.type(form, R.id.sign_up_company_name_textfield, "Acme");
		form.findViewById(R.id.sign_up_btn).performClick();
		assertEquals(app.getString(R.string.signup_activity_Phone_field_empty_message_body), AppHost.alertMessage());
		AppHost.type(form, R.id.sign_up_phone_textfield, "call me");
		form.findViewById(R.id.sign_up_btn).performClick();
		assertEquals(app.getString(R.string.signup_activity_phone_field_invalid_message_body), AppHost.alertMessage());
		assertNull(AppHost.sent("/secure/user/signup"));

		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "quinn@example.com");
		AppHost.clickText(form, "Verify");
		// Verify asks the server about the confirmed email; an email that is already registered
		// produces the already-exists alert.
		assertTrue(AppHost.awaitAlert(app.getString(R.string.signup_user_already_exsist_error_message)));
	}

	@Test
	public void premiumSignInFromTheVerifiedSignUpOpensDeviceRegistration() throws Exception {
		startApp();
		server.addUser("rae@example.com", "secret1", "Rae");
		server.addLicense("rae@example.com", "LK-RAE", "Premium Trial", 10, 14);
		Activity form = premiumSignUp();
		AppHost.type(form, R.id.sign_up_email_textfield, "fresh@example.com");
		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "fresh@example.com");
		AppHost.clickText(form, "Verify");
		// A successful verify of a new email swaps the layout and removes the sign-up email field;
		// waiting for that field to go is how the test knows the verify has finished.
		assertTrue(AppHost.await(() -> form.findViewById(R.id.sign_up_email_textfield) == null, 5000));
		AppHost.clickText(form, "Sign In");

		AppHost.type(form, R.id.sign_in_email_textfield, "rae@example.com");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		// Signing in as a user who holds a licence leads to device registration, and the licence
		// type from the server is stored locally.
		assertTrue(AppHost.awaitNext(5000) instanceof DeviceRegisterActivity);
		// The sign-in body carries the same reseller value that the forgot-password request sends
		// as resellerId.
		assertEquals("partnerone", new JSONObject(AppHost.sent("/app-signin").json()).getString("reseller"));
		assertEquals("Premium Trial", ConfigStore2.getLicenseType(app));
	}

	@Test
	public void premiumForgotPasswordAndPrivacyLink() throws Exception {
		startApp();
		server.addUser("sue@example.com", "secret1", "Sue");
		Intent intent = new Intent(app, PremiumSignUPINActivity.class);
		intent.putExtra("launchActivity", "signin");
		Activity form = AppHost.start(intent);
		AppHost.type(form, R.id.sign_in_email_textfield, "sue@example.com");
		AppHost.clickText(form, "Forgot password?");
		// The positive button confirms the reset; the test then waits up to 5 seconds for an alert
		// whose title is the email-sent message.
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> AppHost.lastAlert() != null
				&& app.getString(R.string.signin_activity_forgot_password_email_sent_message_title)
						.contentEquals(shadowOf(AppHost.lastAlert()).getTitle()), 5000));
		assertEquals("partnerone", AppHost.sent("/secure/usr/sendPassword.do").query.get("resellerId"));

		AppHost.clickText(form, "Terms of Service and Privacy Policy");
		// The policy link is started as an intent whose data is the privacy page URL.
		assertEquals("https://www.appvendor.example/privacy-policy", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void premiumSignInFormSchedulesTheServiceAndGoesHomeWhenLeft() throws Exception {
		startApp();
		// Jobs with this tag are cleared first, so the later check can only see a job scheduled by
		// this form.
		JobManager.instance().cancelAllForTag("startSecureSecondServiceNew_tag");
		ConfigStore2.setRegisteredEmailAddress(app, "wes@example.com");
		Intent intent = new Intent(app, PremiumSignUPINActivity.class);
		intent.putExtra("launchActivity", "signin");
		// the user opens the form, then presses Home
		Robolectric.buildActivity(PremiumSignUPINActivity.class, intent).setup().pause();
		assertFalse(JobManager.instance().getAllJobRequestsForTag("startSecureSecondServiceNew_tag").isEmpty());
		Intent home = shadowOf(app).getNextStartedActivity();
		// Leaving the form also starts a home-category intent, taking the user to the system home.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void trialCredentialsPortalAndRemainingDevicesAreShown() throws Exception {
		startApp();
		// The success screen takes the trial email, password, company and name from the stored
		// configuration, so they are set before it starts.
		ConfigStore2.setConfiguration(app, "premiumTrialUserEmail", "tia@example.com");
		ConfigStore2.setConfiguration(app, "premiumTrialUserPassword", "Xy7pQ2ab");
		ConfigStore2.setConfiguration(app, "companyName", "Blue Sky Ltd");
		ConfigStore2.setConfiguration(app, "fullName", "Tia");
		server.addUser("tia@example.com", "Xy7pQ2ab", "Tia");
		server.addLicense("tia@example.com", "LK-TIA", "Premium Trial", 10, 14);

		// the way the kiosk settings open it once the premium trial is active
		Activity success = AppHost.start(new Intent(app, PremiumSuccessScreen.class));
		assertEquals("tia@example.com", ((TextView) success.findViewById(R.id.userNameValueView)).getText().toString());
		assertEquals("Xy7pQ2ab", ((TextView) success.findViewById(R.id.passwordValueView)).getText().toString());
		// The login URL begins with the company name with its spaces removed: "Blue Sky Ltd"
		// becomes "BlueSkyLtd".
		assertEquals("BlueSkyLtd.portal.example", ((TextView) success.findViewById(R.id.loginUrlValueView)).getText().toString());
		assertTrue(((TextView) success.findViewById(R.id.usertextView)).getText().toString().contains("Welcome Tia!"));
		// The first visit shows the stored values without asking the server for the licence.
		assertNull(AppHost.sent("/info/get/new"));

		// later visits ask the server for the licence
		Activity later = AppHost.start(new Intent(app, PremiumSuccessScreen.class));
		assertTrue(AppHost.await(() -> AppHost.sent("/info/get/new") != null, 5000));
		assertEquals("tia@example.com", AppHost.sent("/info/get/new").query.get("userName"));

		// the login URL opens the portal page of the account
		ConfigStore2.setUsername(app, "tia@example.com");
		later.findViewById(R.id.loginUrlValueView).performClick();
		assertEquals(MpcUtil.WEBSITE_URL + "tia@example.com", shadowOf(app).getNextStartedActivity().getDataString());

		AppHost.clickText(later, "Continue");
		// Continue starts the kiosk launcher screen, named here by its full class name.
		assertEquals("com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void managedModeShowsTheLicenceStatusAndRefusesTheUnpaidOrder() throws Exception {
		// Managed mode is set before startApp.
		AppHost.setModeFlags("isEnabledByDefault=false");
		startApp();
		server.addUser("uma@example.com", "secret1", "Uma");
		server.addLicense("uma@example.com", "LK-UMA", "Trial", 5, 10);
		// the account the enrolment stored
		ConfigStore2.setUsername(app, "uma@example.com");
		ConfigStore2.setLicenseKey("LK-UMA");

		Activity upgrade = AppHost.start(new Intent(app, UpgradeScreen.class));
		assertTrue(AppHost.await(() -> AppHost.sent("/info/get/new") != null, 5000));
		assertEquals("uma@example.com", AppHost.sent("/info/get/new").query.get("userName"));
		// stored when the reply is handled on the main thread
		assertTrue(AppHost.await(() -> "Trial".equals(ConfigStore2.getLicenseType(app)), 5000));

		upgrade.findViewById(R.id.upgrade_rl).performClick();
		// The server refuses the order, the general error alert shows, the upgrade status stays
		// false and no activity is started.
		assertTrue(AppHost.awaitAlert(app.getString(R.string.general_error_message)));
		ManagementServer.Request order = AppHost.sent("/app/ord/upgrade.do");
		assertEquals("LK-UMA", order.query.get("licenseKey"));
		assertEquals("361", order.query.get("productId"));
		// The order is sent with HTTP Basic authorization built from fixed API credentials, along
		// with the licence key and product id asserted above.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes()), order.headers.get("authorization"));
		assertFalse(ConfigStore2.getUpgradeStatus());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void managedModeExpiredPremiumOffersTheControlPanelAndTheDowngrade() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		startApp();
		server.addUser("val@example.com", "secret1", "Val");
		// The licence is added with a negative last argument, and the app then reports it as
		// EXPIRED.
		server.addLicense("val@example.com", "LK-VAL", "Premium", 5, -2);
		ConfigStore2.setUsername(app, "val@example.com");
		ConfigStore2.setLicenseKey("LK-VAL");

		Activity upgrade = AppHost.start(new Intent(app, UpgradeScreen.class));
		TextView status = upgrade.findViewById(R.id.upgrade_text);
		// For an expired premium licence the upgrade text switches to the control panel login;
		// waiting for that text ensures the reply has been handled before the other state is read.
		assertTrue(AppHost.await(() -> app.getString(R.string.login_to_control_panel).contentEquals(status.getText()), 5000));
		assertEquals(app.getString(R.string.you_premium_license_expired), ((TextView) upgrade.findViewById(R.id.premium_text)).getText().toString());
		assertEquals("EXPIRED", ConfigStore2.getLicenseStatus(app));
		// The upgrade status stays true although the licence has expired.
		assertTrue(ConfigStore2.getUpgradeStatus());

		upgrade.findViewById(R.id.upgrade_rl).performClick();
		// The upgrade button now opens the control panel page instead of placing an order.
		assertEquals("https://www.control-panel.example", shadowOf(app).getNextStartedActivity().getDataString());

		View downgrade = upgrade.findViewById(R.id.downgrade_to_trail);
		assertEquals(View.VISIBLE, downgrade.getVisibility());
		downgrade.performClick();
		assertTrue(AppHost.await(upgrade::isFinishing, 5000));
		assertNotNull(AppHost.sent("/user/LK-VAL/downgrade"));
		assertEquals("Trial", server.license("LK-VAL").licenseType);
		assertEquals("Trial", ConfigStore2.getLicenseType(app));
		// The downgrade request has the licence key in its path; the screen then finishes, the
		// server and the local record both hold Trial, and the upgrade status turns false.
		assertFalse(ConfigStore2.getUpgradeStatus());
	}
}
