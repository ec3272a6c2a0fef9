/*
 * Drives the kiosk settings screen in Robolectric and checks what each row leads to. KioskDevice
 * registers the device and enters the kiosk home, AppHost taps rows, and each test then checks the
 * next started activity, the dialog that appears or the system settings that were written.
 * Registration must come before openSettings, because the settings screen is opened from a running
 * kiosk home. Every protected row uses the same kiosk password dialog, answered here with "1234";
 * a wrong entry is tested separately. The forgot-PIN tests also point AppHost at a
 * ManagementServer and read back the request it recorded.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.customview.AsyncButton;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ManagementServer;

/**
 * The kiosk settings menu (KioskSettingScreen) reached from the kiosk home, in the stand-alone kiosk mode.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskSettingsTest {

	/**
	 * Enters the kiosk home first and opens settings from it, so the settings screen sits on top
	 * of a live kiosk home; call only after the device has been registered.
	 */
	private KioskSettingScreen openSettings() {
		return KioskDevice.openSettings(KioskDevice.enterKiosk());
	}

	/** The plain rows open their screens; the about and account screens show the server and the account email. */
	@Test
	public void rowsOpenTheirScreens() {
		KioskDevice.registeredWithPermissions();
		// The email must be stored before the screens open, since the account screen's text is
		// later checked to end with it.
		KioskDevice.accountEmail("owner@example.com");
		KioskSettingScreen settings = openSettings();
		// raw logs and policies are for the managed mode only
		assertEquals(View.GONE, settings.findViewById(R.id.show_raw_logs_setting_rl).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.show_policies_rl).getVisibility());

		// Each tap is paired with exactly one read of the next started activity, so the checks
		// stay in step with the order of the taps.
		AppHost.click(settings, R.id.about_setting_rl);
		Activity about = AppHost.nextOf(AboutScreen.class);
		assertEquals("Server : LIVE", ((TextView) about.findViewById(R.id.website_url_tv)).getText().toString());
		AppHost.click(settings, R.id.account_setting_rl);
		Activity account = AppHost.nextOf(AccountScreen.class);
		assertTrue(((TextView) account.findViewById(R.id.account)).getText().toString().endsWith("owner@example.com"));
		AppHost.click(settings, R.id.wallpaper_setting_rl);
		assertTrue(AppHost.next() instanceof WallpaperSettingScreen);
		AppHost.click(settings, R.id.upgrade_setting_rl);
		assertTrue(AppHost.next() instanceof UpgradeScreen);
		AppHost.click(settings, R.id.permission_setting_rl);
		assertTrue(AppHost.next() instanceof PermissionEnablerScreen);
		AppHost.click(settings, R.id.faqs_setting_rl);
		assertTrue(AppHost.next() instanceof FaqsScreen);
	}

	/** Web categories, other settings and the secure settings open only after the kiosk password. */
	@Test
	public void protectedRowsOpenAfterTheKioskPassword() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();

		AppHost.clickText(settings, "Manage Web Categories");
		// The protected screen is started only after the password dialog accepts the entry, so the
		// check on the next activity comes after enterPassword.
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		assertTrue(AppHost.next() instanceof VPN_Setting_Page);
		AppHost.clickText(settings, "Other Settings");
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		assertTrue(AppHost.next() instanceof Misc_Setting_Page);
		// Unlike the two rows above, which are matched by their text, this row is found by id, and
		// its dialog's message is checked as well.
		AppHost.click(settings, R.id.settings_rl);
		assertEquals(settings.getString(R.string.kiosk_pass_dialog_msg), KioskDevice.message(KioskDevice.passwordDialog()));
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		assertTrue(AppHost.next() instanceof KioskSecureSettingScreen);
	}

	/** A wrong kiosk password opens nothing. */
	@Test
	public void wrongPasswordOpensNothing() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();
		AppHost.clickText(settings, "Other Settings");
		// The dialog is kept in a variable so the same instance can be inspected after the wrong
		// entry.
		android.support.v7.app.AlertDialog dialog = KioskDevice.passwordDialog();
		KioskDevice.enterPassword(dialog, "9999");

		// A wrong password leaves the dialog open with its error message visible, and
		// getNextStartedActivity returning null proves that no protected screen was started.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.kiosk_dialg_error_msg).getVisibility());
		assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
	}

	/** "Disable kiosk" with the kiosk password: the kiosk home closes and the system home shows. */
	@Test
	public void disableKioskFromSettingsLeavesTheKiosk() {
		Application app = KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		KioskSettingScreen settings = KioskDevice.openSettings(kiosk);
		AppHost.click(settings, R.id.disable_kiosk_setting_rl);
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");

		// The correct password finishes the kiosk home itself, not only the settings screen, and a
		// home-category intent hands the device back to the system launcher.
		assertTrue(kiosk.isFinishing());
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** "Forgot PIN", confirmed: the server mails the kiosk password to the account email, the user is told where. */
	@Test
	public void forgotPinMailsThePassword() throws Exception {
		KioskDevice.registeredWithPermissions();
		// The server must be reachable before the request is confirmed, because the confirmed
		// forgot-PIN action sends its request there.
		ManagementServer server = AppHost.pointAtServer();
		server.addUser("owner@example.com", "secret1", "Owner");
		KioskDevice.accountEmail("owner@example.com");
		KioskSettingScreen settings = openSettings();
		AppHost.click(settings, R.id.forgot_pin_setting_rl);
		// The first alert only asks for confirmation; the request is sent only through its
		// positive button.
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(AppHost.await(() -> AppHost.alertMessage().contains("ow***@example.com"), 10000));
		ManagementServer.Request sent = server.lastRequest("/secure/usr/sendPassword.do");
		assertEquals("owner@example.com", sent.query.get("email"));
		// The password travels base64-encoded; decoding it with the MIME decoder as UTF-8 gives
		// back the kiosk password, 1234.
		assertEquals("1234", new String(java.util.Base64.getMimeDecoder().decode(sent.query.get("password")), "UTF-8"));
	}

	/** "Forgot PIN" without an account email says none is configured; for an unknown account the server's answer shows. */
	@Test
	public void forgotPinNeedsAKnownAccountEmail() throws Exception {
		KioskDevice.registeredWithPermissions();
		AppHost.pointAtServer();
		KioskSettingScreen settings = openSettings();
		AppHost.click(settings, R.id.forgot_pin_setting_rl);
		// With no account email stored, the alert appears right after the tap, with no
		// confirmation button pressed.
		assertEquals(settings.getString(R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body), AppHost.alertMessage());

		KioskDevice.accountEmail("nobody@example.com");
		AppHost.click(settings, R.id.forgot_pin_setting_rl);
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// For an email the server does not know, the alert shows the unregistered-email message,
		// which is awaited because the reply comes back later.
		assertTrue(AppHost.awaitAlert(settings.getString(R.string.signin_activity_forgot_password_un_registered_email_id)));
	}

	/** Uninstall behind the kiosk password hands the app to the system uninstaller. */
	@Test
	public void uninstallAfterTheKioskPassword() {
		Application app = KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();
		AppHost.click(settings, R.id.uninstall_rl);
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");

		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		// The data URI is "package:" followed by this app's own package name, which is how the
		// system uninstaller is told which app to remove.
		assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
	}

	/** The brightness row: the dialog's bar sets the screen brightness, in manual mode. */
	@Test
	public void brightnessBarSetsTheScreenBrightness() throws Exception {
		Application app = KioskDevice.registeredWithPermissions();
		// The mode is set to automatic first so the test can show that moving the bar switches it
		// to manual.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		KioskSettingScreen settings = openSettings();
		AppHost.click(settings, R.id.adjust_brightness_rl);
		// The seekbar belongs to the latest dialog, not to the settings screen.
		SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.adjust_brightness_seekbar);
		bar.setProgress(40);

		// Progress 40 is written to SCREEN_BRIGHTNESS unchanged, so there is no scaling between
		// the bar and the setting.
		assertEquals(40, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	/** Wallpaper: a colour picked becomes the kiosk home's background; "system wallpaper" goes back. */
	@Test
	public void pickedColourBecomesTheHomeBackground() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();
		AppHost.click(settings, R.id.wallpaper_setting_rl);
		WallpaperSettingScreen wallpaper = AppHost.nextOf(WallpaperSettingScreen.class);
		AppHost.click(wallpaper, R.id.pick_color_rl);
		android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The picker's only seekbar is located in the dialog's decor view and moved to 50; OK then
		// applies the colour, and idle(0) runs the queued main-thread work before the checkbox is
		// read.
		AppHost.findView(picker.getWindow().getDecorView(), SeekBar.class).setProgress(50);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertTrue(((android.widget.CheckBox) wallpaper.findViewById(R.id.pick_color_cb)).isChecked());
		KioskLauncherScreen home = KioskDevice.backHome(settings);
		int colour = ((android.graphics.drawable.ColorDrawable) home.findViewById(R.id.activity_kiosk_launcher_screen).getBackground()).getColor();
		// The background must be a ColorDrawable whose colour is neither opaque white nor 0, which
		// shows that the picked colour was applied rather than a default.
		assertTrue(colour != 0xFFFFFFFF && colour != 0);

		// The wallpaper screen is still used after going home; choosing the system wallpaper moves
		// the check to its own box.
		AppHost.click(wallpaper, R.id.sys_wall_setting_rl);
		assertTrue(((android.widget.CheckBox) wallpaper.findViewById(R.id.sys_wall_setting_cb)).isChecked());
	}

	/** The sync button shows its spinner while the settings are fetched. */
	@Test
	public void syncButtonShowsItsSpinner() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();
		AsyncButton sync = settings.findViewById(R.id.check_layout);
		sync.performClick();
		AppHost.idle(0);

		// START is the state the button reports while its spinner shows, read after one pass of
		// the main looper.
		assertEquals(AsyncButton.ButtonState.START, sync.getState());
	}

	/** The action bar's home goes back to the kiosk home. */
	@Test
	public void homeGoesBackToTheKiosk() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = openSettings();
		// The action bar's home item finishes the settings screen and starts the kiosk home again.
		shadowOf(settings).clickMenuItem(android.R.id.home);

		assertTrue(settings.isFinishing());
		assertNotNull(AppHost.nextOf(KioskLauncherScreen.class));
	}
}
