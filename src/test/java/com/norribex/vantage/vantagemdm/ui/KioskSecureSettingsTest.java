/*
 * Exercises the kiosk's password-guarded secure settings and the pages behind them.
 * openSecureSettings enters the kiosk, opens its settings and unlocks them with "1234". It keeps
 * the settings screen in the static field settings, which later steps and homeGrid use to reach
 * the password prompt or the kiosk home. fill types all four fields of the password-change form,
 * so each attempt replaces all earlier input. The app-list test changes apps through the search, a
 * row click, "Deselect All" and SettingPageFunction, counting the apps on the kiosk home after
 * each step.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.model.AppInfo3;
import com.norribex.vantage.vantagemdm.model.InstalledAppDetailsDao;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The secure settings (KioskSecureSettingScreen) behind the kiosk password and the pages they open: apps, web URLs,
 * other settings, the kiosk password.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskSecureSettingsTest {

	/**
	 * Each openSecureSettings call sets this field, and being static it outlives a test, so every
	 * test must call openSecureSettings before using it.
	 */
	private static KioskSettingScreen settings;

	private static KioskSecureSettingScreen openSecureSettings() {
		settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		AppHost.click(settings, R.id.settings_rl);
		// The dialog must be the one the settings row opened; "1234" unlocks it only while the
		// password is unchanged.
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		return AppHost.nextOf(KioskSecureSettingScreen.class);
	}

	/**
	 * Apps, web URLs, other settings and password open their pages; web categories are the console's; the Wi-Fi row
	 * shows once Other Settings' "Wifi Toggle" is on, and opens the Wi-Fi screen.
	 */
	@Test
	public void rowsOpenTheirPages() {
		KioskDevice.registeredWithPermissions();
		KioskSecureSettingScreen secure = openSecureSettings();
		// Hidden until Other Settings' "Wifi Toggle" is turned on later in this test.
		assertEquals(View.GONE, secure.findViewById(R.id.wifi_setting_rl).getVisibility());

		AppHost.clickText(secure, "Manage Apps");
		// AppHost.next returns the activity the preceding click started, and every row is clicked
		// on the same secure screen.
		assertTrue(AppHost.next() instanceof App_Setting_Page);
		AppHost.clickText(secure, "Manage Web URLs");
		assertTrue(AppHost.next() instanceof ViewWebURLScreen);
		AppHost.clickText(secure, "Other Settings");
		Activity misc = AppHost.next();
		assertTrue(misc instanceof Misc_Setting_Page);
		AppHost.clickText(secure, "Change Password");
		assertTrue(AppHost.next() instanceof ChangePasswordScreen);
		AppHost.clickText(secure, "Manage Web Categories");
		// Web categories open no page; an alert with open_setting_admin is shown instead.
		assertEquals(secure.getString(R.string.open_setting_admin), AppHost.alertMessage());

		// A fresh secure screen is started after the toggle, and that one shows the Wi-Fi row.
		AppHost.clickText(misc, "Wifi Toggle");
		secure = (KioskSecureSettingScreen) AppHost.start(new Intent(AppHost.app(), KioskSecureSettingScreen.class));
		assertEquals(View.VISIBLE, secure.findViewById(R.id.wifi_setting_rl).getVisibility());
		AppHost.click(secure, R.id.wifi_setting_rl);
		assertTrue(AppHost.next() instanceof WifiSetting);
	}

	/** A new kiosk password: the settings then ask for it, with the administrator's message, and the old one fails. */
	@Test
	public void changedPasswordGuardsTheSettings() {
		KioskDevice.registeredWithPermissions();
		AppHost.clickText(openSecureSettings(), "Change Password");
		ChangePasswordScreen change = AppHost.nextOf(ChangePasswordScreen.class);
		// Old "1234", new and confirmation "2468"; the email differs from the one the rejection
		// test below refuses.
		fill(change, "1234", "2468", "2468", "owner@example.com");
		AppHost.clickText(change, "Change Password");
		assertEquals(change.getString(R.string.password_updated_sucessfully), ShadowToast.getTextOfLatestToast());

		// Other Settings now asks for the password with the message kiosk_pass_dialog_msg1.
		AppHost.clickText(settings, "Other Settings");
		android.support.v7.app.AlertDialog dialog = KioskDevice.passwordDialog();
		assertEquals(settings.getString(R.string.kiosk_pass_dialog_msg1), KioskDevice.message(dialog));
		// The old password starts no activity; the same dialog then accepts "2468" and opens
		// Misc_Setting_Page.
		KioskDevice.enterPassword(dialog, "1234");
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		KioskDevice.enterPassword(dialog, "2468");
		assertTrue(AppHost.next() instanceof Misc_Setting_Page);
	}

	/** The checks of the change: empty old, wrong old, new and confirmation differing, a bad email; nothing is stored. */
	@Test
	public void changePasswordRejectsWrongInput() {
		KioskDevice.registeredWithPermissions();
		AppHost.clickText(openSecureSettings(), "Change Password");
		ChangePasswordScreen change = AppHost.nextOf(ChangePasswordScreen.class);

		// Each attempt breaks one field of an otherwise valid set, in this order: empty old, wrong
		// old, mismatch, email; each rejection shows a toast.
		fill(change, "", "2468", "2468", "owner@example.com");
		AppHost.clickText(change, "Change Password");
		assertEquals(change.getString(R.string.ol_password_should_not_be_empty), ShadowToast.getTextOfLatestToast());
		fill(change, "1111", "2468", "2468", "owner@example.com");
		AppHost.clickText(change, "Change Password");
		assertEquals(change.getString(R.string.old_password_incorrect), ShadowToast.getTextOfLatestToast());
		fill(change, "1234", "2468", "8642", "owner@example.com");
		AppHost.clickText(change, "Change Password");
		assertEquals(change.getString(R.string.new_pass_equals_confirm_pass), ShadowToast.getTextOfLatestToast());
		fill(change, "1234", "2468", "2468", "ow@example.com");
		AppHost.clickText(change, "Change Password");
		assertEquals(change.getString(R.string.signin_activity_emailusername_invalid_error_message), ShadowToast.getTextOfLatestToast());

		// After all four rejections "1234" still unlocks Other Settings, which shows nothing was
		// stored.
		AppHost.clickText(settings, "Other Settings");
		KioskDevice.enterPassword(KioskDevice.passwordDialog(), "1234");
		assertTrue(AppHost.next() instanceof Misc_Setting_Page);
		// Info on the change screen only shows the forgot-password toast.
		AppHost.clickText(change, "Info");
		assertEquals(change.getString(R.string.forgot_pasword_email_toast), ShadowToast.getTextOfLatestToast());
	}

	/** Manage Apps: the search narrows the list, a row toggles one app, Deselect All blocks every app; the home follows. */
	@Test
	public void appListSearchRowAndBlockAll() throws Exception {
		KioskDevice.registeredWithPermissions();
		AppHost.installApp("com.example.notes", "Notes");
		AppHost.installApp("com.example.maps", "Maps");
		AppHost.clickText(openSecureSettings(), "Manage Apps");
		App_Setting_Page page = AppHost.nextOf(App_Setting_Page.class);
		RecyclerView list = page.findViewById(R.id.application_list);
		// Both installed apps must reach the list; loading is awaited for up to 5 s.
		assertTrue(AppHost.await(() -> list.getAdapter().getItemCount() == 2, 5000));

		// the search icon of the action bar opens the search field
		page.findViewById(R.id.action_search).performClick();
		SearchView search = AppHost.findView(page.getWindow().getDecorView(), SearchView.class);
		// With submit set to false the query filters without submitting, and the adapter already
		// holds the single match.
		search.setQuery("notes", false);
		assertEquals(1, list.getAdapter().getItemCount());
		// The RecyclerView is measured and laid out by hand at 1000 by 1000 pixels so
		// getChildAt(0) has a row view to click.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		list.getChildAt(0).performClick();
		// Toggling the one shown row leaves one app on the home grid.
		assertEquals(1, homeGrid().getAdapter().getCount());

		AppHost.clickText(page, "Deselect All");
		GridView grid = homeGrid();
		// With every app blocked the grid is empty and the splash logo is shown in its place.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, ((Activity) grid.getContext()).findViewById(R.id.splash_logo_id).getVisibility());

		// one app's row written back (SettingPageFunction): the home shows it again
		AppInfo3 maps = ((MyApplication) AppHost.app()).getDaoSession().getInstalledAppDetailsDao().queryBuilder()
				.where(InstalledAppDetailsDao.Properties.AppName.eq("com.example.maps")).unique();
		// Setting the description "allowed" and applying it through SettingPageFunction is enough
		// for the home to list the app again.
		maps.setDescription("allowed");
		SettingPageFunction.INSTANCE.apply(maps);
		assertEquals(1, homeGrid().getAdapter().getCount());
	}

	/** Back to the kiosk home from the settings: its grid as the app list now has it. */
	private static GridView homeGrid() {
		// Each call goes from the static settings screen back to the kiosk home, so the grid is
		// read as the app list now stands.
		return KioskDevice.backHome(settings).findViewById(R.id.apps_list_grid_view);
	}

	private static void fill(ChangePasswordScreen change, String old, String newPassword, String confirm, String email) {
		AppHost.type(change, R.id.old_password, old);
		AppHost.type(change, R.id.new_password, newPassword);
		AppHost.type(change, R.id.new_password2, confirm);
		AppHost.type(change, R.id.forgot_password_email, email);
	}
}
