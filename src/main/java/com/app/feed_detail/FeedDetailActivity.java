/*
 * Shows one feed item, passed in as a JSON string extra, inside a WebView, with like, dislike,
 * bookmark and share controls around it. onCreate reads the intent and calls initViews to bind the
 * views and the database handler. It then builds the page URL through buildLinkUrl, which hands
 * off to one builder per feed type; those builders set shareSourceType, which later embed URLs and
 * the login redirect read. Like and dislike taps change the local database first and may then post
 * to the server, gated by canSendLike until onServerCallCompleted. Bookmark taps go to the server,
 * and local state changes only in onRemoteCallComplete. A chrome client handles progress, pop-up
 * windows and full-screen video, and the back key leaves full screen before walking back through
 * web history.
 */
package com.app.feed_detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for like uploads (onServerCallCompleted) and as the listener for the
 * bookmark web service (onRemoteCallComplete); both callbacks reopen a gate that blocks repeated
 * requests.
 */
public class FeedDetailActivity extends AppCompatActivity implements LikeServerCallComplete, StartAsyncWebservice.GetWSResonseListener {
    /**
     * Request code that openLogin passes to startActivityForResult; onActivityResult ignores any
     * result that does not carry it.
     */
    private static final int FB_LOGIN_REQUEST_CODE = 444;
    /**
     * Counts bookmark taps made while a bookmark request is pending. Only the tap that raises it
     * to 1 starts a request, and onRemoteCallComplete sets it back to 0.
     */
    private int requestCount = 0;
    /**
     * The initial true is overwritten in onCreate by the intent extra, which defaults to false.
     * onBackPressed and the Up button read it to decide whether to open the main drawer activity
     * before finishing.
     */
    private boolean comesFromNotif = true;
    /**
     * Loaded from the bookmark table in onCreate and flipped only in onRemoteCallComplete, after
     * the server has answered a toggle request.
     */
    private boolean isBookmarked = false;
    private ProgressBar progressBar;
    private WebView webView;
    private myWebChromeClient chromeClient;
    /**
     * Starts as the "weblink" intent extra. It is then overwritten with every URL the WebView
     * navigates to or that a pop-up window tries to open.
     */
    private String webLink = "";
    private PopupWindow bookmarkPopup;
    /**
     * Progress marker written before each log line, so the log shows how far setup got before a
     * failure.
     */
    private String debugStep = "step 1";
    private WebView descWebView;
    /**
     * "NA" means the feed has no image. The share paths compare against it to choose between
     * sharing a photo and sharing a link or text.
     */
    private String imageUrl = "NA";
    private ImageView likeButton, dislikeButton, bookmarkImage;
    /**
     * One player is reused for both the like sound and the dislike sound; each tap resets it
     * before loading the next asset.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Filled from feedJson in onCreate. description and sourceFallback start empty, so the span
     * code and the fallback URL see an empty string rather than null when the JSON lacks those
     * keys.
     */
    private String feedId, feedType, title, description = "",
            mediaType, sourceLink, photoUrl, prof_name, sourceFallback = "";
    private String agoString;
    /**
     * Created in onPause and read in onResume to restore the two navigation flags. It lives only
     * in memory and is never written to the activity's saved instance state.
     */
    private Bundle savedState;
    private LinearLayout bookmarkLayout;
    private DatabaseHandler dbHandler;
    private FrameLayout customViewContainer;
    private boolean comesFromSearch, openInNewWindow;

    /**
     * loginRedirectUrl is the page loaded once the login screen returns or when the WebView lands
     * on the mobile login page. shareSourceType is "post" or "video", set by the URL builders and
     * reused in every embed URL built afterwards.
     */
    private String loginRedirectUrl, mainCategory, subCategory, shareSourceType;
    private LinearLayout footerLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private JSONObject feedJson;
    private TextView agoTextView;
    /**
     * A spinner opened by the share icon and the share menu item; picking an entry runs the
     * sharing code in myItemSelectedListener.
     */
    private NDSpinner shareSpinner;
    private RelativeLayout mainRelLayout;
    /**
     * False until the spinner's first onItemSelected call, which fires when the adapter is
     * attached. That call only sets the flag, so the preselected entry never triggers a share.
     */
    boolean shareSelected;
    /**
     * Used as case labels in the URL builders' switch statements, so they match case-sensitively.
     * A mediaType of "Photo" falls to the default branch there, unlike the equalsIgnoreCase checks
     * used elsewhere.
     */
    final String mediaPhoto = "photo", mediaVideo = "video", mediaLink = "link";
    /*
     *   this flag identifies the status of current like operation
     *   set false when a like is sent and set true when the server call completes
     *  */
    private boolean canSendLike = true;
    String logTag = "Trendis-toggleHideyBar";

    /**
     * JavaScript is enabled on both WebViews below, which this annotation acknowledges to lint.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        // Every exception from here to the end of this block is only logged. Setup can therefore
        // stop part way, and updateLikeButtons and the description code after the block still run.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            debugStep = "step 2";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                debugStep = "step 3";
                Log.e(logTag, "reached in FeedDetail page" + debugStep);
            }
            try {
                debugStep = "step 4";
                Log.e(logTag, "reached in FeedDetail page" + debugStep);
                // This has its own try so that a failure while styling the status bar does not
                // abort the rest of setup.
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                // finally change the color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setStatusBarColor only has an effect when the window draws the system bar
                    // backgrounds and the status bar is not translucent, so both flags are changed
                    // before the colour is set.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                }
            } catch (Exception e) {
                Log.e(logTag, "" + e.getMessage());
            }

            debugStep = "step 5";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            // Must run before everything below, which uses likeButton, dislikeButton,
            // bookmarkLayout, agoTextView, footerLayout, shareSpinner and dbHandler; all of these
            // are null until initViews assigns them.
            initViews();
            debugStep = "step 6";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            debugStep = "step 9";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            bookmarkImage = (ImageView) findViewById(R.id.imgFeedBookmark);
            // A false value means the bookmark hint has never been dismissed. The popup's dismiss
            // listener stores true, so the hint appears on each visit until its first dismissal.
            boolean isFirst = FunctionStack.getSharedBoolean(this, "IS_BOOKMARK_USED");
            if (!isFirst) {
                showBookmarkPopup(bookmarkImage);
            }

            // The toolbar's share icon only opens the spinner dropdown; the actual share runs when
            // an entry is picked.
            ImageView shareAction = (ImageView) toolbar.findViewById(R.id.action_share);
            shareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSpinner.performClick();
                }
            });

            /**
             * This Text is the categoryname of the news showed on the actionbar
             */
            TextView textActionBar = (TextView) findViewById(R.id.textActionBar);
            // CookieManager is a process-wide singleton, so this setting applies to every WebView
            // in the app, not only the ones on this screen.
            CookieManager.getInstance().setAcceptCookie(true);
            debugStep = "step 10";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);

            webView = (WebView) findViewById(R.id.webView);
            mainRelLayout = (RelativeLayout) findViewById(R.id.mainRelMain);

            /**
             * Data"feedJSON" is the data of the current news that the user is showing
             */
            String feedJsonString = getIntent().getStringExtra("JSONObjectInString");

            try {
                // Both extras default to false when absent. A missing "comesFromNotif" therefore
                // turns the field's initial true into false.
                comesFromNotif = getIntent().getBooleanExtra("comesFromNotif", false);
                comesFromSearch = getIntent().getBooleanExtra("isComeFromSerchActivity", false);
            } catch (Exception e) {
                debugStep = "step 11";
                Log.e(logTag, "reached in FeedDetail page" + debugStep);
            }
            debugStep = "step 12";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            // A null main category is treated as an item opened from bookmarks, and the label
            // becomes "Bookmarked" in that case.
            mainCategory = getIntent().getStringExtra("MainCategoryName");
            subCategory = getIntent().getStringExtra("SubCategoryName");

            try {
                // feedType and mediaType are read with getString, which throws when a key is
                // missing, so the catch below is reached. Because the catch only logs, a missing
                // or malformed extra leaves later fields unset, and the lookups after this block
                // then throw into the outer catch.
                this.feedJson = new JSONObject(feedJsonString);
                feedType = this.feedJson.getString("feedType");
                mediaType = this.feedJson.getString("mediaType");
                if (this.feedJson.has("prof_name"))
                    prof_name = this.feedJson.getString("prof_name");
                if (this.feedJson.has("title"))
                    title = this.feedJson.getString("title");
                if (this.feedJson.has("description"))
                    description = this.feedJson.getString("description");
                if (this.feedJson.has("imageURL"))
                    imageUrl = this.feedJson.getString("imageURL");
                else
                    imageUrl = "NA";
                // The display name produced here replaces the raw sub-category. sendLikeData later
                // sends this display name as "subcategoryId".
                if (mainCategory != null)
                    subCategory = FunctionStack.getCategoryDisplayName(mainCategory, subCategory);
                else
                    subCategory = "Bookmarked";
                // If getCategoryDisplayName returns null, the action bar shows the media type
                // instead.
                if (subCategory != null)
                    textActionBar.setText(subCategory);
                else
                    textActionBar.setText(mediaType);
                // Defaults to an empty string, so refreshSourceLabel shows a single leading space
                // when no "agoString" extra was passed.
                agoString = getIntent().getExtras().getString("agoString", "");
            } catch (Exception e) {
                Log.e(logTag, "" + e.getMessage());
                debugStep = "step 13";
                Log.e(logTag, "reached in FeedDetail page" + debugStep);
            }
            try {
                // Analytics is logged only for launches from the notification screen; the empty
                // catch makes sure analytics failures never stop setup.
                if (getIntent().getBooleanExtra("isComeFromNotiActivity", false))
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(this).logClick_notificationEvent(feedType, mediaType, "", feedId, title, "");
            } catch (Exception e) {
                //
            }

            /*
            * Check if need to open in a new window
            * */
            openInNewWindow = getIntent().getBooleanExtra("shouldOpenInNewWindow", false);
            // photoUrl is the image URI that the photo-sharing branches parse into a bitmap or
            // attach as a stream.
            photoUrl = getIntent().getStringExtra("photourl");
            webLink = getIntent().getStringExtra("weblink");

            // sourceLink and id are required, while "source" is optional. sourceFallback is what
            // the Pinterest and Reddit video builders load for users who are not logged in.
            sourceLink = this.feedJson.getString("sourceLink");
            if (this.feedJson.has("source"))
                sourceFallback = this.feedJson.getString("source");
            // feedId is the key for like and bookmark lookups, for the server's "feedKey" and for
            // deep links.
            feedId = this.feedJson.getString("id");

            // Only non-link items viewed with a Facebook login get the negative top margin, and
            // Twitter photos are excluded from that. For example, a video while logged in gets
            // -115, a Twitter photo while logged in gets 0, and any link or any logged-out view
            // gets 0. runOnUiThread runs the block at once here, since onCreate is already on the
            // UI thread.
            if (!mediaType.equalsIgnoreCase("link")
                    && FunctionStack.isFacebookLoggedIn()) {
                if (!(mediaType.equalsIgnoreCase("photo") && feedType.equalsIgnoreCase("Twitter"))) {
                    // Pull the content up over the toolbar
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup.MarginLayoutParams) mainRelLayout.getLayoutParams()).topMargin = -115;
                            mainRelLayout.requestLayout();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup.MarginLayoutParams) mainRelLayout.getLayoutParams()).topMargin = 0;
                            mainRelLayout.requestLayout();
                        }
                    });
                }
            } else
                // else do not set margin as toolbar is showing in case of link
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup.MarginLayoutParams) mainRelLayout.getLayoutParams()).topMargin = 0;
                        mainRelLayout.requestLayout();
                    }
                });

            // isBookmarked is still its initial false at this point, so the stored bookmark state
            // is always read from the database on creation.
            if (!isBookmarked) {
                /*
                * check the locally stored bookmark state of this feed
                * */

                debugStep = "step 15";
                Log.e(logTag, "reached in FeedDetail page" + debugStep);
                // This local variable shadows the field of the same name and falls back to "-1"
                // when the JSON has no id.
                String feedId = "-1";
                try {
                    feedId = this.feedJson.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // dbHandler was created in initViews, which is why initViews must run before this
                // check.
                if (dbHandler.isBookmarked(feedId)) {
                    isBookmarked = true;
                }
            }
            debugStep = "step 16";
            Log.e(logTag, "reached in FeedDetail page " + debugStep);
            // The red icon means bookmarked and the white icon means not bookmarked;
            // onRemoteCallComplete swaps these same two drawables after each toggle.
            if (isBookmarked) {
                bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
            } else {
                bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
            }

            // Needs feedType to be non-null; if parsing failed earlier, this throws into the outer
            // catch.
            refreshSourceLabel();

            debugStep = "step 17";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);

            // Passes the current state to toggleBookmark, which picks the server endpoint. The
            // icon does not change here, only when the server replies. Dismissing the popup also
            // fires its dismiss listener, which records that the bookmark hint has been seen.
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark(isBookmarked);
                    try {
                        if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this) != null)
                            FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this).logBookmark_contentEvent(mediaType, feedType, mainCategory, feedId, title, prof_name);
                        if (bookmarkPopup != null)
                            bookmarkPopup.dismiss();
                    } catch (Exception error) {
                        Log.e(logTag, "Error While send firebase data");
                    }
                }
            });
            /**
             * Like Click event.
             * Note: we have taken Like as positive.
             * */
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound plays only if the LIKE_SOUND preference is set. The player is
                    // stopped, then reset to its idle state, because setDataSource is accepted
                    // only in that state.
                    if (FunctionStack.getSharedBoolean(FeedDetailActivity.this, "LIKE_SOUND")) {

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        try {
                            mediaPlayer.reset();
                            // openFd works only for assets stored uncompressed in the package;
                            // otherwise it throws IOException, which is caught and printed, and
                            // the tap goes on without sound.
                            AssetFileDescriptor afd = getAssets().openFd("trendis_like.mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mediaPlayer.setVolume(1f, 1f);
                            // prepare runs synchronously on the UI thread before start, so the
                            // short clip is fully ready when playback begins.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    /* Animation for Like*/
                    final Animation myAnim = AnimationUtils.loadAnimation(FeedDetailActivity.this, R.anim.bounce);

                    // Use bounce interpolator with amplitude 0.2 and frequency 20
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                    myAnim.setInterpolator(interpolator);
                    likeButton.startAnimation(myAnim);
                    // Here Like is taken with positive value as 1
                    int likeStatus = dbHandler.getLikeStatus(feedId);
                    if (likeStatus == -1) {
                        // insert in database with positive like value
                        dbHandler.insertLikeFeed(FeedDetailActivity.this, FeedDetailActivity.this.feedJson, 1);
                        // set image for like
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                        // send positive data to server
                        sendLikeData(1);
                    } else if (likeStatus == 1) {
                        // Delete Like from database
                        dbHandler.deleteLikeFeed(FeedDetailActivity.this, feedId);
                        // set image back to default
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
                    } else {
                        dbHandler.updateLikeFeed(FeedDetailActivity.this, feedId, 1);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                        sendLikeData(1);
                    }

                    // Notify listeners that the like state changed
                    Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                    LocalBroadcastManager.getInstance(FeedDetailActivity.this).sendBroadcast(intent);
                    if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this) != null) {
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this).
                                logLike_DislikeEvent(prof_name, 1);
                    }
                }
            });

            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the dislike sound only if the DISLIKE_SOUND preference is set, with
                    // the same stop, reset and reload steps as the like button.
                    if (FunctionStack.getSharedBoolean(FeedDetailActivity.this, "DISLIKE_SOUND")) {

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        try {
                            mediaPlayer.reset();
                            AssetFileDescriptor afd = getAssets().openFd("trendis_dislike.mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mediaPlayer.setVolume(1f, 1f);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    /* Animation for dislike*/
                    final Animation myAnim = AnimationUtils.loadAnimation(FeedDetailActivity.this, R.anim.bounce);
                    // Use bounce interpolator with amplitude 0.2 and frequency 20
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                    myAnim.setInterpolator(interpolator);
                    dislikeButton.startAnimation(myAnim);
                    // Here Like is taken with negative value as 0
                    // in our backend we have taken dislike as negative
                    int likeStatus = dbHandler.getLikeStatus(feedId);
                    if (likeStatus == -1) {
                        dbHandler.insertLikeFeed(FeedDetailActivity.this, FeedDetailActivity.this.feedJson, 0);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                        sendLikeData(0);
                    } else if (likeStatus == 0) {
                        dbHandler.deleteLikeFeed(FeedDetailActivity.this, feedId);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    } else {
                        dbHandler.updateLikeFeed(FeedDetailActivity.this, feedId, 0);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                        sendLikeData(0);
                    }

                    // Notify listeners that the like state changed
                    Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                    LocalBroadcastManager.getInstance(FeedDetailActivity.this).sendBroadcast(intent);

                    if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this) != null) {
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this).
                                logLike_DislikeEvent(prof_name, 0);
                    }
                }
            });

            /**
             * Creating your custom Webview Client
             */
            webView.setWebViewClient(new myWebViewClient());

            // Everything the WebView loads, including redirects and the login-page detection in
            // onPageFinished, now goes through myWebViewClient.
            debugStep = "step 18";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            // Link pages get a white background and other media a black one; onPageFinished
            // applies these colours again after each load, and there it also turns the WebView
            // white for photos.
            if (mediaType.equalsIgnoreCase("link")) {
                webView.setBackgroundColor(getResources().getColor(R.color.white));
                mainRelLayout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.black));
                mainRelLayout.setBackgroundColor(getResources().getColor(R.color.black));
            }

            debugStep = "step 19";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            webView.setMinimumHeight(220);
            // The layer type is set here and again further down with the same rule: hardware
            // layers from KitKat onwards, software layers below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);// Hardware Acceleration
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            debugStep = "step 20";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            /**
             * Chrome client handling progress, new windows and full screen custom views
             */

            chromeClient = new myWebChromeClient();
            // The client is kept in a field so that hideCustomView can call its onHideCustomView
            // when back is pressed or the activity stops.
            webView.setWebChromeClient(chromeClient);
            WebSettings webSettings = webView.getSettings();
            // With multiple windows supported, window.open calls from page scripts reach
            // myWebChromeClient.onCreateWindow instead of replacing the current page.
            webSettings.setJavaScriptEnabled(true);//see that it allow the javascript on the webview
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//enable multiple windows
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setGeolocationEnabled(true);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            // Lets embedded video start without a tap, which the embed pages built by the URL
            // builders can rely on.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);// Hardware Acceleration
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // load the url built for this feed type
            webView.loadUrl(buildLinkUrl());
            // If buildLinkUrl returned null, for example for an unknown mediaType, no page URL was
            // produced for this feed.
            debugStep = "step 21";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            debugStep = "step 22";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);

        } catch (Exception error) {
            // Reached on any exception in the block above; setup stops there, but the code below
            // this block still runs.
            debugStep = "step 23";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            Log.e(logTag, "" + error.getMessage() + error);
        }
        // Runs outside the try block, so the like and dislike icons are repainted from the stored
        // status even when setup stopped early.
        updateLikeButtons(feedId);

        /*
        * This part is for the description shown
        * with Facebook feeds.
        * */
        descWebView = (WebView) findViewById(R.id.textImgFeedDesc);
        // The description panel appears only for a Facebook feed viewed without a Facebook login
        // and not in new-window mode. Example: feedType "Facebook", logged out, openInNewWindow
        // false gives a 360-pixel footer with the panel visible; every other combination gives 150
        // pixels with the panel gone.
        if (openInNewWindow || FunctionStack.isFacebookLoggedIn()
                || feedType == null || !feedType.equalsIgnoreCase("Facebook")) {
            descWebView.setVisibility(View.GONE);
            setFooterHeight(150);
        } else {
            setFooterHeight(360);
            descWebView.setVisibility(View.VISIBLE);
            descWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Linkify turns URLs, emails and phone numbers into link spans; white and bold spans
            // are then laid over the whole text, and Html.toHtml renders all of these spans as
            // HTML, so the links become anchors.
            Spannable spannable = new SpannableString(description);
            try {
                Linkify.addLinks(spannable, Linkify.ALL);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE); //setting color
                spannable.setSpan(fcs, 0, description.length(), 0);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                spannable.setSpan(boldSpan, 0, description.length(), 0);
                String descriptionString = Html.toHtml(spannable);
                // The leading line break puts a blank line above the text; about:blank is used as
                // the base URL because the content is inline HTML.
                descWebView.loadDataWithBaseURL("about:blank", "<br>" + descriptionString, "text/html", "utf-8", null);
            } catch (Exception e) {
                Log.i(logTag, e.toString());
                // The fallback page escapes the description with htmlEncode, so characters such as
                // < and & show as text instead of markup.
                String webData = "<html>\n" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                        "<body bgcolor=\"black\" style=\"margin:-3px\">\n" +
                        "\n" +
                        "<table width=\"100%\">\n" +
                        "    <tr>\n" +
                        "        <td align=\"center\" valign=\"center\">\n" +
                        "            <p style=\"color:white\">" + TextUtils.htmlEncode(description) + "</p>\n" +
                        "        </td>\n" +
                        "    </tr>\n" +
                        "</table>\n" +
                        "</body>";
                descWebView.loadData(webData, "text/html", "utf-8");
            }
            // These settings are applied after the load call; they affect how the WebView handles
            // the description content and any scripts in it.
            descWebView.getSettings().setJavaScriptEnabled(true);
            descWebView.getSettings().setLoadWithOverviewMode(true);
            descWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Links tapped in the description open in a custom tab; returning true stops this
            // small WebView from navigating itself.
            descWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    FunctionStack.openCustomTab(FeedDetailActivity.this, url);
                    return true;
                }
            });
        }
    }

    /**
     * The footer height is set in raw pixels, because layout params take pixel heights; for
     * example, 150 and 360 are used as-is, with no scaling for screen density.
     */
    private void setFooterHeight(int footerHeight) {
        ViewGroup.LayoutParams footerParam = footerLayout.getLayoutParams();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        footerParam.height = footerHeight;
        footerLayout.setLayoutParams(footerParam);
        footerLayout.requestLayout();
    }

    /**
     * Shows the age text with a source icon on its left, matched case-insensitively. Reddit,
     * Twitter and Instagram get their own icons; every other feed type, including Facebook,
     * YouTube and Pinterest, gets the Facebook icon.
     */
    private void refreshSourceLabel() {
        agoTextView.setText(" " + agoString);
        if (feedType.equalsIgnoreCase("Reddit")) {
            agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_reddit_white), null, null, null);
        } else if (feedType.equalsIgnoreCase("Twitter")) {
            agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_twitter_white), null, null, null);
        } else if (feedType.equalsIgnoreCase("Instagram")) {
            agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_white), null, null, null);
        } else {
            agoTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.com_facebook_button_icon_white), null, null, null);
        }
    }

    /**
     * Sends the like data of this feed to the server.
     *
     * @param likeType like value for the feed, 1 for positive and 0 for negative
     */
    private void sendLikeData(int likeType) {
        // Nothing is sent while offline, and no retry happens later, so the local database keeps
        // the new vote while the server never receives it.
        if (FunctionStack.isNetworkConnected(FeedDetailActivity.this)) {
            // Example payload for a Twitter item with id 123: feedKey "Twitter_123", likeType 1 or
            // 0, createdDateTime in epoch milliseconds, and a nested feedItem carrying the
            // category names shown on screen.
            JSONObject like = new JSONObject();
            try {
                like.put("associatedUserID", FunctionStack.getProfileId(this));
                like.put("feedKey", feedType + "_" + feedId);
                like.put("likeType", likeType);
                like.put("createdDateTime", System.currentTimeMillis());

                JSONObject feedItem = new JSONObject();
                feedItem.put("id", feedId);
                feedItem.put("feedType", feedType);
                feedItem.put("mediaType", mediaType);
                feedItem.put("categoryId", mainCategory);
                feedItem.put("subcategoryId", subCategory);
                feedItem.put("prof_name", prof_name);


                like.put("feedItem", feedItem);
            } catch (Exception e) {
                //
            }
            // The locality, profile id and access token read from shared preferences are handed to
            // the async task together with the JSON body.
            String locality = FunctionStack.getSharedString(FeedDetailActivity.this, "DEVICE_LOCALITY");
            String pr_id = FunctionStack.getSharedString(FeedDetailActivity.this, "SP_KEY_FB_PROFILE_ID");
            String acc_token = FunctionStack.getSharedString(FeedDetailActivity.this, "SP_KEY_FB_ACCESS_TOKEN");

            // While a send is pending, later votes are dropped rather than queued, and
            // onServerCallCompleted reopens the gate. Example: a like followed quickly by a
            // dislike stores the dislike locally, but only the like payload is sent.
            if (canSendLike) {
                SendLikeDataAsynTask sendLikeDataAsynTask = new SendLikeDataAsynTask(FeedDetailActivity.this, like.toString(), locality, pr_id, acc_token);
                sendLikeDataAsynTask.execute(Webservices.getLikeUrl());
                canSendLike = false;
            }
        }
    }

    /**
     * Update like/dislike status on the buttons.
     *
     * @param feedId used to identify the feed and its current like level whether liked or disliked.
     */
    private void updateLikeButtons(String feedId) {
        // Only the three known statuses are handled; any other value leaves the icons as they
        // were. Each known case first clears both icons to white, then marks the active vote.
        int likeStatus = dbHandler.getLikeStatus(feedId);
        if (likeStatus == -1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
        } else if (likeStatus == 1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
        } else if (likeStatus == 0) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
        }
    }

    /**
     * Shows the bookmark hint as a focusable popup below the anchor and closes it automatically
     * after 1000 milliseconds. Closing it by any route, whether a tap outside, a bookmark tap or
     * the timer, stores IS_BOOKMARK_USED through the dismiss listener.
     */
    private void showBookmarkPopup(final View anchor) {

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = null;
        if (inflater != null)
            popupView = inflater.inflate(R.layout.popup_bookmark, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        bookmarkPopup = new PopupWindow(popupView, width, height, true);
        bookmarkPopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        bookmarkPopup.setOutsideTouchable(true);

        // showing popup menu
        anchor.post(new Runnable() {
            @Override
            public void run() {
                bookmarkPopup.showAsDropDown(anchor);
            }
        });

        bookmarkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // write in shared
                FunctionStack.setSharedBoolean(FeedDetailActivity.this, "IS_BOOKMARK_USED", true);
            }
        });
        // The Handler is created on the UI thread, so the dismiss runs there; the try block
        // absorbs a failure if the activity has already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bookmarkPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Chooses a builder by exact, case-sensitive feedType. Any other type, such as "Instagram" or
     * "twitter" in lower case, uses the Facebook builder. A null feedType throws inside the
     * switch, which is logged, and the method then returns null.
     */
    private String buildLinkUrl() {

        String finalWebLink = null;

        try {
            switch (feedType) {
                case "Facebook":
                    finalWebLink = buildFacebookUrl(mediaType, sourceLink);
                    break;
                case "Twitter":
                    finalWebLink = buildTwitterUrl(mediaType, sourceLink);
                    break;
                case "Youtube":
                    finalWebLink = buildYoutubeUrl(mediaType, sourceLink);
                    break;
                case "Reddit":
                    finalWebLink = buildRedditUrl(mediaType, sourceLink);
                    break;
                case "Pinterest":
                    finalWebLink = buildPinterestUrl(mediaType, sourceLink);
                    break;
                default:
                    finalWebLink = buildFacebookUrl(mediaType, sourceLink);
                    break;
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }
        return finalWebLink;
    }

    /**
     * Photos and links load sourceLink directly, whatever the login state. For videos, a YouTube
     * "source" goes to buildYoutubeUrl; otherwise a logged-out user outside new-window mode gets
     * sourceFallback, and everyone else gets sourceLink. An unmatched mediaType returns null.
     */
    private String buildPinterestUrl(String mediaType, String sourceLink) {

        String finalWebLink = null;

        switch (mediaType) {
            case mediaPhoto:
                shareSourceType = "post";
                FunctionStack.isFacebookLoggedIn();
                finalWebLink = sourceLink;
                break;
            case mediaVideo:
                // let's check if the video is of youtube or not
                boolean isYoutube = false;
                String videoUrl = null;
                try {
                    if (feedJson.has("source")) {
                        videoUrl = feedJson.getString("source");
                        // A video counts as YouTube when its "source" contains either the
                        // short-link host path or the full host path. Any failure while reading
                        // the key leaves isYoutube false, so the non-YouTube branches are used.
                        if (videoUrl != null && (videoUrl.contains("youtu.be/") || videoUrl.contains("youtube.com/"))) {
                            isYoutube = true;
                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                }

                shareSourceType = "video";
                if (isYoutube) {
                    finalWebLink = buildYoutubeUrl(mediaType, videoUrl);
                } else if (!FunctionStack.isFacebookLoggedIn() && !openInNewWindow) {
                    finalWebLink = sourceFallback;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaLink:
                finalWebLink = sourceLink;
                break;
            default:
                break;
        }

        return finalWebLink;
    }

    /**
     * For photos, logged-out users outside new-window mode get the embed page, where Uri.encode
     * percent-encodes the whole source link, including ':' and '/', so it travels as one query
     * value. Videos follow the same YouTube, fallback and source order as the Pinterest builder.
     */
    private String buildRedditUrl(String mediaType, String sourceLink) {

        String finalWebLink = null, appId;

        switch (mediaType) {
            case mediaPhoto:
                shareSourceType = "post";
                if (!FunctionStack.isFacebookLoggedIn() && !openInNewWindow) {
                    appId = getResources().getString(R.string.facebook_app_id);
                    finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + shareSourceType + "&appid=" + appId;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaVideo:
                // let's check if the video is of youtube or not
                boolean isYoutube = false;
                String videoUrl = null;
                try {
                    if (feedJson.has("source")) {
                        videoUrl = feedJson.getString("source");
                        if (videoUrl != null && (videoUrl.contains("youtu.be/") || videoUrl.contains("youtube.com/"))) {
                            isYoutube = true;
                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                }

                shareSourceType = "video";
                if (isYoutube) {
                    finalWebLink = buildYoutubeUrl(mediaType, videoUrl);
                } else if (!FunctionStack.isFacebookLoggedIn() && !openInNewWindow) {
                    finalWebLink = sourceFallback;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaLink:
                finalWebLink = sourceLink;
                break;
            default:
                break;
        }

        return finalWebLink;
    }

    /**
     * Photos go to the embed page only for logged-out users outside new-window mode. For videos,
     * YouTube sources come first; then, for logged-out users, an item that is not expired (a
     * missing "is_expired" counts as not expired) goes through getSourceUrl, while an expired one
     * goes to the embed page. Logged-in users and new-window mode load sourceLink.
     */
    private String buildFacebookUrl(String mediaType, String sourceLink) {

        String finalWebLink = null, appId;

        // let's check if the video is of youtube or not
        boolean isYoutube = false;
        String videoUrl = null;

        switch (mediaType) {
            case mediaPhoto:
                shareSourceType = "post";
                if (!FunctionStack.isFacebookLoggedIn() && !openInNewWindow) {
                    appId = getResources().getString(R.string.facebook_app_id);
                    finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + shareSourceType + "&appid=" + appId;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaVideo:

                try {
                    if (feedJson.has("source")) {
                        videoUrl = feedJson.getString("source");
                        if (videoUrl != null && (videoUrl.contains("youtu.be/") || videoUrl.contains("youtube.com/"))) {
                            isYoutube = true;
                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                }

                shareSourceType = "video";
                if (isYoutube) {
                    finalWebLink = buildYoutubeUrl(mediaType, videoUrl);
                } else if (!FunctionStack.isFacebookLoggedIn() && !openInNewWindow) {
                    boolean isExpired = false;

                    try {
                        isExpired = feedJson.getBoolean("is_expired");
                    } catch (Exception e) {
                        //
                    }

                    if (!isExpired) {
                        try {
                            finalWebLink = getSourceUrl(feedJson);
                        } catch (Exception e) {
                            LocalLog.writeLog(logTag, "", e);
                        }
                    } else {
                        appId = getResources().getString(R.string.facebook_app_id);
                        finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + shareSourceType + "&appid=" + appId;
                    }
                } else {
                    finalWebLink = sourceLink;
                }

                break;
            case mediaLink:
                finalWebLink = sourceLink;
                break;
            default:
                break;
        }

        return finalWebLink;
    }

    /**
     * Ignores the login state and decides on new-window mode alone. Its embed URLs send mediaType
     * ("photo" or "video") as contenttype, where the other builders send shareSourceType ("post"
     * or "video").
     */
    private String buildTwitterUrl(String mediaType, String sourceLink) {

        String finalWebLink = null, appId;

        switch (mediaType) {
            case mediaPhoto:
                shareSourceType = "post";
                if (!openInNewWindow) {
                    appId = getResources().getString(R.string.facebook_app_id);
                    finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + mediaType + "&appid=" + appId;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaVideo:
                shareSourceType = "video";


                // Outside new-window mode a video uses getSourceUrl unless it is marked expired,
                // in which case it uses the embed page; a missing flag reads as not expired.
                if (!openInNewWindow) {
                    boolean isExpired = false;

                    try {
                        isExpired = feedJson.getBoolean("is_expired");
                    } catch (Exception e) {
                        //
                    }
                    if (!isExpired) {
                        try {
                            finalWebLink = getSourceUrl(feedJson);
                        } catch (Exception e) {
                            LocalLog.writeLog(logTag, "", e);
                        }
                    } else {
                        appId = getResources().getString(R.string.facebook_app_id);
                        finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + mediaType + "&appid=" + appId;
                    }

                } else {
                    finalWebLink = sourceLink;
                }

                break;
            case mediaLink:
                finalWebLink = sourceLink;
                break;
            default:
                break;
        }

        return finalWebLink;
    }

    /**
     * Never sets shareSourceType, so the value left by a previous builder stays in place. Note
     * that replace changes every occurrence of "embed" anywhere in the string, not only the path
     * segment.
     */
    private String buildYoutubeUrl(String mediaType, String sourceLink) {

        String finalWebLink = null, appId;

        switch (mediaType) {
            case mediaPhoto:

                if (!openInNewWindow) {
                    appId = getResources().getString(R.string.facebook_app_id);
                    finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + mediaType + "&appid=" + appId;
                } else {
                    finalWebLink = sourceLink;
                }
                break;
            case mediaVideo:

                if (!openInNewWindow) {
                    // Outside new-window mode, the embed form is rewritten to the watch form and
                    // wrapped in the embed page together with the app id.
                    String finalWebLinkYoutube = sourceLink.replace("embed", "watch");
                    appId = getResources().getString(R.string.facebook_app_id);
                    finalWebLink = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(finalWebLinkYoutube) + "&contenttype=" + mediaType + "&appid=" + appId;
                } else {
                    if (sourceLink.contains("/embed/")) {
                        // convert embed url to youtube url
                        try {
                            // Example: a path of "/embed/abc" splits into "" and "abc", so the
                            // result is the watch URL with v=abc. A malformed URL, or a path with
                            // nothing after "/embed/", throws and falls back to plain text
                            // replacement.
                            sourceLink = "https://www.youtube.com/watch?v=" + new URL(sourceLink).getPath().split("/embed/")[1];
                        } catch (Exception e) {
                            sourceLink = sourceLink.replace("embed", "watch");
                        }
                    } else {
                        sourceLink = sourceLink.replace("embed", "watch");
                    }
                    finalWebLink = sourceLink;
                    Log.i("finalFbWebLink", finalWebLink);
                }
                break;
            case mediaLink:
                finalWebLink = sourceLink;
                break;
            default:
                break;
        }

        return finalWebLink;
    }

    /**
     * Returns "source" unchanged when FunctionStack.isVideoUrl accepts it. Every other outcome,
     * including a missing key, builds the embed page for sourceLink from the current
     * shareSourceType; if building that page also throws, whatever value source holds at that
     * point is returned.
     */
    private String getSourceUrl(JSONObject json) {

        String source = null, appId;

        try {

            source = json.getString("source");

            // video urls are returned as they are
            if (FunctionStack.isVideoUrl(source)) {
                return source;
            }

        } catch (Exception e) {
            try {
                source = sourceLink;

                appId = getResources().getString(R.string.facebook_app_id);
                source = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(source) + "&contenttype=" + shareSourceType + "&appid=" + appId;
            } catch (Exception e2) {
                LocalLog.writeLog(logTag, "getSource :", e);
            }
            return source;
        }

        // otherwise fall back to the embed page of the source link
        try {
            source = sourceLink;

            appId = getResources().getString(R.string.facebook_app_id);
            return Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(source) + "&contenttype=" + shareSourceType + "&appid=" + appId;
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "getSource :", e);
            return source;
        }
    }


    /**
     * Creates the database handler on the application context, binds every view that onCreate
     * uses, and fills the share spinner with four entries, in order Facebook, Twitter, WhatsApp
     * and email.
     */
    @SuppressWarnings("ResourceType")
    void initViews() {
        debugStep = "step 24";
        Log.e(logTag, "reached in FeedDetail page" + debugStep);

        dbHandler = new DatabaseHandler(getApplicationContext());

        /**
         * Progress bar to show when the data is loading
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBarHandleSocialPost);
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

        likeButton = (ImageView) findViewById(R.id.imgFeedLike);
        dislikeButton = (ImageView) findViewById(R.id.imgFeedDislike);

        bookmarkLayout = (LinearLayout) findViewById(R.id.LinFeedBookmark);
        footerLayout = (LinearLayout) findViewById(R.id.linFooter);

        agoTextView = (TextView) findViewById(R.id.agoString);

        /**
         * Adding Data to ItemData Array List
         */
        ArrayList<ItemData> items = new ArrayList<>();
        // The Facebook label carries two trailing spaces; the selection listener trims the text
        // before comparing it, so the match still works.
        items.add(new ItemData(ConstantStack.SHARE_FACEBOOK + "  ", R.drawable.share_facebook));
        items.add(new ItemData(ConstantStack.SHARE_TWITTER, R.drawable.share_twitter));
        items.add(new ItemData(ConstantStack.SHARE_WHATSAPP, R.drawable.share_whatsapp));
        items.add(new ItemData(ConstantStack.SHARE_EMAIL, R.drawable.share_email));

        /*
        * Add Spinner here
        * */
        shareSpinner = (NDSpinner) findViewById(R.id.spinner1);
        SpinnerAdapter aSpinnerAdapter = new SpinnerAdapter(FeedDetailActivity.this, R.layout.spinner_layout, R.id.txt, items);
        shareSpinner.setAdapter(aSpinnerAdapter);
        shareSpinner.setOnItemSelectedListener(new myItemSelectedListener());

        debugStep = "step 25";
        Log.e(logTag, "reached in FeedDetail page" + debugStep);
    }

    /**
     * True only between onShowCustomView accepting a view and onHideCustomView clearing it.
     */
    public boolean hasCustomView() {
        //checking if we are in fullScreen mode
        return customView != null;
    }

    public void hideCustomView() {
        //to exit fullScreen mode we invoke the onHideCustomView() method of the chrome client
        chromeClient.onHideCustomView();
    }

    /**
     * Sets up one reusable loading view lazily and tracks the single full-screen view through the
     * activity's customView field.
     */
    class myWebChromeClient extends WebChromeClient {
        private View videoLoadingView;

        /**
         * The bar stays visible until progress reaches exactly 100, which hides it; onPageFinished
         * and the URL-loading callbacks also change its visibility.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * This code is for the MultiWindow(Ex: Google login)
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Handles window.open by returning a new WebView that is never added to the screen. As
            // soon as that view starts loading, its URL is redirected into the main webView and
            // stored in webLink, so pop-ups open in place. The transport must receive the new view
            // and the message must be sent before true is returned.
            debugStep = "step 26";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            WebView newWebView = new WebView(getApplicationContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    webView.loadUrl(url);
                    webLink = url;

                    super.onPageStarted(view, url, favicon);
                }
            });
            WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
            webViewTransport.setWebView(newWebView);
            resultMsg.sendToTarget();
            debugStep = "step 27";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            return true;
        }

        /**
         * The variant that also takes an orientation only defers to the platform; full-screen
         * handling lives in the two-argument override below.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        /**
         * Allows one full-screen view at a time. A second request is refused at once by telling
         * its callback the view is hidden.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Hides the page and shows the container holding the video view; the callback is kept
            // so that onHideCustomView can report the exit back to the page.
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
            debugStep = "step 28";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused for every later video load.
            if (videoLoadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(FeedDetailActivity.this);
                videoLoadingView = inflater.inflate(R.layout.video_progress, null);
            }
            return videoLoadingView;
        }

        /**
         * Calls the platform first, then does nothing if no view is showing. Otherwise it restores
         * the page, detaches the video view, notifies the stored callback and clears customView,
         * so hasCustomView becomes false again.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();

            customView = null;
            debugStep = "step 29";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
        }

    }

    /**
     * Tracks navigation into webLink, hands some URLs to installed apps, and detects the mobile
     * login page and the close page after each load.
     */
    class myWebViewClient extends WebViewClient {

        /**
         * Always returns false, so the WebView loads the URL itself even after an external app has
         * been launched. The branches inside run only from Lollipop onwards. A URL naming
         * com.facebook.katana opens that app when installed; otherwise it stores an embed URL in
         * loginRedirectUrl for onPageFinished to use.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = String.valueOf(request.getUrl());
                progressBar.setVisibility(View.VISIBLE);
                webLink = url;
                if (url.contains("instagram://") && isInstagramInstalled()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                if (url.contains("com.facebook.katana")) {
                    if (FunctionStack.isPackageInstalled("com.facebook.katana", FeedDetailActivity.this)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + sourceLink)));
                    } else {
                        String appId = getResources().getString(R.string.facebook_app_id);
                        loginRedirectUrl = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + shareSourceType + "&appid=" + appId;
                    }
                }
            }
            return false;
        }

        /**
         * The older string variant only shows the progress bar and lets the WebView load the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            return false;
        }

        /**
         * Errors are handled only while the device is offline, by showing the bundled error page;
         * errors that occur while online are left to the WebView's default display.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // show the offline page when there is no network
            if (!FunctionStack.isNetworkConnected(FeedDetailActivity.this)) {
                webView.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
            }
        }

        /**
         * Hides the progress bar and reapplies the background colours for the media type. Landing
         * on the mobile login page loads loginRedirectUrl and opens the login screen; landing on
         * the close page finishes the activity; an Instagram URL opens the Instagram app when it
         * is installed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            if (mediaType.equalsIgnoreCase("Photo")) {
                webView.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (mediaType.equalsIgnoreCase("link")) {
                webView.setBackgroundColor(getResources().getColor(R.color.white));
                mainRelLayout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                webView.setBackgroundColor(getResources().getColor(R.color.black));
                mainRelLayout.setBackgroundColor(getResources().getColor(R.color.black));
            }
            if (url.startsWith("https://m.facebook.com/login.php?")) {
                webView.loadUrl(loginRedirectUrl);
                openLogin();
            }
            if (url.contains("http://www.newsapp.example/closeWindow.html?#_=_")) {
                closeActivity();
            } else if (url.contains("instagram://") && isInstagramInstalled()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Pauses the WebView through reflection and records the navigation flags. Each reflection
     * failure is only written to the local log.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savedState = new Bundle();

        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
            LocalLog.writeLog(logTag, "", cnfe);
        } catch (NoSuchMethodException nsme) {
            LocalLog.writeLog(logTag, "", nsme);
        } catch (InvocationTargetException ite) {
            LocalLog.writeLog(logTag, "", ite);
        } catch (IllegalAccessException iae) {
            LocalLog.writeLog(logTag, "", iae);
        }
        // savedState was assigned just above, so this check always passes.
        if (savedState != null) {
            savedState.putBoolean("isComeFromSerchActivity", comesFromSearch);
            savedState.putBoolean("comesFromNotif", comesFromNotif);
        }
    }

    /**
     * Resumes the WebView directly and restores the two flags saved in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if (savedState != null) {
            comesFromSearch = savedState.getBoolean("isComeFromSerchActivity");
            comesFromNotif = savedState.getBoolean("comesFromNotif");
        }
    }

    /**
     * Leaves full screen when the activity stops, so the page's custom-view callback is always
     * notified.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (hasCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back leaves full screen first, then goes back in the web history
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first leaves full-screen video, then steps back through the WebView's history;
            // only when neither applies does it fall through to onBackPressed.
            if (hasCustomView()) {
                hideCustomView();
                return true;
            } else if (customView == null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opened from search: just finish. Opened from a notification: start the main drawer activity
     * first, so the user lands in the app rather than leaving it. Any other case simply finishes.
     */
    @Override
    public void onBackPressed() {
        if (comesFromSearch) {
            finish();
        } else {
            if (comesFromNotif) {
                Intent i = new Intent(this, MainDrawerActivity.class);
                startActivity(i);
                finish();
            } else {
                closeActivity();
            }

        }
    }

    /**
     * The bookmark item uses the same toggleBookmark path as the footer button, share opens the
     * spinner, and Up copies the onBackPressed rules.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_bookmark:
                // Webservice Call for bookmarking on the server
                toggleBookmark(isBookmarked);
                AppEventsLogger.newLogger(this).logEvent("Option Bookmark");
                return true;
            case R.id.action_share:

                shareSpinner.performClick();
                return true;
            case android.R.id.home:
                if (comesFromSearch) {
                    finish();
                } else {
                    if (comesFromNotif) {
                        Intent i = new Intent(this, MainDrawerActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        closeActivity();
                    }
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    * Sends the bookmark toggle request to the server
    * */
    void toggleBookmark(boolean isBookmarked) {

        // Offline taps only show a toast and leave requestCount unchanged. Online, the first tap
        // sends the whole feed JSON to the endpoint chosen by the current state, and later taps
        // before the reply only show "Please wait.". Example: three quick taps give counts 1, 2
        // and 3, but only the first sends a request, and the reply resets the count to 0.
        if (FunctionStack.isNetworkConnected(getApplicationContext())) {

            requestCount++;
            try {
                if (requestCount == 1) {
                    StartAsyncWebservice asyncWebservice = new StartAsyncWebservice(getApplicationContext(), this, true);
                    asyncWebservice.execute(Webservices.getBookmarkUrl(isBookmarked), feedJson.toString());
                } else {
                    Toast.makeText(this, "Please wait.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every path that leaves this screen without opening another activity goes through here.
     */
    void closeActivity() {
        finish();
    }

    /**
     * Send Like call completed
     */
    @Override
    public void onServerCallCompleted() {
        // Reopens the gate that sendLikeData closes, so the next vote can be sent.
        canSendLike = true;
    }

    /*
    * OnItemSelectedListener for ShareSpinner*/
    public class myItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Holds no state; all data comes from the enclosing activity's fields.
         */
        public myItemSelectedListener() {
        }

        /**
         * Matches the trimmed label against the four share constants, runs that channel's share,
         * then logs a share analytics event with the channel name. The first call, fired by the
         * spinner on setup, only sets shareSelected.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String item = ((ItemData) parent.getItemAtPosition(pos)).getText();
            String shareTo = "";
            // the first selection happens on setup and is ignored
            if (shareSelected) {
                // Embedded iframe pages are swapped back to sourceLink in webLink; the deep link
                // is built from the feed id, source, window mode and media type for the channels
                // that share it.
                final AppEventsLogger logger = AppEventsLogger.newLogger(FeedDetailActivity.this);

                try {
                    if (FeedDetailActivity.this.webLink.contains("iframeFBContent.html")) {
                        FeedDetailActivity.this.webLink = sourceLink;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String deepLink = FunctionStack.buildDeepLink(feedId, sourceLink, openInNewWindow, mediaType);

                // Facebook sharing needs a Facebook login, and without one the login screen opens
                // instead. Facebook feeds share their source link. Photos that have an image load
                // photoUrl as a bitmap for the photo dialog and fall back to a link share if that
                // dialog returns false.
                if (item.trim().equals(ConstantStack.SHARE_FACEBOOK)) {
                    shareTo = "Facebook";
                    if (FunctionStack.isFacebookLoggedIn()) {
                        // Note: For Facebook we are just sending direct links
                        if (feedType.equalsIgnoreCase("Facebook")) {
                            FunctionStack.shareLinkDialog(FeedDetailActivity.this, sourceLink);
                        } else if (mediaType.equalsIgnoreCase("photo")) {
                            try {
                                if (!imageUrl.equalsIgnoreCase("NA")) {
                                    try {
                                        Uri selectedImage = Uri.parse(photoUrl);
                                        Bitmap bmp = FunctionStack.getBitmapFromUri(FeedDetailActivity.this, selectedImage);
                                        if (!FunctionStack.sharePhotoDialog(FeedDetailActivity.this, bmp))
                                            FunctionStack.shareLinkWithTitle(FeedDetailActivity.this, sourceLink);
                                    } catch (Exception e) {
                                        LocalLog.writeLog(logTag, "while sharing Fb", e);
                                    }
                                } else {
                                    FunctionStack.shareLinkDialog(FeedDetailActivity.this, sourceLink);
                                }

                            } catch (Exception e) {
                                Log.e(logTag, e.toString());
                            }
                        } else {
                            FunctionStack.shareLinkDialog(FeedDetailActivity.this, sourceLink);
                        }

                        logger.logEvent("Facebook shared:" + mediaType);
                    } else {
                        openLogin();
                    }
                } else if (item.trim().equals(ConstantStack.SHARE_TWITTER)) {
                    shareTo = "Twitter";
                    if (FeedDetailActivity.this.feedType.equalsIgnoreCase("Twitter")) {
                        String tweetUrl = "https://twitter.com/share?url=" + sourceLink + "&text=shared via :www.newsapp.example";
                        Intent intent = new Intent(FeedDetailActivity.this, ShareActivity.class);
                        intent.putExtra("weblink", tweetUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (FeedDetailActivity.this.mediaType.equalsIgnoreCase("photo")) {
                        try {
                            Intent twitterIntent = new Intent();
                            twitterIntent.setAction(Intent.ACTION_SEND);
                            String packageName = "com.twitter.android";
                            if (FunctionStack.isPackageInstalled(packageName, FeedDetailActivity.this)) {
                                twitterIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
                                twitterIntent.setType("text/plain");
                                twitterIntent.setPackage(packageName);
                                twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(twitterIntent);
                            }
                            else{
                                String tweetUrl = "https://twitter.com/share?url="+deepLink+"&text=shared via :www.newsapp.example";
                                Intent intent = new Intent(FeedDetailActivity.this, ShareActivity.class);
                                intent.putExtra("weblink", tweetUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Log.e(logTag, e.toString());
                        }
                    } else if (mediaType.equalsIgnoreCase("link")) {
                        FunctionStack.shareToTwitter(FeedDetailActivity.this, sourceLink, mediaType);
                    } else {
                        FunctionStack.shareToTwitter(FeedDetailActivity.this, deepLink, mediaType);
                    }
                    logger.logEvent("Twitter shared:" + mediaType);
                } else if (item.trim().equals(ConstantStack.SHARE_WHATSAPP)) {
                    shareTo = "WhatsApp";
                    if (FeedDetailActivity.this.mediaType != null && FeedDetailActivity.this.mediaType.equalsIgnoreCase("Photo")) {
                        //if not pinterest and it is photo then only we will send photo as a file
                        if (!FeedDetailActivity.this.feedType.equalsIgnoreCase("Pinterest") && imageUrl != null && !imageUrl.equalsIgnoreCase("NA")) {
                            try {
                                Intent whatsappIntent = new Intent();
                                whatsappIntent.setAction(Intent.ACTION_SEND);
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Source:" + FeedDetailActivity.this.feedType + "\n" + FeedDetailActivity.this.getResources().getString(R.string.message_share_via_whatsapp));
                                whatsappIntent.setType("text/plain");
                                if (photoUrl != null && !photoUrl.equalsIgnoreCase("")) {
                                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoUrl));
                                    whatsappIntent.setType("image/*");
                                }
                                whatsappIntent.setPackage("com.whatsapp");
                                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(whatsappIntent);
                            } catch (Exception e) {
                                Log.e(logTag, e.toString());
                            }
                        } else {
                            if (FeedDetailActivity.this.feedType.equalsIgnoreCase("Pinterest")) {
                                FunctionStack.shareToWhatsapp(FeedDetailActivity.this, sourceLink, mediaType, true);
                            } else {
                                FunctionStack.shareToWhatsapp(FeedDetailActivity.this, deepLink, mediaType, false);
                            }
                        }
                    } else if (FeedDetailActivity.this.mediaType != null && FeedDetailActivity.this.mediaType.equalsIgnoreCase("link")) {
                        FunctionStack.shareToWhatsapp(FeedDetailActivity.this, sourceLink, mediaType, true);
                    } else {
                        FunctionStack.shareToWhatsapp(FeedDetailActivity.this, deepLink, mediaType, false);
                    }
                    logger.logEvent("Whatsapp shared:" + mediaType);
                } else if (item.trim().equals(ConstantStack.SHARE_EMAIL)) {

                    shareTo = "Email";
                    try {
                        Intent emailIntent = new Intent();
                        emailIntent.setAction(Intent.ACTION_SEND);
                        if (mediaType.equalsIgnoreCase("Photo")) {
                            if (!imageUrl.equalsIgnoreCase("NA")) {

                                Uri selectedImage = Uri.parse(photoUrl);
                                Bitmap bmp = FunctionStack.getBitmapFromUri(FeedDetailActivity.this, selectedImage);
                                String shareFile = FunctionStack.saveSharedImage(FeedDetailActivity.this, bmp, feedId, true);
                                FunctionStack.shareFile(FeedDetailActivity.this, shareFile, feedType);
                            } else {
                                FunctionStack.shareText(FeedDetailActivity.this, deepLink);
                            }
                        } else if (mediaType.equalsIgnoreCase("video")) {
                            FunctionStack.shareText(FeedDetailActivity.this, deepLink);
                        } else {
                            String sourceText = sourceLink + "\n" + FeedDetailActivity.this.getResources().getString(R.string.message_share_via);
                            FunctionStack.shareText(FeedDetailActivity.this, sourceText);
                        }
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FeedDetailActivity.this.startActivity(emailIntent);
                        logger.logEvent("Email shared:" + mediaType);
                    } catch (Exception e) {
                        Log.e(logTag, e.toString());
                    }
                    logger.logEvent("Email shared:" + mediaType);
                }
                try {
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(FeedDetailActivity.this).
                            logShare_contentEvent(feedType, mediaType, shareTo, mainCategory, feedId, title, prof_name);
                } catch (Exception error) {
                    Log.e(logTag, "Error While send firebase data");
                }
            } else {
                shareSelected = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Open Login Activity.
     */
    private void openLogin() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing login activity forward instead of
        // stacking a new one; its result comes back through FB_LOGIN_REQUEST_CODE.
        Intent login = new Intent(FeedDetailActivity.this, LoginActivity.class);
        login.putExtra("isComesFromMainScreen", false);
        login.putExtra("isComesFromFeedDetail", true);
        login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(login, FB_LOGIN_REQUEST_CODE);
    }

    /**
     * Checking if Instagram application is installed or not.
     *
     * @return true or false
     */
    private boolean isInstagramInstalled() {
        // The lookup throws NameNotFoundException when the package is absent, which is mapped to
        // false.
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onRemoteCallComplete(String results, boolean isSuccess) {
        // Resets the bookmark gate first. Only the strings "404" and "500" count as failure; any
        // other reply is treated as success whatever isSuccess says, and it flips isBookmarked,
        // swaps the icon and updates the local bookmark table to match.
        requestCount = 0;
        if (results.trim().equals("404")
                || results.trim().equals("500")) {
            Toast.makeText(getBaseContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + results);
            try {

                if (isBookmarked) {
                    isBookmarked = false;
                    bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_white));
                    dbHandler.deleteBookmarkedFeed(getApplicationContext(), feedJson.getString("id"));
                } else {
                    isBookmarked = true;
                    bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_red));
                    // The row is stored with the feed's media type and the fixed arguments
                    // "SELECTED_COUNTRY", "all" and 0.
                    dbHandler.insertBookmarkedFeed(getApplicationContext(), feedJson, feedJson.getString("mediaType"), "SELECTED_COUNTRY", "all", 0);
                }
                // Notify listeners that the bookmark state changed
                Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                LocalBroadcastManager.getInstance(FeedDetailActivity.this).sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles only the login result. "skip" loads loginRedirectUrl. "login" with a confirmed
     * Facebook login sets loginRedirectUrl to sourceLink, pulls the content up by 109 pixels and
     * loads it; "login" without a confirmed login resets the margin to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0 && FB_LOGIN_REQUEST_CODE == requestCode) {
            if (data != null) {
                try {
                    if (data.getExtras() != null) {
                        String action = data.getExtras().getString("action");

                        if (action != null && action.equalsIgnoreCase("skip")) {
                            webView.loadUrl(loginRedirectUrl);
                        } else if (action != null && action.equalsIgnoreCase("login")) {
                            if (FunctionStack.isFacebookLoggedIn()) {
                                try {
                                    loginRedirectUrl = sourceLink;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ViewGroup.MarginLayoutParams) mainRelLayout.getLayoutParams()).topMargin = -109;
                                            mainRelLayout.invalidate();
                                            mainRelLayout.requestLayout();
                                            webView.loadUrl(loginRedirectUrl);
                                        }
                                    });


                                } catch (Exception e) {
                                    Log.e(logTag, "" + e.getMessage());
                                }

                            } else {
                                ((ViewGroup.MarginLayoutParams) mainRelLayout.getLayoutParams()).topMargin = 0;
                                mainRelLayout.requestLayout();
                            }

                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, " onActivityResult :", e);
                }
            }
        }
    }


    /**
     * Handles request 200 with a single storage permission. A grant shows a toast. A denial shows
     * a dialog whose button asks again with the same code when the platform advises a rationale;
     * otherwise the app settings dialog opens, unless the "Dialog" preference is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 200) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                //You ve denied permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(FunctionStack.storagePermission)) {
                        new AlertDialog.Builder(FeedDetailActivity.this)
                                .setTitle("Permission Denied.")
                                .setMessage("Please allow the storage permission to Trendis.\n" + "because without permission Trendis can't access the SDcard.")
                                .setNegativeButton("Request again", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FeedDetailActivity.this.requestPermissions(new String[]{FunctionStack.storagePermission}, 200);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        if (!FunctionStack.getSharedBoolean(FeedDetailActivity.this, "Dialog")) {
                            FunctionStack.showAppSettingsDialog(FeedDetailActivity.this);
                        }
                    }
                }
            }
        }
    }
}
