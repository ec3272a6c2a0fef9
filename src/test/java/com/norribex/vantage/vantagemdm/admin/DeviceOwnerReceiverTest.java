/*
 * Sends DeviceAdminReceiver actions straight to the app's admin component and checks what each one
 * leaves behind. For the disable request, that is the warning text in the ordered broadcast's
 * result extras; after disabling, the notification the server receives. After provisioning
 * completes, it is the stored settings, the started activity and the permission grants. Every test
 * starts the managed device first: the work-profile test starts with isProfileOwnerMode=true,
 * while the device-owner test calls makeDeviceOwner. Results produced later are polled through
 * AppHost.await; the rest are read after AppHost.idle(0).
 */
package com.norribex.vantage.vantagemdm.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.SplashScreen;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * The admin receiver's callbacks, sent as the system sends them (an intent to DeviceOwnerReceiver):
 * the deactivation warning, the report when the admin is disabled, and the end of device-owner and
 * work-profile provisioning.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceOwnerReceiverTest {

	/**
	 * The explicit component delivers the intent to DeviceOwnerReceiver alone, the way the system
	 * addresses admin callbacks, whatever the action.
	 */
	private static Intent toAdmin(String action) {
		return new Intent(action).setComponent(DeviceOwnerReceiver.getComponentName(AppHost.app()));
	}

	@Test
	public void deactivationRequestGetsTheWarning() throws Exception {
		ManagedDevice.start("");
		// A one-element array lets the anonymous receiver hand its result to the outer method,
		// which reads it after idling.
		final CharSequence[] warning = new CharSequence[1];
		// The broadcast is ordered so that DeviceOwnerReceiver can set result extras, and the
		// final receiver passed here runs last to read them. The null scheduler, code 0, and null
		// data and extras are the result's starting values.
		AppHost.app().sendOrderedBroadcast(toAdmin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultExtras(true) creates an empty bundle when none was set, so a missing
				// warning reads as null instead of throwing.
				warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
			}
		}, null, 0, null, null);
		// Lets the queued ordered broadcast, including the final receiver, run before the
		// assertion.
		AppHost.idle(0);

		// String.valueOf turns a missing warning into the text "null", so the comparison fails
		// cleanly instead of throwing.
		assertEquals(AppHost.app().getString(R.string.deactivate_device_admin_warning), String.valueOf(warning[0]));
	}

	@Test
	public void disabledAdminReportsThePermissionStates() throws Exception {
		ManagedDevice.start("");
		ManagementServer server = ManagedDevice.server;

		// A plain broadcast. The report reaches the server later, so the next line polls for it
		// for up to 10000 ms.
		AppHost.app().sendBroadcast(toAdmin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));

		assertTrue(AppHost.await(() -> server.lastRequest("/submit/device/notifications") != null, 10000));
		ManagementServer.Request report = server.lastRequest("/submit/device/notifications");
		// The report is tied to the mapping id ManagedDevice set up for this device.
		assertEquals(ManagedDevice.mappingId, report.query.get("mappingId"));
		// The body is Base64 text. Decoded, it must parse as a JSON array that holds an entry
		// named location.
		assertTrue(new JSONArray(report.bodyFromBase64()).toString().contains("\"name\":\"location\""));
	}

	@Test
	public void deviceOwnerProvisioningGrantsTheAppItsPermissions() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		// Both permissions checked at the end are declared before the provisioning broadcast is
		// sent.
		ManagedDevice.declareDangerousPermission("android.permission.ACCESS_FINE_LOCATION");
		ManagedDevice.declareDangerousPermission("android.permission.READ_PHONE_STATE");
		// These provisioning extras travel as the admin extras bundle; deviceName and deviceid are
		// expected back from ConfigStore's owner getters.
		PersistableBundle extras = new PersistableBundle();
		extras.putString("deviceName", "Front desk");
		extras.putString("deviceid", "dev-7");

		AppHost.app().sendBroadcast(toAdmin(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
				.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
		AppHost.idle(0);

		assertEquals("Front desk", ConfigStore.getOwnerDeviceName());
		assertEquals("dev-7", ConfigStore.getOwnerDeviceId());
		// getNextStartedActivity reads the intent Robolectric recorded, so this check needs no
		// waiting, unlike the grants below.
		assertEquals(SplashScreen.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		// the post-provisioning work runs a second later on its own thread
		DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = DeviceOwnerReceiver.getComponentName(AppHost.app());
		String app = AppHost.app().getPackageName();
		// Both grants must be GRANTED within 5000 ms, which leaves room for the one-second delay.
		assertTrue(AppHost.await(() -> dpm.getPermissionGrantState(admin, app, "android.permission.READ_PHONE_STATE") == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
				&& dpm.getPermissionGrantState(admin, app, "android.permission.ACCESS_FINE_LOCATION") == DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, 5000));
	}

	@Test
	public void workProfileProvisioningTakesOverTheRegistration() throws Exception {
		// The profile-owner mode flag is set at start, so the same provisioning action takes the
		// work-profile path.
		ManagedDevice.start("isProfileOwnerMode=true");
		PersistableBundle extras = new PersistableBundle();
		extras.putString("Mapping_id", "m-42");
		extras.putString("licenseKey", "KEY-9");
		extras.putString("licenseStatus", "ACTIVATED");
		extras.putString("licenseType", "Premium");
		extras.putString("userName", "kim@mail.example");
		// The management URL points at the running server under /MDM.
		extras.putString("mdmUrl", ManagedDevice.server.url() + "/MDM");

		AppHost.app().sendBroadcast(toAdmin(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
				.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
		AppHost.idle(0);

		Context app = AppHost.app();
		// Each extra should land in ConfigStore2: Mapping_id as the mapping id, and licenseKey,
		// licenseType and userName under their own getters.
		assertEquals("m-42", ConfigStore2.getMappingId(app));
		assertEquals("KEY-9", ConfigStore2.getLicenseKey());
		assertEquals("Premium", ConfigStore2.getLicenseType(app));
		assertEquals("kim@mail.example", ConfigStore2.getUsername(app));
		// The upgrade status is expected to be true; the only licence state passed in is
		// licenseStatus ACTIVATED.
		assertTrue(ConfigStore2.getUpgradeStatus());
		assertEquals(SplashScreen.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
