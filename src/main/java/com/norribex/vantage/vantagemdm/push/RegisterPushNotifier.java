/*
 * Handles the device's FCM push token: it reads the token that
 * MyFirebaseMessagingService.onNewToken stores, decides whether registration is needed, and sends
 * a token to the dashboard server. The constructor sets the static appContext that getPushToken
 * and registerKeyFCM read. An instance therefore has to be built before either method is called,
 * and all instances share the context of the most recent one. sendTokenToServer is static and uses
 * only the context it is given.
 */
package com.norribex.vantage.vantagemdm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import org.json.JSONObject;

public class RegisterPushNotifier {
    /**
     * Per-instance message buffer that getPushToken writes to ErrorLogger when reading the token
     * fails.
     */
    StringBuilder log = new StringBuilder();

    public static Context appContext;
    BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo("[[RegisterPushNotifier]] inside BroadcastReceiver mHandleMessageReceiver" + intent.getExtras().getString("message") + "\n");
        }
    };

    public RegisterPushNotifier (Context context) {
        appContext = context;
        log.append("[[RegisterPushNotifier]]:Inside RegisterPushNotifier constructor\r\n");
    }

    public String getPushToken() {
        String pushToken = "";
        try {
            // On an exception the token stays "", which the other methods treat as no token
            // stored.
            pushToken = ConfigStore2.getPushNotificationKeyText(appContext);
        } catch (Exception e) {
            log.append(e.toString() + "\r\n[[RegisterPushNotifier]]: Exception occured\r\n");
            ErrorLogger.getInstance(appContext).log(log.toString());
            log = null;
        }
        return pushToken;
    }

    public void registerKeyFCM() {
        try {
            AppLogger.logInfo("[RegisterPushNotifier] inside registerKeyFCM() "+ConfigStore2.getPushNotificationKeyText(appContext));
            // The checks run in this order, and the first that applies returns: the
            // enabled-by-default case, then a token already stored, then a device in profile-owner
            // mode that is not the profile owner.
            if (DpcUtil.isEnabledByDefault) {
                AppLogger.logInfo("[RegisterPushNotifier] inside registerKeyFCM() returning VANTAGE_PLAY_STORE_APP=true");
                return;
            }
            if (! ConfigStore2.getPushNotificationKeyText(appContext).equalsIgnoreCase("")) {
                AppLogger.logInfo("[RegisterPushNotifier] inside registerKeyFCM() returning key already registered");
                return;
            }
            if (DpcUtil.isProfileOwnerMode) {
                if(!DpcUtil.isProfileOwner(appContext)) {
                    ErrorLogger.getInstance(appContext).log("[RegisterPushNotifier] inside registerKeyFCM() For BYOD CLIENT only   not required");
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[RegisterPushNotifier] inside registerKeyFCM() Exception is :" + e.toString());
        }
    }

    public static boolean sendTokenToServer(Context context, String token) {
        boolean flag = false;
        try {
            StringBuilder log = new StringBuilder();
            AppLogger.logInfo("[RegisterPushNotifier]: inside checkFromServer");
            // An empty token is never sent; the method returns false without making a request.
            if(token.equalsIgnoreCase("")) {
                ErrorLogger.getInstance(context).log("[RegisterPushNotifier] inside registerOnSecureteenServerFromServer() key empty so not submitting to server");
                return  flag;
            }
            String mappingId = ConfigStore2.getMappingId(context);
            if (mappingId != null) {
                String urlString = ConfigStore2.getDashboardUrl(context) + "/update/settings/device/pushtoken?mappingId=" + mappingId + "&productName=VantageMDM";
                // retry runs from 1 up to refreshIntervalMinutes - 1, so a value of 5 allows at
                // most four PUTs. A value of 1 or less allows none and leaves flag false. Attempts
                // follow each other with no delay.
                for (int retry = 1; retry < MpcUtil.refreshIntervalMinutes; retry++) {
                    JSONObject jsonObject = HttpsClient.putJson(context, urlString, "{\"devicePushToken\":\"" + token + "\"}");
                    // A null result counts as a failed attempt and is tried again. Any non-null
                    // reply ends the loop, and only a "code" of "200" makes the result true, so
                    // {"code":"500"} returns false without a retry.
                    if (jsonObject != null) {
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code.equalsIgnoreCase("200")) {
                                flag = true;
                            }
                        }
                        break;
                    }
                }
            } else {
                log.append("\r\n[RegisterPushNotifier]:Mapping id is null inside registerOnSecureteenServerFromServer");
                ErrorLogger.getInstance(context).log(log.toString());
                log = null;
            }

            // Also false when mappingId is null, after that case has been logged.
            return flag;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log(e.toString() + "\r\n[RegisterPushNotifier]: Exception occured inside registerOnSecureteenServerFromServer");
            return false;
        }
    }
}
