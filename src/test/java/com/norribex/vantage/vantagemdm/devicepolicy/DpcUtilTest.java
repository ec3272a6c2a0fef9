/*
 * Sends server commands to a device-owner app through ManagedDevice.run and reads the resulting
 * policy state back from DevicePolicyManager, its Robolectric shadow or the sent broadcasts,
 * alongside the JSON result the app reports. Most tests call deviceOwner first, which starts the
 * managed device, makes the app device owner and caches the policy manager and admin component in
 * fields for the assertions. Several tests run a second command and check that it changes or keeps
 * what the first set. result(uuid) reads one command's result when run was given several.
 */
package com.norribex.vantage.vantagemdm.devicepolicy;

import static com.norribex.vantage.vantagemdm.ManagedDevice.command;
import static com.norribex.vantage.vantagemdm.ManagedDevice.result;
import static com.norribex.vantage.vantagemdm.ManagedDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Policies that DpcUtil applies for server commands: managed app configurations, factory-reset
 * protection accounts, app permission grants, support messages, the accessibility allow-list, Chrome URL
 * filtering and the device actions of a device owner, read back
 * from the DevicePolicyManager's shadow and reported; certificates on a Knox device, which stop at
 * the refused Knox licence.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DpcUtilTest {

	/**
	 * Filled by deviceOwner(); they stay null in a test that skips it, such as the Knox
	 * certificate test.
	 */
	private DevicePolicyManager dpm;
	private ComponentName admin;

	/**
	 * Starts the managed device with no settings, then makes the app device owner; the admin
	 * component found here is the one every DevicePolicyManager query below passes.
	 */
	private void deviceOwner() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = DeviceOwnerReceiver.getComponentName(AppHost.app());
	}

	@Test
	public void managedAppConfigurationIsSetAndAnEmptyGroupKeepsOnlyChromeUrlLists() throws Exception {
		deviceOwner();

		// One Chrome entry with two typed values: the string[] value becomes a string array and
		// the int value an int in Chrome's application restrictions Bundle.
		String set = run(command("chromeSettings", "o-1", "[{\"appIdentifier\":\"com.android.chrome\",\"configurations\":["
				+ "{\"name\":\"URLBlacklist\",\"value\":[\"ads.example\"],\"dataType\":\"string[]\"},"
				+ "{\"name\":\"IncognitoModeAvailability\",\"value\":1,\"dataType\":\"int\"}]}]"));

		assertTrue(set, set.contains("\"error\":\"SUCCESS\""));
		Bundle chrome = dpm.getApplicationRestrictions(admin, "com.android.chrome");
		assertEquals("ads.example", chrome.getStringArray("URLBlacklist")[0]);
		assertEquals(1, chrome.getInt("IncognitoModeAvailability"));

		// An empty configuration list drops IncognitoModeAvailability but leaves URLBlacklist in
		// Chrome's restrictions, as the two checks below show.
		String cleared = run(command("chromeSettings", "o-2", "[]"));

		assertTrue(cleared, cleared.contains("\"error\":\"SUCCESS\""));
		chrome = dpm.getApplicationRestrictions(admin, "com.android.chrome");
		assertEquals("ads.example", chrome.getStringArray("URLBlacklist")[0]);
		assertTrue(!chrome.containsKey("IncognitoModeAvailability"));
	}

	@Test
	public void factoryResetProtectionAccountsGoToPlayServices() throws Exception {
		deviceOwner();

		// The entry's googleUserId, not the account name, is what ends up under
		// factoryResetProtectionAdmin in Play services' restrictions.
		String result = run(command("factoryResetProtectionAdmin", "f-1", "[{\"googleAccountId\":\"kim@mail.example\",\"googleUserId\":\"1234\"}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertEquals("1234", dpm.getApplicationRestrictions(admin, "com.google.android.gms").getString("factoryResetProtectionAdmin"));
		List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
		// The app also announces the change with a broadcast of this action.
		assertTrue(sent.stream().anyMatch(i -> "com.google.android.gms.auth.FRP_CONFIG_CHANGED".equals(i.getAction())));
	}

	@Test
	public void appPermissionsAreGrantedOrDenied() throws Exception {
		deviceOwner();
		// Both permissions are declared by the installed app, so a grant state can be set for
		// each.
		AppHost.installApp("com.example.camera", "Camera", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");

		// A value of true maps to GRANTED and false to DENIED, as the two assertions below check.
		String result = run(command("appPermissions", "g-1", "[{\"appIdentifier\":\"com.example.camera\",\"permissions\":["
				+ "{\"name\":\"android.permission.CAMERA\",\"value\":true},{\"name\":\"android.permission.RECORD_AUDIO\",\"value\":false}]}]"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, dpm.getPermissionGrantState(admin, "com.example.camera", "android.permission.CAMERA"));
		assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED, dpm.getPermissionGrantState(admin, "com.example.camera", "android.permission.RECORD_AUDIO"));
	}

	@Test
	public void deviceOwnerRebootsButCannotPowerOff() throws Exception {
		deviceOwner();

		// Two commands in one run, each with its own uuid, whose results are read back separately
		// with result.
		run(command("RebootDevice", "d-1", null), command("PowerOffDevice", "d-2", null));

		assertTrue(result("d-1"), result("d-1").contains("\"error\":\"SUCCESS\""));
		// Power off fails with this message even for a device owner.
		assertTrue(result("d-2"), result("d-2").contains("\"error\":\"FAILURE\"") && result("d-2").contains("doesn't support Power Off"));
	}

	@Test
	public void supportMessagesAndAccessibilityFollowTheRestrictions() throws Exception {
		deviceOwner();

		// The two message commands carry Base64 text; the restrictions command r-1 then switches
		// the messages and the accessibility block on.
		String result = run(command("SHORT_MESSAGE_FOR_BLOCK_SETTINGS", Base64.getEncoder().encodeToString("Blocked".getBytes())),
				command("LONG_MESSAGE_FOR_BLOCK_SETTINGS", Base64.getEncoder().encodeToString("Blocked by your admin".getBytes())),
				command("restrictions", "r-1", "{\"SHOW_MESSAGES_FOR_BLOCK_SETTINGS\":true,"
						+ "\"DISALLOW_THIRDPARTY_ACCESSIBILITY_SERVICES\":true}"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertEquals("Blocked", String.valueOf(dpm.getShortSupportMessage(admin)));
		assertEquals("Blocked by your admin", String.valueOf(dpm.getLongSupportMessage(admin)));
		// In DevicePolicyManager an empty permitted list allows only system accessibility
		// services.
		assertTrue(dpm.getPermittedAccessibilityServices(admin).isEmpty());

		run(command("restrictions", "r-2", "{\"SHOW_MESSAGES_FOR_BLOCK_SETTINGS\":false,"
				+ "\"DISALLOW_THIRDPARTY_ACCESSIBILITY_SERVICES\":false}"));

		// With both flags false the short message is cleared and the permitted list is null, which
		// DevicePolicyManager reads as no accessibility restriction.
		assertEquals(null, dpm.getShortSupportMessage(admin));
		assertEquals(null, dpm.getPermittedAccessibilityServices(admin));
	}

	@Test
	public void chromeFilteringBlocksTheActiveRulesUrlsAndTheProfileIsWiped() throws Exception {
		deviceOwner();

		// The argument true switches filtering on; the URLs of the active rule end up in Chrome's
		// URLBlacklist restriction.
		String result = run(command("chromeUrlFiltering", "u-1", "true"));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		assertTrue(dpm.getApplicationRestrictions(admin, "com.android.chrome").containsKey("URLBlacklist"));

		run(command("WipeProfile", "u-2", null));

		assertTrue(result("u-2"), result("u-2").contains("\"error\":\"SUCCESS\""));
		// The shadow counts wipe calls; exactly one shows WipeProfile reached DevicePolicyManager
		// once.
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
	}

	@Test
	public void certificatesOnKnoxNeedTheKnoxLicence() throws Exception {
		// The Knox flag is set but the app is not made device owner, so the key-store route named
		// below fails as well.
		ManagedDevice.start("isKnoxSupported=true");

		String result = run(command("InstallCertificate", "c-1", "{\"name\":\"corp-ca\",\"certificate\":\"" + CA + "\"}"));

		// without the licence the owner's key store is tried instead, and this app is no device owner
		assertTrue(result, result.contains("\"error\":\"FAILURE\""));
		// The Knox key store queried here holds no certificate after the failed command.
		assertTrue(EnterpriseDeviceManager.getInstance(AppHost.app()).getCertificateProvisioning().getCertificatesFromKeystore(1).isEmpty());
	}

	// A self-signed X.509 CA certificate, Base64 DER
	private static final String CA = "MIIBjDCCATGgAwIBAgIUYLv8Js3rb5+nEUu5lGli/PSGeFAwCgYIKoZIzj0EAwIwGzEZMBcGA1UEAwwQU3RhbmQtaW4gdGVzdCBDQTAeFw0yNjEyMTUxNDU4MTRaFw0zNjEyMTIxNDU4MTRaMBsxGTAXBgNVBAMMEFN0YW5kLWluIHRlc3QgQ0EwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQYoppm3jrD+pWtXVo1iOvV7im0Sqb3tpC2IlAW1tpw42qo7PWG64OsUk5JF0L3fZnCsH5WJh+i77Tyn1UiTGGro1MwUTAdBgNVHQ4EFgQURHIuOEr4v7oU3MkJcXcJsdlDohswHwYDVR0jBBgwFoAURHIuOEr4v7oU3MkJcXcJsdlDohswDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEA91YT1W2w5m8NSwEkRYzg5mvNHAhDQOwQ1KXCSxSvi98CIQCdQiQ52Y44hz87ghWkdIm3e3CYKPztT4ILNjhiAJL1hw==";
}
