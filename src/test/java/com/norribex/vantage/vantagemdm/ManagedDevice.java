/*
 * Puts the app into managed mode against the local ManagementServer and runs server commands
 * through it end to end. start() must come first: it sets the mode flags before the application is
 * created and stores the mapping id, and its server and mappingId are the shared state that run()
 * and fetch() queue and read by. run() queues commands under the mapping id and calls fetch(),
 * which starts the kiosk settings screen and polls the main looper until the server holds a result
 * for the awaited uuid. The install and declare helpers add platform pieces through the package
 * manager's shadow.
 */
package com.norribex.vantage.vantagemdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import standin.server.ManagementServer;

/**
 * The device in the managed mode, mapped and pointed at the stand-in server, and the server's commands carried out
 * the way the app fetches them: the kiosk settings screen fetches the waiting commands when it starts
 * (KioskSettingScreen.startSyncTasks: CommandFetcher, CommandReceiver, CommandProcessor), and the app reports each
 * result. Platform permissions and the Settings app are put on the device through the package manager's shadow.
 */
public final class ManagedDevice {

	/**
	 * Set by start() and read by run(), fetch() and result(); null until start() runs.
	 */
	public static ManagementServer server;
	/**
	 * A new random UUID on every start(), so commands queued for an earlier test's id are never
	 * fetched.
	 */
	public static String mappingId;
	/**
	 * Replaced on every fetch(), so it always holds the most recently started screen.
	 */
	private static Activity settings;

	private ManagedDevice() {
	}

	/**
	 * The managed mode plus the given mode flags ("" for none; the others keep the first commit's values, whatever an
	 * earlier test of the class set), set before the app starts; the app pointed at the server and the device mapped:
	 * the mapping id registration stores (the lock screen's unlock key is its first six characters) and the flag the
	 * kiosk launcher stores once the mandatory permissions are done (the fetcher needs it).
	 */
	public static ManagementServer start(String flags) throws Exception {
		// The four base flags are set first and the given ones after, so a given flag overrides a
		// base one; e.g. "isProfileOwnerMode=true" ends true.
		AppHost.setModeFlags("isEnabledByDefault=false,isProfileOwnerMode=false,isKnoxSupported=false,isKnoxFullyManaged=false"
				+ (flags.isEmpty() ? "" : "," + flags));
		// pointAtServer() also creates the application and resets the mark that sent() reads from.
		server = AppHost.pointAtServer();
		mappingId = UUID.randomUUID().toString();
		// Written with commit(), so the values are stored before the first screen starts and reads
		// them.
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", mappingId)
				.putBoolean("IS_MDM_MANDATORY_PERMISSIONS_DONE", true)
				.commit();
		return server;
	}

	/** One element of the server's "commands": {"name", "uuid", "data"}; data is JSON (text or org.json), a plain value, or null for none. */
	public static String command(String name, String uuid, Object data) throws Exception {
		JSONObject command = new JSONObject().put("name", name).put("uuid", uuid);
		// For null data String.valueOf gives "null", but that text is used only when data is
		// non-null, so a null leaves "data" out.
		String text = String.valueOf(data).trim();
		if (data != null) {
			// Text that starts with "{" or "[" after trimming is parsed, so it nests as JSON
			// rather than as a quoted string; any other value, e.g. 5 or "on", is put as it is.
			// Malformed JSON text throws JSONException.
			command.put("data", text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : data);
		}
		return command.toString();
	}

	/** The same, with a uuid of its own. */
	public static String command(String name, Object data) throws Exception {
		return command(name, UUID.randomUUID().toString(), data);
	}

	/**
	 * Queues the commands for the device, opens the kiosk settings screen (whose start fetches them) and waits until
	 * the server has the last command's result; returns that result ("" when no command was given).
	 */
	public static String run(String... commands) throws Exception {
		for (String command : commands) {
			server.queueCommand(mappingId, command);
		}
		// Only the last command's uuid is awaited, and a command without "uuid" throws here; with
		// no commands, null skips the wait but the screen still opens.
		return fetch(commands.length == 0 ? null : new JSONObject(commands[commands.length - 1]).getString("uuid"));
	}

	/**
	 * Opens the kiosk settings screen, whose start fetches the waiting commands, and waits until the server has the
	 * result of the command with the uuid (none when null); returns that result.
	 */
	public static String fetch(String uuid) throws Exception {
		// Each fetch starts a new screen instance, and that start is what fetches the queued
		// commands.
		settings = AppHost.start(new Intent(AppHost.app(), KioskSettingScreen.class));
		if (uuid == null) {
			return "";
		}
		// Polls for up to 20 seconds, since the commands run on the app's background threads and
		// report through the server.
		if (!AppHost.await(() -> !server.commandResults(uuid).isEmpty(), 20000)) {
			throw new AssertionError("no result reported for " + uuid);
		}
		return result(uuid);
	}

	/** The first result the server received for the command, or "" if none. */
	public static String result(String uuid) {
		// Only the first result is returned, so a uuid reported twice keeps its first result.
		return server.commandResults(uuid).isEmpty() ? "" : server.commandResults(uuid).get(0);
	}

	/** The kiosk settings screen the last run opened. */
	public static Activity settings() {
		return settings;
	}

	/** The system Settings app, as the device has it (a system app that handles android.settings.SETTINGS). */
	public static void installSettingsApp() {
		AppHost.installApp("com.android.settings", "Settings");
		// The installed package info is changed in place so that the Settings app counts as a
		// system app.
		shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo("com.android.settings").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		ResolveInfo settingsScreen = new ResolveInfo();
		settingsScreen.activityInfo = new ActivityInfo();
		settingsScreen.activityInfo.packageName = "com.android.settings";
		settingsScreen.activityInfo.name = "com.android.settings.Settings";
		settingsScreen.activityInfo.applicationInfo = new ApplicationInfo();
		settingsScreen.activityInfo.applicationInfo.packageName = "com.android.settings";
		// A system activity that answers android.settings.SETTINGS, so resolving that action finds
		// com.android.settings.Settings.
		settingsScreen.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), settingsScreen);
	}

	/** A dangerous platform permission, as the device's framework declares it. */
	public static void declareDangerousPermission(String permission) {
		PermissionInfo info = new PermissionInfo();
		info.name = permission;
		// Registered with the shadow package manager, so a permission-info lookup for that name
		// reports PROTECTION_DANGEROUS.
		info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(AppHost.app().getPackageManager()).addPermissionInfo(info);
	}
}
