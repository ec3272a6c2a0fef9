/*
 * Starts the harness with an empty configuration and no device or profile owner, then sends one
 * restrictions command. It checks both the reported FAILURE and that UserManager holds no camera
 * restriction afterwards.
 */
package com.norribex.vantage.vantagemdm.manager;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.UserManager;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Restrictions need a device owner, profile owner or Knox: on a device managed by none of them the
 * command is reported as failed and nothing is restricted.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceRestrictionManagerTest {

	@Test
	public void restrictionsWithoutAnOwnerFail() throws Exception {
		// Unlike the Knox tests, no isKnoxSupported setting is passed, and makeDeviceOwner is
		// never called.
		ManagedDevice.start("");

		String result = run(command("restrictions", "r-1", "{\"DISALLOW_CAMERA\":true}"));

		assertTrue(result, result.contains("\"error\":\"FAILURE\""));
		// The refusal left the user restriction unset.
		assertFalse(((UserManager) AppHost.app().getSystemService(Context.USER_SERVICE)).hasUserRestriction(UserManager.DISALLOW_CAMERA));
	}
}
