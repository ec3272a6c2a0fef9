/*
 * Drives sign-in, device registration and profile selection through the real screens against a
 * local management server, then checks the repeating alarm that registration leaves behind. The
 * alarm is read from Robolectric's ShadowAlarmManager and fired by hand. Robolectric records
 * started services instead of running them, so the test follows the chain of started services one
 * hop at a time. The round counts as done once the server holds an upload keyed by the device's
 * mapping id.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.ManagementServer;

/**
 * The 20-minute alarm that mapping the device sets (SubUserSelectingActivity): when it goes off,
 * SecureServiceLauncher starts SecureSecondService, whose round uploads the installed apps and the
 * device information.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecondServiceAlarmTest {

	@Test
	public void alarmSetAtMappingStartsTheServiceRound() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		ManagementServer server = AppHost.pointAtServer();
		// The account, licence and sub-user are seeded before sign-in because the sign-in and
		// profile screens that follow are answered from this server's data.
		server.addUser("ann@example.com", "secret1", "Ann");
		server.addLicense("ann@example.com", "LK-ANN", "Premium", 3, 30);
		server.addSubUser("LK-ANN", "Tom", "2012", "male");
		// the device is registered: sign-in, device name, profile, Next
		Activity form = AppHost.start(new Intent(AppHost.app(), SignUPINActivity.class).putExtra("launchActivity", "signin"));
		AppHost.type(form, R.id.sign_in_email_textfield, "ann@example.com");
		AppHost.type(form, R.id.sign_in_password_textfield, "secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		// Each awaitNext waits up to 5000 ms for the activity the previous click started, so the
		// steps must run in this order: sign-in, register, profiles.
		Activity register = AppHost.awaitNext(5000);
		AppHost.type(register, R.id.device_register_name_textfield, "Kitchen tab");
		AppHost.clickText(register, "Register");
		Activity profiles = AppHost.awaitNext(5000);
		AppHost.clickText(profiles, "Next");
		// This waits for the screen after profile selection; the mapping id and the alarm are read
		// only after this Next.
		AppHost.awaitNext(5000);
		// Read here because the upload names checked at the end start with this id.
		String mappingId = ConfigStore2.getMappingId(AppHost.app());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		// peekNextScheduledAlarm leaves the alarm scheduled; the expected interval is 20 * 60 *
		// 1000 = 1,200,000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(20 * 60 * 1000L, alarm.getIntervalMs());
		// Services started during registration are cleared so the peek below sees only what the
		// fired alarm starts.
		shadowOf(AppHost.app()).clearStartedServices();

		// Firing sends the alarm's PendingIntent, which Robolectric records as a started service
		// without running it.
		alarms.fireAlarm(alarm);

		assertEquals(SecureServiceLauncher.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
		// Running the launcher by hand must itself record a start of SecureSecondService, or the
		// next assertion fails.
		AppHost.startService(SecureServiceLauncher.class);
		assertEquals(SecureSecondService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
		AppHost.startService(SecureSecondService.class);
		// Upload keys contain "<mappingId>-APPLIST-", so a match on that infix shows this device's
		// app list arrived; the wait lasts up to 15 s.
		assertTrue(AppHost.await(() -> server.uploads().keySet().toString().contains(mappingId + "-APPLIST-"), 15000));
	}
}
