/*
 * Plays one YouTube video in a player fragment nested inside this fragment's view, using a video
 * id and item details taken from the arguments. onCreate reads the arguments and retains the
 * instance. onCreateView adds a new player fragment and initializes it, and on first
 * initialization it loads and plays the video and listens for its state. When the video starts, an
 * optional VideoReadyListener is told. When playback fails because content is restricted or not
 * playable while the device is online, it opens FeedDetailActivity with the stored item details
 * and finishes the host activity.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.feed_detail.FeedDetailActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YoutubeFragment extends Fragment{
    private String yotubeVideoId;

    /**
     * This field and the next four are read here only to pass on as extras to FeedDetailActivity
     * after a playback error.
     */
    private String jsonObjectString;
    private boolean shouldOpenInNewWindow;
    private String pathofBmp;
    private String agoString;
    private String SubCategoryName;
    /**
     * Set in onAttach and cleared in onDetach, so null means the fragment is detached; onError
     * checks for that.
     */
    private Context context;
    private static final String TAG = "YoutubeFragment :";

    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        context = context1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    YouTubePlayerSupportFragment youTubePlayerFragment = null;
    /**
     * Told when the video starts, and only if it has been set.
     */
    VideoReadyListener videoReadyListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the fields across configuration changes, but onCreateView still runs
        // again and builds a new player each time.
        setRetainInstance(true);
        if (getArguments() != null) {
            yotubeVideoId = getArguments().getString("yotubeVideoId");

            jsonObjectString = getArguments().getString("jsonObjectString");
            // getBoolean returns false when the key is absent.
            shouldOpenInNewWindow= getArguments().getBoolean( "shouldOpenInNewWindow" );
            pathofBmp = getArguments().getString("pathofBmp");
            agoString = getArguments().getString("agoString");
            SubCategoryName = getArguments().getString("SubCategoryName");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.you_tube_api, container, false);

        try {
            youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();

            // A fresh player fragment is put in R.id.youtube_layout on every onCreateView, in the
            // child manager so its life follows this fragment; it replaces the player that the
            // child manager restores when this retained fragment's view is rebuilt.
            getChildFragmentManager().beginTransaction().replace(R.id.youtube_layout, youTubePlayerFragment).commit();

            // Initialize the YouTube player
            youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    // A restored player keeps its own video and state, so loading, playing and
                    // attaching the state listener happen only on the first initialization.
                    if (!wasRestored) {

                        // Player design
                        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                        // String Video Id
                        player.loadVideo(yotubeVideoId);

                        // loadVideo queues the video by id, and play starts it.
                        player.play();

                        player.setFullscreenControlFlags(1);

                        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {

                            }

                            @Override
                            public void onLoaded(String s) {

                            }

                            @Override
                            public void onAdStarted() {

                            }

                            @Override
                            public void onVideoStarted() {
                                if (videoReadyListener != null){
                                    videoReadyListener.OnVideoReady();
                                }
                            }

                            @Override
                            public void onVideoEnded() {

                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                                Log.i("YonError", errorReason.toString());
                                // An error that arrives after detach has no screen to show it on.
                                if (context == null) return;
                                // Shown for every error before the checks below.
                                Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                                // Only these two content errors while online lead to the detail
                                // screen. Any other error, or either of these while offline, gets
                                // only the toast.
                                if(errorReason != null
                                        && (errorReason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT
                                        || errorReason == YouTubePlayer.ErrorReason.NOT_PLAYABLE)
                                        && FunctionStack.isNetworkConnected(context)){
                                    // The extras carry the stored item so the detail screen can
                                    // show it without the player.
                                    Intent goToFullDetailsPage = new Intent(getActivity(), FeedDetailActivity.class);
                                    goToFullDetailsPage.putExtra("isComeFromSerchActivity", false);
                                    goToFullDetailsPage.putExtra( "JSONObjectInString", jsonObjectString );
                                    // FLAG_ACTIVITY_NEW_TASK allows the start from a listener
                                    // callback whatever context kind getActivity returns.
                                    goToFullDetailsPage.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                    goToFullDetailsPage.putExtra( "shouldOpenInNewWindow", shouldOpenInNewWindow );
                                    goToFullDetailsPage.putExtra( "photourl", pathofBmp );
                                    goToFullDetailsPage.putExtra("agoString", agoString);
                                    goToFullDetailsPage.putExtra("MainCategoryName", "");
                                    goToFullDetailsPage.putExtra("SubCategoryName", SubCategoryName);
                                    // The cast assumes the attached context is an Activity;
                                    // finishing it closes the failed player screen once the detail
                                    // screen starts.
                                    startActivity(goToFullDetailsPage);
                                    ((Activity) context).finish();
                                }
                            }
                        });

                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                    YouTubeInitializationResult errorReason) {
                    // Initialization failure is only reported to the user and logged, and no video
                    // is loaded.
                    String errorMessage =errorReason.toString();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    Log.d("errorMessage:", errorMessage);
                }
            });


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return view;
    }

    public interface VideoReadyListener{
        void OnVideoReady();
        void OnClick();
    }
}
