/*
 * registerObserver hooks a ContentObserver onto all of Settings.System, so it is woken by any
 * system setting change, and it filters by comparing the stream's level with the last one it saw.
 * Callbacks run on the main thread. Each call adds one more observer.
 */
package com.norribex.vantage.vantagemdm.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.volume.listener.VolumeListener;

/**
 * Watches the system volume settings and tells a listener when the level of a stream changes.
 */
public class VolumeController {

    private final Context context;

    public VolumeController(Context context) {
        this.context = context;
    }

    public void registerObserver(final int streamType, final VolumeListener listener) {
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The main-looper Handler makes onChange, and so the listener, run on the UI thread.
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                // Read once at registration; the first report comes only when the level differs
                // from this.
                private int lastLevel = audioManager.getStreamVolume(streamType);

                @Override
                public void onChange(boolean selfChange) {
                    int currentLevel = audioManager.getStreamVolume(streamType);
                    // Example: lastLevel 5 and the user raises the stream to 7, so the listener
                    // gets (streamType, 7); a later change to another setting reads 7 again and
                    // reports nothing.
                    if (currentLevel != lastLevel) {
                        lastLevel = currentLevel;
                        listener.onVolumeChanged(streamType, currentLevel);
                    }
                }
            };
            // notifyForDescendants true also delivers changes to every individual setting's URI
            // under Settings.System.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            AppLogger.logInfo("[VolumeController] inside registerObserver() streamType " + streamType);
        } catch (Exception e) {
            // On failure only a log line is written, and no observer is registered.
            ErrorLogger.getInstance(context).log("[VolumeController] inside registerObserver() Exception is : " + e.toString());
        }
    }
}
