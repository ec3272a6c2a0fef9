package com.norribex.vantage.vantagemdm.ui.policies;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.ui.ViewPolicyScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The passcode and restriction policy screens of the policy viewer, showing what the server's commands applied. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PolicyScreensTest {

	@Before
	public void setUp() throws Exception {
		ManagedDevice.start();
		AppHost.makeDeviceOwner();
		// The policies row is shown to developer accounts (MpcUtil.isDevAccount2): the signed-in user as sign-in stores it
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("username_pref", "admin@vendor-dev.example").commit();
	}

	/** Opens the policy viewer from kiosk settings, taps the drawer entry and returns the rows of the screen it opens. */
	private static List<String> rows(int entry, Class<? extends Activity> screen, int listId) {
		AppHost.click(ManagedDevice.settings(), R.id.show_policies_rl);
		Activity viewer = AppHost.nextOf(ViewPolicyScreen.class);
		((NavigationView) viewer.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(entry, 0);
		ListAdapter list = ((ListView) AppHost.nextOf(screen).findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(String.valueOf(list.getItem(i)));
		}
		return rows;
	}

	@Test
	public void passcodePolicyIsListedOnceEach() throws Exception {
		JSONObject passcode = new JSONObject().put("volumeLevel", 6).put("timeout", 30).put("pollInterval", 5).put("maxRetries", 3).put("batteryLevel", 10);
		ManagedDevice.run(ManagedDevice.command("passcode", passcode));

		assertEquals("[AutoLock   5, FailedAttempts   10, MaximumPasscodeAge   30, PasscodeHistory   3, MinimumPasscodeLenght   6]",
				rows(R.id.password, PassCodePolicyScreen.class, R.id.passcode_list).toString());
	}

	@Test
	public void restrictionsInForceAreListed() throws Exception {
		ManagedDevice.run(ManagedDevice.command("restrictions", new JSONObject().put("no_camera", true).put("no_sms", true).put("no_usb_file_transfer", false)));

		List<String> rows = rows(R.id.restrictions, RestrictionPolicyScreen.class, R.id.restriction_list);
		Collections.sort(rows);
		assertEquals("[no_camera, no_sms]", rows.toString());
	}
}
