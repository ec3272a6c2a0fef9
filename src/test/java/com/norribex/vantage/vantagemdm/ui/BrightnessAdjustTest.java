/*
 * Starts the brightness screen by intent, clicks its four buttons in turn and reads the window's
 * screenBrightness attribute after each click. The order 0.5, 0.25, 0, 1 gives every click a value
 * different from the previous one, so a button that did nothing would fail its check.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The window brightness buttons (BrightnessAdjustActivity). Nothing in the app starts it: it is opened by its own
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrightnessAdjustTest {

	/** Each button sets this window's brightness to its share. */
	@Test
	public void buttonsSetTheWindowBrightness() {
		Activity screen = AppHost.start(new Intent(AppHost.app(), BrightnessAdjustActivity.class));
		AppHost.click(screen, R.id.five0Per);
		// A delta of 0f demands exact equality, which holds because 0.5, 0.25, 0 and 1 are exact
		// binary floats.
		assertEquals(0.5f, screen.getWindow().getAttributes().screenBrightness, 0f);
		AppHost.click(screen, R.id.two5Per);
		assertEquals(0.25f, screen.getWindow().getAttributes().screenBrightness, 0f);
		AppHost.click(screen, R.id.zeroPer);
		assertEquals(0f, screen.getWindow().getAttributes().screenBrightness, 0f);
		AppHost.click(screen, R.id.hunPer);
		assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0f);
	}
}
