/*
 * Walks the settings screen's disable path: the options screen, "For a Time Period", then a time
 * picker whose choice is stored as a re-enable time when the dialog closes. The test picks the
 * longest period so that the end falls on the next calendar day. It then checks that the stored
 * time is later than now rather than wrapped to an earlier time on today's date. Back on the
 * settings screen, blocking is off and the re-enable text is shown.
 */
package com.norribex.vantage.vantagemdm.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantagemdm.kiosk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Protection off for a period, from the settings screen: a period that ends after midnight keeps its date.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingTimeManagingTest {

	@Test
	public void periodEndingTomorrowKeepsProtectionOff() throws Exception {
		Application app = AppHost.app();
		// The settings screen is started from a plain intent; no server or registration is needed.
		Activity settings = AppHost.start(new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.disable).performClick();
		Activity options = AppHost.next();
		assertTrue(options instanceof SettingOptionsActivity);
		AppHost.clickText(options, "For a Time Period");
		Activity period = AppHost.next();
		assertTrue(period instanceof SettingTimeManagingActivity);

		// 23 h 59 min from now ends tomorrow (but in the first minute of a day)
		TimePicker picker = period.findViewById(R.id.timePicker1);
		// Setting hour and minute changes the period from now, and the screen's label is read back
		// only for the failure message.
		picker.setHour(23);
		picker.setMinute(59);
		String label = ((TextView) period.findViewById(R.id.Disable_time_option_time_txtview)).getText().toString();
		AppHost.clickText(period, "Close");
		// Now is formatted as twelve digits, the same shape as the stored value, so a numeric
		// comparison orders the two by time. Across midnight only the day digits rise, so a
		// correctly dated end is still the larger number.
		String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(new Date());
		String reenable = ConfigStore2.getReenableTime(app);
		assertEquals(now.length(), reenable.length());
		assertTrue(label + " stored as " + reenable, Long.parseLong(reenable) > Long.parseLong(now));

		// Closing the period screen leads back to a new settings screen.
		settings = AppHost.next();
		assertTrue(settings instanceof SettingsActivity);
		// Protection is off for the period, and the status text offers re-enabling.
		assertFalse(ConfigStore2.getAppBlockingStatus(app));
		assertEquals(app.getString(R.string.reenable_option_text),
				((TextView) settings.findViewById(R.id.enabledisabletextView)).getText().toString());
	}
}
