/*
 * Tests the landing screen's two buttons, opening it through MpcUtil.buildIntent as the sign-in
 * screens do. The new-user path starts OneTimeFileCreatorService and then the sign-up form, with
 * no device type stored. The form still submits a company sign-up to the server. The existing-user
 * path opens the same form class in sign-in mode and finishes the landing screen. AppHost drives
 * each activity in turn: start, click, then next to take the activity that was launched.
 */
package com.norribex.vantage.vantagemdm.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.service.OneTimeFileCreatorService;
import com.norribex.vantage.vantagemdm.ui.SignUPINActivity;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The landing screen (new or existing user), opened as the sign-in screens build it: a sign-up opened from here
 * has no device-type choice behind it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LandingTest {

	@Test
	public void newUserSignsUpWithoutADeviceTypeChoice() throws Exception {
		// The server must be set before the activity starts, because the sign-up request at the
		// end goes to it; the sign-in test sends nothing, so it skips this.
		AppHost.pointAtServer();
		Application app = AppHost.app();
		Activity landing = AppHost.start(MpcUtil.buildIntent(app, LandingActivity.class));
		// The test expects MpcUtil.activeRuleCount to be above zero once the landing screen is up.
		assertTrue(MpcUtil.activeRuleCount > 0);

		landing.findViewById(R.id.new_user_imageView_landing_screen).performClick();
		// The helper service is started by the click itself, before the form activity is taken
		// from AppHost.next.
		assertEquals(OneTimeFileCreatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Activity form = AppHost.next();
		assertTrue(form instanceof SignUPINActivity);
		// Nothing was stored under selectedDeviceType on this path.
		assertNull(ConfigStore2.getConfiguration(app, "selectedDeviceType"));
		// the form is set up as for a company device and its button works
		assertEquals(View.VISIBLE, form.findViewById(R.id.sign_up_company_name_textfield).getVisibility());
		AppHost.type(form, R.id.sign_up_first_name_textfield, "Zoe");
		AppHost.type(form, R.id.sign_up_email_textfield, "zoe@example.com");
		AppHost.type(form, R.id.sign_up_confirm_email_textfield, "zoe@example.com");
		AppHost.type(form, R.id.sign_up_company_name_textfield, "Zoe Works");
		form.findViewById(R.id.sign_up_btn).performClick();
		// The request goes out asynchronously, so this polls up to 5000 ms for a request recorded
		// on the sign-up path.
		assertTrue(AppHost.await(() -> AppHost.sent("/app-signup") != null, 5000));
		// The text typed into the company field is sent as the "company" member of the request's
		// JSON body.
		assertEquals("Zoe Works", new JSONObject(AppHost.sent("/app-signup").json()).getString("company"));
	}

	@Test
	public void existingUserSignsIn() throws Exception {
		Application app = AppHost.app();
		Activity landing = AppHost.start(MpcUtil.buildIntent(app, LandingActivity.class));
		// The view id is spelled as the layout declares it.
		landing.findViewById(R.id.exsisting_user_imageView_landing_screen).performClick();
		Activity form = AppHost.next();
		assertTrue(form instanceof SignUPINActivity);
		// The form is told to show sign-in through its launchActivity extra, and the landing
		// screen finishes so back does not return to it.
		assertEquals("signin", form.getIntent().getStringExtra("launchActivity"));
		assertTrue(landing.isFinishing());
	}
}
