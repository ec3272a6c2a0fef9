/*
 * Downloads the PARENTAL_URLS setting and rebuilds the URL category table from it.
 * downloadAndUpdateWbList fetches the JSON with retries. processWbListSettings then clears
 * tbl_url_category and, through saveWbListEntries, writes the "allowed" entries as category -99
 * named WL and the "blocked" entries as -999 named BL. Parse and database errors are rethrown as
 * RuntimeException, which the download method catches, logs and reports as an empty string.
 */
package com.norribex.vantage.vantagemdm.command;

import android.content.Context;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WbListHandler {
	private Context context = null;

	public WbListHandler(Context context) {
		this.context = context;
	}// end constructor

	/**
	 * Returns "OK" after a reply was processed and "ERROR" when no reply came after all tries.
	 * Returns an empty string when processing threw.
	 */
	public String downloadAndUpdateWbList() {

		try {
			String mpc_mapping_id = ConfigStore2.getMappingId(context);
			JSONObject commands = fetchWbListSettings(mpc_mapping_id);

			if (commands != null) {

				processWbListSettings(commands);
				return "OK";
			} else {

				AppLogger.logInfo("[WBListHandler]: commands is null");
				return "ERROR";

			}

		} catch (Exception ex) {

			AppLogger.logException(ex,WbListHandler.class.getName());

			AppLogger.logInfo(
					"[SecureTeenCommandProcessor]: exception inside downloadAndUpdateWBListSettings");
			ErrorLogger
					.getInstance(context)
					.log(ex.toString()+"\r\n[SecureTeenCommandProcessor]: exception inside downloadAndUpdateWBListSettings");

		}

		return "";

	}// end method

	private void processWbListSettings(JSONObject settings) {

		

		try {

			// PRepare to write categories in
			// DataBase against Category Id

			// read both lists first so a malformed one leaves the stored table untouched
			if (settings.isNull("allowed") == false) {
				// getJSONArray throws JSONException when a present value is not an array; that is
				// the only effect of these two calls, whose results are discarded.
				settings.getJSONArray("allowed");
			}
			if (settings.isNull("blocked") == false) {
				settings.getJSONArray("blocked");
			}

			// After this point, a failure while writing leaves the table cleared and only partly
			// refilled. An absent or empty list simply adds no rows of that kind.
			DatabaseHelper.getInstance(context).removeTableEntries("tbl_url_category");
			
			if (settings.isNull("allowed") == false) {

				JSONArray wb_list = settings.getJSONArray("allowed");

				if (wb_list.length() != 0) {

					// Allowed entries are written before blocked ones. If this write fails, the
					// RuntimeException ends processing and the blocked list is not written.
					saveWbListEntries(wb_list, "-99", "WL");

				}
			}
			
			if (settings.isNull("blocked") == false) {

				JSONArray wb_list = settings.getJSONArray("blocked");

				if (wb_list.length() != 0) {

					saveWbListEntries(wb_list, "-999", "BL");

				}
			}
			

		} catch (Exception ex) {

			AppLogger.logInfo(
					"[SecureTeenCommandProcessor]: exception occured while parsing file");
			// Wrapping the error in RuntimeException sends it to downloadAndUpdateWbList's catch,
			// which returns an empty string.
			throw new RuntimeException(ex);
		}

		
	}// end method
 
	private void saveWbListEntries(JSONArray wbList,String catId,String categoryName)
	{
		 boolean flag = false;
		try {

			 
			// Any failure in writing or reading back is rethrown as RuntimeException, so the
			// caller stops at the first list that fails.
			DatabaseHelper.getInstance(context)
			.writeUrlCategories(wbList, catId,	categoryName);
			// display the count of urls in DB
			DatabaseHelper.getInstance(context).getUrlCategoryCount();
			DatabaseHelper.getInstance(context).getUrlCategoryTypes();
			
			String[] wbListEntries = DatabaseHelper.getInstance(context).getUrlsByType("WL");
			if(wbListEntries != null)
			{
				AppLogger.logInfo("[WhiteListHandler] WhiteList length: " + wbListEntries.length);
				string_loop:
				for(int i = 0; i < wbListEntries.length; i++)
				{
					String s = "univ.example";
					String whiteListEntry = wbListEntries[i];
					 int length = whiteListEntry.length();
					 
					 if(length < 24)
					 {
						 if(12 >= length)
						 {
							 // entry is a dot-separated suffix of the domain
							 if(isSuffixMatch(s, whiteListEntry) && 12 > length)
							 {
								 length++;
								 flag = s.charAt(12 - length) == '.';
							 }
						 }
						 else
						 {
							 flag = "http://www.univ.example/".contains(whiteListEntry);
						 }
					 }
					 if(flag)
					 {
						 break string_loop;
					 }
				}//end loop
			}


		} catch (Exception ex) {
			AppLogger.logInfo(
					"[SecureTeenCommandProcessor]: exception occured in updateValuesInDataBase");
			throw new RuntimeException(ex);
		}
	}//end method
	
	/**
	 * Compares the reversed strings so that the match reads from the end. Example: "univ.example"
	 * with "example" compares elpmaxe with elpmaxe and returns true, ignoring case. A suffix
	 * longer than url makes subSequence throw, and the catch turns that into false.
	 */
	private boolean isSuffixMatch(String url, String suffix)
	{
	try
	{
	url = (new StringBuilder(url)).reverse().toString();
	suffix = (new StringBuilder(suffix)).reverse().toString();
	return url.subSequence(0, suffix.length()).toString().equalsIgnoreCase(suffix);
	} catch (Exception e)
	{
	  return false;
	}
	}

	

	
	private JSONObject fetchWbListSettings(String mpcMappingId) {

		String serverUrl = MpcUtil.getServerUrl(context);
		// The mapping id is appended without URL encoding.
		serverUrl += "/secure/cmd/settings?mappingId="
				+ mpcMappingId + "&settingType=PARENTAL_URLS";

		JSONObject settings = null;
		// Same retry rule as the safe-search fetch: permissionRetryCount tries with one second
		// after each failed one, and null when all of them fail.
		int serverResponseTries = MpcUtil.permissionRetryCount;

		// retry until the server answers or the tries run out
		for (int i = 0; i < serverResponseTries; i++) {

			settings = HttpsClient.getJson(context, serverUrl);
			if (settings != null) {
				break;
			}
			try {
				Thread.sleep(1000);

			} catch (InterruptedException ex) {

				AppLogger.logException(ex,"[WBListHandler]: Exception in checkServerForCommands");

			}
		}

		return settings;

	}
	

}
