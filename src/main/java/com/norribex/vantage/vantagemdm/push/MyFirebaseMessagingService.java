package com.norribex.vantage.vantagemdm.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import org.json.JSONObject;

import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * context is set only in onMessageReceived, so until the first message arrives, the log calls
     * in onNewToken(String) pass null.
     */
    Context context =  null;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        context = MyApplication.getAppContext();
        try {
            if (remoteMessage == null) {
                ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside onMessageReceived() remoteMessage is null");
                return;
            }

            if (remoteMessage.getData() == null) {
                ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside onMessageReceived() getData is null");
                return;
            }
            ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside onMessageReceived() " + remoteMessage.getData());
            // Handle data payload of the message
            if (remoteMessage.getData().size() > 0) {

                // Each entry of remoteMessage.getData() becomes a JSON field. "command" is required:
                // without it getString throws, the catch logs the error, and no job is scheduled.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                // The command and value reach NewJobService as the extras of this message's own
                // job, so each message runs its own command.
                Bundle extras = new Bundle();
                extras.putString("command", jsonObject.getString("command"));
                if (jsonObject.has("value")) {
                    extras.putString("value", jsonObject.getString("value"));
                } else {
                    // An absent "value" is passed as "".
                    extras.putString("value", "");
                }
                scheduleJob(extras);
            }
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                AppLogger.logInfo("[MyFirebaseMessagingService] inside onMessageReceived() " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside onMessageReceived() Exception is :" + e.toString());
        }
    }

    /**
     * On a new token, stores it and clears the push-notify-to-server flag, unless the device is in
     * profile-owner mode without being the profile owner.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("MDM", "Refreshed token: " + token);
        try {
            if (DpcUtil.isProfileOwnerMode) {
                if (!DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                    ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside run() For BYOD CLIENT   not required");
                    return;
                }
            }
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[MyFirebaseMessagingService] inside onNewToken() New Token  is  : " + token);
                // Stored for the upload (KioskSettingScreen account row) and registerKeyFCM's check
                ConfigStore2.setPushNotificationKeyText(MyApplication.getAppContext(), token);
                ConfigStore2.setPushNotifyToServer(MyApplication.getAppContext(), false);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside onNewToken() Exception is :" + e.toString());
        }
    }

    /**
     * This applies the same profile-owner check as onNewToken(String). When the check returns early,
     * no job runs.
     */
    private void scheduleJob(Bundle extras) {
        if (DpcUtil.isProfileOwnerMode) {
            if (!DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                ErrorLogger.getInstance(context).log("[MyFirebaseMessagingService] inside run() For BYOD CLIENT   not required");
                return;
            }
        }


        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // Each job gets a tag of its own, so a job still pending does not stand in for this one.
        Job myJob = dispatcher.newJobBuilder()
                .setService(NewJobService.class)
                .setTag("my-job-tag-" + UUID.randomUUID())
                .setExtras(extras)
                .build();
        dispatcher.schedule(myJob);
    }
}
