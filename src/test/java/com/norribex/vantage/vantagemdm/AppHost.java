package com.norribex.vantage.vantagemdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ManagementServer;

/**
 * The host's part, for the start example and the tests: the mode flags set before the app starts, the stand-in
 * server and the app's own stored server settings pointed at it, the manifest's launcher started, and each
 * activity that the app starts in turn started as Android would. Tests run with @LazyApplication(ON), so the
 * Application (MyApplication from the manifest) is created by the first call of app().
 */
public final class AppHost {

	private static ManagementServer server;

	private AppHost() {
	}

	/** The managed-mode configuration: DpcUtil's public mode flags, "name=value,...", set before the app starts. */
	public static void setModeFlags(String flags) throws Exception {
		for (String pair : flags.split(",")) {
			String[] nameValue = pair.trim().split("=");
			if (nameValue.length == 2) {
				DpcUtil.class.getField(nameValue[0].trim()).setBoolean(null, Boolean.parseBoolean(nameValue[1].trim()));
			}
		}
	}

	/** Creates the Application from the manifest on first use, as Android does when the process starts. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in management server on this machine, started once per test JVM. */
	public static ManagementServer server() throws Exception {
		if (server == null) {
			server = ManagementServer.start(0);
		}
		return server;
	}

	/** Points the app's own stored server settings (st_configurations) at the given base URL. */
	public static void pointAt(String url) {
		app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("ftp_server_ip", url)
				.putString("dashboard_url", url + "/MDM")
				.commit();
	}

	/** Makes the app the device owner, the way provisioning would. */
	public static void makeDeviceOwner() {
		ComponentName admin = DeviceOwnerReceiver.getComponentName(app());
		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(dpm).setDeviceOwner(admin);
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Starts the activity an intent names (or resolves to) through its whole start, and runs the looper. */
	public static Activity start(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				return null;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start (null if none), started as Android would. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Follows the started activities until one of the given type is shown; null if the app stops starting any. */
	public static <T extends Activity> T nextOf(Class<T> type) {
		for (int i = 0; i < 10; i++) {
			Activity activity = next();
			if (activity == null) {
				return null;
			}
			if (type.isInstance(activity)) {
				return type.cast(activity);
			}
		}
		return null;
	}

	/** Runs the main looper for the given time (delayed posts due by then run). */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Clicks a view of the activity, as the user would, and runs the looper. */
	public static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle(0);
	}

	/** Taps the clickable view that shows the given text (a labelled button without an id), as the user would, and runs the looper. */
	public static void clickText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new IllegalStateException("no view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		idle(0);
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for work on the app's own threads until it starts an activity, and starts that one (null if none came in time). */
	public static Activity awaitNext(long timeoutMillis) throws InterruptedException {
		await(() -> shadowOf(app()).peekNextStartedActivity() != null, timeoutMillis);
		return next();
	}

	/** The last alert the app showed (progress dialogs left out), or null. */
	public static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** The message of the last alert the app showed, or null. */
	public static String alertMessage() {
		AlertDialog alert = lastAlert();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/** Waits for work on the app's own threads: runs the main looper until the condition holds or the time is up. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
