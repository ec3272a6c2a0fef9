/*
 * A single test starts DummyBrightnessActivity with a float extra under the key "brightness
 * value". It checks the window's screenBrightness and whether the activity is finishing, both
 * before and after 200 ms of idle time.
 */
package com.norribex.vantage.vantagemdm.ui.dialogboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The brightness flash (DummyBrightnessActivity). Nothing in the app starts it: it is opened by its own intent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DummyBrightnessTest {

	/** The brightness given in the intent is applied to the window, which closes 200 ms later. */
	@Test
	public void appliesTheBrightnessThenCloses() {
		Activity flash = AppHost.start(new Intent(AppHost.app(), DummyBrightnessActivity.class).putExtra("brightness value", 0.3f));
		// A delta of 0 demands the exact float, so 0.3f must reach screenBrightness unchanged;
		// checking isFinishing before idling shows the close is delayed, not immediate.
		assertEquals(0.3f, flash.getWindow().getAttributes().screenBrightness, 0f);
		assertFalse(flash.isFinishing());
		AppHost.idle(200);
		assertTrue(flash.isFinishing());
	}
}
