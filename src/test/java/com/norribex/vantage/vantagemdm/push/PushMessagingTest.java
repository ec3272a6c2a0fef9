package com.norribex.vantage.vantagemdm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.model.WebClip;
import com.norribex.vantagemdm.kiosk.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * Push in the managed mode: FCM hands a data message or a new token to MyFirebaseMessagingService
 * (the MESSAGING_EVENT / NEW_TOKEN intents the messaging stand-in takes).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushMessagingTest {

	private ManagementServer server;

	@Before
	public void mappedManagedDevice() throws Exception {
		server = ManagedDevice.start("");
		AppHost.makeDeviceOwner();
	}

	/** FCM starts the messaging service with the push's intent. */
	private void deliver(Intent push) {
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
		AppHost.idle(0);
	}

	/** The push carries the command as the server issues it (name, uuid, data). */
	@Test
	public void pushedCommandIsCarriedOutAndReported() throws Exception {
		deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
				.putExtra("command", "{\"name\":\"webClips\",\"uuid\":\"push-clips-1\",\"data\":[{\"label\":\"Intranet\",\"url\":\"https://intranet.example\"}]}"));

		assertTrue(AppHost.await(() -> server.commandResults("push-clips-1").toString().contains("\"error\":\"SUCCESS\""), 15000));
		Map<Integer, Object> clips = new PreferenceStore(AppHost.app()).getObjectMap("webClips", WebClip.class);
		assertEquals("Intranet", ((WebClip) clips.values().iterator().next()).getLabel());
	}

	@Test
	public void pushedNameAndValueAreCarriedOut() throws Exception {
		deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
				.putExtra("command", "vpn_allowed_apps").putExtra("value", "com.android.chrome,org.mozilla.firefox"));

		assertTrue(AppHost.await(() -> "com.android.chrome,org.mozilla.firefox".equals(
				ConfigStore2.getConfiguration(AppHost.app(), "vpn_allowed_apps")), 15000));
	}

	/** Both pushes arrive before either job runs: each job carries out its own push. */
	@Test
	public void pushesArrivingBeforeTheirJobsRunAreEachCarriedOut() throws Exception {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("command", "vpn_allowed_apps").putExtra("value", "com.android.chrome"), 0, 1);
		service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("command", "urlsToReport").putExtra("value", "news.example"), 0, 2);

		assertTrue(AppHost.await(() -> "news.example".equals(ConfigStore2.getConfiguration(AppHost.app(), "urlsToReport"))
				&& "com.android.chrome".equals(ConfigStore2.getConfiguration(AppHost.app(), "vpn_allowed_apps")), 15000));
	}

	@Test
	public void newTokenIsStoredAndSentFromTheAccountRow() throws Exception {
		deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7"));

		AppHost.click(KioskDevice.openSettings(KioskDevice.launchKiosk()), R.id.account_setting_rl);

		assertTrue(AppHost.await(() -> "fcm-token-7".equals(server.pushToken(ManagedDevice.mappingId)), 15000));
	}
}
