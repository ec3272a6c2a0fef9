package com.norribex.vantage.vantagemdm.kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Job4ScratchTest {
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = byText(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
		return null;
	}
	@Test
	public void explore() throws Exception {
		android.app.Application app = AppHost.app();
		app.getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit().putString("app_mapping_id", "m-1").commit();
		AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		Activity a = AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, com.norribex.vantage.vantagemdm.ui.SplashScreen.class.getName())); System.out.println("A " + a);
		AppHost.idle(1500);
		Activity perm = AppHost.next();
		System.out.println("N " + perm);
		AppHost.click(perm, R.id.device_default_home);
		Activity guide = AppHost.next();
		System.out.println("guide " + guide + " fin " + guide.isFinishing());
		byText(guide.getWindow().getDecorView(), "Set Default").performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		System.out.println("home " + home + " guide fin " + guide.isFinishing());
		AppHost.click(perm, R.id.nextbtn);
		Intent h = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		System.out.println("resolve " + app.getPackageManager().resolveActivity(h, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY) + " query " + app.getPackageManager().queryIntentActivities(h, 0)+ " state " + app.getPackageManager().getComponentEnabledSetting(new android.content.ComponentName(app, KioskLauncherScreen.class)));
		Activity kiosk = AppHost.next();
		System.out.println("kiosk " + kiosk + " fin " + kiosk.isFinishing());
		Intent n2 = shadowOf(app).peekNextStartedActivity();
		System.out.println("after kiosk " + n2);
		AppHost.click(kiosk, R.id.kiosk_settings_btn);
		Activity settings = AppHost.nextOf(com.norribex.vantage.vantagemdm.ui.KioskSettingScreen.class);
		System.out.println("settings " + settings);
		byText(settings.getWindow().getDecorView(), "Manage Apps").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + " showing " + d.isShowing());
		android.support.v7.app.AlertDialog ad = (android.support.v7.app.AlertDialog) d;
		((android.widget.EditText) ad.findViewById(R.id.kiosk_pass_et)).setText("0000");
		ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println("err vis " + ad.findViewById(R.id.kiosk_dialg_error_msg).getVisibility() + " showing " + ad.isShowing());
		((android.widget.EditText) ad.findViewById(R.id.kiosk_pass_et)).setText("1234");
		ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println("after ok showing " + ad.isShowing() + " next " + shadowOf(app).peekNextStartedActivity());
		System.out.println("msg " + org.robolectric.util.ReflectionHelpers.getField(ad, "mAlert").toString());
		kiosk.findViewById(R.id.kiosk_exit_tv).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		System.out.println("dialog2 " + d2);
		for (String line : java.nio.file.Files.readAllLines(app.getFileStreamPath("KIOSKDEBUGLOG").toPath())) if (line.contains("Kiosk") || line.contains("xception")) System.out.println("LOG " + line);
	}
}
