/*
 * Shows one feed item, passed in as a JSON string extra, in a two-page pager: a web view of its
 * source link and a "Lite" summary page, with like, dislike, bookmark and share controls. onCreate
 * binds the views, then readIntentData creates the database handler and parses the extras into
 * fields that every later handler reads, so it has to run before the pager adapter, the icon
 * updates and the click listeners are set up. Like and dislike state lives in the local database
 * keyed by feed id; each tap updates it, swaps icons, sends a local broadcast and, when a vote is
 * set, posts it to the server through an async task gated by canSendLike. A bookmark tap first
 * calls a web service, and only the reply in onRemoteCallComplete flips isBookmarked and the
 * database row.
 */
package com.app.feed_detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.fragments_native.DepthPageTransformer;
import com.app.fragments_native.SmartViewFragment;
import com.app.fragments_native.WebViewFragment;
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
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for three collaborators: SendLikeDataAsynTask reports back through
 * onServerCallCompleted, WebViewFragment through liteButtonClicked, and StartAsyncWebservice
 * through onRemoteCallComplete.
 */
public class SmartFeedViewActivity extends AppCompatActivity implements LikeServerCallComplete, WebViewFragment.FragmentCommunicator, StartAsyncWebservice.GetWSResonseListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private static final String TAG = SmartFeedViewActivity.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Filled by readIntentData from the intent extras and the parsed feed JSON. feedType starts as
     * "" so the equalsIgnoreCase checks in onCreate and the share listener still work when no JSON
     * arrives or parsing stops before that key.
     */
    private String feedId, feedType = "", jsonString, profileName, shareLink, title, imageUrl, feedTitle,
            sourceLink, postedTimestamp, description, mediaType, categoryName, subCategoryName;
    private ImageView likeButton, dislikeButton, bookmarkIcon, shareButton;
    /**
     * isBookmarked is this screen's view of the bookmark state; updateBookmarkIcon can only raise
     * it from the database, and onRemoteCallComplete flips it after a successful server reply.
     * isSpinnerReady stays false until the spinner's first selection callback.
     */
    private boolean isBookmarked = false, comesFromNotification, comesFromSearch, isSpinnerReady;
    private PopupWindow bookmarkPopup;
    private LinearLayout bookmarkLayout;
    /**
     * One player serves both the like and the dislike sound; each tap resets it before loading the
     * next asset, so a new tap cuts off a sound still playing.
     */
    private MediaPlayer likeSoundPlayer = new MediaPlayer();
    /**
     * Cleared once a like task is started. While it is false, sendLikeData still builds the
     * payload but starts no task, so a second vote made before the server replies changes only the
     * local database.
     */
    private boolean canSendLike = true;
    private String agoString;
    private TextView agoText;
    private NDSpinner shareSpinner;


    /**
     * Created in readIntentData, which is why updateBookmarkIcon and updateLikeIcons must be
     * called after it.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Parsed feed item; it is the object stored in the database on a like, dislike or bookmark
     * insert. It stays null when no JSON string was passed or the string does not parse.
     */
    private JSONObject feedJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_feed_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            try {
                Window window = getWindow();
                // setStatusBarColor exists only from API 21. The system-bar flag must be added and
                // the translucent flag cleared for the color to show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                }
            } catch (Exception e) {
                LocalLog.writeLog(TAG, "", e);
            }
        }
        // Views first, then data: the listeners below use the bound views, and the pager, icons
        // and listeners all read fields that readIntentData fills.
        bindViews();
        readIntentData();

        ImageView popupImage = (ImageView) findViewById(R.id.imageViewBookmark);
        // First-use hint. The flag is set when the popup is dismissed or when the bookmark control
        // is tapped, so in practice the hint appears once.
        if (!FunctionStack.getSharedBoolean(this, "IS_BOOKMARK_USED")) {
            showBookmarkPopup(popupImage);
        }
        // getItem reads sourceLink, title, postedTimestamp, description and imageUrl when a page
        // is built, so these must already be set by readIntentData.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Both icon updates read the database by feedId, which is only known after readIntentData.
        updateBookmarkIcon();
        updateLikeIcons(feedId);

        ////like dislike sevice call ///
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays only when the LIKE_SOUND preference is on; the vote itself is
                // recorded either way.
                if (FunctionStack.getSharedBoolean(SmartFeedViewActivity.this, "LIKE_SOUND")) {
                    if (likeSoundPlayer.isPlaying())
                        likeSoundPlayer.stop();
                    try {
                        // reset returns the player to its idle state, the only state in which
                        // setDataSource is allowed, whether the last sound finished, was stopped
                        // or never played.
                        likeSoundPlayer.reset();
                        // The descriptor points into the app package, so the start offset and
                        // length are needed to select just this asset's bytes.
                        AssetFileDescriptor afd = getAssets().openFd("trendis_like.mp3");
                        likeSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        likeSoundPlayer.setVolume(1, 1);
                        likeSoundPlayer.prepare();
                        likeSoundPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //// Animation perform on button ///
                final Animation myAnim = AnimationUtils.loadAnimation(SmartFeedViewActivity.this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);

                likeButton.startAnimation(myAnim);

                // Status values as the branches use them: -1 means no vote, 1 liked, 0 disliked.
                // Liking toggles: -1 inserts a like and sends 1; 1 deletes the row and sends
                // nothing; any other value (a dislike) is overwritten with 1 and sent. For
                // example, a disliked item (0) tapped here takes the last branch.
                int status = databaseHandler.getLikeStatus(feedId);
                if (status == -1) {
                    databaseHandler.insertLikeFeed(SmartFeedViewActivity.this, feedJson, 1);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeData(1);
                } else if (status == 1) {
                    databaseHandler.deleteLikeFeed(SmartFeedViewActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {

                    databaseHandler.updateLikeFeed(SmartFeedViewActivity.this, feedId, 1);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeData(1);
                }
                // The same action name is sent after likes, dislikes and bookmark changes, so one
                // receiver elsewhere can refresh for all three.
                Intent updateFeedIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(SmartFeedViewActivity.this).sendBroadcast(updateFeedIntent);

                // Facebook analytics for like or Dislike
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(SmartFeedViewActivity.this).logLike_DislikeEvent(profileName, 1);

                //Fire base analytics for like or Dislike
                if (FirebaseAnalytics.getInstance(SmartFeedViewActivity.this) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_name", profileName);
                    bundle.putInt("Like Value", 1);
                    FirebaseAnalytics.getInstance(SmartFeedViewActivity.this).logEvent("LikeDislikeContent", bundle);
                }

            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dislike sound has its own preference, DISLIKE_SOUND, but uses the same
                // shared player.
                if (FunctionStack.getSharedBoolean(SmartFeedViewActivity.this, "DISLIKE_SOUND")) {
                    if (likeSoundPlayer.isPlaying())
                        likeSoundPlayer.stop();
                    try {
                        likeSoundPlayer.reset();
                        AssetFileDescriptor afd = getAssets().openFd("trendis_dislike.mp3");
                        likeSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        likeSoundPlayer.setVolume(1, 1);
                        likeSoundPlayer.prepare();
                        likeSoundPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //// Animation perform on button ///
                final Animation myAnim = AnimationUtils.loadAnimation(SmartFeedViewActivity.this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);

                dislikeButton.startAnimation(myAnim);

                // Mirror of the like logic with 0: -1 inserts a dislike and sends 0; 0 deletes the
                // row and sends nothing; a like (1) is overwritten with 0 and sent.
                int status = databaseHandler.getLikeStatus(feedId);
                if (status == -1) {
                    databaseHandler.insertLikeFeed(SmartFeedViewActivity.this, feedJson, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeData(0);

                } else if (status == 0) {
                    databaseHandler.deleteLikeFeed(SmartFeedViewActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {
                    databaseHandler.updateLikeFeed(SmartFeedViewActivity.this, feedId, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeData(0);


                }
                Intent updateFeedIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(SmartFeedViewActivity.this).sendBroadcast(updateFeedIntent);

                // Facebook analytics for like or Dislike
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(SmartFeedViewActivity.this).logLike_DislikeEvent(profileName, 0);


                //Fire base analytics for like or Dislike
                if (FirebaseAnalytics.getInstance(SmartFeedViewActivity.this) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("channel_name", profileName);
                    bundle.putInt("Like Value", 0);
                    FirebaseAnalytics.getInstance(SmartFeedViewActivity.this).logEvent("LikeDislikeContent", bundle);
                }
            }
        });

        // The tap does not change isBookmarked or the icon itself; both change only when the
        // server reply reaches onRemoteCallComplete.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state, from which Webservices.getBookmarkUrl chooses the
                // request URL.
                toggleBookmark(isBookmarked);
                // Tapping counts as having used bookmarks, so the first-use popup is not shown
                // again.
                FunctionStack.setSharedBoolean(SmartFeedViewActivity.this, "IS_BOOKMARK_USED", true);

                //// Facebook analytics for bookmark
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(SmartFeedViewActivity.this).logBookmark_contentEvent(mediaType, feedType, categoryName, feedId, feedTitle, profileName);


            }
        });
        // The share icon only opens the spinner's list; the chosen platform is handled in
        // myItemSelectedListener.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSpinner.performClick();

            }
        });

        // The leading space separates the text from the source icon drawn at its left.
        agoText.setText(String.format(" %s", agoString));
        // Picks the source icon by feedType; any other value, including the initial "" when no
        // JSON was parsed, gets the Facebook icon.
        if (feedType.equalsIgnoreCase("Reddit")) {
            agoText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_reddit_white), null,
                    null, null);

        } else if (feedType.equalsIgnoreCase("Twitter")) {
            agoText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_twitter_white), null,
                    null, null);
        } else if (feedType.equalsIgnoreCase("Instagram")) {
            agoText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_white), null,
                    null, null);
        } else {
            agoText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.com_facebook_button_icon_white), null,
                    null, null);
        }


    }

    /**
     * Builds the vote payload and starts the upload only when the device is online; offline,
     * nothing is sent and canSendLike is left as it was.
     */
    private void sendLikeData(int likeType) {
        if (FunctionStack.isNetworkConnected(SmartFeedViewActivity.this)) {


            JSONObject data = new JSONObject();
            try {

                data.put("associatedUserID", FunctionStack.getProfileId(SmartFeedViewActivity.this));
                // Combines source and id, e.g. feedType "Reddit" and id "abc" give "Reddit_abc".
                data.put("feedKey", (feedType + "_" + feedId));
                data.put("likeType", likeType);
                // Milliseconds since the epoch at the moment of the tap, not the feed's posting
                // time.
                data.put("createdDateTime", System.currentTimeMillis());

                JSONObject item = new JSONObject();

                item.put("id", feedId);
                item.put("feedType", feedType);
                item.put("mediaType", mediaType);
                // The category and subcategory names from the intent extras fill the id keys.
                item.put("categoryId", categoryName);
                item.put("subcategoryId", subCategoryName);
                item.put("prof_name", profileName);

                // Any exception from put is swallowed, so the payload sent below may hold only the
                // keys set before the failure.
                data.put("feedItem", item);


            } catch (Exception e) {

            }


            // Shared-preference values passed alongside the JSON body; each is whatever was last
            // stored under that key.
            String deviceLocality = FunctionStack.getSharedString(SmartFeedViewActivity.this, "DEVICE_LOCALITY");
            String userId = FunctionStack.getSharedString(SmartFeedViewActivity.this, "SP_KEY_FB_PROFILE_ID");
            String accessToken = FunctionStack.getSharedString(SmartFeedViewActivity.this, "SP_KEY_FB_ACCESS_TOKEN");

            // only one like request at a time; re-enabled in onServerCallCompleted
            if (canSendLike) {
                new SendLikeDataAsynTask(this, data.toString(), deviceLocality, userId, accessToken).execute(Webservices.getLikeUrl());
                canSendLike = false;
            }

        }


    }

    /**
     * Shows the bookmark hint under the given view and dismisses it after 1.5 seconds; the true
     * argument makes the popup focusable.
     */
    private void showBookmarkPopup(final View anchor) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_bookmark, null);
        this.bookmarkPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bookmarkPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Runnable run = new Runnable() {
            public void run() {
                // Posting to the anchor defers the show until the anchor has been laid out and
                // attached. The anchor's own x and y in its parent are passed as offsets from the
                // anchor, so an anchor at x = 600 shifts the popup 600 px right of the anchor's
                // left edge.
                bookmarkPopup.showAsDropDown(anchor, (int) anchor.getX(), (int) anchor.getY());
            }
        };
        anchor.post(run);

        // Every dismissal path, whether the timer, a touch or back, marks the hint as seen.
        bookmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FunctionStack.setSharedBoolean(SmartFeedViewActivity.this, "IS_BOOKMARK_USED", true);
            }
        });
        // Exceptions thrown by dismiss are caught and printed, so the timer cannot crash the
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bookmarkPopup.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Binds the controls and fills the hidden share spinner. List order fixes spinner positions: 0
     * Facebook, 1 Twitter, 2 WhatsApp, 3 email.
     */
    private void bindViews() {
        likeButton = (ImageView) findViewById(R.id.imgFeedLike);
        dislikeButton = (ImageView) findViewById(R.id.imgFeedDislike);
        bookmarkLayout = (LinearLayout) findViewById(R.id.LinFeedBookmark);
        bookmarkIcon = (ImageView) findViewById(R.id.imgFeedBookmark);
        shareButton = (ImageView) findViewById(R.id.action_share);
        agoText = (TextView) findViewById(R.id.agoString);

        ArrayList<ItemData> platformList = new ArrayList<>();
        // The Facebook label carries two trailing spaces; the listener trims labels before
        // comparing them.
        platformList.add(new ItemData(ConstantStack.SHARE_FACEBOOK + "  ", R.drawable.share_facebook));
        platformList.add(new ItemData(ConstantStack.SHARE_TWITTER, R.drawable.share_twitter));
        platformList.add(new ItemData(ConstantStack.SHARE_WHATSAPP, R.drawable.share_whatsapp));
        platformList.add(new ItemData(ConstantStack.SHARE_EMAIL, R.drawable.share_email));

        shareSpinner = (NDSpinner) findViewById(R.id.spinner1);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, R.id.txt, platformList);
        shareSpinner.setAdapter(spinnerAdapter);
        // The spinner reports its initial item once it is set up, which is the call that
        // myItemSelectedListener skips through isSpinnerReady.
        shareSpinner.setOnItemSelectedListener(new myItemSelectedListener());
    }

    /**
     * Sets the starting icons from the stored vote: -1 shows both white outlines, 1 fills the like
     * icon and 0 fills the dislike icon. Each branch first sets both outlines and then overrides
     * one. Any other status leaves the layout's icons.
     */
    private void updateLikeIcons(String feedId) {
        int status = databaseHandler.getLikeStatus(feedId);
        if (status == -1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
        } else if (status == 1) {

            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
        } else if (status == 0) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
        }
    }

    /**
     * Also creates the database handler, so it has to run before any database use in onCreate.
     * Extras are read inside a try; missing ones leave null, false or "".
     */
    private void readIntentData() {
        databaseHandler = new DatabaseHandler(SmartFeedViewActivity.this);
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                jsonString = getIntent().getExtras().getString("JSONObjectInString");
                categoryName = getIntent().getExtras().getString("MainCategoryName");
                subCategoryName = getIntent().getExtras().getString("SubCategoryName");
                // Booleans default to false when the extra is absent.
                comesFromNotification = getIntent().getBooleanExtra("comesFromNotif", false);
                // comesFromSearch and comesFromNotification decide where back and up navigation
                // go.
                comesFromSearch = getIntent().getBooleanExtra("isComeFromSerchActivity", false);
                agoString = getIntent().getExtras().getString("agoString", "");
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, " InItIntentData", e);
        }


        try {
            if (getIntent().getBooleanExtra("isComeFromNotiActivity", false)) {
                //// Facebook analytics for notification click
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(SmartFeedViewActivity.this).logClick_notificationEvent(feedType, mediaType, "", feedId, feedTitle, "");

            }
        } catch (Exception e1) {

        }
        // Without a JSON string, feedJson stays null and every parsed field keeps its initial
        // value.
        if (jsonString != null)
            try {

                // getString throws when a key is absent. Parsing then stops at that key, and every
                // field after it keeps its initial value (null, or "" for feedType). Only
                // imageURL, prof_name and title are checked first.
                feedJson = new JSONObject(jsonString);

                sourceLink = feedJson.getString("sourceLink");
                title = feedJson.getString("title");
                postedTimestamp = feedJson.getString("postedTimestamp");
                feedId = feedJson.getString("id");
                feedType = feedJson.getString("feedType");
                // Shares use the source link itself.
                shareLink = feedJson.getString("sourceLink");
                mediaType = feedJson.getString("mediaType");
                description = feedJson.getString("description");
                // An item without imageURL passes a null image to the Lite page.
                imageUrl = feedJson.has("imageURL") ? feedJson.getString("imageURL") : null;
                if (feedJson.has("prof_name"))
                    profileName = feedJson.getString("prof_name");
                if (feedJson.has("title"))
                    feedTitle = feedJson.getString("title");

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs the share action for the selected spinner row, comparing the row's trimmed label
     * against the platform constants.
     */
    private class myItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ItemData itemData = (ItemData) parent.getItemAtPosition(position);
            String platform = itemData.getText();

            // the first selection comes from the spinner's setup, not from the user
            if (isSpinnerReady) {
                AppEventsLogger logger = AppEventsLogger.newLogger(SmartFeedViewActivity.this);
                // Facebook sharing needs a Facebook login; without one, LoginActivity opens with
                // request code 444, and onActivityResult handles the outcome.
                if (platform.trim().equals(ConstantStack.SHARE_FACEBOOK)) {

                    if (FunctionStack.isFacebookLoggedIn()) {
                        if (feedType.equalsIgnoreCase("Facebook")) {
                            FunctionStack.shareLinkDialog(SmartFeedViewActivity.this, shareLink);
                        } else {
                            FunctionStack.shareLinkDialog(SmartFeedViewActivity.this, shareLink);
                        }
                        logger.logEvent("Facebook shared" + ":" + mediaType);
                    } else {
                        openLogin();
                    }
                } else if (platform.trim().equals(ConstantStack.SHARE_TWITTER)) {

                    // Items from Twitter are shared through ShareActivity with a Twitter web-share
                    // URL built from the link; other sources go through
                    // FunctionStack.shareToTwitter.
                    if (feedType.equalsIgnoreCase("Twitter")) {
                        String shareWebLink = "https://twitter.com/share?url=" + shareLink + "&" + "text=shared via :www.feedapp.example";
                        Intent shareintent = new Intent(SmartFeedViewActivity.this, ShareActivity.class);
                        shareintent.putExtra("weblink", shareWebLink);
                        // NEW_TASK is set on the share intent before it is started.
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(shareintent);
                    } else {
                        FunctionStack.shareToTwitter(SmartFeedViewActivity.this, shareLink, mediaType);
                    }
                    logger.logEvent("Twitter shared" + ":" + mediaType);
                } else if (platform.trim().equals(ConstantStack.SHARE_WHATSAPP)) {
                    // The final argument true is passed unchanged to
                    // FunctionStack.shareToWhatsapp.
                    FunctionStack.shareToWhatsapp(SmartFeedViewActivity.this, shareLink,
                            mediaType, true);
                    logger.logEvent("Whatsapp shared" + ":" + mediaType);
                } else if (platform.trim().equals(ConstantStack.SHARE_EMAIL)) {
                    // The body is the link followed by the share-via string, passed to
                    // FunctionStack.shareText. Any exception here is written to the local log, and
                    // the analytics below run either way.
                    try {
                        Intent emailIntent = new Intent();
                        emailIntent.setAction(Intent.ACTION_SEND);
                        String shareBody = shareLink + "\n" + getResources().getString(R.string.message_share_via);
                        FunctionStack.shareText(SmartFeedViewActivity.this, shareBody);
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emailIntent);
                        logger.logEvent("Email shared" + ":" + mediaType);
                    } catch (Exception e) {
                        LocalLog.writeLog(TAG, " shredTo Email", e);
                    }
                    logger.logEvent("Email shared" + ":" + mediaType);
                    //Fire base analytics for mail share
                    if (FirebaseAnalytics.getInstance(SmartFeedViewActivity.this) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("feed_type", feedType);
                        bundle.putString("media_type", mediaType);
                        bundle.putString("shared_to", "Email");
                        bundle.putString("category", categoryName);
                        FirebaseAnalytics.getInstance(SmartFeedViewActivity.this).logEvent("ShareContent", bundle);
                    }
                    // Facebook analytics for share content
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(SmartFeedViewActivity.this).logShare_contentEvent(feedType, mediaType,
                            "Email", categoryName, feedId, feedTitle, profileName);
                }
            } else {
                // After the first, setup-triggered callback, every later selection is treated as a
                // user choice.
                isSpinnerReady = true;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * The database can only raise isBookmarked, never clear it. For example, a stored bookmark
     * turns a false flag true, while a true flag stays true even with no row. The icon is then
     * drawn from the flag.
     */
    private void updateBookmarkIcon() {

        if (!isBookmarked && databaseHandler.isBookmarked(feedId)) {
            isBookmarked = true;
        }

        try {
            if (isBookmarked) {
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
            } else {
                bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While DisplayPreviousBookmark", e);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation follows the same rules as back; the share menu item opens the same spinner
        // as the share icon.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                return true;
            case R.id.action_share:
                shareSpinner.performClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From search the screen just closes. From a notification it starts the main drawer screen
     * before finishing, and the search flag wins if both are set. Otherwise it just finishes.
     */
    private void navigateBack() {
        if (comesFromSearch) {
            finish();
        } else
            if (comesFromNotification) {
                startActivity(new Intent(SmartFeedViewActivity.this, MainDrawerActivity.class));
                finish();
            } else
                finish();
    }


    /**
     * Page 1 is the "Lite" page in SectionsPagerAdapter.
     */
    @Override
    public void liteButtonClicked() {
        viewPager.setCurrentItem(1);
    }

    /**
     * Lets the next vote be sent; this is the only place canSendLike becomes true again.
     */
    @Override
    public void onServerCallCompleted() {
        canSendLike = true;
    }


    /**
     * Two fixed pages built from the activity's fields at getItem time. Fragments for pages off
     * screen can be destroyed and recreated later from saved state.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment toReturn = null;
            switch (position) {

                case 0:
                    // Page 0 loads the source link in a web view.
                    toReturn = WebViewFragment.newInstance(SmartFeedViewActivity.this, sourceLink);
                    break;
                case 1:
                    // Page 1 shows the parsed summary fields; imageUrl may be null.
                    toReturn = SmartViewFragment.newInstance(postedTimestamp, title, sourceLink, description, imageUrl);
                    break;
            }
            // null is returned only for positions outside 0..1, which getCount never produces.
            return toReturn;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles shown by the TabLayout linked to this pager.
            switch (position) {
                case 0:
                    return "Web";
                case 1:
                    return "Lite";
            }
            return null;
        }
    }


    /**
     * Sends the raw feed JSON to the bookmark URL chosen from the current state; the reply arrives
     * in onRemoteCallComplete. Offline it shows a toast and changes nothing.
     */
    void toggleBookmark(boolean isBookmarkSet) {
        if (FunctionStack.isNetworkConnected(SmartFeedViewActivity.this)) {
            try {
                StartAsyncWebservice asyncWebservice = new StartAsyncWebservice(SmartFeedViewActivity.this, SmartFeedViewActivity.this, false);
                asyncWebservice.execute(Webservices.getBookmarkUrl(isBookmarkSet), jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any reply other than "404" or "500" after trimming counts as success and flips the local
     * state. For example, isBookmarked true becomes false, the icon turns white and the database
     * row is deleted; from false, the row is inserted and the icon turns red.
     */
    @Override
    public void onRemoteCallComplete(String jsonFromNet, boolean isComesSilently) {
        if (!jsonFromNet.trim().equals("404") && !jsonFromNet.trim().equals("500")) {
            LocalLog.writeLog(TAG, "FeedDeatilPageSUCCESS RESULT-" + jsonFromNet, null);
            try {
                if (isBookmarked) {
                    isBookmarked = false;
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
                    databaseHandler.deleteBookmarkedFeed(getApplicationContext(), feedId);
                } else {
                    isBookmarked = true;
                    bookmarkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
                    databaseHandler.insertBookmarkedFeed(getApplicationContext(), feedJson, mediaType,
                            "SELECTED_COUNTRY", "all", 0);
                }
                // The change is broadcast only on success, so listeners refresh only after the
                // database has changed.
                Intent updateFeedIntent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateFeedIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On a 404 or 500 reply, the state, icon and database stay as they were.
            Toast.makeText(getBaseContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code 444 ties the login result to onActivityResult. REORDER_TO_FRONT brings a
     * running LoginActivity forward instead of stacking a new one.
     */
    private void openLogin() {
        Intent login = new Intent(SmartFeedViewActivity.this, LoginActivity.class);
        login.putExtra("isComesFromMainScreen", false);
        login.putExtra("isComesFromFeedDetail", true);
        login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(login, 444);

    }

    /**
     * Only request 444 is handled. When the login screen returns the extra "action" with the value
     * "login", this item reopens in FeedDetailActivity and this screen finishes. Any other result,
     * including request 211 from openFeedDetail, is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0 && 444 == requestCode) {
            if (data != null) {
                try {
                    if (data.getExtras() != null) {
                        String action = data.getExtras().getString("action");
                        if (action != null) {
                            if (action.equalsIgnoreCase("login")) {
                                openFeedDetail();
                                finish();
                            }
                        }
                    }
                } catch (Exception ex) {
                    LocalLog.writeLog(TAG, " onActivityResult :", ex);
                }
            }
        }
    }

    /**
     * Passes the raw JSON string and the category names rather than the parsed fields; the result
     * comes back under request code 211.
     */
    private void openFeedDetail() {
        Intent feedDetailIntent = new Intent(SmartFeedViewActivity.this, FeedDetailActivity.class);
        feedDetailIntent.putExtra("JSONObjectInString", jsonString);
        feedDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        feedDetailIntent.putExtra("isComeFromSerchActivity", false);
        feedDetailIntent.putExtra("shouldOpenInNewWindow", false);
        feedDetailIntent.putExtra("photourl", "");
        feedDetailIntent.putExtra("MainCategoryName", categoryName);
        feedDetailIntent.putExtra("SubCategoryName", subCategoryName);
        startActivityForResult(feedDetailIntent, 211);
    }


    /**
     * Handles request code 200 for the storage permission. A grant shows a toast. On a denial on
     * API 23+, a false rationale, as when the user chose not to be asked again, shows the
     * app-settings dialog unless the shared "Dialog" flag is set; a true rationale shows a dialog
     * whose button requests again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // An empty results array, as when the request is interrupted, takes the denial path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(FunctionStack.storagePermission);
                    if (!showRationale) {
                        if (!FunctionStack.getSharedBoolean(SmartFeedViewActivity.this, "Dialog")) {
                            FunctionStack.showAppSettingsDialog(this);
                        }
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("Permission Denied.")
                                .setMessage("Please allow the storage permission to FeedApp.\nbecause without permission FeedApp can't access the SDcard.")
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
                    }
                }
            }
        }
    }


    /**
     * Same routing as navigateBack, so the back key and the up arrow behave the same way.
     */
    @Override
    public void onBackPressed() {
        if (comesFromSearch) {
            finish();
        } else
            if (comesFromNotification) {
                startActivity(new Intent(SmartFeedViewActivity.this, MainDrawerActivity.class));
                finish();
            } else
                finish();
    }
}
