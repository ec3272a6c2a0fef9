/*
 * Opens the permission screen as device owner and checks, through DevicePolicyManager and the
 * package manager's shadow, that the app granted its own dangerous permissions and pinned the
 * kiosk launcher as a persistent preferred activity. It then opens the kiosk launcher and checks
 * the pin is gone. Both permissions are declared as dangerous before the screen starts, so the
 * grant states read back come from that screen's run.
 */
package com.norribex.vantage.vantagemdm.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.kiosk.KioskLauncherScreen;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The device owner's own setup on the permission screen: its location and storage permissions are
 * granted by policy and the kiosk launcher is pinned as the HOME app; the kiosk launcher, once
 * shown, releases that pin.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionsHelperTest {

	/**
	 * Collects the persistent preferred activities set by this app's package; the filters list is
	 * filled too but not used, and an empty result means no pin.
	 */
	private static List<ComponentName> pinnedHome() {
		List<IntentFilter> filters = new ArrayList<>();
		List<ComponentName> activities = new ArrayList<>();
		shadowOf(AppHost.app().getPackageManager()).getPersistentPreferredActivities(filters, activities, AppHost.app().getPackageName());
		return activities;
	}

	@Test
	public void ownerGrantsItsPermissionsAndPinsTheKioskAsHome() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		ManagedDevice.declareDangerousPermission("android.permission.ACCESS_FINE_LOCATION");
		ManagedDevice.declareDangerousPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = DeviceOwnerReceiver.getComponentName(AppHost.app());
		String app = AppHost.app().getPackageName();

		AppHost.start(new Intent(AppHost.app(), PermissionEnablerScreen.class));

		assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, dpm.getPermissionGrantState(admin, app, "android.permission.ACCESS_FINE_LOCATION"));
		assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED, dpm.getPermissionGrantState(admin, app, "android.permission.WRITE_EXTERNAL_STORAGE"));

		// get(0) is the first pinned activity, so this also requires that at least one exists.
		assertEquals(KioskLauncherScreen.class.getName(), pinnedHome().get(0).getClassName());

		AppHost.start(new Intent(AppHost.app(), KioskLauncherScreen.class));

		// Size zero shows that the launcher removed every preferred activity this package had set.
		assertEquals(0, pinnedHome().size());
	}
}
