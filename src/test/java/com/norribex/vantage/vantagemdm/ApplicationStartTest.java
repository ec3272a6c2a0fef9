/*
 * Checks what the process start leaves behind and two paths from the first launch; each test has a
 * fresh Robolectric environment, where AppHost.app() creates MyApplication. The first test reads
 * the effects of onCreate and then the tracking of the current activity. The second follows the
 * permission screen to the home guide and creates the kiosk as the system would. The third taps
 * the device-type choices and reads the sign-up form's company field.
 */
package com.norribex.vantage.vantagemdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.evernote.android.job.JobManager;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.receiver.DeviceStatusReceiver;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.ui.SelectDefaultLauncherGuideScreen;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

/**
 * The process start: MyApplication.onCreate runs every step of its one try, its lifecycle callbacks track the
 * screen shown and bring the permission screen back over a kiosk opened from the home guide; the device-type choice
 * that the first launch leads to.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplicationStartTest {

	@Test
	public void processStartSetsUpJobsReceiversDatabaseDefaultsAndCrashHandler() throws Exception {
		Application app = AppHost.app();
		assertTrue(app instanceof MyApplication);
		assertSame(app, MyApplication.getAppContext());
		// The id stored at start must equal the value getUniquePseudoId computes for this app.
		assertEquals(MpcUtil.getUniquePseudoId(app), MpcUtil.deviceUdid);
		assertNotNull(JobManager.instance());

		boolean wifi = false;
		boolean screen = false;
		// Results are gathered with |=, so each flag becomes true if any registration matches, in
		// whatever order they were registered.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			wifi |= receiver.broadcastReceiver instanceof WiFiManager.NetworkBroadcastReceiver
					&& receiver.intentFilter.hasAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			// The action and the filter priority 999 must both match; a DeviceStatusReceiver with
			// another filter does not count.
			screen |= receiver.broadcastReceiver instanceof DeviceStatusReceiver
					&& receiver.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
					&& receiver.intentFilter.getPriority() == 999;
		}
		assertTrue(wifi);
		assertTrue(screen);
		assertTrue(MpcUtil.isTrialActive);

		assertNotNull(((MyApplication) app).getDaoSession());
		assertTrue(app.getDatabasePath("vmdm-db").exists());
		assertNotNull(ConfigStore2.getMiscSettings());
		// the last steps of the try: the crash handler and the lifecycle callbacks
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(MyApplication.class.getName()));
		// Launching only after the checks above lets the lifecycle callbacks record the splash
		// screen as the current activity.
		Activity splash = AppHost.launch();
		assertSame(splash, MyApplication.currentActivity);
	}

	@Test
	public void kioskOpenedFromTheHomeGuideReopensThePermissionScreen() throws Exception {
		Application app = AppHost.app();
		// With a mapping id stored, the launch leads to the permission screen; without one, as in
		// the third test, it leads to the device-type choice.
		ConfigStore2.setMappingId(app, "1001");
		AppHost.launch();
		// Moves the looper 1000 ms so the launch's delayed posts run before next() takes the
		// started screen.
		AppHost.idle(1000);
		Activity permissions = AppHost.next();
		assertTrue(permissions instanceof PermissionEnablerScreen);
		// what the permission screen starts on its own (its permission requests) is left aside
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The started-activity queue was emptied just before, so the next intent is the one this
		// click starts.
		permissions.findViewById(R.id.device_default_home).performClick();
		assertTrue(AppHost.next() instanceof SelectDefaultLauncherGuideScreen);

		// the user picks the kiosk as home: the system creates it
		Robolectric.buildActivity(KioskLauncherScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, KioskLauncherScreen.class)).create();
		// Intents queued while the kiosk was created are skipped until the permission screen's
		// intent, which must carry FLAG_ACTIVITY_NEW_TASK.
		Intent reopened = shadowOf(app).getNextStartedActivity();
		while (reopened != null && !PermissionEnablerScreen.class.getName().equals(reopened.getComponent().getClassName())) {
			reopened = shadowOf(app).getNextStartedActivity();
		}
		assertTrue(reopened != null && (reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void deviceTypeChoiceShapesTheSignUpForm() throws Exception {
		Application app = AppHost.app();
		AppHost.launch();
		AppHost.idle(1000);
		Activity choice = AppHost.next();
		assertTrue(choice instanceof ParentSelectDeviceActivity);
		// clickText finds the clickable view labelled exactly "Company device".
		AppHost.clickText(choice, "Company device");
		Activity form = AppHost.next();
		assertTrue(form instanceof SignUPINActivity);
		assertEquals("corporate", ConfigStore2.getConfiguration(app, "selectedDeviceType"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.sign_up_company_name_textfield).getVisibility());
		// The choice screen finishes once it has started the form.
		assertTrue(choice.isFinishing());

		// Back on the form starts the choice screen again, which next() then takes.
		AppHost.clickText(form, "Back");
		choice = AppHost.next();
		AppHost.clickText(choice, "Personal device");
		form = AppHost.next();
		assertEquals("personal", ConfigStore2.getConfiguration(app, "selectedDeviceType"));
		assertEquals(View.GONE, form.findViewById(R.id.sign_up_company_name_textfield).getVisibility());
	}
}
