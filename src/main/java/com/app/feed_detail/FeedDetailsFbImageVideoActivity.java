/*
 * Shows one feed item, passed in as a JSON string in the launching intent, either as a photo that
 * can be saved to storage or as a video streamed through ExoPlayer, chosen by the item's
 * mediaType. onCreate reads the intent, inflates one of two layouts, binds that layout's views,
 * then wires like, dislike, bookmark and share controls. Like state is kept in DatabaseHandler as
 * -1 (no stored reaction), 1 (liked) or 0 (disliked) and mirrored to the server. The bookmarked
 * field only flips when the bookmark web service answers through onRemoteCallComplete. For videos
 * the player is built in onStart/onResume and released in onPause/onStop, saving window, position
 * and play flag in fields that the next build reads.
 */
package com.app.feed_detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.MyBounceInterpolator;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.database.DatabaseHandler;
import com.app.local_log.LocalLog;
import com.app.login.LoginActivity;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.ItemData;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.NDSpinner;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
import com.app.trendis.SpinnerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements two callbacks: LikeServerCallComplete reopens the one-request-at-a-time gate for
 * likes, and GetWSResonseListener receives the bookmark service result that actually toggles the
 * bookmark state.
 */
public class FeedDetailsFbImageVideoActivity extends AppCompatActivity implements LikeServerCallComplete,StartAsyncWebservice.GetWSResonseListener {

    /**
     * actionBarMenu and footer are the overlay bars that toggleControls hides and shows together;
     * footer is also hidden whenever the video screen is in landscape.
     */
    private LinearLayout actionBarMenu, footer, bookmarkLayout;
    private PopupWindow bookmarkPopup;

    /**
     * imageView is bound only by initImageViews, so it stays null on the video layout;
     * getCachedImagePath checks for that null before using it.
     */
    private ImageView imageView, downloadButton, likeButton, bookmarkButton, dislikeButton;
    private WebView descriptionWebView;
    private TextView agoTextView;
    /**
     * imageUrl, description and sourceLink fall back to "NA" when their JSON key is absent, and
     * share logic tests imageUrl against "NA". cachedImagePath starts as "", meaning no shared
     * copy of the image has been saved yet.
     */
    private String imageUrl, sourceLink, description, mediaType, feedType, cachedImagePath = "", subCategory, mainCategory, title,
            feedId, profileName, sourceUrl;
    private String agoString;
    /**
     * The "= false" initializer applies only to openInNewWindowFlag; the other flags start false
     * by Java default. spinnerInitialized lets the share listener ignore the selection event the
     * spinner fires during setup.
     */
    private boolean bookmarked, controlsVisible,spinnerInitialized,comesFromNotification,comesFromSearch,openInNewWindowFlag = false;
    private ProgressBar progressBar;
    private ImageView shareButton;
    private NDSpinner shareSpinner;
    private JSONObject feedJson;
    private String feedJsonString;
    private DatabaseHandler databaseHandler;
    /**
     * Cleared when a like request starts and set again in onServerCallCompleted, so at most one
     * like request is in flight; taps made meanwhile still update the local database but are not
     * sent.
     */
    private boolean canSendLike = true;
    /**
     * Image URI from the launching intent, attached as the stream when sharing a photo to
     * WhatsApp.
     */
    private String photoUrl;
    private String logTag = "FeedDetFbImgVdoActivity";
    private int imageHeight;

    /**
     * Static, so every instance shares one meter; it is passed only to the DASH chunk data source
     * in buildMediaSource.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;
    /**
     * playWhenReady, playbackWindow and playbackPosition are written by releasePlayer just before
     * the player is destroyed and handed to the next player in initializePlayer.
     */
    private boolean playWhenReady = true;
    private int playbackWindow;
    /**
     * Text label kept in step with the player state by the listener in initializePlayer: loading,
     * playing, paused, stopped or idle.
     */
    private String playbackState;
    private long playbackPosition;
    private RelativeLayout videoContainer;
    private PlayerView playerView;
    /**
     * A single MediaPlayer is reused for both the like and dislike sounds; each tap stops and
     * resets it before loading the next asset.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // readIntentData must run before the mediaType check below, because mediaType is only set
        // once the intent JSON is parsed; it assumes the JSON carried mediaType.
        super.onCreate(savedInstanceState);
        prepareActivity();
        applyStatusBarColor();
        readIntentData();
        // Compared case-insensitively; any other value, such as "photo" or "link", takes the image
        // layout.
        if (mediaType.equalsIgnoreCase("video")) {
            setContentView(R.layout.videoview_main);
            initVideoViews();
            // The bookmark hint keeps appearing until IS_BOOKMARK_USED is stored, which happens on
            // the first bookmark tap or when the hint popup is dismissed.
            if (!FunctionStack.getSharedBoolean(this,"IS_BOOKMARK_USED")){
                showBookmarkHint(bookmarkButton);
            }
            setPlayerClickListener();
            // Layout and configuration errors here are logged and swallowed so the screen still
            // opens.
            try{
             // Portrait sizing to start with; onConfigurationChanged switches the container to
             // full width when the device rotates to landscape.
             RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               if(videoContainer!=null){
                videoContainer.setLayoutParams(params);
                videoContainer.requestLayout();}
                // onConfigurationChanged runs only on a change, so a screen that starts in
                // landscape needs the footer hidden here.
                if((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
                    if(footer!=null) {
                        footer.setVisibility(View.GONE);
                    }
                }
               }catch(Exception e){
                LocalLog.writeLog(logTag,"While getting configuration ",e);
                Log.i(logTag,"While getting configuration ");
            }
        } else {
            setContentView(R.layout.activity_feed_detail_new);
            initImageViews();
            if (!FunctionStack.getSharedBoolean(this,"IS_BOOKMARK_USED")){
                showBookmarkHint(bookmarkButton);
            }
            // Glide loads the image asynchronously, so the view may still be empty when the
            // handlers below are attached.
            displayImageData(imageUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleControls();
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From API 23 storage access is a runtime permission; request code 200 is
                    // matched in onRequestPermissionsResult, which only shows a toast on grant, so
                    // the user taps download again to save.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (FunctionStack.hasPermission(FeedDetailsFbImageVideoActivity.this, FunctionStack.storagePermission)){
                            downloadImage();
                        }else {
                            requestPermissions(new String[]{FunctionStack.storagePermission}, 200);
                        }
                    }else {
                        downloadImage();
                    }
                    // Analytics failures are caught and ignored so they never affect the download
                    // itself.
                    try {
                        if((FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this))!=null){
                            Bundle bundle = new Bundle();
                            bundle.putString("feed_type", feedType);
                            bundle.putString("category", subCategory);
                            FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this).logEvent("download_content", bundle);
                        }
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this).logDownload_contentEvent(feedType,mainCategory,feedId,title,profileName);
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Runs for both layouts; these calls need databaseHandler and the bound views, which both
        // init methods create.
        displayFeedDetails();
        displayPreviousBookmark();
        displayLikeStatus(feedId);
        // Sends the current state to the server; the bookmarked flag and icon change only later,
        // in onRemoteCallComplete, once the call succeeds.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBookmark(bookmarked);
                FunctionStack.setSharedBoolean(FeedDetailsFbImageVideoActivity.this,"IS_BOOKMARK_USED",true);
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this).logBookmark_contentEvent(mediaType,feedType,mainCategory,feedId,title,profileName);

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button just opens the spinner's dropdown; the chosen target is handled
                // by myItemSelectedListener.
                shareSpinner.performClick();
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound plays only when the LIKE_SOUND preference is set.
                if(FunctionStack.getSharedBoolean(FeedDetailsFbImageVideoActivity.this,"LIKE_SOUND")){
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    try {
                        // reset returns the player to its idle state so setDataSource can be
                        // called again after an earlier sound.
                        mediaPlayer.reset();
                        // openFd locates the asset inside the package by offset and length, which
                        // is why all three values are passed to setDataSource.
                        AssetFileDescriptor afd = getAssets().openFd("trendis_like.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Animation myAnim = AnimationUtils.loadAnimation(FeedDetailsFbImageVideoActivity.this, R.anim.bounce);

                // Use custom animation interpolator to achieve the bounce effect
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);

                likeButton.startAnimation(myAnim);
                // Like state transitions: -1 inserts a liked row and sends 1; 1 means liked
                // already, so the row is deleted and nothing is sent; 0 (disliked) is updated to 1
                // and sends 1. Example: a disliked item tapped once becomes liked and both icons
                // switch.
                int likeStatus = databaseHandler.getLikeStatus(feedId);
                if (likeStatus == -1) {
                    databaseHandler.insertLikeFeed(FeedDetailsFbImageVideoActivity.this, feedJson, 1);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeToServer(1);
                } else if (likeStatus == 1) {
                    databaseHandler.deleteLikeFeed(FeedDetailsFbImageVideoActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {
                    databaseHandler.updateLikeFeed(FeedDetailsFbImageVideoActivity.this, feedId, 1);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeToServer(1);
                }
                // Local broadcast so other screens can refresh their like and bookmark state.
                Intent intent1 = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(FeedDetailsFbImageVideoActivity.this).sendBroadcast(intent1);
                if((FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this))!=null){
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this).logLike_DislikeEvent(profileName,1);}
                if((FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this))!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_name",profileName);
                    bundle.putInt("Like Value",1);
                    FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this).logEvent("LikeDislikeContent", bundle);
                }
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound plays only when the DISLIKE_SOUND preference is set.
                if(FunctionStack.getSharedBoolean(FeedDetailsFbImageVideoActivity.this,"DISLIKE_SOUND")){
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    try {
                        mediaPlayer.reset();
                        AssetFileDescriptor afd = getAssets().openFd("trendis_dislike.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Animation myAnim = AnimationUtils.loadAnimation(FeedDetailsFbImageVideoActivity.this, R.anim.bounce);

                // Use custom animation interpolator to achieve the bounce effect
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);

                dislikeButton.startAnimation(myAnim);
                // Mirror of the like logic: -1 inserts a disliked row and sends 0; 0 deletes the
                // row with no server call; 1 (liked) is updated to 0 and sends 0.
                int likeStatus = databaseHandler.getLikeStatus(feedId);
                if (likeStatus == -1) {
                    databaseHandler.insertLikeFeed(FeedDetailsFbImageVideoActivity.this, feedJson, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeToServer(0);
                } else if (likeStatus == 0) {
                    databaseHandler.deleteLikeFeed(FeedDetailsFbImageVideoActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {
                    databaseHandler.updateLikeFeed(FeedDetailsFbImageVideoActivity.this, feedId, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeToServer(0);
                }
                Intent intent1 = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(FeedDetailsFbImageVideoActivity.this).sendBroadcast(intent1);
                if((FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this))!=null){
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this).logLike_DislikeEvent(profileName,0);
                }
                if((FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this))!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_name",profileName);
                    bundle.putInt("Like Value",0);
                    FirebaseAnalytics.getInstance(FeedDetailsFbImageVideoActivity.this).logEvent("LikeDislikeContent", bundle);
                }
            }
        });
    }

    /**
     * Reports a like (1) or dislike (0) when a network is available and no earlier like request is
     * still pending. feedKey joins feed type and id, e.g. feedType "Reddit" and id "123" give
     * "Reddit_123".
     */
    private void sendLikeToServer(int val) {
        if (FunctionStack.isNetworkConnected(FeedDetailsFbImageVideoActivity.this)) {
            JSONObject likeObj = new JSONObject();
            try {
                likeObj.put("associatedUserID", FunctionStack.getProfileId(FeedDetailsFbImageVideoActivity.this));
                likeObj.put("feedKey", feedType+"_"+ feedId);
                likeObj.put("likeType", val);
                likeObj.put("createdDateTime", System.currentTimeMillis());
                JSONObject jobj = new JSONObject();
                jobj.put("id", feedId);
                jobj.put("feedType", feedType);
                jobj.put("mediaType", mediaType);
                jobj.put("categoryId", mainCategory);
                jobj.put("subcategoryId", subCategory);
                jobj.put("prof_name", profileName);
                likeObj.put("feedItem", jobj);
            } catch (Exception e) {
            }
            String locality = FunctionStack.getSharedString(FeedDetailsFbImageVideoActivity.this, "DEVICE_LOCALITY");
            String profileID = FunctionStack.getSharedString(FeedDetailsFbImageVideoActivity.this, "SP_KEY_FB_PROFILE_ID");
            String accessToken = FunctionStack.getSharedString(FeedDetailsFbImageVideoActivity.this, "SP_KEY_FB_ACCESS_TOKEN");
            // The gate reopens only through onServerCallCompleted, so it stays closed until the
            // task reports back.
            if (canSendLike) {
                new SendLikeDataAsynTask(FeedDetailsFbImageVideoActivity.this, likeObj.toString(), locality, profileID, accessToken).execute(Webservices.getLikeUrl());
                canSendLike = false;
            }
        }
    }

    /**
     * Starts both buttons on their white outline icons, then swaps in the filled icon for a stored
     * like (1) or dislike (0); any other value leaves the icons set by the layout.
     */
    private void displayLikeStatus(String feedId) {
        int val = databaseHandler.getLikeStatus(feedId);
        if (val == -1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
        } else if (val == 1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
        } else if (val == 0) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
        }
    }

    /**
     * Saves the displayed bitmap once and remembers its path in cachedImagePath, so later calls
     * reuse the saved file. Returns "" on the video layout (no imageView), when no bitmap is drawn
     * yet, or after an error, which resets the path so a later call tries again.
     */
    private String getCachedImagePath() {
        try {
            if (imageView != null) {
                imageView.buildDrawingCache();
                Bitmap bmDetail = imageView.getDrawingCache();
                if (cachedImagePath.equalsIgnoreCase("") && bmDetail != null) {
                    cachedImagePath = FunctionStack.saveSharedImage(FeedDetailsFbImageVideoActivity.this, bmDetail, feedId, true);
                }
            }
        } catch (Exception e) {
            cachedImagePath = "";
        }
        return cachedImagePath;
    }

    /**
     * Landscape widens the video container to match_parent and hides the footer; portrait returns
     * to wrap_content and shows it again. Null checks are needed because the image layout binds no
     * videoContainer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(videoContainer!=null){
            videoContainer.setLayoutParams(params);
            videoContainer.requestLayout();}
            if(footer!=null){
            footer.setVisibility(View.GONE);}
            setLandscapeSystemUi();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(videoContainer!=null){
            videoContainer.setLayoutParams(params);
            videoContainer.requestLayout();}
            if(footer!=null){
            footer.setVisibility(View.VISIBLE);}
            setPortraitSystemUi();
        }
    }

    /**
     * Shows the hint and dismisses it after 1500 ms; the try covers the popup having been
     * dismissed already or the window having gone.
     */
    private void showBookmarkHint(final View anchorView) {
        showBookmarkPopup(anchorView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bookmarkPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Builds the bookmark hint popup; being focusable with a background drawable, it is also
     * dismissed by an outside touch.
     */
    @SuppressLint("InflateParams")
    private void showBookmarkPopup(final View anchorView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null) {
            popupView = inflater.inflate(R.layout.popup_bookmark, null);
        }
        bookmarkPopup = new PopupWindow(
                popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        bookmarkPopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Posting to the anchor delays showing until the anchor is attached and laid out, so its
        // getX/getY offsets are real values.
        anchorView.post(new Runnable() {
            public void run() {
                bookmarkPopup.showAsDropDown(anchorView,
                        (int) anchorView.getX(), (int) anchorView.getY());
            }
        });

        // Any dismissal, including the timed one in showBookmarkHint, stores IS_BOOKMARK_USED, so
        // the hint appears on at most one opening of this screen.
        bookmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FunctionStack.setSharedBoolean(FeedDetailsFbImageVideoActivity.this, "IS_BOOKMARK_USED", true);
            }
        });
    }

    /**
     * Saves the bitmap currently drawn in imageView rather than downloading imageUrl again; the
     * toast appears only when saveBitmap returns a non-null result, and errors are only printed.
     */
    private void downloadImage() {
        try {
            imageView.buildDrawingCache();
            Bitmap bm = imageView.getDrawingCache();
            String myUri = FunctionStack.saveBitmap(bm, false);
            if (myUri != null) {
                Toast.makeText(FeedDetailsFbImageVideoActivity.this, "Image download successfully on your sdcard.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the description in a WebView as HTML and picks the source icon beside the age text
     * by feedType.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void displayFeedDetails() {
        try {
            int start = 0;
            int length = 0;
            SpannableString str = new SpannableString(description);
            FunctionStack.InternalURLSpan span = new FunctionStack.InternalURLSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FeedDetailsFbImageVideoActivity.this, "hiiiiiiiiiii", Toast.LENGTH_SHORT).show();
                }
            });
            str.setSpan(span, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agoTextView.setText(String.format(" %s", agoString));
            descriptionWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Linkify.ALL turns web addresses, emails and phone numbers in the text into links
            // before the HTML is built.
            Spannable spans = new SpannableString(description);
            Linkify.addLinks(spans, Linkify.ALL);
            // Both spans cover the whole text, from 0 to description.length(), so the entire
            // description shows as white bold.
            spans.setSpan(new ForegroundColorSpan(Color.WHITE), 0, description.length(), 0);
            spans.setSpan(new StyleSpan(Typeface.BOLD), 0, description.length(), 0);
            String txtDesc = Html.toHtml(spans);
            // "<br>" puts a blank line above the text; about:blank as base URL means relative
            // links have no base to resolve against.
            descriptionWebView.loadDataWithBaseURL("about:blank", "<br>" + txtDesc, "text/html", "utf-8", null);
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.getSettings().setLoadWithOverviewMode(true);
            descriptionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            descriptionWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    FunctionStack.openCustomTab(FeedDetailsFbImageVideoActivity.this, url);
                    return true;
                }
            });
            // Matched case-insensitively; any type not listed, Facebook included, gets the
            // Facebook icon.
            if (feedType.equalsIgnoreCase("Reddit")) {
                agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.ic_reddit_white), null, null, null);
            } else if (feedType.equalsIgnoreCase("Twitter")) {
                agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.ic_twitter_white), null, null, null);
            } else if (feedType.equalsIgnoreCase("Instagram")) {
                agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_instagram_white), null, null, null);
            } else if (feedType.equalsIgnoreCase("Pinterest")) {
                agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.ic_pinterest_white), null, null, null);
            } else {
                agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.com_facebook_button_icon_white), null, null, null);
            }
        } catch (Exception e) {
            Log.e(logTag,e.getMessage());
        }
    }

    /**
     * bookmarked starts false, so the stored bookmark in the database decides the icon on first
     * display: red when bookmarked, white otherwise.
     */
    private void displayPreviousBookmark() {
        if (!bookmarked && databaseHandler.isBookmarked(feedId)) {
            bookmarked = true;
        }
        try {
            if (bookmarked) {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
            } else {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag,"While DisplayPreviousBookmark",e);
        }
    }

    /**
     * Only the video layout binds playerView, so on the image layout no listener is set.
     */
    private void setPlayerClickListener() {
        if(playerView!=null){
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });}
    }

    /**
     * Reopens this item in FeedDetailActivity after a login, passing the original JSON and a
     * cached image path. onActivityResult here acts only on 444, not on request code 211.
     */
    private void openFeedDetailActivity() {
        Intent webViewIntent = new Intent(this, FeedDetailActivity.class);
        webViewIntent.putExtra("JSONObjectInString", feedJsonString);
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webViewIntent.putExtra("isComeFromSerchActivity" ,false);
        webViewIntent.putExtra("shouldOpenInNewWindow", openInNewWindowFlag);
        webViewIntent.putExtra("photourl", getCachedImagePath());
        webViewIntent.putExtra("agoString", agoString);
        webViewIntent.putExtra("MainCategoryName", mainCategory);
        webViewIntent.putExtra("SubCategoryName", subCategory);
        startActivityForResult(webViewIntent, 211);
    }

    /**
     * Reads intent extras, then parses the feed JSON. mediaType, id and feedType use getString and
     * throw when missing; the catch only logs, so every field after the failing key stays unset.
     */
    private void readIntentData() {
        feedJsonString = getIntent().getStringExtra("jsonFeedObject");
        agoString = getIntent().getStringExtra("agoString");
        mainCategory = getIntent().getStringExtra("MainCategoryName");
        subCategory = getIntent().getStringExtra("SubCategoryName");
        imageHeight = getIntent().getIntExtra("newHeight",0);
        long startTime = getIntent().getLongExtra("duration",0);
        try{
            comesFromNotification = getIntent().getBooleanExtra("comesFromNotif", false);
            comesFromSearch = getIntent().getBooleanExtra("isComeFromSerchActivity", false);
            this.photoUrl = getIntent().getStringExtra("photourl");
        } catch (Exception e){
            Log.e(logTag,"reached in FeedDetail page" + e.getMessage());
        }
        try{
            // This analytics call runs before the JSON below is parsed, so the feed fields it
            // passes hold their values from before parsing.
            if(getIntent().getBooleanExtra("isComeFromNotiActivity",false)) {
               FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(this).logClick_notificationEvent(feedType,mediaType,"",feedId,title,"");
            }
        } catch (Exception e){}
        try {
            feedJson = new JSONObject(feedJsonString);
            // has() guards optional keys, so a missing imageURL becomes "NA" instead of an
            // exception.
            imageUrl = feedJson.has("imageURL") ? feedJson.getString("imageURL") : "NA";
            description = feedJson.has("description") ? feedJson.getString("description") : "NA";
            sourceLink = feedJson.has("sourceLink") ? feedJson.getString("sourceLink") : "NA";
            mediaType = feedJson.getString("mediaType");
            feedId = feedJson.getString("id");
            if(feedJson.has("source")) {
                sourceUrl = feedJson.getString("source");
            }
            feedType  = feedJson.getString("feedType");
            if (feedJson.has("prof_name")) {
                profileName = feedJson.getString("prof_name");
            }
            if(feedJson.has("title")){
                title  = feedJson.getString("title");
            }
            if(feedJson.has("is_newWindow")){
                openInNewWindowFlag  = feedJson.getBoolean("is_newWindow");
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag,"While getting intent data ",e);
        }
    }

    /**
     * From Lollipop, the translucent flag must be cleared and system bar backgrounds enabled for
     * setStatusBarColor to take effect; older versions keep the default status bar.
     */
    private void applyStatusBarColor() {
        Window window = this.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    private void prepareActivity() {
    }

    /**
     * Binds the video layout: there is no imageView, and the player controller stays hidden until
     * playback reaches READY.
     */
    private void initVideoViews() {
        likeButton = (ImageView) findViewById(R.id.imgFeedLike);
        dislikeButton = (ImageView) findViewById(R.id.imgFeedDislike);
        descriptionWebView = (WebView) findViewById(R.id.textImgFeedDesc);
        bookmarkLayout = (LinearLayout) findViewById(R.id.LinFeedBookmark);
        agoTextView = (TextView) findViewById(R.id.agoString);
        actionBarMenu = (LinearLayout) findViewById(R.id.linActionBarMenu);
        footer = (LinearLayout) findViewById(R.id.linFooter);
        videoContainer = (RelativeLayout)findViewById(R.id.relativeLayout2);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        playerView = (PlayerView) findViewById(R.id.video_viewExo);
        playerView.hideController();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bookmarkButton = (ImageView) findViewById(R.id.imgFeedBookmark);
        shareButton = (ImageView) findViewById(R.id.action_share);
        databaseHandler = new DatabaseHandler(getApplicationContext());
        ArrayList<ItemData> shareItems = new ArrayList<>();
        // The two trailing spaces after the Facebook label are harmless for routing because the
        // listener trims names before comparing.
        shareItems.add(new ItemData(ConstantStack.FACEBOOK + "  ", R.drawable.share_facebook));
        shareItems.add(new ItemData(ConstantStack.TWITTER, R.drawable.share_twitter));
        shareItems.add(new ItemData(ConstantStack.WHATSAPP, R.drawable.share_whatsapp));
        shareItems.add(new ItemData(ConstantStack.EMAIL, R.drawable.share_email));
        shareSpinner = (NDSpinner) findViewById(R.id.spinner1);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, R.id.txt, shareItems);
        shareSpinner.setAdapter(spinnerAdapter);
        shareSpinner.setOnItemSelectedListener(new myItemSelectedListener());
    }

    /**
     * Binds the image layout; it has no player view or video container, so those fields stay null.
     */
    private void initImageViews() {
        likeButton = (ImageView) findViewById(R.id.imgFeedLike);
        dislikeButton = (ImageView) findViewById(R.id.imgFeedDislike);
        imageView = (ImageView) findViewById(R.id.imgFeedDetail);
        bookmarkLayout = (LinearLayout) findViewById(R.id.LinFeedBookmark);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        descriptionWebView = (WebView) findViewById(R.id.textImgFeedDesc);
        agoTextView = (TextView) findViewById(R.id.agoString);
        actionBarMenu = (LinearLayout) findViewById(R.id.linActionBarMenu);
        footer = (LinearLayout) findViewById(R.id.linFooter);
        bookmarkButton = (ImageView) findViewById(R.id.imgFeedBookmark);
        shareButton = (ImageView) findViewById(R.id.action_share);
        databaseHandler = new DatabaseHandler(getApplicationContext());
        ArrayList<ItemData> shareItems = new ArrayList<>();
        shareItems.add(new ItemData(ConstantStack.FACEBOOK + "  ", R.drawable.share_facebook));
        shareItems.add(new ItemData(ConstantStack.TWITTER, R.drawable.share_twitter));
        shareItems.add(new ItemData(ConstantStack.WHATSAPP, R.drawable.share_whatsapp));
        shareItems.add(new ItemData(ConstantStack.EMAIL, R.drawable.share_email));
        shareSpinner = (NDSpinner) findViewById(R.id.spinner1);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, R.id.txt, shareItems);
        shareSpinner.setAdapter(spinnerAdapter);
        shareSpinner.setOnItemSelectedListener(new myItemSelectedListener());
    }

    /**
     * Routes a share choice by the item's trimmed label; the first call, fired while the spinner
     * is set up, only sets spinnerInitialized.
     */
    private class myItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ItemData itemData = (ItemData) parent.getItemAtPosition(position);
            String name = itemData.getText();
            if (spinnerInitialized) {
                AppEventsLogger logger = AppEventsLogger.newLogger(FeedDetailsFbImageVideoActivity.this);
                // Deep link to this item, used by most targets; sourceLink is shared instead for
                // Facebook feeds and link items.
                String deepLink = FunctionStack.buildDeepLink(feedId,sourceLink,openInNewWindowFlag,mediaType);
                if (name.trim().equals(ConstantStack.FACEBOOK)) {
                    // Facebook sharing needs a logged-in session; otherwise openLogin runs and
                    // nothing is shared.
                    if (FunctionStack.isFacebookLoggedIn()) {
                        if (feedType.equalsIgnoreCase("Facebook")) {
                            FunctionStack.shareLinkDialog(FeedDetailsFbImageVideoActivity.this, sourceLink);
                        } else {
                            // A photo with an image tries a photo share from the cached bitmap; if
                            // sharePhotoDialog returns false, the link is shared with a title
                            // instead.
                            if (mediaType.equalsIgnoreCase("photo")) {
                                try {
                                    if (!imageUrl.equalsIgnoreCase("NA")) {
                                        try {
                                            Bitmap bitmap = FunctionStack.getBitmapFromUri(FeedDetailsFbImageVideoActivity.this, Uri.parse(getCachedImagePath()));
                                            bitmap = FunctionStack.prepareShareBitmap(bitmap);
                                            if (!FunctionStack.sharePhotoDialog(FeedDetailsFbImageVideoActivity.this, bitmap)) {
                                                FunctionStack.shareLinkWithTitle(FeedDetailsFbImageVideoActivity.this, sourceLink);
                                            }
                                        } catch (Exception e) {
                                            LocalLog.writeLog(logTag, "while sharing Fb", e);
                                        }
                                    } else {
                                        FunctionStack.shareLinkDialog(FeedDetailsFbImageVideoActivity.this, sourceLink);
                                    }
                                } catch (Exception e) {
                                    Log.e(logTag,e.toString());
                                }
                            } else {
                                FunctionStack.shareLinkDialog(FeedDetailsFbImageVideoActivity.this, sourceLink);
                            }
                        }
                        logger.logEvent("Facebook shared:" + mediaType);
                    } else {
                        openLogin();
                    }
                } else if (name.trim().equals(ConstantStack.TWITTER)) {
                    // Twitter feeds share sourceLink through the web share page in ShareActivity;
                    // photos share the deep link through the installed app or the web page; links
                    // share sourceLink; anything else shares the deep link.
                    if (feedType.equalsIgnoreCase("Twitter")) {
                        String twitterStr = "https://twitter.com/share?url=" + sourceLink + "&text=shared via :www.feedapp.example";
                        Intent intent = new Intent(FeedDetailsFbImageVideoActivity.this, ShareActivity.class);
                        intent.putExtra("weblink", twitterStr);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (mediaType != null && mediaType.equalsIgnoreCase("photo")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // Setting the package sends the intent straight to the Twitter app,
                            // skipping the chooser.
                            boolean isTwitterInstalled = FunctionStack.isPackageInstalled("com.twitter.android", FeedDetailsFbImageVideoActivity.this);
                            if (isTwitterInstalled) {
                                intent.putExtra(Intent.EXTRA_TEXT, deepLink);
                                intent.setType("text/plain");
                                intent.setPackage("com.twitter.android");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                String twitterStr = "https://twitter.com/share?url=" + deepLink + "&text=shared via :www.feedapp.example";
                                Intent i = new Intent(FeedDetailsFbImageVideoActivity.this, ShareActivity.class);
                                i.putExtra("weblink", twitterStr);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            Log.e(logTag, e.toString());
                        }
                    } else if (mediaType != null && mediaType.equalsIgnoreCase("link")) {
                        FunctionStack.shareToTwitter(FeedDetailsFbImageVideoActivity.this, sourceLink, mediaType);
                    } else {
                        FunctionStack.shareToTwitter(FeedDetailsFbImageVideoActivity.this, deepLink, mediaType);
                    }
                    logger.logEvent("Twitter shared:" + mediaType);
                } else if (name.trim().equals(ConstantStack.WHATSAPP)) {
                    boolean wasInstalled = false;
                    if (mediaType != null && mediaType.equalsIgnoreCase("Photo")) {
                        if (!imageUrl.equalsIgnoreCase("NA")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, "Source:" + feedType + "\n" + getResources().getString(R.string.message_share_via_whatsapp));
                                intent.setType("text/plain");
                                if (photoUrl != null && !photoUrl.equalsIgnoreCase("")) {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoUrl));
                                    intent.setType("image/*");
                                }
                                intent.setPackage("com.whatsapp");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(logTag,e.toString());
                            }
                            wasInstalled = true;
                        } else {
                            // shareToWhatsapp returns whether the share could be started; a false
                            // result leads to the toast below.
                            wasInstalled = FunctionStack.shareToWhatsapp(FeedDetailsFbImageVideoActivity.this, deepLink, mediaType, false);
                        }
                    } else if (mediaType != null && mediaType.equalsIgnoreCase("link")) {
                        wasInstalled = FunctionStack.shareToWhatsapp(FeedDetailsFbImageVideoActivity.this, sourceLink, mediaType, true);
                    } else {
                        wasInstalled = FunctionStack.shareToWhatsapp(FeedDetailsFbImageVideoActivity.this, deepLink, mediaType, false);
                    }
                    logger.logEvent("Whatsapp shared:" + mediaType);
                    if (!wasInstalled) {
                        Toast.makeText(FeedDetailsFbImageVideoActivity.this, "Unable to perform this operation", Toast.LENGTH_LONG).show();
                    }
                } else if (name.trim().equals(ConstantStack.EMAIL)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // A photo with an image is re-encoded through prepareShareBitmap, saved
                        // and shared as a file; videos and photos without an image share the deep
                        // link; other types share sourceLink with the share message.
                        if (mediaType != null && mediaType.equalsIgnoreCase("Photo")) {
                            if (!imageUrl.equalsIgnoreCase("NA")) {
                                Bitmap bitmap = FunctionStack.getBitmapFromUri(FeedDetailsFbImageVideoActivity.this, Uri.parse(getCachedImagePath()));
                                bitmap = FunctionStack.prepareShareBitmap(bitmap);
                                String uri = FunctionStack.saveSharedImage(FeedDetailsFbImageVideoActivity.this, bitmap,feedId, true);
                                FunctionStack.shareFile(FeedDetailsFbImageVideoActivity.this, uri, feedType);
                            } else {
                                FunctionStack.shareText(FeedDetailsFbImageVideoActivity.this, deepLink);
                            }
                        } else if (mediaType != null && mediaType.equalsIgnoreCase("video")) {
                            FunctionStack.shareText(FeedDetailsFbImageVideoActivity.this, deepLink);
                        } else {
                            String message = sourceLink + "\n" + getResources().getString(R.string.message_share_via);
                            FunctionStack.shareText(FeedDetailsFbImageVideoActivity.this, message);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        logger.logEvent("Email shared:" + mediaType);
                    } catch (Exception e) {
                        Log.e(logTag,e.toString());
                    }
                    logger.logEvent("Email shared:" + mediaType);
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailsFbImageVideoActivity.this).logShare_contentEvent(feedType,mediaType,"Email",mainCategory,feedId,title,profileName);
                }
            } else {
                // First selection event after setup, not a user choice.
                spinnerInitialized = true;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Sends the current state, not the new one: getBookmarkUrl(isBookmarked) picks the URL and the
     * feed JSON is the body. When offline, only a toast is shown and the state stays as it was.
     */
    void updateBookmark(boolean isBookmarked) {
        if (FunctionStack.isNetworkConnected(getApplicationContext())) {
            try {
                new StartAsyncWebservice(this, this, false).execute(Webservices.getBookmarkUrl(isBookmarked), feedJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * controlsVisible starts false, so the first tap shows the bars and the player controller; the
     * next tap hides them again.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
            if(playerView != null) {
                playerView.hideController();
            }
        } else {
            showControls();
            if(playerView != null) {
                playerView.showController();
            }
        }
    }

    /**
     * Unlike the player view, actionBarMenu and footer are used without null checks, so both
     * layouts must contain them.
     */
    private void hideControls() {
        actionBarMenu.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        controlsVisible = false;
    }

    @SuppressLint("InlinedApi")
    private void showControls() {
        actionBarMenu.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    /**
     * Wrapper that logs failures from bindImageToView locally instead of letting them reach
     * onCreate.
     */
    private void displayImageData(String screenImage) {
        try {
            bindImageToView(screenImage);
        } catch (Exception e) {
            LocalLog.writeLog(logTag,"While DisplayImageData ",e);
        }
    }

    /**
     * Glide with the activity ties the request to its lifecycle; on success the drawable goes
     * straight into imageView, and on failure the app background image is shown instead.
     */
    public void bindImageToView(String path) {
        try {
                Glide.with(FeedDetailsFbImageVideoActivity.this).load(path).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageView.setImageResource(R.drawable.app_background);
                    }
                });

        } catch (Exception e){
            Log.e(logTag,e.toString());
            LocalLog.writeLog(logTag,"bindImageToView :",e);
        }
    }

    /**
     * Reopens the gate closed in sendLikeToServer, allowing the next like or dislike to reach the
     * server.
     */
    @Override
    public void onServerCallCompleted() {
        canSendLike = true;
    }

    /**
     * REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new one; its
     * result arrives under request code 444.
     */
    private void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("isComesFromMainScreen", false);
        loginIntent.putExtra("isComesFromFeedDetail", true);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(loginIntent, 444);
    }

    /**
     * A login result with action "login" reopens the item in FeedDetailActivity and closes this
     * screen. Missing extras throw inside the try and are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            if (444 == requestCode && data != null) {
                try {
                    String action = data.getExtras().getString("action");
                    if (null != action && action.equalsIgnoreCase("login")) {
                        openFeedDetailActivity();
                        finish();
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag," onActivityResult :",e);
                }
            }
        }
    }

    /**
     * Only a trimmed result of "404" or "500" counts as failure; any other text is success and
     * flips bookmarked. Example: bookmarked false plus success gives true, a red icon and an
     * inserted database row.
     */
    @Override
    public void onRemoteCallComplete(String result, boolean status) {
        if (result.trim().equals("404") ||
                result.trim().equals("500")) {
            Toast.makeText(getBaseContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + result);
            try {
                if (bookmarked) {
                    bookmarked = false;
                    bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
                    databaseHandler.deleteBookmarkedFeed(getApplicationContext(), feedId);
                } else {
                    bookmarked = true;
                    bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
                    // mediaType is read again from the JSON here, so a JSONException aborts the
                    // insert and the broadcast after the flag has already changed.
                    databaseHandler.insertBookmarkedFeed(getApplicationContext(), feedJson, feedJson.getString("mediaType"), "SELECTED_COUNTRY", "all", 0);
                }
                Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(FeedDetailsFbImageVideoActivity.this).sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For request code 200: a grant shows a toast. A denial with rationale offers a dialog that
     * requests again. A denial without rationale, meaning "don't ask again" was chosen, opens the
     * app settings dialog unless the "Dialog" preference is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200: {
                if ( grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(FeedDetailsFbImageVideoActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(FunctionStack.storagePermission)){
                            new AlertDialog.Builder(FeedDetailsFbImageVideoActivity.this)
                                    .setTitle("Permission Denied.")
                                    .setMessage("Please allow the storage permission to FeedApp."+"\n"+"because without permission FeedApp can't access the SDcard.")
                                    .setNegativeButton("Request again", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{FunctionStack.storagePermission}, 200);
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                        }else if(!FunctionStack.getSharedBoolean(FeedDetailsFbImageVideoActivity.this,"Dialog")){
                            FunctionStack.showAppSettingsDialog(FeedDetailsFbImageVideoActivity.this);
                        }
                    }
                }
            }
        }
    }

    /**
     * super.onBackPressed already finishes the activity; handleBack adds launching the main screen
     * when this screen was opened from a notification, so the user lands in the app rather than
     * leaving it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBack();
    }

    private void handleBack(){
        if(comesFromSearch) {
            finish();
        } else {
            if(comesFromNotification) {
                startActivity(new Intent(this, MainDrawerActivity.class));
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Both onStart and onResume call initializePlayer; the player==null guard makes the second
     * call a no-op unless the player was released in between.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(mediaType.equalsIgnoreCase("video")) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mediaType.equalsIgnoreCase("video")) {
            initializePlayer();
        }
    }

    /**
     * onPause and onStop both release; the second call finds player null and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mediaType.equalsIgnoreCase("video")) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mediaType.equalsIgnoreCase("video")) {
            releasePlayer();
        }
    }

    /**
     * Builds a player only when none exists, attaches it to playerView, hands it the saved window,
     * position and play flag, and prepares the media source built from sourceUrl.
     */
    private void initializePlayer() {
        if(player==null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, new DefaultTrackSelector(), new DefaultLoadControl());
            if (playerView != null) {
                playerView.setPlayer(player);
            }
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(playbackWindow, playbackPosition);
            MediaSource mediaSource = buildMediaSource(Uri.parse(sourceUrl));
            player.prepare(mediaSource, true, false);
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    // BUFFERING shows the spinner; READY enables and shows the controller and
                    // hides the spinner; ENDED closes the screen, so a finished video returns to
                    // the previous screen.
                    switch (state) {
                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            playbackState = "loading";
                            break;
                        case Player.STATE_ENDED:
                            playbackState = "stopped";
                            finish();
                            break;
                        case Player.STATE_IDLE:
                            playbackState = "idle";
                            break;
                        case Player.STATE_READY:
                            if(playerView!=null){
                                playerView.setUseController(true);
                                playerView.showController();
                            }
                            progressBar.setVisibility(View.GONE);
                            // playWhenReady here is the callback parameter, which shadows the
                            // field of the same name.
                            playbackState = playWhenReady ? "playing" : "paused";
                            break;
                        default:
                            playbackState = "idle";
                            break;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
        }
    }

    // Picks the media source type from the file extension in the last path segment
    private MediaSource buildMediaSource(Uri uri) {
        // Uses substring tests on the last segment: "clip.mp4" or "song.mp3" get a progressive
        // extractor source, "index.m3u8" gets HLS, and anything else, such as "manifest.mpd", is
        // treated as DASH.
        String lastPath = uri.getLastPathSegment();
        if (lastPath.contains("mp3") || lastPath.contains("mp4")) {
            return new ExtractorMediaSource.Factory(
                    new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
        } else if (lastPath.contains("m3u8")) {
            return new HlsMediaSource.Factory(
                    new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
        } else {
            DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(
                    new DefaultHttpDataSourceFactory("ua", bandwidthMeter));
            DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer-codelab");
            return new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Position, window and play flag must be read before release, since the player cannot be
     * queried afterwards; nulling the field lets initializePlayer build a fresh one.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            playbackWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * Both orientations apply the same low-profile flag to the player view; the null check covers
     * the image layout.
     */
    private void setPortraitSystemUi(){
        if (playerView != null) {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private void setLandscapeSystemUi() {
        if (playerView != null) {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
