// Stand-in for the YouTube player (YouTube Android Player API, not served here): it plays nothing, a loaded video is reported loaded and started.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

final class StandInYouTubePlayer implements YouTubePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener listener;
    private String videoId;
    private boolean playing;

    // Like the real service, the player is handed over after the caller returns.
    static void initialize(final Provider provider, final OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(provider, new StandInYouTubePlayer(), false);
            }
        });
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
        play();
    }

    /**
     * Never reports onVideoEnded, unlike a real player at the end of a video.
     */
    @Override
    public void play() {
        if (videoId == null || playing)
            return;
        playing = true;
        final String id = videoId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoading();
                    listener.onLoaded(id);
                    listener.onVideoStarted();
                }
            }
        });
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }
}
