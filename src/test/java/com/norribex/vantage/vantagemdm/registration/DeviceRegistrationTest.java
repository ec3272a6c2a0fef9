/*
 * Each test adds users, licences, profiles and mappings to the ManagementServer the app is pointed
 * at, then walks the registration screens by typing, clicking and waiting for the next activity.
 * signIn, nameDevice and registerToFirstProfile chain these steps. Depending on what the server
 * holds, sign-in leads to a licence list, a list of registered devices or the naming screen.
 * Naming leads to profile choice, and choosing a profile makes the mapping and moves on to usage
 * access. The checks read the screens, the requests the app sent through AppHost.sent, and the
 * values kept in ConfigStore2.
 */
package com.norribex.vantage.vantagemdm.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.adapter.List1;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.ui.PlaceholderActivity;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.ManagementServer;

/**
 * Registering this device after sign-in: licence choice, device name, profile (sub-user) choice and creation,
 * the mapping on the stand-in server, the usage-access and accessibility steps, the success and settings screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceRegistrationTest {

	/**
	 * Set in pointAtServer before each test; a test can replace it by pointing the app at the
	 * server again.
	 */
	private ManagementServer server;
	/**
	 * The application every screen and store is started or read with.
	 */
	private Application app;

	@Before
	public void pointAtServer() throws Exception {
		server = AppHost.pointAtServer();
		app = AppHost.app();
	}

	/** Signs in on the sign-in form and returns the screen the app opens next. */
	private Activity signIn(String email) throws Exception {
		// The "launchActivity" extra set to "signin" opens the form in its sign-in mode; the
		// licence test later checks that Back returns to the form with this extra.
		Intent intent = new Intent(app, SignUPINActivity.class);
		intent.putExtra("launchActivity", "signin");
		Activity form = AppHost.start(intent);
		AppHost.type(form, R.id.sign_in_email_textfield, email);
		// Every user in these tests is added with "secret1", so this password always matches.
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		// The sign-in reply decides which screen opens next, so the caller checks its type.
		return AppHost.awaitNext(5000);
	}

	/**
	 * Types a name and taps Register without waiting for a new screen; it is used where a
	 * validation alert or a server refusal keeps the naming screen open.
	 */
	private static void typeDeviceName(Activity register, String name) {
		AppHost.type(register, R.id.device_register_name_textfield, name);
		AppHost.clickText(register, "Register");
	}

	/**
	 * The waiting form of typeDeviceName, for names the server accepts; the returned screen is the
	 * profile choice.
	 */
	private static Activity nameDevice(Activity register, String name) throws Exception {
		typeDeviceName(register, name);
		return AppHost.awaitNext(5000);
	}

	/**
	 * Registers this device to the licence's first profile and returns the usage-access screen. Usage access is
	 * allowed here, so that screen moves on to the accessibility step by itself; that start is taken here, so it
	 * can't stand in for a screen the test opens later.
	 */
	private Activity registerToFirstProfile(String email, String deviceName) throws Exception {
		// Sign-in, naming and Next on the profile list in one chain; Next maps the device to the
		// licence's first profile.
		AppHost.clickText(nameDevice(signIn(email), deviceName), "Next");
		Activity usage = AppHost.awaitNext(5000);
		// Polls until the accessibility start is queued; getNextStartedActivity removes that start
		// as it reads it.
		assertTrue(AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		assertEquals(AccessibilityUsageActivitorActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		return usage;
	}

	/**
	 * Clicks the row at position and runs the posted work, so the selection is handled before the
	 * next tap.
	 */
	private static void tapRow(Activity activity, int list, int position) {
		shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
		AppHost.idle(0);
	}

	@Test
	public void signedInUserRegistersThisDeviceToANewProfile() throws Exception {
		// WEBHISTORY_LOG is added with true and LOCATION_LOG with false. Only the first shows on
		// the success screen at the end, yet LOCATION_LOG is still stored as enabled.
		server.addUser("ann@example.com", "secret1", "Ann");
		server.addLicense("ann@example.com", "LK-ANN", "Premium", 3, 30)
				.addFeature("WEBHISTORY_LOG", "Web history", true)
				.addFeature("LOCATION_LOG", "GPS Tracking", false);
		// With usage access ignored, the usage screen waits for the user instead of moving on by
		// itself as it does in registerToFirstProfile.
		AppHost.setUsageAccess(AppOpsManager.MODE_IGNORED);

		Activity register = signIn("ann@example.com");
		assertTrue(register instanceof DeviceRegisterActivity);
		Activity profiles = nameDevice(register, "Kitchen tab");
		assertTrue(profiles instanceof SubUserSelectingActivity);
		// The availability check sends the licence key and the typed name as query parameters.
		assertEquals("LK-ANN", AppHost.sent("/secure/device/available").query.get("licenseKey"));
		assertEquals("Kitchen tab", AppHost.sent("/secure/device/available").query.get("deviceLabel"));

		// The licence has no profile yet, so one is created here and the profile list comes back.
		AppHost.clickText(profiles, "Create New Profile");
		Activity create = AppHost.next();
		assertTrue(create instanceof CreateNewSubUserActivity);
		AppHost.type(create, R.id.create_new_user_name_editText, "Tom");
		AppHost.type(create, R.id.create_new_user_birth_year_editText, "2012");
		AppHost.clickText(create, "Create Profile");
		profiles = AppHost.awaitNext(5000);
		assertTrue(profiles instanceof SubUserSelectingActivity);
		// The new profile is the licence's only user, so index 0 holds the key to compare with the
		// mapping request.
		String tomKey = server.license("LK-ANN").users.get(0).userKey;

		AppHost.clickText(profiles, "Next");
		Activity usage = AppHost.awaitNext(5000);
		assertTrue(usage instanceof AppUsageActivitorActivity);
		// The mapping request carries the chosen profile's key and the device name; the id of the
		// mapping the server made last is what ConfigStore2 stores.
		JSONObject mapping = new JSONObject(AppHost.sent("/secure/map/device/new").json());
		assertEquals(tomKey, mapping.getString("userKey"));
		assertEquals("Kitchen tab", mapping.getString("deviceLabel"));
		assertEquals(server.mappings().get(server.mappings().size() - 1).mappingId, ConfigStore2.getMappingId(app));
		assertTrue(ConfigStore2.isFeatureEnabled(app, "LOCATION_LOG"));
		assertEquals("Kitchen tab", ConfigStore2.getConfiguration(app, "last_mapped_device_name"));
		// Registration also schedules at least one alarm.
		assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		// the user opens the system setting and allows usage access
		AppHost.clickText(usage, "Continue");
		// Continue opens the system usage-access settings.
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
		AccessibilityServiceInfo service = new AccessibilityServiceInfo();
		// The component is written into the private mComponentName field, so that the enabled list
		// holds this app's MyAccessibilityService.
		ReflectionHelpers.setField(service, "mComponentName",
				new ComponentName(app, "com.norribex.vantage.vantagemdm.service.MyAccessibilityService"));
		shadowOf(accessibility).setEnabled(true);
		shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(service));
		// Usage access is granted last, which lets the usage screen move on. The accessibility
		// service already counts as enabled by then, so the accessibility step passes straight on
		// to the success screen.
		AppHost.setUsageAccess(AppOpsManager.MODE_ALLOWED);
		assertTrue(AppHost.awaitNext(5000) instanceof AccessibilityUsageActivitorActivity);

		Activity success = AppHost.awaitNext(5000);
		assertTrue(success instanceof DeviceRegisterationSuccessActivity);
		ListView features = success.findViewById(R.id.supported_features_list_view);
		// One row, numbered from 1: only the Web history feature is listed.
		assertEquals(1, features.getCount());
		assertEquals("1. Web history", features.getItemAtPosition(0));
		AppHost.clickText(success, "Close");
		// Close on the success screen opens SettingsActivity.
		assertTrue(AppHost.next() instanceof SettingsActivity);
	}

	/**
	 * Once the mapping is made the device is registered: its sign-in goes to the server (not the stored password) and
	 * lands on the placeholder screen; in the managed mode, Back on the sign-in form goes to the landing screen.
	 */
	@Test
	public void registeredDeviceSignsInAtTheServer() throws Exception {
		server.addUser("hal@example.com", "secret1", "Hal");
		server.addLicense("hal@example.com", "LK-HAL", "Premium", 3, 30);
		server.addSubUser("LK-HAL", "Kit", "2012", "Male");
		// Kit is the licence's first profile, so the device is mapped to it.
		assertTrue(registerToFirstProfile("hal@example.com", "Attic tab") instanceof AppUsageActivitorActivity);

		// The second sign-in is made after pointing the app at the server again, and the request
		// it sends is read from AppHost.sent.
		server = AppHost.pointAtServer();
		assertTrue(signIn("hal@example.com") instanceof PlaceholderActivity);
		// The sign-in request body names the user as userName, which shows the sign-in went to the
		// server.
		assertEquals("hal@example.com", new JSONObject(AppHost.sent(MpcUtil.URL_FOR_SIGN_IN).json()).getString("userName"));

		// isEnabledByDefault is static and outlives this test, so finally sets it back to true
		// even if a check fails.
		DpcUtil.isEnabledByDefault = false;
		try {
			Intent intent = new Intent(app, SignUPINActivity.class).putExtra("launchActivity", "signin");
			// In this mode, Back on a freshly started sign-in form leads to LandingActivity.
			AppHost.start(intent).onBackPressed();
			assertTrue(AppHost.next() instanceof LandingActivity);
		} finally {
			DpcUtil.isEnabledByDefault = true;
		}
	}

	@Test
	public void deviceNameIsCheckedHereAndOnTheServer() throws Exception {
		server.addUser("bea@example.com", "secret1", "Bea");
		server.addLicense("bea@example.com", "LK-BEA", "Premium", 3, 30);
		// A mapping labelled "Hall tab" made from another device ("other-udid"); because the
		// licence already has a device, sign-in opens the list of registered devices.
		server.addMapping("LK-BEA", server.addSubUser("LK-BEA", "Kid", "2010", "Male").userKey, "Hall tab", "other-udid");
		Activity register = signIn("bea@example.com");
		assertTrue(register instanceof DeviceAlreadyRegisterActivity);
		AppHost.clickText(register, "Add New Device");
		register = AppHost.next();
		assertTrue(register instanceof DeviceRegisterActivity);

		// Three names are refused on the device before any request is sent: an empty name, "Tab",
		// which is under the minimum of 4 characters shown in the message, and "Tab#1", which has
		// a disallowed character.
		typeDeviceName(register, "");
		assertEquals(app.getString(R.string.device_register_invalid_device_name_alert_body), AppHost.alertMessage());
		typeDeviceName(register, "Tab");
		assertEquals(app.getString(R.string.device_register_invalid_device_name_error_message_for_minimum_length, 4), AppHost.alertMessage());
		typeDeviceName(register, "Tab#1");
		assertEquals(app.getString(R.string.device_register_invalid_device_name_characters_alert_body), AppHost.alertMessage());
		// None of the three names reached the availability endpoint.
		assertNull(AppHost.sent("/secure/device/available"));

		// a name the licence already has: the server says it is not available and the screen stays
		typeDeviceName(register, "Hall tab");
		// The test waits for the request and then for the dialog to close, so the no-new-screen
		// check below runs only after the reply has been handled.
		assertTrue(AppHost.await(() -> AppHost.sent("/secure/device/available") != null, 5000));
		// the reply handled: the worker dismisses the progress dialog
		assertTrue(AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertEquals("Hall tab", AppHost.sent("/secure/device/available").query.get("deviceLabel"));
		// No activity was started, so the screen stays on the refused name.
		assertNull(shadowOf(app).getNextStartedActivity());

		// the list of registered devices, and back to naming this one
		AppHost.clickText(register, "Already Registered Devices");
		// The registered-devices list opened from here returns to naming with Back.
		Activity devices = AppHost.next();
		assertTrue(devices instanceof DeviceAlreadyRegisterActivity);
		AppHost.clickText(devices, "Back");
		assertTrue(AppHost.next() instanceof DeviceRegisterActivity);
	}

	@Test
	public void licenceSelectionDecidesTheLicenceAndAnExpiredOneIsRefused() throws Exception {
		server.addUser("cal@example.com", "secret1", "Cal");
		server.addLicense("cal@example.com", "LK-CAL-1", "Premium", 3, 30);
		server.addLicense("cal@example.com", "LK-CAL-2", "Premium", 3, 30);
		// Added with -1 as its last value, which makes this licence the one the server refuses as
		// expired.
		server.addLicense("cal@example.com", "LK-CAL-OLD", "Premium", 3, -1);
		Activity licences = signIn("cal@example.com");
		assertTrue(licences instanceof LicenseSelectingActivity);
		// All three licences are listed, the expired one included.
		assertEquals(3, ((ListView) licences.findViewById(R.id.license_list_view)).getCount());

		// Position 1 is the second licence, LK-CAL-2, which the availability request then carries.
		tapRow(licences, R.id.license_list_view, 1);
		AppHost.clickText(licences, "Next");
		Activity register = AppHost.next();
		Activity profiles = nameDevice(register, "Den tab");
		assertTrue(profiles instanceof SubUserSelectingActivity);
		assertEquals("LK-CAL-2", AppHost.sent("/secure/device/available").query.get("licenseKey"));

		// back to the licence list, where the expired licence is refused by the server
		AppHost.clickText(profiles, "Back");
		// Back from the profile list returns to naming, and Back from naming returns to the
		// licence list.
		AppHost.clickText(AppHost.next(), "Back");
		licences = AppHost.next();
		assertTrue(licences instanceof LicenseSelectingActivity);
		// Position 2 is the expired licence, so naming the device brings the server's refusal.
		tapRow(licences, R.id.license_list_view, 2);
		AppHost.clickText(licences, "Next");
		register = AppHost.next();
		typeDeviceName(register, "Den tab");
		assertTrue(AppHost.awaitAlert(app.getString(R.string.license_expired_error_message)));
		// The expired licence opens no further screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		AppHost.clickText(register, "Back");
		licences = AppHost.next();
		assertTrue(licences instanceof LicenseSelectingActivity);
		AppHost.clickText(licences, "Back");
		Activity signIn = AppHost.next();
		assertTrue(signIn instanceof SignUPINActivity);
		// Back from the licence list returns to the sign-in form in its sign-in mode.
		assertEquals("signin", signIn.getIntent().getStringExtra("launchActivity"));
	}

	@Test
	public void registeredDeviceIsTakenOverAfterTheWarning() throws Exception {
		server.addUser("dee@example.com", "secret1", "Dee");
		server.addLicense("dee@example.com", "LK-DEE", "Premium", 1, 30);
		// The licence's one existing mapping is kept, so that its id can be compared after the
		// takeover.
		ManagementServer.Mapping old = server.addMapping("LK-DEE",
				server.addSubUser("LK-DEE", "Kid", "2010", "Female").userKey, "Old phone", "old-udid");
		Activity devices = signIn("dee@example.com");
		assertTrue(devices instanceof DeviceAlreadyRegisterActivity);

		tapRow(devices, R.id.device_already_register_list_view, 0);
		AppHost.clickText(devices, "Next");
		// Next on the chosen device shows a warning; its positive button confirms the takeover,
		// and idle runs what the click posted.
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		Activity profiles = AppHost.next();
		assertTrue(profiles instanceof SubUserSelectingActivity);
		AppHost.clickText(profiles, "Next");
		assertTrue(AppHost.awaitNext(5000) instanceof AppUsageActivitorActivity);

		// The takeover uses the existing-mapping endpoint and keeps the old device label.
		JSONObject mapping = new JSONObject(AppHost.sent("/secure/map/device/existing").json());
		assertEquals("Old phone", mapping.getString("deviceLabel"));
		// The licence still has one mapping, but the id the app stored is a new one.
		assertEquals(1, server.mappings().stream().filter(m -> m.licenseKey.equals("LK-DEE")).count());
		assertFalse(old.mappingId.equals(ConfigStore2.getMappingId(app)));
	}

	@Test
	public void profileScreensCheckInputAndNavigate() throws Exception {
		server.addUser("eve@example.com", "secret1", "Eve");
		server.addLicense("eve@example.com", "LK-EVE", "Premium", 3, 30);
		server.addSubUser("LK-EVE", "Sam", "2011", "Male");
		Activity profiles = nameDevice(signIn("eve@example.com"), "Study tab");
		assertTrue(profiles instanceof SubUserSelectingActivity);

		// the detail button of a row shows that profile
		ListView list = profiles.findViewById(R.id.link_user_list_view);
		// populateItems lays out the rows, so that getChildAt(0) returns a view whose detail
		// button can be clicked.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.select_license_first_item_detail_btn_linear_layout).performClick();
		Activity detail = AppHost.next();
		assertTrue(detail instanceof List1);

		AppHost.clickText(profiles, "Create New Profile");
		Activity create = AppHost.next();
		EditText name = create.findViewById(R.id.create_new_user_name_editText);
		EditText year = create.findViewById(R.id.create_new_user_birth_year_editText);
		// Each invalid input gets its own alert, in this order: an empty name, a name with "!", a
		// two-digit year (which gets the empty-year message) and a year in the future.
		AppHost.clickText(create, "Create Profile");
		assertEquals(app.getString(R.string.create_new_sub_user_username_field_empty_message_body), AppHost.alertMessage());
		name.setText("Sam!");
		AppHost.clickText(create, "Create Profile");
		assertEquals(app.getString(R.string.create_new_sub_user_username_field_error_message_for_invalid_characters_body), AppHost.alertMessage());
		name.setText("Sam");
		year.setText("12");
		AppHost.clickText(create, "Create Profile");
		assertEquals(app.getString(R.string.create_new_sub_user_birth_field_empty_message_body), AppHost.alertMessage());
		year.setText("2999");
		AppHost.clickText(create, "Create Profile");
		assertEquals(app.getString(R.string.create_new_sub_user_birth_field_future_message_body), AppHost.alertMessage());
		// None of these inputs reached the create endpoint.
		assertNull(AppHost.sent("/secure/subuser/create"));

		// a name the licence already has is refused by the server
		year.setText("2011");
		// The female icon sets the gender that is sent, and the Done action on the year field
		// submits the form just as the button does.
		create.findViewById(R.id.female_icon).performClick();
		year.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		// Sam already exists on the licence, so the server refuses the create request.
		assertTrue(AppHost.awaitAlert(app.getString(R.string.sub_user_already_exsist_error_message)));
		assertEquals("Female", new JSONObject(AppHost.sent("/secure/subuser/create").json()).getString("gender"));

		AppHost.clickText(create, "Back");
		// Back from the create screen returns to the profile list, and Back from there returns to
		// naming.
		profiles = AppHost.next();
		assertTrue(profiles instanceof SubUserSelectingActivity);
		AppHost.clickText(profiles, "Back");
		assertTrue(AppHost.next() instanceof DeviceRegisterActivity);
	}

	@Test
	public void profileReplyWithoutTheUserShowsAnError() throws Exception {
		server.addUser("fay@example.com", "secret1", "Fay");
		server.addLicense("fay@example.com", "LK-FAY", "Premium", 3, 30);
		Activity profiles = nameDevice(signIn("fay@example.com"), "Play tab");
		AppHost.clickText(profiles, "Create New Profile");
		Activity create = AppHost.next();

		// a server that answers the creation with a bare success code
		HttpServer bare = AppHost.serve("/", "{\"code\":\"200\"}");
		try {
			// A local server that answers every path with only a success code takes the place of
			// the app's server, so the create reply carries no user.
			AppHost.pointAt("http://127.0.0.1:" + bare.getAddress().getPort());
			AppHost.type(create, R.id.create_new_user_name_editText, "Lou");
			AppHost.type(create, R.id.create_new_user_birth_year_editText, "2013");
			AppHost.clickText(create, "Create Profile");
			// A reply without the user ends in the general error alert and opens no new screen.
			assertTrue(AppHost.awaitAlert(app.getString(R.string.general_error_message)));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// Stopped in finally, so the port is freed whether or not the checks pass.
			bare.stop(0);
		}
	}

	@Test
	public void settingsLeadToHelpSupportAndDeviceRules() throws Exception {
		server.addUser("gus@example.com", "secret1", "Gus");
		server.addLicense("gus@example.com", "LK-GUS", "Premium", 3, 30);
		server.addSubUser("LK-GUS", "Kim", "2012", "Female");
		// Both the mapping id and the registered email go into the control-panel links below, so
		// they are read and set first.
		registerToFirstProfile("gus@example.com", "Desk tab");
		String mappingId = ConfigStore2.getMappingId(app);
		ConfigStore2.setRegisteredEmailAddress(app, "gus@example.com");

		Activity settings = AppHost.start(new Intent(app, SettingsActivity.class));
		AppHost.clickText(settings, "Help");
		Activity help = AppHost.next();
		assertTrue(help instanceof HelpOptionsActivity);
		AppHost.clickText(help, "Contact Support");
		Activity support = AppHost.next();
		assertTrue(support instanceof ContactSupportActivity);
		AppHost.clickText(support, "Open Control Panel");
		// The support link puts the email into the query unencoded.
		assertEquals("https://www.dashboard.example/login.php?user_name=gus@example.com",
				shadowOf(app).getNextStartedActivity().getDataString());

		settings = AppHost.start(new Intent(app, SettingsActivity.class));
		AppHost.clickText(settings, "Set Device Rules");
		Activity rules = AppHost.next();
		assertTrue(rules instanceof SetDeviceRulesActivity);
		AppHost.clickText(rules, "Open Control Panel");
		// The device-rules link percent-encodes the @ of the email and adds the mapping id and the
		// setRules page.
		assertEquals("https://www.portal.example/login.php?user_name=gus%40example.com&mappingId=" + mappingId + "&page=setRules",
				shadowOf(app).getNextStartedActivity().getDataString());
	}
}
