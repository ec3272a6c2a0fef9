/*
 * One test runs two RemoteAppLaunch commands, with ids l-1 and l-2, in a single ManagedDevice.run
 * call. Before that, it makes the app device owner and installs com.example.mail. Each command's
 * result is read back by its id and searched for its error field.
 */
package com.norribex.vantage.vantagemdm.util;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * An app launched on the device by a server command: started and reported; an app the device
 * doesn't have is reported as a failure.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteAppLaunchTest {

	@Test
	public void installedAppIsStartedAndAMissingOneReported() throws Exception {
		ManagedDevice.start("");
		// Both are set before run, since the commands are carried out during that call.
		AppHost.makeDeviceOwner();
		AppHost.installApp("com.example.mail", "Mail");

		run(command("RemoteAppLaunch", "l-1", "com.example.mail"), command("RemoteAppLaunch", "l-2", "com.example.absent"));

		// Each result is also passed as the assertion message, so a failure prints the whole
		// reply. The match is on raw JSON text, so it depends on compact spacing around the colon.
		assertTrue(result("l-1"), result("l-1").contains("\"error\":\"SUCCESS\""));
		Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("com.example.mail", started.getComponent().getPackageName());
		assertTrue(result("l-2"), result("l-2").contains("\"error\":\"FAILURE\""));
	}
}
