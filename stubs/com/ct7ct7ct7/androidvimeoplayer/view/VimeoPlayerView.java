/*
 * Stand-in for com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView of the vimeo player view
 * library, which no registry here serves. A plain FrameLayout: after initialize it reports ready
 * (or init failed, for an id that is no video id) to its ready listeners on the main looper, and
 * play starts playing. It loads nothing, so it knows no title but the video id and no duration.
 * The whole view is its fullscreen button.
 */
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

import java.util.ArrayList;
import java.util.List;

public class VimeoPlayerView extends FrameLayout {

    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private int videoId;
    private boolean menuVisible;
    private boolean playing;

    public VimeoPlayerView(Context context) {
        super(context);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int getVideoId() {
        return videoId;
    }

    public void initialize(boolean enabledCache, int videoId) {
        this.videoId = videoId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (VimeoPlayerReadyListener listener : new ArrayList<>(readyListeners)) {
                    if (VimeoPlayerView.this.videoId > 0) {
                        listener.onReady(String.valueOf(VimeoPlayerView.this.videoId), 0f, new TextTrack[0]);
                    } else {
                        listener.onInitFailed();
                    }
                }
            }
        });
    }

    public void setMenuVisibility(boolean visible) {
        // Only stores the flag, which nothing reads, where the library shows or hides its player
        // menu.
        menuVisible = visible;
    }

    public void setFullscreenClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        readyListeners.add(listener);
    }

    public void play() {
        // Only sets a flag, and only for a positive id; nothing plays, where the library starts
        // the loaded video.
        playing = videoId > 0;
    }
}
