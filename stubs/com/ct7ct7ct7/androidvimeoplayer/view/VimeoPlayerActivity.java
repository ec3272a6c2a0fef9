/*
 * Stand-in for com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity of the vimeo player view
 * library, which no registry here serves: plays the video of a VimeoPlayerView full screen.
 */
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

public class VimeoPlayerActivity extends Activity {

    private static final String EXTRA_ORIENTATION = "extra_orientation";
    private static final String EXTRA_VIDEO_ID = "extra_video_id";

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView vimeoPlayerView) {
        return new Intent(context, VimeoPlayerActivity.class)
                .putExtra(EXTRA_ORIENTATION, orientation)
                .putExtra(EXTRA_VIDEO_ID, vimeoPlayerView.getVideoId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the auto request is honoured: a portrait or landscape request leaves the default
        // orientation, while the library locks the screen to it.
        if ("REQUEST_ORIENTATION_AUTO".equals(getIntent().getStringExtra(EXTRA_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        final VimeoPlayerView vimeoPlayerView = new VimeoPlayerView(this);
        setContentView(vimeoPlayerView);
        vimeoPlayerView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String title, float duration, TextTrack[] textTrackArray) {
                vimeoPlayerView.play();
            }

            @Override
            public void onInitFailed() {
                finish();
            }
        });
        vimeoPlayerView.initialize(true, getIntent().getIntExtra(EXTRA_VIDEO_ID, 0));
    }
}
