/*
 * Static helpers that put a Robolectric device into the states the kiosk tests need and then
 * perform the user's taps. Device state goes straight into the app's st_configurations preferences
 * and the shadow system services. The navigation helpers chain: tapLauncherIcon feeds
 * openPermissionChecklist, which feeds makeDefaultHome and then enterKiosk. backHome and
 * enterKiosk both end with closeReopenedChecklist. The grid helpers read tiles by their label
 * view, and the dialog helpers find the kiosk password dialog by its password field.
 */
package com.norribex.vantage.vantagemdm.kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.SelectDefaultLauncherGuideScreen;
import com.norribex.vantage.vantagemdm.ui.SplashScreen;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * The device and user steps the kiosk tests share: a device that has signed up before (its mapping id stored, as
 * sign-up stores it) with the kiosk permissions granted in the system, the user's way into the kiosk home and its
 * settings, the tiles of its grids and its password dialog.
 */
public final class KioskDevice {

	/**
	 * No instances; every member is static.
	 */
	private KioskDevice() {
	}

	/** A registered device whose user granted usage access, overlay, write-settings and battery exemption. */
	public static Application registeredWithPermissions() {
		// Order matters here: registered() resets usage access to MODE_DEFAULT, so granting
		// afterwards is what leaves usage access allowed.
		Application app = registered();
		grantPermissions();
		return app;
	}

	/** The user's grants of usage access, overlay and battery exemption (write-settings is granted on this device). */
	public static void grantPermissions() {
		Application app = AppHost.app();
		AppHost.setUsageAccess(AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}

	/** A registered device (the mapping id that sign-up stored), no permission granted yet. */
	public static Application registered() {
		Application app = AppHost.app();
		// Writes the mapping id into the preference file and key that sign-up uses. commit writes
		// synchronously, so the value is stored before the app is launched. A random UUID gives
		// each test its own id.
		app.getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", UUID.randomUUID().toString()).commit();
		// usage access is off until the user turns it on
		AppHost.setUsageAccess(AppOpsManager.MODE_DEFAULT);
		return app;
	}

	/** The account email that sign-up stored for the device. */
	public static void accountEmail(String email) {
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit().putString("username_pref", email).commit();
	}

	/** Uninstalls an app that AppHost.installApp installed. */
	public static void uninstallApp(ComponentName main) {
		ShadowPackageManager packageManager = shadowOf(AppHost.app().getPackageManager());
		// Intent filters are cleared before the activity and package are removed, so launcher and
		// main queries no longer resolve to the app.
		packageManager.clearIntentFilterForActivity(main);
		packageManager.removeActivity(main);
		packageManager.removePackage(main.getPackageName());
	}

	/** The launcher icon of the app (SplashScreen), tapped. */
	public static Activity tapLauncherIcon() {
		// An explicit MAIN/LAUNCHER intent naming SplashScreen, the kind a launcher sends for an
		// icon tap.
		return AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(AppHost.app(), SplashScreen.class.getName()));
	}

	/** From the launcher to the permission checklist, which the splash opens after its second. */
	public static PermissionEnablerScreen openPermissionChecklist() {
		tapLauncherIcon();
		// Advances one second so the splash's delayed routing to the checklist runs.
		AppHost.idle(1000);
		return AppHost.nextOf(PermissionEnablerScreen.class);
	}

	/** On the checklist: the default-home row, the guide's "Set Default"; the system then asks for the home app. */
	public static Intent makeDefaultHome(PermissionEnablerScreen checklist) {
		AppHost.click(checklist, R.id.device_default_home);
		SelectDefaultLauncherGuideScreen guide = AppHost.nextOf(SelectDefaultLauncherGuideScreen.class);
		AppHost.clickText(guide, "Set Default");
		// Takes, rather than peeks, the intent the guide started. enterKiosk starts that intent to
		// open the kiosk home.
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	/** The user's way into the kiosk: launcher, checklist, default home guide, and this app picked as home. */
	public static KioskLauncherScreen enterKiosk() {
		Intent home = makeDefaultHome(openPermissionChecklist());
		// The started home intent must open KioskLauncherScreen; otherwise this cast throws
		// ClassCastException.
		KioskLauncherScreen kiosk = (KioskLauncherScreen) AppHost.start(home);
		closeReopenedChecklist();
		return kiosk;
	}

	/**
	 * Once the default-home row was used, the app brings the checklist back over each new kiosk home
	 * (MyApplication): the user closes it with the action bar's home.
	 */
	public static void closeReopenedChecklist() {
		// Peeks first, so the queued intent is consumed through AppHost.next only when it is the
		// checklist; any other pending activity stays queued.
		Intent pending = shadowOf(AppHost.app()).peekNextStartedActivity();
		if (pending != null && pending.getComponent() != null
				&& PermissionEnablerScreen.class.getName().equals(pending.getComponent().getClassName())) {
			// Sends the checklist the action bar's home item, as a tap on the up arrow would.
			shadowOf(AppHost.next()).clickMenuItem(android.R.id.home);
		}
	}

	/** Back from the settings: the kiosk home the settings start again. */
	public static KioskLauncherScreen backHome(KioskSettingScreen settings) {
		settings.onBackPressed();
		KioskLauncherScreen kiosk = AppHost.nextOf(KioskLauncherScreen.class);
		closeReopenedChecklist();
		return kiosk;
	}

	/** The kiosk home as the app opens it (KioskNavigator, as the splash does for a set-up kiosk). */
	public static KioskLauncherScreen launchKiosk() {
		KioskNavigator.launchKiosk(AppHost.app(), KioskLauncherScreen.class);
		return AppHost.nextOf(KioskLauncherScreen.class);
	}

	/** The settings button of the kiosk home. */
	public static KioskSettingScreen openSettings(KioskLauncherScreen kiosk) {
		AppHost.click(kiosk, R.id.kiosk_settings_btn);
		return AppHost.nextOf(KioskSettingScreen.class);
	}

	/** The labels of a grid of tiles (the kiosk home, the documents, the web clips), in order. */
	public static List<String> tiles(GridView grid) {
		List<String> labels = new ArrayList<>();
		// Each cell is built from the adapter without a recycled view and its label is read. The
		// labels therefore follow the adapter data even if the grid has not been laid out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_grid_label)).getText().toString());
		}
		return labels;
	}

	/** Taps the tile with the label. */
	public static void tapTile(GridView grid, String label) {
		// Example: for tiles [Notes, Maps] and the label Maps, the position is 1. A missing label
		// gives -1, which fails the test at once.
		int position = tiles(grid).indexOf(label);
		if (position < 0) {
			throw new AssertionError("no tile " + label);
		}
		// With a null view, the position is passed as both the position and the id to the grid's
		// item-click listener.
		grid.performItemClick(null, position, position);
		AppHost.idle(0);
	}

	/** The kiosk password dialog last shown. */
	public static AlertDialog passwordDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is not an AlertDialog with the password field, so
		// tests can assert that no password was asked.
		return dialog instanceof AlertDialog && dialog.findViewById(R.id.kiosk_pass_et) != null ? (AlertDialog) dialog : null;
	}

	/** The message a support alert shows. */
	public static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Types the password into the dialog and taps OK. */
	public static void enterPassword(AlertDialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.kiosk_pass_et)).setText(password);
		// The positive button is OK. idle(0) then runs what the click posted, before the caller
		// checks the outcome.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}
}
