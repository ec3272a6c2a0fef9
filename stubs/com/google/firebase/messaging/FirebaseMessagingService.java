/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of firebase-messaging. The
 * served 22.0.0 is AndroidX-based (its RemoteMessage builds androidx.collection maps) and needs
 * FirebaseApp, firebase-installations and the cloud-messaging client to deliver anything, none of
 * which fit beside the support library here. This stand-in is the client side of a push: the
 * host (or a test) starts the service with the intent FCM would send, and the service hands the
 * message or the new token to the app's overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    /** The action of a message delivery; the intent's extras are the message's data. */
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** The action of a new registration token, given in the extra EXTRA_TOKEN. */
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Every extra becomes a data entry in this stub, unlike Firebase, whose getData
                // leaves out reserved keys such as those starting with google. or gcm.
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    data.put(key, value == null ? null : value.toString());
                }
            }
            // No notification is built from the extras, so getNotification gives null for every
            // delivered message, unlike Firebase, which reads one from the gcm.n. keys.
            onMessageReceived(new RemoteMessage(data));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
