/*
 * Polls the server once per run for pending commands and hands each one to a shared CommandQueue,
 * from which other threads take them. run() reads the mapping id, gets the JSON reply from
 * fetchCommands and passes every element of its "commands" array to dispatchCommand, which
 * enqueues only the non-blank ones. Nothing happens when the fetcher was built with enabled false,
 * and failures are logged rather than thrown.
 */
package com.norribex.vantage.vantagemdm.command;

import android.content.Context;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.network.NetworkUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that fetches pending commands from the server and adds them to the CommandQueue.
 */

public class CommandFetcher implements Runnable {
	private CommandQueue commandQueue;
	private Context context = null;
	/**
	 * Fixed at construction; when false, run() returns without contacting the server.
	 */
	private boolean enabled = false;

	public CommandFetcher(Context context, CommandQueue queue, boolean enabled) {
		this.enabled = enabled;
		this.context = context;
		commandQueue = queue;
	}

	private JSONObject fetchCommands(String mpc_mapping_id) {
		JSONObject commands = null;

		String serverUrl = MpcUtil.getServerUrl(context);
		// The mapping id is appended to the query string without URL encoding.
		serverUrl += "/secure/cmd/issuance?mappingId=" + mpc_mapping_id;

		// Both early exits return an empty object rather than null, so run() logs "command key not
		// found" instead of "commands is null".
		if (DpcUtil.isEnabledByDefault) {
			return new JSONObject();
		}
		if (!ConfigStore2.getBooleanConfiguration(context,"IS_MDM_MANDATORY_PERMISSIONS_DONE", false)) {
			ErrorLogger
					.getInstance(context)
					.log("[StealthCommandReceiver] inside run() checkServerForCommands false, setting getter stopped");
			return new JSONObject();
		}

		// A try made while offline is skipped at once without sleeping, so with no network every
		// try passes immediately and null is returned. Only a failed request sleeps one second;
		// with sendRetryCount 3 and three failed requests that is three requests and about three
		// seconds of waiting.
		int sendTryCount = MpcUtil.sendRetryCount;
		for (int i = 0; i < sendTryCount; i++) {

			if (NetworkUtil.isNetworkAvailable(context) == true) {
				commands = HttpsClient.getJson(context, serverUrl);
				if (commands != null) {
					break;
				}
				try {
					Thread.sleep(1000);

				} catch (InterruptedException ex) {

					ErrorLogger.getInstance(context).log(ex.toString()+"[StealthCommandReceiver]: Exception in checkServerForCommands");

				}
			} else {

				AppLogger.logInfo("\r\n[StealthCommandReceiver]:inside checkServerForCommands()  No internet on device ");

			}

		}

		return commands;
	}

	private void dispatchCommand(String cmd) {

		AppLogger.logInfo("[StealthCommandReceiver]Command is " + cmd);

		// Queues only non-blank commands
		if (cmd != null && cmd.trim().length() > 0) {

			// put() on the bounded queue blocks while it already holds 30 commands, so this thread
			// waits until a consumer dequeues; an interrupt there drops the command silently.
			commandQueue.enqueue(cmd);

		}

	}// end method

	@Override
	public void run() {

		try {
			String mpc_mapping_id = ConfigStore2.getMappingId(context);

				if (enabled) {

					JSONObject commands = fetchCommands(mpc_mapping_id);

					if (commands != null) {
						
						// isNull is true both for a missing key and for a JSON null value.
						if (commands.isNull("commands") == false) {
							
							if (commands.getJSONArray("commands").length() != 0) {
								JSONArray list = commands
										.getJSONArray("commands");

								for (int i = 0; i < list.length(); i++) {

									// toString() turns non-string elements, such as numbers or
									// nested objects, into their JSON text, so every element
									// reaches dispatchCommand as a string.
									String cmd = list.get(i).toString();
									dispatchCommand(cmd);

								}

							}else{
								
								ErrorLogger.getInstance(context).log("\r\n[StealthCommandReceiver]: command string is empty");
								
							}
							
						}else{
							ErrorLogger.getInstance(context).log("\r\n[StealthCommandReceiver]: command key not found");
						}
					}else{
						ErrorLogger.getInstance(context).log("\r\n[StealthCommandReceiver]: commands is null");
					}
				}
			
		} catch (Exception e) {

			// JSON type errors end here and are only logged, for example a "commands" value that
			// is not an array.
			ErrorLogger
					.getInstance(context)
					.log(e.toString()+"\r\n[StealthCommandReceiver]: exception occured in run method");

		}

	}

}// end class
