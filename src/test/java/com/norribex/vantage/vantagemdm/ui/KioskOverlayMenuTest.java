/*
 * Opens the overlay menu by intent over a kiosk home and checks leaving the kiosk by password and
 * closing the menu by touching outside it. enterPassword drives the "Disable Kiosk" dialog: it
 * fills the dialog's text field, presses the positive button, and idles the main thread so the
 * click's effects are in place before the assertions.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The kiosk overlay menu (SettingsScreen) over the kiosk home. Nothing in the app starts it: it is opened by its own
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskOverlayMenuTest {

	/** "Disable Kiosk" with the kiosk password leaves the kiosk; a wrong password does nothing. */
	@Test
	public void disableKioskWithThePassword() {
		KioskDevice.registeredWithPermissions();
		KioskLauncherScreen kiosk = KioskDevice.enterKiosk();
		SettingsScreen menu = (SettingsScreen) AppHost.start(new Intent(AppHost.app(), SettingsScreen.class));
		// no Wi-Fi settings for this kiosk
		assertEquals(View.GONE, menu.findViewById(R.id.wifi_setting).getVisibility());

		// A wrong password leaves the push-registration flag set and the kiosk running; "1234",
		// the password the secure-settings tests also unlock with, clears the flag and finishes
		// the kiosk home.
		enterPassword(menu, "0000");
		assertTrue(ConfigStore.getPushNotificationRegistered(AppHost.app()));
		assertFalse(kiosk.isFinishing());
		enterPassword(menu, "1234");
		assertFalse(ConfigStore.getPushNotificationRegistered(AppHost.app()));
		assertTrue(kiosk.isFinishing());
	}

	/** A touch outside the menu closes it. */
	@Test
	public void touchOutsideCloses() {
		KioskDevice.registered();
		SettingsScreen menu = (SettingsScreen) AppHost.start(new Intent(AppHost.app(), SettingsScreen.class));
		long now = SystemClock.uptimeMillis();
		// A single down event at (5, 5) on the root view R.id.parent is enough to finish the menu.
		menu.findViewById(R.id.parent).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

		assertTrue(menu.isFinishing());
	}

	private static void enterPassword(SettingsScreen menu, String password) {
		AppHost.clickText(menu, "Disable Kiosk");
		// The latest dialog is taken, so it must be the one this click just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		AppHost.findView(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending main-thread work runs here, so the button's effects have happened before the
		// caller asserts.
		AppHost.idle(0);
	}
}
