package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

import standin.server.ManagementServer;

/**
 * The device in the managed mode, mapped on the stand-in server, and the server's commands carried out the way
 * the app fetches them: the kiosk settings screen that the kiosk launcher opens fetches the waiting commands when it
 * starts (KioskSettingScreen.startSyncTasks: CommandFetcher, CommandReceiver, CommandProcessor).
 */
public final class ManagedDevice {

	private static String mappingId;
	private static Activity settings;

	private ManagedDevice() {
	}

	/**
	 * The managed mode (set before the app starts), the app pointed at the stand-in server and the device mapped on
	 * it: the mapping id registration stores, and the permissions flag the kiosk launcher's start stores.
	 */
	public static ManagementServer start() throws Exception {
		AppHost.setModeFlags("isEnabledByDefault=false");
		ManagementServer server = AppHost.server();
		AppHost.pointAt(server.url());
		mappingId = server.addMapping("LK-6", "U-6", "tablet", "udid-6").mappingId;
		AppHost.app().getSharedPreferences("st_configurations", Context.MODE_PRIVATE).edit()
				.putString("app_mapping_id", mappingId)
				.putBoolean("IS_MDM_MANDATORY_PERMISSIONS_DONE", true)
				.commit();
		return server;
	}

	/** One element of the server's "commands": {"name", "uuid", "data"}; data is JSON text or a plain value. */
	public static String command(String name, Object data) throws Exception {
		JSONObject command = new JSONObject();
		command.put("name", name);
		command.put("uuid", UUID.randomUUID().toString());
		command.put("data", data);
		return command.toString();
	}

	/**
	 * Queues the commands on the server, opens the kiosk settings screen and waits until the app has reported the
	 * result of each; returns the result ("errorDescription" and "error" as the server got them) of the last one.
	 */
	public static JSONObject run(String... commands) throws Exception {
		ManagementServer server = AppHost.server();
		for (String command : commands) {
			server.queueCommand(mappingId, command);
		}
		settings = AppHost.start(new Intent(AppHost.app(), KioskSettingScreen.class));
		JSONObject result = null;
		for (String command : commands) {
			String uuid = new JSONObject(command).getString("uuid");
			if (!AppHost.await(() -> !server.commandResults(uuid).isEmpty(), 20000)) {
				throw new AssertionError("no result reported for " + command);
			}
			List<String> results = server.commandResults(uuid);
			result = new JSONObject(results.get(results.size() - 1));
		}
		return result;
	}

	/** The kiosk settings screen the last run opened. */
	public static Activity settings() {
		return settings;
	}
}
