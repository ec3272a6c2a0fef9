package com.norribex.vantage.vantagemdm.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;
import com.norribex.vantage.vantagemdm.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Job3ProbeTmp {
  interface R0 { Object run() throws Exception; }
  static void p(String n, R0 r) { try { System.out.println("PROBE " + n + " -> " + r.run()); } catch (Throwable t) { System.out.println("PROBE " + n + " THROWS " + t); } }
  @Test public void probe() throws Exception {
    AppHost.setModeFlags("isEnabledByDefault=false");
    AppHost.app();
    AppHost.makeDeviceOwner();
    Context c = AppHost.app();
    DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
    ComponentName a = DeviceOwnerReceiver.getComponentName(c);
    p("setGlobalSetting", () -> { dpm.setGlobalSetting(a, "adb_enabled", "1"); return android.provider.Settings.Global.getString(c.getContentResolver(), "adb_enabled"); });
    p("setSecureSetting", () -> { dpm.setSecureSetting(a, "location_mode", "3"); return android.provider.Settings.Secure.getString(c.getContentResolver(), "location_mode"); });
    p("setSecurityLoggingEnabled", () -> { dpm.setSecurityLoggingEnabled(a, true); return dpm.isSecurityLoggingEnabled(a); });
    p("retrieveSecurityLogs", () -> dpm.retrieveSecurityLogs(a));
    p("retrieveNetworkLogs", () -> dpm.retrieveNetworkLogs(a, 1L));
    p("setStatusBarDisabled", () -> dpm.setStatusBarDisabled(a, true));
    p("installCaCert", () -> dpm.installCaCert(a, new byte[]{1,2}));
    p("setProfileName", () -> { dpm.setProfileName(a, "x"); return "ok"; });
    p("setProfileEnabled", () -> { dpm.setProfileEnabled(a); return "ok"; });
    p("reboot", () -> { dpm.reboot(a); return "ok"; });
    p("setAlwaysOnVpnPackage", () -> { dpm.setAlwaysOnVpnPackage(a, null, false); return "ok"; });
    p("setOverrideApnsEnabled", () -> { dpm.setOverrideApnsEnabled(a, true); return "ok"; });
    p("addUserRestriction", () -> { dpm.addUserRestriction(a, UserManager.DISALLOW_CAMERA); return ((UserManager) c.getSystemService(Context.USER_SERVICE)).hasUserRestriction(UserManager.DISALLOW_CAMERA); });
    p("getUserRestrictions", () -> dpm.getUserRestrictions(a));
    p("lockNow", () -> { dpm.lockNow(); return "ok"; });
    p("setShortSupportMessage", () -> { dpm.setShortSupportMessage(a, "m"); return dpm.getShortSupportMessage(a); });
    p("pkgsuspend", () -> java.util.Arrays.toString(dpm.setPackagesSuspended(a, new String[]{"com.android.settings"}, true)));
    p("settingsPkg", () -> com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil.querySettingsPackageName(c));
    p("installed", () -> com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil.getInstalledApps4(true));
    p("dangerous CAMERA", () -> com.norribex.vantage.vantagemdm.deviceadmin.PermissionsHelper.isDangerousPermission("android.permission.CAMERA", c));
    p("broadcast disable requested", () -> {
      final String[] res = new String[1];
      c.sendOrderedBroadcast(new android.content.Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(a), null,
        new android.content.BroadcastReceiver() { public void onReceive(Context cc, android.content.Intent i) { res[0] = String.valueOf(getResultExtras(true).getCharSequence(android.app.admin.DeviceAdminReceiver.EXTRA_DISABLE_WARNING)); } }, null, 0, null, null);
      AppHost.idle(0);
      return res[0]; });
    p("requested", () -> java.util.Arrays.toString(c.getPackageManager().getPackageInfo(c.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions));
  }
}
