/*
 * Builds a JSON description of the device (mapping id, phone number, model, OS string and fixed
 * app name and version labels), writes it to a local file and uploads that file. sendSysFileInfo
 * is the entry point. It stores the generated file name in the sysFileName field, which
 * uploadSystemSettings then reads, so the save must come before the upload. The mapping id and
 * phone number lookups read SecureSecondService.appContext, so that static context must already be
 * set.
 */
package com.norribex.vantage.vantagemdm.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.registration.JsonHandler;
import com.norribex.vantage.vantagemdm.storage.FileStorage;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONObject;

public class DeviceInfoProcessor {

    /**
     * Set by sendSysFileInfo just before each upload and read by uploadSystemSettings; null until
     * the first send.
     */
    String sysFileName = null;

    /**
     * Makes up to MpcUtil.callbackRetryCount upload attempts back to back with no delay. The local
     * file is deleted only after a successful upload, so a file that never uploads stays on
     * storage. A count of zero or less makes no attempt and returns false. An exception ends the
     * attempts and returns the last result, which is false.
     */
    private boolean uploadSystemSettings(Context context)
    {
		int counter = 0;
		boolean success = false;
		try
		{			
			while (counter < MpcUtil.callbackRetryCount)
			{
				success = HttpsClient.uploadFile(context, sysFileName);
				if(!success)
				{					
					counter++;
				}
				else
				{
					context.deleteFile(sysFileName);
					break;					
				}					
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.getInstance(context).log(ex.toString()+"[DeviceInfoProcessor]: Exception occured inside sendSystemSettings");
		}		
		return success;
    }

    /**
     * getMappingId returns this value instead of reading ConfigStore2 whenever it is non-null.
     */
    private String cachedMappingId = null;
    /**
     * Returns false without writing any file when no mapping id is available; otherwise the result
     * is whatever the upload returns.
     */
    public boolean sendSysFileInfo(Context context) {
    	

        try {
			String mappingId = getMappingId();
			if(mappingId == null)
				return false;
	    	JSONObject sysFileJson = JsonHandler.createSystemFileJson(context, mappingId, getPhoneNumber(),
					getDeviceModel(), getSystemInfo(),"VantageMDM", "DROID-V-1.1.7");
            if(sysFileJson != null)
			{
				ErrorLogger.getInstance(context).log("SysFile Data: " + sysFileJson.toString());
              // The name is stored in the field before uploadSystemSettings runs because that
              // method takes the name from the field, not from a parameter.
              sysFileName = FileStorage.buildFileName(context, "SYS", null);
                FileStorage.saveText(context, sysFileName, sysFileJson.toString());
			  return uploadSystemSettings(context);

			}
			else
			{
				ErrorLogger.getInstance(context).log("Error in creating sys file :");
			}

        } catch (Exception e) {
        	ErrorLogger.getInstance(context).log(e.toString()+"[DeviceInfoProcessor]: Exception occured inside sendSystemSettings");
        }
        return false;
    }

    String getDeviceModel() {

        String deviceModel = null;
    	try {
        	deviceModel = Build.MODEL;
        	if (deviceModel != null) return deviceModel;
        	return null;
    	} catch (Exception e) {
    		AppLogger.logException(e, DeviceInfoProcessor.class.getName());
    		return null;
    	}
    }

    /**
     * Joins os.name, os.version and os.arch with no separator after "Android-", then appends the
     * API level. For example, "Linux", "4.14" and "aarch64" at API 29 give
     * "Android-Linux4.14aarch64  APILevel: 29".
     */
    private String getSystemInfo() {
    	StringBuffer sb = new StringBuffer();
    	try
    	{
    		sb.append(System.getProperty("os.name"));
    		sb.append(System.getProperty("os.version"));
    		sb.append(System.getProperty("os.arch"));
    		String os = "Android" + "-" + sb.toString();
    		// Append API Level
    		os += "  APILevel: " + Build.VERSION.SDK;
        	return os;
    	} catch (Exception e) {
        	AppLogger.logException(e, DeviceInfoProcessor.class.getName());
        	return null;
    	}
    }

	/**
	 * Any exception from the store is swallowed and null is returned, which makes sendSysFileInfo
	 * give up.
	 */
	private String getMappingId() {
		String mappingId = null;
		if(cachedMappingId != null) {
			mappingId = cachedMappingId;
		} else {
			try {
				mappingId = ConfigStore2.getMappingId(SecureSecondService.appContext);
			} catch (Exception e) {
			}
		}
		return mappingId;
	}


    /**
     * Any exception, such as a SecurityException when the phone-state permission is missing,
     * yields null, and null is passed on into the JSON.
     */
    private String getPhoneNumber() {
    	try {
            final TelephonyManager tMgr =(TelephonyManager)SecureSecondService.appContext.getSystemService(Context.TELEPHONY_SERVICE);
             return tMgr.getLine1Number();
    	} catch (Exception e) {
        	return null;
    	}
    }

}
