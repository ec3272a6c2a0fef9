/*
 * Checks the permission checklist screen: which system settings screen each row opens, how each
 * row shows a granted or missing permission, and how back, home and next behave. Tests start from
 * KioskDevice.registered(), where the checked permissions are still missing, or from
 * registeredWithPermissions(), where the rows show them granted. They then open the checklist and
 * read the next intent started on the application's shadow. actionAfterTap pairs one tap with one
 * read of that intent, so several rows can be checked in a row. The default-home guide is reached
 * from the checklist's own row.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.customview.PermissionsView;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The permission checklist (PermissionEnablerScreen) the splash opens, and the default-home guide it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionChecklistTest {

	/** Each missing permission's row opens its system settings screen; a granted one says so. */
	@Test
	public void rowsOpenTheSystemSettings() {
		KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();

		// In this state all five rows are missing their permission, so each tap starts the
		// matching system settings action.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, actionAfterTap(checklist, R.id.draw_over_others_apps_permission));
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, actionAfterTap(checklist, R.id.appusage_permission));
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, actionAfterTap(checklist, R.id.accessibility_service_permission));
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, actionAfterTap(checklist, R.id.battery_optim_permission));
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, actionAfterTap(checklist, R.id.unknown_source_permission));

		// writing system settings is granted on this device
		AppHost.click(checklist, R.id.write_settings_permission);
		// A granted row starts no activity and only shows the "Already configured!" toast.
		assertEquals("Already configured!", ShadowToast.getTextOfLatestToast());
	}

	/** Each row shows whether its permission is granted; the splash before it shows the app's fonts. */
	@Test
	public void rowsShowWhatIsGranted() {
		KioskDevice.registeredWithPermissions();
		Activity splash = KioskDevice.tapLauncherIcon();
		Typeface logo = ((TextView) splash.findViewById(R.id.logo_id)).getTypeface();
		assertNotNull(logo);
		// The logo must use a typeface loaded by the app, neither the default nor the default bold
		// one.
		assertNotEquals(Typeface.DEFAULT, logo);
		assertNotEquals(Typeface.DEFAULT_BOLD, logo);
		// Idling for one second lets the splash run its delayed start of the checklist.
		AppHost.idle(1000);
		PermissionEnablerScreen checklist = AppHost.nextOf(PermissionEnablerScreen.class);

		assertEquals(R.drawable.ic_check_white_36dp, row(checklist, R.id.draw_over_others_apps_permission).getPermissionResId());
		assertEquals(R.drawable.ic_check_white_36dp, row(checklist, R.id.appusage_permission).getPermissionResId());
		assertEquals(R.drawable.ic_check_white_36dp, row(checklist, R.id.battery_optim_permission).getPermissionResId());
		// The default-home row stays on radio_off even with every permission granted, because this
		// app has not been made the home app.
		assertEquals(R.drawable.radio_off, row(checklist, R.id.device_default_home).getPermissionResId());
		// getPermission_title returns the title text the row shows.
		assertEquals("Apps Usage Access", row(checklist, R.id.appusage_permission).getPermission_title());
	}

	/**
	 * Rows are PermissionsView instances, so their icon and title are read through the view's own
	 * getters instead of through child views.
	 */
	private static PermissionsView row(PermissionEnablerScreen checklist, int id) {
		return (PermissionsView) checklist.findViewById(id);
	}

	/** Usage access granted in the system settings while the checklist waits: the checklist starts again. */
	@Test
	public void usageAccessGrantedWhileAwayRestartsTheChecklist() throws Exception {
		Application app = KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();
		AppHost.click(checklist, R.id.appusage_permission);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Usage access is granted while the checklist waits behind the settings screen; the
		// checklist then finishes within 5 seconds and starts a new checklist, which builds its
		// rows from the new state.
		AppHost.setUsageAccess(AppOpsManager.MODE_ALLOWED);

		assertTrue(AppHost.await(checklist::isFinishing, 5000));
		assertNotNull(AppHost.nextOf(PermissionEnablerScreen.class));
	}

	/** Next with a permission missing asks for the permissions instead of entering the kiosk. */
	@Test
	public void nextWithAPermissionMissingAsksForIt() {
		KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();
		// With permissions missing, next shows the permission dialog and leaves the checklist open
		// instead of moving on.
		AppHost.click(checklist, R.id.nextbtn);

		assertEquals(checklist.getString(R.string.permission_dialog_message), AppHost.alertMessage());
		assertFalse(checklist.isFinishing());
	}

	/** Back is ignored on the checklist; the action bar's home closes it (stand-alone kiosk). */
	@Test
	public void backIsIgnoredAndHomeCloses() {
		KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();
		checklist.onBackPressed();
		assertFalse(checklist.isFinishing());
		shadowOf(checklist).clickMenuItem(android.R.id.home);
		assertTrue(checklist.isFinishing());
	}

	/** Location, storage and VPN rows belong to the premium (upgraded) app: hidden here. */
	@Test
	public void premiumRowsStayHidden() {
		KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();

		assertEquals(View.GONE, checklist.findViewById(R.id.location_permission).getVisibility());
		assertEquals(View.GONE, checklist.findViewById(R.id.storage_access_permission).getVisibility());
		assertEquals(View.GONE, checklist.findViewById(R.id.vpn_permission).getVisibility());
	}

	/** The default-home guide: back is ignored, Cancel closes it; once this app is home the row says so. */
	@Test
	public void defaultHomeGuideCancelAndDone() {
		KioskDevice.registered();
		PermissionEnablerScreen checklist = KioskDevice.openPermissionChecklist();
		AppHost.click(checklist, R.id.device_default_home);
		SelectDefaultLauncherGuideScreen guide = AppHost.nextOf(SelectDefaultLauncherGuideScreen.class);
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		AppHost.clickText(guide, "Cancel");
		assertTrue(guide.isFinishing());

		// Once this app is the default home, the same row shows the toast instead of opening the
		// guide again.
		KioskDevice.makeDefaultHome(checklist);
		AppHost.click(checklist, R.id.device_default_home);
		assertEquals("Already configured!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the action of the intent started by the tap, or null if the tap started nothing;
	 * each call consumes one started intent, so consecutive calls check consecutive taps.
	 */
	private static String actionAfterTap(PermissionEnablerScreen checklist, int row) {
		AppHost.click(checklist, row);
		Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
		return started == null ? null : started.getAction();
	}
}
