// Stand-in for the ExoPlayer 2.7/2.8 API, which can't be had here: only 2.14/2.19 are served and they lack it. Plays nothing: a prepared source buffers, then stays ready at its position.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * No onPlayerStateChanged follows, unlike ExoPlayer.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /**
     * Stays at the last seek while playing; ExoPlayer's position advances.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    // As in the library, the state changes reach listeners after the caller returns.
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition)
            seekTo(0, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners))
                    listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
                for (EventListener listener : new ArrayList<>(listeners))
                    listener.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
    }

    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
