/*
 * Plays one feed's YouTube video and lets the user like, dislike, bookmark and share it. onCreate
 * reads the video id and the feed's JSON from the launching intent, fills the description and age
 * text, starts player initialization, and restores the bookmark and like icons from the local
 * DatabaseHandler. Like and dislike clicks update the local store at once and then post to the
 * server through SendLikeDataAsynTask; canSendLike blocks further posts until
 * onServerCallCompleted. Bookmark clicks wait for onRemoteCallComplete before changing any state.
 * Each of these changes sends the LIKE_DISLIKE_BRODCAST local broadcast, and player callbacks
 * either close the screen when the video ends or hand unplayable videos to FeedDetailActivity.
 */
package com.app.feed_detail;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.MyBounceInterpolator;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.database.DatabaseHandler;
import com.app.local_log.LocalLog;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.ItemData;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.NDSpinner;
import com.app.trendis.R;
import com.app.trendis.SpinnerAdapter;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends YouTubeBaseActivity so a YouTubePlayerView can be hosted here. It implements three
 * callbacks: LikeServerCallComplete for the like request, GetWSResonseListener for the bookmark
 * request, and OnInitializedListener for the player.
 */
public class YouTubeVideoActivity extends YouTubeBaseActivity implements LikeServerCallComplete, StartAsyncWebservice.GetWSResonseListener, YouTubePlayer.OnInitializedListener {
    /**
     * Mirrors whether this feed is in the local bookmark table. onCreate sets it from the
     * database, and it is flipped only after a successful bookmark request.
     */
    private boolean isBookmarked;
    private String videoId;
    private ImageView bookmarkIcon;
    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private PopupWindow bookmarkPopup;
    private String jsonObjectString;
    private JSONObject feedJson;
    private TextView descriptionText;
    private TextView agoTextView;
    private DatabaseHandler databaseHandler;
    private ImageView shareIcon;
    private LinearLayout footerLayout;
    private LinearLayout bookmarkContainer;
    /**
     * One player is shared by the like and dislike sounds, so a new click stops any sound still
     * playing before loading its own file.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Gate for like posts: it is cleared when a request starts and set again by
     * onServerCallCompleted, so at most one like request runs at a time.
     */
    private boolean canSendLike = true;
    private boolean openInNewWindow;
    private String agoText;
    private String feedId;
    /**
     * Holds the raw source link, which is what the Facebook share receives; the other share
     * targets get a deep link built from feedId.
     */
    private String shareUrl = "";
    private String sourceLink;
    private boolean comesFromNotification;
    private String mainCategoryName;
    private String subCategoryName;
    private String profName;
    private boolean comesFromSearch;
    /**
     * feedType and mediaType are fixed for this screen. sendLikeData joins feedType with the id to
     * form the like key.
     */
    private String feedType = "Youtube";
    private String mediaType = "Video";

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_video);
        // Status bar colouring needs API 21. The system-bar-backgrounds flag must be set and
        // translucency cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // Must run first: the hint popup below anchors to bookmarkIcon, and later steps use the
        // text views and the database handler that initViews creates.
        initViews();
        // Shows the bookmark hint until the flag is set, which happens when the popup is dismissed
        // or the bookmark control is first used.
        if (!FunctionStack.getSharedBoolean(this, "IS_BOOKMARK_USED"))
            showBookmarkPopup(bookmarkIcon);
        Intent intent = getIntent();
        videoId = intent.getStringExtra("yotubeVideoId");
        jsonObjectString = intent.getStringExtra("JSONObjectInString");
        try {
            // getString throws when a key is missing. An absent sourceLink or id therefore skips
            // the rest of this block, leaving feedId null and both origin flags false.
            feedJson = new JSONObject(jsonObjectString);
            shareUrl = feedJson.getString("sourceLink");
            sourceLink = feedJson.getString("sourceLink");
            feedId = feedJson.getString("id");
            // is_newWindow is optional and defaults to false. It is passed on to the deep link
            // builder and to FeedDetailActivity.
            if (feedJson.has("is_newWindow"))
                openInNewWindow = feedJson.getBoolean("is_newWindow");
            try {
                comesFromNotification = getIntent().getBooleanExtra("comesFromNotif", false);
                comesFromSearch = getIntent().getBooleanExtra("isComeFromSerchActivity",false);

            } catch (Exception e) {
                Log.e("YouTubeVideoActivity :", "reached in FeedDetail page" + e.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("YouTubeVideoActivity :", e.toString());

        }
        try {
            if (getIntent().getBooleanExtra("isComeFromNotiActivity", false))
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(this).logClick_notificationEvent(feedType, mediaType, "", feedId, title,"");
        } catch (Exception e) {
        }
        agoText = getIntent().getStringExtra("agoString");
        // The age text is shown with a leading space; string concatenation turns a missing extra
        // into " null".
        agoTextView.setText(" " + agoText);
        try {
            // description is read first, so if it is missing the exception also skips prof_name
            // and title, which then stay null for analytics and sharing.
            String description = feedJson.getString("description");
            if (feedJson.has("prof_name"))
                profName = feedJson.getString("prof_name");
            if (feedJson.has("title"))
                title = feedJson.getString("title");
            descriptionText.setText(description);
        } catch (Exception e) {
            LocalLog.writeLog("YouTubeVideoActivity :", "While getting intent data ", e);

        }
        try {
            mainCategoryName = intent.getStringExtra("MainCategoryName");
            subCategoryName = intent.getStringExtra("SubCategoryName");
        } catch (Exception e) {
        }
        Bundle args = new Bundle();
        args.putString("yotubeVideoId", videoId);
        args.putString("jsonObjectString", jsonObjectString);
        args.putBoolean("shouldOpenInNewWindow", openInNewWindow);
        args.putString("pathofBmp", "");
        args.putString("agoString", agoText);
        args.putString("SubCategoryName", subCategoryName);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization is asynchronous. Its result arrives in onInitializationSuccess or
        // onInitializationFailure on this activity.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        // isBookmarked is still false on a fresh onCreate, so the database is consulted here. If
        // the id cannot be read, "-1" is looked up instead.
        if (!isBookmarked) {
            String id = "-1";
            try {
                id = feedJson.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isBookmarked = databaseHandler.isBookmarked(id);
        }
        try {
            if (isBookmarked)
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
            else
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
        } catch (Exception e) {
            LocalLog.writeLog("YouTubeVideoActivity :", "While set book mark", e);
        }
        // Draws the like and dislike icons from the stored status before any click can change it.
        updateLikeIcons(feedId);
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionStack.getSharedBoolean(YouTubeVideoActivity.this, "LIKE_SOUND")) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    try {
                        // MediaPlayer must be back in the idle state before setDataSource.
                        // Stopping and resetting on each click lets the same player load the asset
                        // again.
                        mediaPlayer.reset();
                        AssetFileDescriptor afd;
                        afd = getAssets().openFd("trendis_like.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1, 1);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Animation myAnim = AnimationUtils.loadAnimation(YouTubeVideoActivity.this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                likeIcon.startAnimation(myAnim);
                // Status values from the local store are -1 for none, 1 for liked and 0 for
                // disliked. Like therefore toggles: none becomes liked and is posted, liked is
                // removed locally without a server call, and disliked switches to liked and is
                // posted.
                int status = databaseHandler.getLikeStatus(feedId);
                if (status == -1) {      //If Neither Like Nor Dislike
                    databaseHandler.insertLikeFeed(YouTubeVideoActivity.this, feedJson, 1);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeData(1);
                } else if (status == 1) {       //If Already Liked
                    databaseHandler.deleteLikeFeed(YouTubeVideoActivity.this, feedId);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
                } else {        //If Already Disliked
                    databaseHandler.updateLikeFeed(YouTubeVideoActivity.this, feedId, 1);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeData(1);
                }
                //To Update HomePage Icons
                Intent localIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(YouTubeVideoActivity.this).sendBroadcast(localIntent);
                // The analytics value here is always 1, including when the click removes an
                // existing like.
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(YouTubeVideoActivity.this).logLike_DislikeEvent(profName, 1);
                if (FirebaseAnalytics.getInstance(YouTubeVideoActivity.this) != null) {
                    Bundle params = new Bundle();
                    params.putString("channel_name", profName);
                    params.putInt("Like Value", 1);
                    FirebaseAnalytics.getInstance(YouTubeVideoActivity.this).logEvent("LikeDislikeContent", params);
                }

            }

        });
        dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FunctionStack.getSharedBoolean(YouTubeVideoActivity.this, "DISLIKE_SOUND")) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    try {
                        mediaPlayer.reset();
                        AssetFileDescriptor afd;
                        afd = getAssets().openFd("trendis_dislike.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1, 1);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Animation myAnim = AnimationUtils.loadAnimation(YouTubeVideoActivity.this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                dislikeIcon.startAnimation(myAnim);
                // Mirrors the like handler: none becomes disliked and is posted, disliked is
                // cleared locally only, and liked switches to disliked and is posted.
                int status = databaseHandler.getLikeStatus(feedId);
                if (status == -1) {      //If Neither Like Nor Dislike
                    databaseHandler.insertLikeFeed(YouTubeVideoActivity.this, feedJson, 0);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeData(0);
                } else if (status == 0) {       //If Already DisLiked
                    databaseHandler.deleteLikeFeed(YouTubeVideoActivity.this, feedId);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {        //If Already Liked
                    databaseHandler.updateLikeFeed(YouTubeVideoActivity.this, feedId, 0);
                    dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeData(0);
                }
                //To Update HomePage Icons
                Intent localIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(YouTubeVideoActivity.this).sendBroadcast(localIntent);

                // The analytics value here is always 0, including when the click clears an
                // existing dislike.
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(YouTubeVideoActivity.this).logLike_DislikeEvent(profName, 0);
                if (FirebaseAnalytics.getInstance(YouTubeVideoActivity.this) != null) {
                    Bundle params = new Bundle();
                    params.putString("channel_name", profName);
                    params.putInt("Like Value", 0);
                    FirebaseAnalytics.getInstance(YouTubeVideoActivity.this).logEvent("LikeDislikeContent", params);
                }

            }
        });
        bookmarkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state as the delete flag, so an already bookmarked feed
                // requests removal. The flag and icon change only when the answer reaches
                // onRemoteCallComplete. Setting IS_BOOKMARK_USED keeps the hint popup from showing
                // again.
                saveBookmark(isBookmarked);
                FunctionStack.setSharedBoolean(YouTubeVideoActivity.this, "IS_BOOKMARK_USED", true);
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(YouTubeVideoActivity.this).logBookmark_contentEvent("YouTube", "video", mainCategoryName, feedId, title,profName);

            }

        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share icon only opens the spinner's dropdown. The chosen target is handled
                // by myItemSelectedListener.
                spinnerShare.performClick();
            }
        });
        try {
            // A landscape start hides the footer. onConfigurationChanged applies the same rule on
            // later rotations.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                if (footerLayout != null)
                    footerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            LocalLog.writeLog("YouTubeVideoActivity :", "While getting configuration ", e);
            Log.i("YouTubeVideoActivity :", "While getting configuration ");
        }
    }

    private void updateLikeIcons(String feedId) {
        // Draws the stored state: both icons are first reset to their neutral images, then the
        // liked or disliked image replaces one of them. A status other than -1, 0 or 1 leaves the
        // icons as the layout set them.
        int status = databaseHandler.getLikeStatus(feedId);
        if (status == -1) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
        } else if (status == 1) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
        } else if (status == 0) {
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            dislikeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Delivered on rotation only when the activity handles orientation changes itself rather
        // than being recreated. Other orientation values leave the footer as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (footerLayout != null)
                footerLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (footerLayout != null)
                footerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showBookmarkPopup(final ImageView anchor) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_bookmark, null);
            // Creates a focusable popup sized to its content from the popup_bookmark layout, with
            // a transparent background drawable.
            bookmarkPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            bookmarkPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Showing is posted to the anchor's message queue so it runs after the view is
            // attached to a window. showAsDropDown needs that window.
            anchor.post(new Runnable() {
                public void run() {
                    bookmarkPopup.showAsDropDown(anchor);
                }
            });
            // Any dismissal, by touch or by the timer below, records that the hint has been seen,
            // so later launches skip it.
            bookmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FunctionStack.setSharedBoolean(YouTubeVideoActivity.this, "IS_BOOKMARK_USED", true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the hint automatically 1500 ms after it is scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bookmarkPopup.dismiss();
            }
        }, 1500);

    }

    /**
     * Looks up the views, creates the DatabaseHandler and fills the share spinner. The handler
     * must exist before onCreate reads the bookmark and like state.
     */
    void initViews() {
        bookmarkContainer = (LinearLayout) findViewById(R.id.LinFeedBookmark);
        likeIcon = ( ImageView) findViewById(R.id.imgFeedLike);
        dislikeIcon = ( ImageView) findViewById(R.id.imgFeedDislike);
        descriptionText = (TextView) findViewById(R.id.textImgFeedDesc);
        Linkify.addLinks(descriptionText,Linkify.WEB_URLS);
        agoTextView = (TextView) findViewById(R.id.agoString);
        footerLayout = (LinearLayout) findViewById(R.id.linFooter);
        bookmarkIcon = ( ImageView) findViewById(R.id.imgFeedBookmark);
        shareIcon = (ImageView) findViewById(R.id.action_share);
        databaseHandler = new DatabaseHandler(getApplicationContext());

        // The order of the list sets the dropdown order: Facebook, Twitter, WhatsApp, Email.
        ArrayList<ItemData> list = new ArrayList<>();
        // Two trailing spaces are added to the Facebook label. The selection handler trims them
        // before comparing with ConstantStack.SHARE_FACEBOOK.
        list.add(new ItemData(ConstantStack.SHARE_FACEBOOK + "  ", R.drawable.share_facebook));
        list.add(new ItemData(ConstantStack.SHARE_TWITTER, R.drawable.share_twitter));
        list.add(new ItemData(ConstantStack.SHARE_WHATSAPP, R.drawable.share_whatsapp));
        list.add(new ItemData(ConstantStack.SHARE_EMAIL, R.drawable.share_email));

        spinnerShare = (NDSpinner) findViewById(R.id.spinner1);
        SpinnerAdapter adapter = new SpinnerAdapter(this,
                R.layout.spinner_layout, R.id.txt, list);

        spinnerShare.setAdapter(adapter);
        // Selections, including the spinner's own first selection, arrive in
        // myItemSelectedListener.
        spinnerShare.setOnItemSelectedListener(new myItemSelectedListener());
    }

    /**
     * isDeleteCase chooses the request URL through Webservices.getBookmarkUrl, and the whole feed
     * JSON is the body. The answer returns to onRemoteCallComplete. When offline, a toast is shown
     * and nothing changes.
     */
    void saveBookmark(boolean isDeleteCase) {
        if (FunctionStack.isNetworkConnected(getApplicationContext()))
            try {
                new StartAsyncWebservice(YouTubeVideoActivity.this, YouTubeVideoActivity.this, false).execute(Webservices.getBookmarkUrl(isDeleteCase), feedJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServerCallCompleted() {
        // Called when the like request ends, which reopens the canSendLike gate for the next like
        // or dislike.
        canSendLike = true;
    }

    @Override
    public void onRemoteCallComplete(String resultData, boolean isSuccess) {
        // Success is judged from the response text: a body that trims to "404" or "500", such as "
        // 500\n", shows a toast and leaves the state unchanged. Any other body flips the bookmark.
        if (!resultData.trim().equals("404") && !resultData.trim().equals("500")) {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + resultData);
            try {
                // Brings local state in line with the server. A bookmarked feed is removed from
                // the local table and its icon turned white. Otherwise the feed is stored with its
                // mediaType and the icon turned red.
                if (isBookmarked) {
                    isBookmarked = false;
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
                    databaseHandler.deleteBookmarkedFeed(getApplicationContext(), feedJson.getString("id"));
                } else {
                    isBookmarked = true;
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
                    databaseHandler.insertBookmarkedFeed(getApplicationContext(), feedJson, feedJson.getString("mediaType"), "SELECTED_COUNTRY", "all", 0);
                }
                // Lets list screens redraw their bookmark state.
                Intent localIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getBaseContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and sends the like payload. Nothing is sent when isNetworkConnected is false. If
     * building the JSON fails partway, the payload is still sent with the fields added so far.
     */
    private void sendLikeData(int status) {

        if (FunctionStack.isNetworkConnected(this)) {
            JSONObject mainObjForLikeServer = new JSONObject();
            try {
                mainObjForLikeServer.put("associatedUserID", FunctionStack.getProfileId(this));
                // feedKey joins type and id, so "Youtube" and id "42" give "Youtube_42".
                // createdDateTime is in epoch milliseconds.
                mainObjForLikeServer.put("feedKey", feedType + "_" + feedId);
                mainObjForLikeServer.put("likeType", status);
                mainObjForLikeServer.put("createdDateTime", System.currentTimeMillis());
                JSONObject feedItemDetail = new JSONObject();
                feedItemDetail.put("id", feedId);
                feedItemDetail.put("feedType", feedType);
                feedItemDetail.put("mediaType", mediaType);
                // In org.json, putting a null value removes the key. A missing category,
                // subcategory or channel name therefore leaves that field out of feedItem.
                feedItemDetail.put("categoryId", mainCategoryName);
                feedItemDetail.put("subcategoryId", subCategoryName);
                feedItemDetail.put("prof_name", profName);

                mainObjForLikeServer.put("feedItem", feedItemDetail);
            } catch (Exception e) {

            }

            // Stored locality and profile values travel with the request alongside the JSON
            // payload.
            String loclity = FunctionStack.getSharedString(this, "DEVICE_LOCALITY");
            String profileId = FunctionStack.getSharedString(this, "SP_KEY_FB_PROFILE_ID");
            String accessToken = FunctionStack.getSharedString(this, "SP_KEY_FB_ACCESS_TOKEN");
            // While an earlier like request is still running, this one is dropped even though the
            // local store has already changed.
            if (canSendLike) {
                new SendLikeDataAsynTask(this, mainObjForLikeServer.toString(), loclity, profileId, accessToken).execute(Webservices.getLikeUrl());
                canSendLike = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The branches only decide whether the
        // main drawer screen opens, which happens only for notification launches that did not come
        // from search.
        super.onBackPressed();

        if (comesFromSearch)
            finish();
        else {
            if (comesFromNotification) {
                startActivity(new Intent(YouTubeVideoActivity.this,MainDrawerActivity.class));
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Handles share targets chosen in the spinner. Labels are trimmed before comparing, and
     * sourceName stays "Other" when no label matches.
     */
    private class myItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            ItemData shareItem = (ItemData) adapterView.getItemAtPosition(position);

            // The first selection is fired by the spinner itself on setup and is ignored
            if (spinnerInitialized) {
                String sourceName = "Other";
                // The deep link is built once and used for Twitter, WhatsApp and Email. Facebook
                // receives shareUrl instead.
                String deepLink = FunctionStack.buildDeepLink(feedId, sourceLink, openInNewWindow, "video");

                if (shareItem.getText().trim().equals(ConstantStack.SHARE_FACEBOOK)) {
                    sourceName = "Facebook";
                    FunctionStack.shareLinkDialog(YouTubeVideoActivity.this, shareUrl);
                } else if (shareItem.getText().trim().equals(ConstantStack.SHARE_TWITTER)) {
                    sourceName = "Twitter";
                    FunctionStack.shareToTwitter(getApplicationContext(), deepLink, "video");
                } else if (shareItem.getText().trim().equals(ConstantStack.SHARE_WHATSAPP)) {
                    sourceName = "WhatsApp";
                    FunctionStack.shareToWhatsapp(getApplicationContext(), deepLink, "video", false);
                } else if (shareItem.getText().trim().equals(ConstantStack.SHARE_EMAIL)) {
                    sourceName = "Email";
                    FunctionStack.shareText(getApplicationContext(), deepLink);
                }
                // Logs the share with the resolved target name and the main category.
                if (FirebaseAnalytics.getInstance(YouTubeVideoActivity.this) != null) {
                    Bundle params = new Bundle();
                    params.putString("feed_type", "Youtube");
                    params.putString("media_type", "video");
                    params.putString("shared_to", sourceName);
                    params.putString("category", mainCategoryName);
                    FirebaseAnalytics.getInstance(YouTubeVideoActivity.this).logEvent("ShareContent", params);
                }

                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(YouTubeVideoActivity.this).logShare_contentEvent("YouTube", "video", sourceName, mainCategoryName, feedId, title,profName);


            } else {
                spinnerInitialized = true;
            }


        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {
            return;
        }
    }

    /**
     * Set in onCreate. getPlayerProvider returns it for the retry after a recovery dialog.
     */
    private YouTubePlayerView playerView;
    NDSpinner spinnerShare;
    /**
     * Stays false until the spinner's automatic first selection has been consumed.
     */
    boolean spinnerInitialized;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Recoverable errors show the service's own dialog with request code 11, which
        // onActivityResult matches to retry. Other errors show a toast built from error_player and
        // the result's name.
        if (result.isUserRecoverableError())
            result.getErrorDialog(this, 11).show();
        else {
            String error = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // wasRestored means the player resumed earlier state. In that case neither loadVideo nor
        // the state listener is set here.
        if (!wasRestored) {
            // loadVideo starts playback as soon as the video is loaded.
            player.loadVideo(videoId);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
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

                }

                @Override
                public void onVideoEnded() {
                    // The screen closes once playback reaches the end.
                    Toast.makeText(YouTubeVideoActivity.this, "Video completed!!", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    Log.i("YonError", errorReason.toString());
                    // This toast appears for every error. Only the two reasons below, and only
                    // when online, move the user off this screen.
                    Toast.makeText(YouTubeVideoActivity.this, "Please wait...", Toast.LENGTH_LONG).show();
                    // Restricted or unplayable videos open the detail screen instead, when online.
                    if (errorReason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT
                            || errorReason == YouTubePlayer.ErrorReason.NOT_PLAYABLE){
                            if (FunctionStack.isNetworkConnected(YouTubeVideoActivity.this)) {
                                // The detail screen gets the same feed JSON, age text and
                                // new-window flag. The main category is sent empty and the search
                                // flag false.
                                Intent intent = new Intent(YouTubeVideoActivity.this, FeedDetailActivity.class);
                                intent.putExtra("isComeFromSerchActivity", false);
                                intent.putExtra("JSONObjectInString", jsonObjectString);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("shouldOpenInNewWindow", openInNewWindow);
                                intent.putExtra("photourl", "");
                                intent.putExtra("agoString", agoText);
                                intent.putExtra("MainCategoryName", "");
                                intent.putExtra("SubCategoryName", subCategoryName);
                                startActivity(intent);
                                // Finishing keeps the unplayable player screen out of the back
                                // stack.
                                finish();
                            }
                        }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries after the recovery dialog.
        if (requestCode == 11)
            // Retry initialization if user performed a recovery action
            getPlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     * YouTubePlayerView is itself a YouTubePlayer.Provider, so the view is returned for
     * re-initialization.
     */
    private YouTubePlayer.Provider getPlayerProvider() {
        return playerView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playerView is cleared when the activity is destroyed, not when it stops, so the retry
        // after a recovery screen still finds it.
        if (playerView != null) {
            playerView = null;
        }
    }


}
