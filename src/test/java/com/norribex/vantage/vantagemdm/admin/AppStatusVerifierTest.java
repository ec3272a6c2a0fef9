/*
 * Checks that policies stored before an app is installed are applied once the package-added
 * broadcast reports it. A device-owner device with the settings app receives kiosk, block,
 * managed-configuration and permission commands through ManagedDevice.run, then two new packages
 * are installed and announced. The chat app is on the kiosk list and also blocked, so it should
 * end up visible but suspended, with its camera grant and configuration value. The game app, not
 * on the kiosk list, should end up hidden and recorded in DpcUtil's hidden list.
 */
package com.norribex.vantage.vantagemdm.admin;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * An app installed on a device-owner device after the server's policies were set: the
 * package-added broadcast makes the app apply the stored kiosk list, block list, managed
 * configuration and permission grants to it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStatusVerifierTest {

	/**
	 * isPackageSuspended throws for a package the package manager does not know. Any exception is
	 * read as not suspended, so the polled condition stays false instead of failing the test
	 * outright.
	 */
	private static boolean suspended(DevicePolicyManager dpm, ComponentName admin, String packageName) {
		try {
			return dpm.isPackageSuspended(admin, packageName);
		} catch (Exception notInstalled) {
			return false;
		}
	}

	/** The broadcast the system sends once an app is installed. */
	private static void packageAdded(String packageName) {
		// A package: URI with the package name as its scheme-specific part, the data form
		// ACTION_PACKAGE_ADDED carries.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
	}

	@Test
	public void newAppsGetTheStoredPolicies() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		ManagedDevice.installSettingsApp();
		// Mail is installed before the commands run, so only chat and game arrive afterwards and
		// go through the package-added path.
		AppHost.installApp("com.example.mail", "Mail");
		// The kiosk list names mail and chat. Chat is also blocked, given one managed
		// configuration and a CAMERA grant; game appears in none of the lists.
		run(command("kioskMode", "k-1", "[{\"packageName\":\"com.example.mail\"},{\"packageName\":\"com.example.chat\"}]"),
				command("blockedApps", "b-1", "[{\"appIdentifier\":\"com.example.chat\"}]"),
				command("gmailConfigurations", "o-1", "[{\"appIdentifier\":\"com.example.chat\",\"configurations\":["
						+ "{\"name\":\"AllowedAccounts\",\"value\":\"kim@mail.example\",\"dataType\":\"string\"}]}]"),
				command("appPermissions", "g-1", "[{\"appIdentifier\":\"com.example.chat\",\"permissions\":["
						+ "{\"name\":\"android.permission.CAMERA\",\"value\":true}]}]"));
		DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = DeviceOwnerReceiver.getComponentName(AppHost.app());

		// Chat declares CAMERA, so the stored CAMERA grant has a requested permission to act on.
		AppHost.installApp("com.example.chat", "Chat", "android.permission.CAMERA");
		packageAdded("com.example.chat");
		AppHost.installApp("com.example.game", "Game");
		packageAdded("com.example.game");

		// kiosk mode is on: an app not on the kiosk list is hidden, as the last step
		assertTrue(AppHost.await(() -> dpm.isApplicationHidden(admin, "com.example.game")
				&& suspended(dpm, admin, "com.example.chat") && DpcUtil.getHiddenApps(true).contains("com.example.game"), 10000));
		// Being blocked suspends chat but leaves it visible, since it is on the kiosk list.
		assertFalse(dpm.isApplicationHidden(admin, "com.example.chat"));
		assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, dpm.getPermissionGrantState(admin, "com.example.chat", "android.permission.CAMERA"));
		assertEquals("kim@mail.example", dpm.getApplicationRestrictions(admin, "com.example.chat").getString("AllowedAccounts"));
	}
}
