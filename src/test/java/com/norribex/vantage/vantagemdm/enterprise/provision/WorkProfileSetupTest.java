/*
 * Drives the work-profile setup of the app's profile-owner mode through Robolectric and checks the
 * intents it starts, the provisioning extras, the toasts and the activity results. Each test first
 * prepares the device with byodDevice and then walks the screens. Managed provisioning itself
 * never runs. Each test clicks Set Up, reads the pending for-result intent and then hands
 * RESULT_OK or RESULT_CANCELED back to that same activity with receiveResult.
 */
package com.norribex.vantage.vantagemdm.enterprise.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Work-profile (BYOD) setup in the profile-owner configuration: the permission screen's Next leads
 * to the EULA, accepting it to the setup screen, whose Set Up asks the platform's managed
 * provisioning for a work profile carrying this device's registration; the result is shown, and
 * once the profile exists this copy of the app offers to uninstall itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkProfileSetupTest {

	/**
	 * Builds the state every test starts from: profile-owner mode, plus a stored license key and
	 * username that the setup later copies into the provisioning extras. When managedProvisioning
	 * is true, it also makes ACTION_PROVISION_MANAGED_PROFILE resolvable. With false nothing
	 * answers that action, which the not-supported test relies on.
	 */
	private static void byodDevice(boolean managedProvisioning) throws Exception {
		ManagedDevice.start("isProfileOwnerMode=true");
		Context app = AppHost.app();
		ConfigStore2.setLicenseKey("KEY-1");
		ConfigStore2.setUsername(app, "kim@mail.example");
		if (managedProvisioning) {
			ResolveInfo provisioning = new ResolveInfo();
			provisioning.activityInfo = new ActivityInfo();
			provisioning.activityInfo.packageName = "com.android.managedprovisioning";
			provisioning.activityInfo.name = "com.android.managedprovisioning.preprovisioning.PreProvisioningActivity";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE), provisioning);
		}
	}

	@Test
	public void eulaThenSetUpAsksForAWorkProfileWithTheRegistration() throws Exception {
		byodDevice(true);
		Activity permissions = AppHost.start(new Intent(AppHost.app(), PermissionEnablerScreen.class));
		AppHost.click(permissions, R.id.nextbtn);
		// Peeked, not taken, so the EULA intent stays queued and the next step can open it from
		// there.
		Intent eula = shadowOf(AppHost.app()).peekNextStartedActivity();
		assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());

		AppHost.clickText(AppHost.next(), "Accept");

		assertTrue(ConfigStore2.getBooleanConfiguration(AppHost.app(), "eulaAgrement", false));
		Intent setupIntent = shadowOf(AppHost.app()).peekNextStartedActivity();
		// Checks the setup screen opens as the root of a fresh task. The flags are compared as an
		// exact set, so any additional flag fails this check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, setupIntent.getFlags());
		Activity setup = AppHost.nextOf(SetupManagementActivity.class);
		AppHost.clickText(setup, "Set Up");

		// Provisioning is captured, not run. Its intent is kept so the result can be delivered
		// back against it below.
		ShadowActivity.IntentForResult provisioning = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, provisioning.intent.getAction());
		assertEquals(DeviceOwnerReceiver.getComponentName(AppHost.app()),
				provisioning.intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
		// The admin extras bundle must hold the mapping id, license key and username under exactly
		// these keys.
		PersistableBundle extras = provisioning.intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
		assertEquals(ManagedDevice.mappingId, extras.getString("Mapping_id"));
		assertEquals("KEY-1", extras.getString("licenseKey"));
		assertEquals("kim@mail.example", extras.getString("userName"));

		// Plays managed provisioning finishing with success. The setup activity's result handling
		// then toasts and sets its own result.
		shadowOf(setup).receiveResult(provisioning.intent, Activity.RESULT_OK, null);

		assertEquals("PROVISION_MANAGED_PROFILE SUCCESS", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

		// the work profile exists: this copy of the app, outside it, offers to uninstall itself
		Activity again = AppHost.start(MpcUtil.buildIntent(AppHost.app(), SetupManagementActivity.class));
		// After a successful provisioning, starting the setup screen again shows the BYOD success
		// message in an alert rather than the setup flow.
		assertEquals(again.getString(R.string.registration_screen_result_dialog_box_BYOD_success_message), AppHost.alertMessage());
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the main looper a turn so that work posted by the click runs before the started
		// activities are read.
		AppHost.idle(0);
		Intent uninstall;
		// Other activities may be started before the uninstall request, so started intents are
		// drained until one has ACTION_UNINSTALL_PACKAGE. If none has it, the loop ends on null
		// and the check below fails.
		do {
			uninstall = shadowOf(AppHost.app()).getNextStartedActivity();
		} while (uninstall != null && !Intent.ACTION_UNINSTALL_PACKAGE.equals(uninstall.getAction()));
		// The uninstall targets this app's own package URI, in the form package: followed by the
		// package name.
		assertEquals("package:" + AppHost.app().getPackageName(), uninstall.getDataString());
	}

	/**
	 * A long press on the setup screen's logo layout starts KioskSettingScreen.
	 */
	@Test
	public void logoLongPressOpensTheKioskSettings() throws Exception {
		byodDevice(true);
		Activity setup = AppHost.start(MpcUtil.buildIntent(AppHost.app(), SetupManagementActivity.class));

		setup.findViewById(R.id.splash_logo_ly).performLongClick();

		assertEquals(KioskSettingScreen.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A cancelled provisioning result shows the failed-or-cancelled toast and finishes the setup
	 * activity.
	 */
	@Test
	public void cancelledProvisioningEndsTheSetup() throws Exception {
		byodDevice(true);
		Activity setup = AppHost.start(MpcUtil.buildIntent(AppHost.app(), SetupManagementActivity.class));
		AppHost.clickText(setup, "Set Up");
		Intent provisioning = shadowOf(setup).getNextStartedActivityForResult().intent;

		shadowOf(setup).receiveResult(provisioning, Activity.RESULT_CANCELED, null);

		assertEquals(AppHost.app().getString(R.string.provisioning_failed_or_cancelled), ShadowToast.getTextOfLatestToast());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void deviceWithoutManagedProvisioningIsTold() throws Exception {
		byodDevice(false);
		Activity setup = AppHost.start(MpcUtil.buildIntent(AppHost.app(), SetupManagementActivity.class));

		AppHost.clickText(setup, "Set Up");

		// With no resolvable provisioning activity, Set Up starts nothing for result and only
		// toasts that provisioning is not supported.
		assertNull(shadowOf(setup).getNextStartedActivityForResult());
		assertEquals(AppHost.app().getString(R.string.provisioning_not_supported), ShadowToast.getTextOfLatestToast());
	}
}
