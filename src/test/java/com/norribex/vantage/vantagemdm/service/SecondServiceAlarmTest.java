package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		ManagementServer server = AppHost.server();
		AppHost.pointAt(server.url());
		server.addUser("ann@example.com", "secret1", "Ann");
		server.addLicense("ann@example.com", "LK-ANN", "Premium", 3, 30);
		server.addSubUser("LK-ANN", "Tom", "2012", "male");
		// the device is registered: sign-in, device name, profile, Next
		Intent intent = new Intent(AppHost.app(), SignUPINActivity.class).putExtra("launchActivity", "signin");
		Activity form = AppHost.start(intent);
		((EditText) form.findViewById(R.id.sign_in_email_textfield)).setText("ann@example.com");
		((EditText) form.findViewById(R.id.sign_in_password_textfield)).setText("secret1");
		form.findViewById(R.id.sign_in_btn).performClick();
		Activity register = AppHost.awaitNext(5000);
		((EditText) register.findViewById(R.id.device_register_name_textfield)).setText("Kitchen tab");
		AppHost.clickText(register, "Register");
		Activity profiles = AppHost.awaitNext(5000);
		AppHost.clickText(profiles, "Next");
		AppHost.awaitNext(5000);
		String mappingId = ConfigStore2.getMappingId(AppHost.app());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(20 * 60 * 1000L, alarm.getIntervalMs());
		shadowOf(AppHost.app()).clearStartedServices();

		alarms.fireAlarm(alarm);

		Intent launcher = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(SecureServiceLauncher.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildService(SecureServiceLauncher.class, launcher).create().startCommand(0, 1);
		Intent started = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(SecureSecondService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SecureSecondService.class, started).create().startCommand(0, 1);
		assertTrue(AppHost.await(() -> server.uploads().keySet().toString().contains(mappingId + "-APPLIST-"), 15000));
	}
}
