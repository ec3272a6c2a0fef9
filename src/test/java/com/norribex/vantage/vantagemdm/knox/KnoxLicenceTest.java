/*
 * Drives the permission screen through the device-admin request and the Knox licence activation
 * that follows it. The click starts the admin request for a result. The test plays the system's
 * part by marking the receiver active in the DevicePolicyManager shadow and handing back
 * RESULT_OK, then idles so the screen's result handling and the activation run. The assertions
 * then read the licence broadcast and the stored status.
 */
package com.norribex.vantage.vantagemdm.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantagemdm.kiosk.R;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * Knox activation from the permission screen on a Samsung device: the device administrator is
 * asked for and granted, then the Knox licence is activated; the licence server refuses it, so
 * the app stays unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnoxLicenceTest {

	@Test
	public void adminIsActivatedAndTheRefusedLicenceStaysOff() throws Exception {
		ManagedDevice.start("isKnoxSupported=true");
		Activity permissions = AppHost.start(new Intent(AppHost.app(), PermissionEnablerScreen.class));

		AppHost.click(permissions, R.id.device_admin_permission);

		// The request must carry ACTION_ADD_DEVICE_ADMIN and AdminPolicyStatus.REQUEST_CODE_KNOX;
		// the request code is what ties the answer back to the Knox path.
		ShadowActivity.IntentForResult adminRequest = shadowOf(permissions).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.intent.getAction());
		assertEquals(AdminPolicyStatus.REQUEST_CODE_KNOX, adminRequest.requestCode);
		// the user agrees: the system activates the admin and answers
		DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is marked active before the result is delivered, so anything the result
		// handling reads from the DevicePolicyManager already sees it granted.
		shadowOf(dpm).setActiveAdmin(DeviceOwnerReceiver.getComponentName(AppHost.app()));
		shadowOf(permissions).receiveResult(adminRequest.intent, Activity.RESULT_OK, null);
		// Runs the work posted by the result handling before any assertion reads its effects.
		AppHost.idle(0);

		assertTrue(AdminPolicyStatus.getInstance().isAdminEnabled(AppHost.app()));
		// the licence server's answer to the activation
		assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream().anyMatch(i -> KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(i.getAction())
				&& "fail".equals(i.getStringExtra(KnoxEnterpriseLicenseManager.EXTRA_LICENSE_STATUS))));
		// After the broadcast with status "fail", the stored licence status and AdminPolicyStatus
		// both stay off.
		assertFalse(ConfigStore.getKnoxLicenseStatus(AppHost.app()));
		assertFalse(AdminPolicyStatus.getInstance().isActive());
	}
}
