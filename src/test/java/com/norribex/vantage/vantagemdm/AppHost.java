/*
 * Drives the app under Robolectric the way a device and its user would: tests set DpcUtil's mode
 * flags, call app() so the lazily loaded Application is created, point the app's stored settings
 * at a local ManagementServer, and then launch screens, follow them and tap on them. Robolectric
 * does not run the activities and services the app starts; next(), nextOf() and startService()
 * take the intents the app queued on the application shadow and build them, so each call uses up
 * what it reads. The static server and the seen mark are shared by every test in the JVM.
 */
package com.norribex.vantage.vantagemdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import standin.server.ManagementServer;

/**
 * The host's part, for the start example and the tests: the mode flags set before the app starts, the stand-in
 * server and the app's own stored server settings pointed at it, the device state the tests share (other apps,
 * usage access), the manifest's launcher started, each activity and service that the app starts in turn started as
 * Android would, and the user's taps and typing. Tests run with @LazyApplication(ON), so the Application
 * (MyApplication from the manifest) is created by the first call of app().
 */
public final class AppHost {

	/**
	 * Created on the first server() call and never stopped or replaced, so its request log grows
	 * across every test in the JVM.
	 */
	private static ManagementServer server;
	/**
	 * Index into server.requests() taken at the last pointAtServer(); sent() skips every request
	 * before it, and needs the server started first because it reads the static field.
	 */
	private static int seen;

	private AppHost() {
	}

	/** The managed-mode configuration: DpcUtil's public mode flags, "name=value,...", set before the app starts. */
	public static void setModeFlags(String flags) throws Exception {
		// Pairs are split on commas and each pair on '='; a pair without exactly one '=' is
		// skipped silently, e.g. "isKnoxSupported=true, bogus" sets one flag and ignores "bogus".
		for (String pair : flags.split(",")) {
			String[] nameValue = pair.trim().split("=");
			if (nameValue.length == 2) {
				// Reflection needs a public static boolean field of DpcUtil; an unknown name
				// throws NoSuchFieldException, and Boolean.parseBoolean makes any value other than
				// "true" (case ignored) false.
				DpcUtil.class.getField(nameValue[0].trim()).setBoolean(null, Boolean.parseBoolean(nameValue[1].trim()));
			}
		}
	}

	/** Creates the Application from the manifest on first use, as Android does when the process starts. */
	public static Application app() {
		// With @LazyApplication(ON), the first call builds MyApplication and runs its onCreate,
		// and later calls return the same instance, so mode flags must be set before it.
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in management server on this machine, started once per test JVM. */
	public static ManagementServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; url() reports the one chosen.
			server = ManagementServer.start(0);
		}
		return server;
	}

	/**
	 * Points the app's own stored server settings (st_configurations) at the given base URL, and its web-category
	 * lookups (MpcUtil.komodiaServerUrls, one for each of the three attempts) at the stand-in's lookup there.
	 */
	public static void pointAt(String url) {
		// The URL ends at "guid=", so whatever is appended to it becomes that parameter; all three
		// entries are the same, so every attempt reaches the same local path.
		String lookup = url + "/url.php?version=w21&guid=";
		MpcUtil.komodiaServerUrls = new String[]{lookup, lookup, lookup};
		app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("ftp_server_ip", url)
				.putString("dashboard_url", url + "/MDM")
				.commit();
	}

	/**
	 * The stand-in server with the app's stored settings pointed at it; sent() looks at the requests from here on
	 * (the server lives as long as the test JVM).
	 */
	public static ManagementServer pointAtServer() throws Exception {
		// server() runs inside pointAt's argument, so the static field is set before the mark
		// below reads it.
		pointAt(server().url());
		// Marking the current size hides earlier tests' requests from sent(); e.g. 12 logged
		// requests make sent() start at index 12.
		seen = server.requests().size();
		return server;
	}

	/** The last request to the path since pointAtServer(), or null. */
	public static ManagementServer.Request sent(String path) {
		List<ManagementServer.Request> requests = server.requests();
		ManagementServer.Request last = null;
		// The path matches as a substring, so "/MDM" also matches "/MDM/x"; the loop keeps the
		// latest match, not the first.
		for (ManagementServer.Request request : requests.subList(seen, requests.size())) {
			if (request.path.contains(path)) {
				last = request;
			}
		}
		return last;
	}

	/**
	 * A web server on this machine that answers each request under the path with the body (a file to download, a
	 * bare reply); its URL is "http://127.0.0.1:" + its port. Stop it after use.
	 */
	public static HttpServer serve(String path, String body) throws IOException {
		// Bound to the loopback address on port 0, so only this machine reaches it and the port is
		// a free one; read it with getAddress().getPort().
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// createContext matches by path prefix, so every request under the path gets the same 200
		// reply, whatever its method or query.
		web.createContext(path, exchange -> {
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			// The UTF-8 byte count is sent as Content-Length; for a body with non-ASCII characters
			// this differs from the String's length.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			// Closing the exchange ends the response, so the client stops reading.
			exchange.close();
		});
		web.start();
		return web;
	}

	/** Makes the app the device owner, the way provisioning would. */
	public static void makeDeviceOwner() {
		ComponentName admin = DeviceOwnerReceiver.getComponentName(app());
		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Active admin and device owner are both set, so checks on either one see the app as the
		// admin.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(dpm).setDeviceOwner(admin);
	}

	/** The usage-access setting of this app (an AppOpsManager mode), as the user left it in the system settings. */
	public static void setUsageAccess(int mode) {
		ApplicationInfo self = app().getApplicationInfo();
		// The mode is keyed by this app's uid and package, the pair that usage-stats checks
		// through AppOpsManager look up; e.g. AppOpsManager.MODE_ALLOWED grants access.
		shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, self.uid, self.packageName, mode);
	}

	/** Installs another app with a launcher activity, its label and the permissions it requests; returns that activity. */
	public static ComponentName installApp(String packageName, String label, String... permissions) {
		// The label is set as nonLocalizedLabel so it needs no resources; versionName is always
		// "1.0".
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packages = shadowOf(app().getPackageManager());
		packages.installPackage(info);
		// The launcher activity is always named "<package>.Main", e.g. "com.example.Main".
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter is what makes queries for launchable apps find the installed
		// package.
		packages.addIntentFilterForActivity(main, launcher);
		return main;
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Starts the activity an intent names (or resolves to) through its whole start, and runs the looper. */
	public static Activity start(Intent intent) {
		// An implicit intent is resolved through the package manager first; if nothing handles it,
		// null comes back instead of an exception.
		if (intent.getComponent() == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				return null;
			}
			// Setting the class name makes the intent explicit, so the activity sees the component
			// it would see on a device.
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			// The component's class must be on the test classpath; an activity of another package,
			// such as one added by installApp, fails here, and the ClassNotFoundException is
			// rethrown unchecked.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start, postCreate, resume and visible, so the layout is
			// inflated and shown before the test inspects it.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs at once the posts the activity made without delay during its start.
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start (null if none), started as Android would. */
	public static Activity next() {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call moves
		// one start forward.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Follows the started activities until one of the given type is shown; null if the app stops starting any. */
	public static <T extends Activity> T nextOf(Class<T> type) {
		// At most ten started activities are followed, and each one passed over is still created
		// and started; an app that keeps starting other screens gives null after the tenth.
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

	/** The next start of a service of the type that the app asked for (the others before it are passed over), or null. */
	public static Intent startedService(Class<? extends Service> type) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// Service intents that do not match are taken off the queue and lost, so a later call
			// for another type no longer sees those queued before this match.
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Starts the service of the type that the app asked for, as Android would (null if it asked for none). */
	public static <T extends Service> ServiceController<T> startService(Class<T> type) {
		Intent intent = startedService(type);
		// create() and then one onStartCommand with flags 0 and start id 1, as for a first start.
		return intent == null ? null : Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Runs the main looper for the given time (delayed posts due by then run). */
	public static void idle(long millis) {
		// Moves the paused main looper's clock forward, so a post delayed by 1000 ms runs with
		// idle(1000) but not with idle(999).
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Clicks a view of the activity, as the user would, and runs the looper. */
	public static void click(Activity activity, int viewId) {
		// performClick calls the view's listener directly; an id with no view in the layout gives
		// a NullPointerException.
		activity.findViewById(viewId).performClick();
		idle(0);
	}

	/** Types the text into the activity's field, as the user would. */
	public static void type(Activity activity, int fieldId, String text) {
		((EditText) activity.findViewById(fieldId)).setText(text);
	}

	/**
	 * Taps the clickable view that shows the given text (a labelled button without an id), or else the row that holds
	 * a label with the text, as the user would, and runs the looper.
	 */
	public static void clickText(Activity activity, String text) {
		// Searching from the decor view covers the action bar as well as the content.
		View root = activity.getWindow().getDecorView();
		// A clickable TextView with the exact text, such as a button labelled "Uninstall", wins
		// over a plain label with the same text.
		View view = findText(root, text, true);
		if (view == null) {
			// a label on a row: the row takes the tap
			view = findText(root, text, false);
			// Walks up the parents to the first clickable ancestor; past the decor view the parent
			// is not a View, and the walk ends with null.
			while (view != null && !view.isClickable()) {
				view = view.getParent() instanceof View ? (View) view.getParent() : null;
			}
		}
		if (view == null) {
			throw new IllegalStateException("no view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		idle(0);
	}

	private static View findText(View view, String text, boolean clickable) {
		// Only shown views count, so a GONE or INVISIBLE copy, or one under a hidden parent, is
		// skipped; contentEquals compares the whole text, so "Back" does not match "Go Back".
		if (view instanceof TextView && view.isShown() && (view.isClickable() || !clickable) && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so the first match in layout order wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the type in the tree (a dialog's field, a search view in the action bar), or null. */
	public static <T extends View> T findView(View view, Class<T> type) {
		// The root itself is checked first and subclasses count, so asking for TextView.class can
		// return an EditText or a Button.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the views of the tree show, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// Buttons and EditTexts are TextViews, so their texts are included; hidden views count
		// too, unlike in findText.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Waits for work on the app's own threads until it starts an activity, and starts that one (null if none came in time). */
	public static Activity awaitNext(long timeoutMillis) throws InterruptedException {
		// Only peeks, so the intent stays queued until next() takes it and starts it.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null, timeoutMillis);
		return next();
	}

	/** The last alert the app showed (progress dialogs left out), or null. */
	public static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched newest first; ProgressDialog extends AlertDialog, so it is left out explicitly,
		// or a loading dialog shown later would hide the alert.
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
		// String.valueOf turns a null message into the text "null" rather than null.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/** Waits for work on the app's own threads until its last alert shows the message. */
	public static boolean awaitAlert(String message) throws InterruptedException {
		// The limit is fixed at ten seconds; equals is called on the expected message, so a null
		// alert message compares false instead of throwing.
		return await(() -> message.equals(alertMessage()), 10000);
	}

	/** Waits for work on the app's own threads: runs the main looper until the condition holds or the time is up. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Wall-clock time, not the looper's clock, because the awaited work runs on real
		// background threads.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			// idle() runs only what is already due on the main looper, which lets results posted
			// from background threads reach the UI.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The 20 ms sleep gives the background threads time between looper runs.
			Thread.sleep(20);
		}
		// A last check after the deadline catches a condition that came true during the final
		// sleep.
		return condition.getAsBoolean();
	}
}
