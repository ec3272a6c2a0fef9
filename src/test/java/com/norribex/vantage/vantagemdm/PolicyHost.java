package com.norribex.vantage.vantagemdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.service.SecureServiceLauncher;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.server.ManagementServer;

/**
 * The managed device of the device-policy tests: the app started in the managed mode (and any
 * further mode flags), mapped to a device of the stand-in server, and the server's commands
 * carried out by the app's own periodic sync (SecureServiceLauncher, as its alarm starts it, then
 * SecureSecondService: fetch, process, report). Apps and platform permissions are put on the
 * device through the package manager's shadow, as a device would have them.
 */
public final class PolicyHost {

	public static ManagementServer server;
	public static String mappingId;

	private PolicyHost() {
	}

	/**
	 * The managed mode plus the given mode flags ("" for none; the others keep the first commit's
	 * values, whatever an earlier test of the class set), the app started, mapped and pointed at the server.
	 */
	public static void startManaged(String flags) throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false,isProfileOwnerMode=false,isKnoxSupported=false,isKnoxFullyManaged=false"
				+ (flags.isEmpty() ? "" : "," + flags));
		server = AppHost.server();
		AppHost.pointAt(server.url());
		// the mapping id registration stores; the lock screen's unlock key is its first six characters
		mappingId = java.util.UUID.randomUUID().toString();
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", mappingId)
				// set by KioskLauncherScreen once the mandatory permissions are done; the fetcher needs it
				.putBoolean("IS_MDM_MANDATORY_PERMISSIONS_DONE", true)
				.commit();
	}

	/** One element of the server's "commands": {"name", "uuid", "data"}; data is JSON text or a plain value (null for none). */
	public static String command(String name, String uuid, String data) throws Exception {
		JSONObject command = new JSONObject().put("name", name).put("uuid", uuid);
		if (data != null) {
			String text = data.trim();
			command.put("data", text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new org.json.JSONArray(text) : data);
		}
		return command.toString();
	}

	/**
	 * Queues the commands for the device, lets the app sync (the alarm's launcher service starts the
	 * sync service), and waits until the server has the last command's result; returns that result.
	 */
	public static String sync(String... commands) throws Exception {
		String lastUuid = null;
		for (String command : commands) {
			server.queueCommand(mappingId, command);
			lastUuid = new JSONObject(command).getString("uuid");
		}
		Robolectric.buildService(SecureServiceLauncher.class).create().startCommand(0, 1);
		Intent started;
		while ((started = shadowOf(AppHost.app()).getNextStartedService()) != null) {
			if (SecureSecondService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(SecureSecondService.class, started).create().startCommand(0, 1);
			}
		}
		final String uuid = lastUuid;
		AppHost.await(() -> !server.commandResults(uuid).isEmpty(), 20000);
		return result(uuid);
	}

	/** The first result the server received for the command, or "" if none. */
	public static String result(String uuid) {
		return server.commandResults(uuid).isEmpty() ? "" : server.commandResults(uuid).get(0);
	}

	/** Installs an app with a launcher activity (system app when system is true) that requests the given permissions. */
	public static void installApp(String packageName, boolean system, String... permissions) {
		PackageManager pm = AppHost.app().getPackageManager();
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.name = packageName;
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = app;
		info.requestedPermissions = permissions;
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo(app, packageName + ".Main"));
		// what getLaunchIntentForPackage asks for
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo(app, packageName + ".Main"));
	}

	/** The system Settings app, as the device has it (handles android.settings.SETTINGS). */
	public static void installSettingsApp() {
		installApp("com.android.settings", true);
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = "com.android.settings";
		app.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), resolveInfo(app, "com.android.settings.Settings"));
	}

	/** A dangerous platform permission, as the device's framework declares it. */
	public static void declareDangerousPermission(String permission) {
		PermissionInfo info = new PermissionInfo();
		info.name = permission;
		info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
		shadowOf(AppHost.app().getPackageManager()).addPermissionInfo(info);
	}

	/** The package-added broadcast the system sends once an app is installed. */
	public static void sendPackageAdded(String packageName) {
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
	}

	private static ResolveInfo resolveInfo(ApplicationInfo app, String activity) {
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = app.packageName;
		resolveInfo.activityInfo.name = activity;
		resolveInfo.activityInfo.applicationInfo = app;
		resolveInfo.nonLocalizedLabel = app.packageName;
		return resolveInfo;
	}
}
