// Stand-in for the YouTube Android Player API, which can't be had here: it is not served.
package com.google.android.youtube.player;

/**
 * Unlike the YouTube Player API, it declares few player methods, PlayerStyle has only DEFAULT, and
 * ErrorReason has only two values.
 */
public interface YouTubePlayer {
    void loadVideo(String videoId);

    void play();

    void setFullscreenControlFlags(int flags);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum PlayerStyle {DEFAULT}

    enum ErrorReason {USER_DECLINED_RESTRICTED_CONTENT, NOT_PLAYABLE}
}
