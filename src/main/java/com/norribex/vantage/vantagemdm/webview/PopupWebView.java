/*
 * Plays one Vimeo video in a bare activity: onCreate inflates the layout, initializes the
 * VimeoPlayerView with a fixed id, shows its menu, then wires two callbacks. The fullscreen button
 * opens VimeoPlayerActivity for result, and playback is started only from the ready listener, once
 * the player reports it is ready.
 */
package com.norribex.vantage.vantagemdm.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantagemdm.kiosk.R;

public class PopupWebView extends Activity {

    /**
     * Kept as a field because both anonymous listeners read it after onCreate has returned.
     */
    VimeoPlayerView vimeoPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_web_view);

        vimeoPlayer = (VimeoPlayerView) findViewById(R.id.vimeoPlayerView);
        vimeoPlayer.initialize(true, 799346003);
        vimeoPlayer.setMenuVisibility(true);
        AppLogger.logInfo("[PopupWebView] inside onCreate() vimeoPlayerView done1");
        vimeoPlayer.setFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logInfo("[PopupWebView] inside onClick() ");
                // The live player view and the literal orientation string go to createIntent, and
                // request code 999 marks the result of the fullscreen activity.
                startActivityForResult(VimeoPlayerActivity.createIntent(PopupWebView.this, "REQUEST_ORIENTATION_AUTO", vimeoPlayer), 999);
            }
        });

        vimeoPlayer.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onInitFailed() {
                AppLogger.logInfo("[PopupWebView] inside onInitFailed() ");
            }

            // Only this callback, which gets the title, duration and text tracks, calls play();
            // the other one only logs.
            @Override
            public void onReady(String videoId, float duration, TextTrack[] qualities) {
                AppLogger.logInfo("[PopupWebView] inside onReady() " + videoId);
                vimeoPlayer.play();
            }
        });

    }
}
