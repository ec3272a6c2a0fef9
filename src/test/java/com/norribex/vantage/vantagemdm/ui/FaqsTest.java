/*
 * Reaches the FAQ screen as a user does, through a registered device's kiosk settings, and checks
 * its question accordion and its contact link. openFaqs is shared, so each test starts from a
 * fresh kiosk and settings screen.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The FAQ screen (FaqsScreen) from the kiosk settings.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FaqsTest {

	private static FaqsScreen openFaqs() {
		KioskDevice.registeredWithPermissions();
		KioskSettingScreen settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		AppHost.click(settings, R.id.faqs_setting_rl);
		return AppHost.nextOf(FaqsScreen.class);
	}

	/** A question opens its answer and closes the one open before; tapped again it closes. */
	@Test
	public void questionsOpenOneAnswerAtATime() {
		FaqsScreen faqs = openFaqs();
		// Opening the iOS answer must hide the Android one, so at most one answer is visible;
		// tapping the same question again hides it.
		AppHost.click(faqs, R.id.android_faqs_tv);
		assertEquals(View.VISIBLE, faqs.findViewById(R.id.android_guide).getVisibility());
		AppHost.click(faqs, R.id.ios_faqs_tv);
		assertEquals(View.VISIBLE, faqs.findViewById(R.id.ios_guide).getVisibility());
		assertEquals(View.GONE, faqs.findViewById(R.id.android_guide).getVisibility());
		AppHost.click(faqs, R.id.ios_faqs_tv);
		assertEquals(View.GONE, faqs.findViewById(R.id.ios_guide).getVisibility());
	}

	/** "Contact Us" opens the contact page in the app's web view. */
	@Test
	public void contactUsOpensTheContactPage() {
		FaqsScreen faqs = openFaqs();
		AppHost.clickText(faqs, "Contact Us");

		// The contact row starts WebClipWebViewScreen; the page address is checked through the
		// static MpcUtil.serverAddress, which holds it after the click, not through the intent.
		Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(WebClipWebViewScreen.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.kioskvendor.example/contact", MpcUtil.serverAddress);
	}
}
