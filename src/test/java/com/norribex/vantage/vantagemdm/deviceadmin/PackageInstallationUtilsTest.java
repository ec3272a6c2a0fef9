/*
 * Runs the app-install and app-removal server commands through ManagedDevice.run and checks both
 * the JSON result text and what the shadowed PackageInstaller recorded. Each test starts the
 * managed device with a settings string, sets up device ownership or an installed app, then runs
 * one command. The install test serves the APK from a local HttpServer and afterwards completes
 * the installer session itself, so the broadcast that reports back to the command can be read from
 * the application's sent broadcasts.
 */
package com.norribex.vantage.vantagemdm.deviceadmin;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Installing the APK the server names, silently through the package installer, and removing an app
 * the server names: a device owner uninstalls it silently; on a Knox device the uninstall needs the
 * (refused) Knox licence.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PackageInstallationUtilsTest {

	@Test
	public void downloadedApkIsInstalledSilentlyAndTheResultCarriesTheCommand() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		// The download URL's port is read from this server's own address, so the test does not
		// depend on a fixed port.
		HttpServer files = AppHost.serve("/crm.apk", "APK");
		try {
			String result = run(command("InstallApplication", "i-1", new JSONObject().put("bundleId", "com.example.crm")
					.put("downloadUrl", "http://127.0.0.1:" + files.getAddress().getPort() + "/crm.apk")));
			assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		} finally {
			// Stopped in finally so a failing assertion does not leave the server bound for later
			// tests.
			files.stop(0);
		}

		PackageInstaller installer = AppHost.app().getPackageManager().getPackageInstaller();
		// The install opened the first session on the installer; its package name must match the
		// command's bundleId.
		PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
		assertEquals("com.example.crm", session.getAppPackageName());
		// the installer's answer comes back as the INSTALL_COMPLETE broadcast, carrying the command's uuid
		shadowOf(installer).setSessionSucceeds(session.getSessionId());
		// If several install-complete broadcasts were sent, the loop keeps the last one.
		Intent complete = null;
		for (Intent sent : shadowOf(AppHost.app()).getBroadcastIntents()) {
			if (PackageInstallationUtils.INSTALL_COMPLETE_ACTION.equals(sent.getAction())) {
				complete = sent;
			}
		}
		// i-1 is the uuid given to command above, so this extra links the installer's outcome to
		// that command.
		assertEquals("i-1", complete.getStringExtra("installPolicyUuid"));
	}

	@Test
	public void deviceOwnerUninstallsSilently() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		AppHost.installApp("com.example.game", "Game");

		// Here the command's argument is the bare package name, not a JSON object as for
		// InstallApplication.
		String result = run(command("RemoveApplication", "u-1", "com.example.game"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertNotNull(shadowOf(AppHost.app().getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.game"));
	}

	@Test
	public void knoxUninstallNeedsTheKnoxLicence() throws Exception {
		// No makeDeviceOwner here, so the owner route is not open and only the Knox flag in the
		// settings string is left.
		ManagedDevice.start("isKnoxSupported=true");
		AppHost.installApp("com.example.game", "Game");

		String result = run(command("RemoveApplication", "u-2", "com.example.game"));

		assertTrue(result, result.contains("\"error\":\"FAILURE\"") && result.contains("Phone is not supporting DO/PO/Knox"));
		// A null receiver shows that no uninstall of the package reached the installer.
		assertNull(shadowOf(AppHost.app().getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.game"));
	}
}
