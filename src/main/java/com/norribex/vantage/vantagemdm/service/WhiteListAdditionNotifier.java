/*
 * Runnable that asks the server to allow a URL for this device's mapping id using a GET request.
 * When no response reports code "100", the request URL is saved in the database through
 * insertCallback so it can be sent again. Without a mapping id nothing is sent and a message is
 * logged.
 */
package com.norribex.vantage.vantagemdm.service;

import android.content.Context;
import android.net.Uri;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONObject;

public class WhiteListAdditionNotifier implements Runnable {

	private Context context = null;
	private String url = null;
	public WhiteListAdditionNotifier(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	public void run() {
		try{
			String mappingId = ConfigStore2.getMappingId(context);
			if(mappingId != null)
			{
				// Uri.encode escapes the URL so that its own ?, & and = characters do not break
				// this query string. The mapping id is inserted as it is.
				String whiteListAdditionURL = MpcUtil.getServerUrl(context) + "/secure/allow/url?mappingId=" +
						mappingId + "&url=" + Uri.encode(url);

				boolean success = false;
				JSONObject respJson;
				// The attempt count comes from MpcUtil.refreshIntervalMinutes. A value of zero or
				// less makes no request and saves the URL in the database directly.
				int maxRetries = MpcUtil.refreshIntervalMinutes;

				for (int i = 0; i < maxRetries; i++)
				{
					respJson = HttpsClient.getJson(context, whiteListAdditionURL);
					// The first non-null response ends the loop whatever its code, so only null
					// responses are retried, back to back with no delay.
					if(respJson != null)
					{
						if(respJson.has("code") &&
								respJson.getString("code").equalsIgnoreCase("100"))
							success = true;
						break;
					}
				}
				if(!success)
				{
					// Save the request in the database so it can be sent to the server again
					AppLogger.logInfo("[WhiteListAdditionNotifier] Adding URL in Db: " + whiteListAdditionURL);
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
					dbHelper.insertCallback(whiteListAdditionURL);
				}
			}
			else
			{
				AppLogger.logInfo("[WhiteListAdditionNotifier]:  Mapping ID is null so no need to  notifying server");
			}
		}
		catch(Exception ex)
		{
			// Any exception, including one raised while saving the URL to the database, is only
			// logged, so the request may be lost.
			ErrorLogger.getInstance(context).log(ex.toString()+"\r\n[WhiteListAdditionNotifier]:Exception occuerred in run");
		}
	}

}
