/*
 * Groups the safe-search and browser helpers used by command handling. downloadAndUpdateSafeSearch
 * fetches the SAFE_SEARCH setting from the server with retries, stores a non-empty value under
 * google_safe_search and mirrors it into MpcUtil.cachedSafeSearchStatus, which
 * syncGoogleSafeSearch can later reload from storage. isSafeSearchOn asks MpcUtil whether the
 * active rule turns safe search on, and openInBrowser launches a URL either in Chrome or in a
 * browser activity chosen by its class name. Failures are logged and turned into false, "ERROR" or
 * no action rather than thrown.
 */
package com.norribex.vantage.vantagemdm.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.util.List;

import org.json.JSONObject;

public class SearchHandler {
    /**
     * Used only by the instance methods; the static helpers take their own context.
     */
    private Context context = null;
    private static String suffix = "";

    public SearchHandler(Context context) {
        this.context = context;
    }

    public static void openInBrowser(Context context, String url,
			String browser, String browserName) {
		try {
			// openUri logs and swallows its own exceptions, so the success message below is logged
			// even when no activity was started.
			openUri(browserName, context, (url+suffix));
			AppLogger.logInfo(
					"[SearchHandler]:  sendIntentToBrowser done: ");

		} catch (Exception e) {

			AppLogger.logInfo(
					e.toString()+"[SearchHandler]:  Exception occured inside openURIInSafeMode: ");
			ErrorLogger.getInstance(context).log(e.toString()+"\r\n[SearchHandler]:  Exception occured inside openURIInSafeMode: ");

		}

	}
	private static void openUri(String browser, Context context,
			String uri) {

		try {

			
			AppLogger.logInfo("[SearchHandler]: inside openURIInSafeMode");
			Intent browserIntent;
				 
			 // A null browser name throws here and is caught below. The Chrome branch pins the
			 // package, so if Chrome is not installed startActivity throws
			 // ActivityNotFoundException, which is logged below.
			 if(browser.equalsIgnoreCase("chrome")){

			      browserIntent = new Intent("android.intent.action.VIEW");
			      browserIntent.setPackage("com.android.chrome");
			      browserIntent.setData(Uri.parse(uri));
			     
			      // Browser.EXTRA_APPLICATION_ID; browsers use it to reuse one tab for repeated
			      // intents from the same app.
			      browserIntent.putExtra("com.android.browser.application_id", "com.android.chrome");
			      // Required when the context is not an Activity, since startActivity from another
			      // context needs a new task.
			      browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      context.startActivity(browserIntent);
			 
			}	else{

			    Intent intent = new Intent(
			      "android.intent.action.VIEW");
			    // For Default Browser Only the Processor is written here.

			    final PackageManager pm = context
			      .getPackageManager();
			    Uri tempLUri = Uri.parse(uri);
			    // The text/html type limits the query to activities that view HTML for this URI.
			    intent.setDataAndType(tempLUri, "text/html");
			    final List<ResolveInfo> matches = pm
			      .queryIntentActivities(intent, 0);
			    // Each match that passes the name test is started, not only the first. A browser
			    // name that matches neither rule opens nothing and logs nothing further.
			    for (final ResolveInfo info : matches) {
			     
			     final String activityName = info.activityInfo.name;
			     AppLogger.logInfo("[EmailDataChangeService]: activityName"+activityName);
			     
			     // Example: "internet" selects an activity whose class name contains
			     // BrowserActivity, and "kitkat" selects one containing
			     // app.sbrowser.SBrowserMainActivity. Case is ignored only in the browser name,
			     // not in the activity name.
			     if (((activityName.contains("BrowserActivity")) && (browser
			       .equalsIgnoreCase("internet")))
			       || ((activityName
			         .contains("app.sbrowser.SBrowserMainActivity")) && (browser
			         .equalsIgnoreCase("kitkat")))) {

			      AppLogger.logInfo(
			        "[EmailDataChangeService]: inside BrowserActivity");

			      pm.getLaunchIntentForPackage(info.activityInfo.packageName);

			      ComponentName comp = new ComponentName(
			        info.activityInfo.packageName,
			        info.activityInfo.name);

			      String theApp = info.activityInfo.packageName;
			      intent.setAction(Intent.ACTION_VIEW);
			      intent.putExtra(
			        "com.android.browser.application_id",
			        theApp);
			      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      intent.addCategory(Intent.CATEGORY_BROWSABLE);
			      // setComponent makes the intent explicit, so only this activity receives it even
			      // when others also match.
			      intent.setComponent(comp);
			      intent.setData(tempLUri);
			      context.startActivity(intent);

			     }

			    }

			   }

			} catch (Exception e) {
				AppLogger.logException(e,"\r\n[SearchHandler]: exception occured in sendIntentToBrowser");
				ErrorLogger.getInstance(context).log(e.toString()+"\r\n[SearchHandler]:  Exception occured inside openURIInSafeMode in browser");
			}
	}

	public static boolean isSafeSearchOn(Context context)
	{
		boolean isOn = false;

	    try
	    {
	    	// Unless the SAFE_SEARCH feature is enabled, the rule is not consulted and the result
	    	// stays false.
	    	if(ConfigStore2.isFeatureEnabled(context, "SAFE_SEARCH"))
	    	{
	    		AppLogger.logInfo("[SearchHandler]:SAFE_SEARCH is enabled");
	    		
	    		AppLogger.logInfo(new StringBuilder().append("[EmailDataChangeService]: Active rule name ").append(MpcUtil.activeRuleName).toString());
	    		// Only a first element equal to ON in any case turns safe search on. Example:
	    		// {"on"} gives true, while {"OFF"} or an empty array gives false.
	    		String[] safeSearch = MpcUtil.getUrlStatusAgainstRule(context,MpcUtil.activeRuleName, "SS");
	    		if(safeSearch!=null)
	    		{
	    			AppLogger.logInfo(new StringBuilder().append("[SearchHandler]: SafeSearch blackL is not null : ").toString());
	    			
	    			if((safeSearch.length != 0) && safeSearch[0].equalsIgnoreCase("ON"))
	    				isOn = true;
	    		}
	    		AppLogger.logInfo(new StringBuilder().append("[SearchHandler]: SafeSearch status : ").append(isOn).toString());
	    	}
			else
			{
				ErrorLogger.getInstance(context).log("[SearchHandler]:SAFE_SEARCH is disabled");
			}
	    }
	    catch(Exception e)
	    {
	    	// Any exception, for example a null first element, leaves isOn false.
	    	ErrorLogger.getInstance(context).log(new StringBuilder().append(e.toString()).append("Exception [SearchHandler]: isSearchOn").toString());
	    }

	    return isOn;
	}
	
	public static   boolean isUrlAllowed(String APP_NAME,String url)
	{
        boolean isAllowed = true;

        return isAllowed;
    }

    /**
     * Reloads the stored google_safe_search value into MpcUtil.cachedSafeSearchStatus. Any failure is
     * ignored and the cache is left as it was.
     */
    public static void syncGoogleSafeSearch(Context context)
    {
        try
        {
              String safeSearchStatus = ConfigStore2.getSafeSearchSetting(context,"google_safe_search");
              MpcUtil.cachedSafeSearchStatus = safeSearchStatus;
        }
        catch (Exception exception)
        {
        }
    }
    
    
    
    
    /**
     * Returns "OK" whenever the server answered, even if applySafeSearchSetting stored nothing
     * because the value was missing or empty. Returns "ERROR" when every try failed or an
     * exception escaped.
     */
    public String downloadAndUpdateSafeSearch() {
       
        try {
            String mpc_mapping_id = ConfigStore2.getMappingId(context);
            JSONObject commands = fetchSafeSearchSettings(mpc_mapping_id);
            if (commands != null) {
                applySafeSearchSetting(context, commands);
                return "OK";
            } else {
                AppLogger.logInfo("[SearchHandler]: commands is null");
                return "ERROR";

            }

        } catch (Exception ex) {

            AppLogger.logException(ex,SearchHandler.class.getName());

            AppLogger.logInfo(
                    "[SearchHandler]: exception inside downloadAndUpdateSafeSearchSettings");
            ErrorLogger.getInstance(context).log(ex
                    .toString()+"\r\n[SearchHandler]: exception inside downloadAndUpdateSafeSearchSettings");
            return "ERROR";
        }
    }
    
    private boolean applySafeSearchSetting(Context context, JSONObject settings) {

        boolean status = false;

        try {
            // isNull covers both a missing key and a JSON null value.
            if (settings.isNull("safeSearch") == false) {
                {
                    String strSafeSearchStatus = settings.getString("safeSearch");
                    AppLogger.logInfo("[SearchHandler]:SafeSearchStatus returned from server is : " + strSafeSearchStatus);
                    // An empty string is skipped, so a blank reply does not overwrite the stored
                    // setting.
                    if (!strSafeSearchStatus.equalsIgnoreCase("")) {

                    	// Stored first and then cached, so a later syncGoogleSafeSearch reload
                    	// from storage yields the same value.
                    	ConfigStore2.setConfigurationValue(context, "google_safe_search", strSafeSearchStatus);
                    	MpcUtil.cachedSafeSearchStatus = strSafeSearchStatus;

                        status = true;
                    } else {
                        AppLogger.logInfo("[SearchHandler]:SafeSearchStatus returned from server is empty String ");
                    }

                }
            } else {
                AppLogger.logInfo("[SearchHandler]:SafeSearchStatus Not exsist in JSONOBJECT : ");
            }

        } catch (Exception ex) {

            AppLogger.logInfo("[CategoryListHandler]: exception occured while parsing file");
        }

        // True only when a non-empty value was stored; downloadAndUpdateSafeSearch ignores this
        // result.
        return status;
    }
    
    
    
    private JSONObject fetchSafeSearchSettings(String mpcMappingId) {

        String serverUrl = MpcUtil.getServerUrl(context);
        // The mapping id is appended without URL encoding.
        serverUrl += "/secure/cmd/settings?mappingId=" + mpcMappingId + "&settingType=SAFE_SEARCH";

        JSONObject settings = null;
        // Uses permissionRetryCount, so a count of zero or less sends no request and returns null.
        // Each failed try, including the last, sleeps one second. An interrupt is logged and the
        // loop goes on.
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
            	
            	AppLogger.logException(ex, "[SearchHandler]: Exception in checkServerForCommands");
                
            }
        }

        return settings;
    }

}//end class
