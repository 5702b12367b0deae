/*
 * Plays one feed, taken from the JSON in the launching intent, in a fragment at the top of the
 * screen, and lists further video feeds from the same category page below it. onCreate parses that
 * JSON. loadFeedObject then sets the current-feed fields and picks a player fragment from the
 * video URL. loadFeedPage builds a page URL, executeFeedRequest fetches it with Volley, and
 * parseFeedArray filters the reply into items, the list MyAdapter shares; a native ad row goes in
 * at index 1 once ads load. Tapping a row runs loadFeedObject again, so the player, header bar and
 * like icons switch to that feed. Like and dislike clicks write the local DatabaseHandler,
 * broadcast LIKE_DISLIKE_BRODCAST and send a server request only when none is in flight.
 */
package com.app.feed_detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.FeedCacheSharedPref;
import com.app.custom_classes.GlideApp;
import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.MyBounceInterpolator;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.database.DatabaseHandler;
import com.app.fragments_native.BottomOptionsFragment;
import com.app.fragments_native.BottomSheetBookmarkFragment;
import com.app.fragments_native.FeedItem;
import com.app.fragments_native.NewFacebookFragment;
import com.app.fragments_native.NewYoutubeFragment;
import com.app.holder.AdvViewHolder;
import com.app.holder.BaseViewHolder;
import com.app.local_log.LocalLog;
import com.app.model.AdvItem;
import com.app.model.BaseItem;
import com.app.model.HeaderItem;
import com.app.model.PicItem;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.ItemData;
import com.app.trendis.R;
import com.app.trendis.TrendisApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LikeServerCallComplete so SendLikeDataAsynTask can report back through
 * onServerCallCompleted. Implements GetWSResonseListener so the bookmark-removal request from
 * handleBookmarkClick reports through onRemoteCallComplete.
 */
public class NewFeedDeatilVideoActivity extends AppCompatActivity implements LikeServerCallComplete, StartAsyncWebservice.GetWSResonseListener {
    private final String logTag = "NewFeedDe";
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The same list object is handed to MyAdapter, so every change made here must be followed by
     * an adapter notify on the main thread. Page rows are appended at the end, and an ad row is
     * inserted at index 1.
     */
    private ArrayList<BaseItem> items = null;
    /**
     * True from the start of executeFeedRequest until its response or error listener runs. While
     * it is true, loadFeedPage builds a URL but sends nothing, so at most one page request is in
     * flight.
     */
    private boolean isLoading;
    /**
     * Starts as the intent's page number. logViewContent overwrites it with the page that last
     * loaded with rows.
     */
    private int pageNumber;
    /**
     * These describe the feed now playing, and loadFeedObject rewrites most of them when a row is
     * tapped. mediaType starts as "video", but onCreate replaces it with the intent extra, which
     * is null when the extra is absent.
     */
    private String feedId, feedType, videoUrl, subCategory, mainCategory, sourceLink, country, mediaType = "video", feedTypeCode, postedTimestamp;
    private TextView titleView, dateView;
    private ImageView likeButton, dislikeButton, bookmarkButton;
    private LinearLayout shareLayout, bookmarkLayout;
    /**
     * True while no like request is in flight. sendLikeAction sends only when it is true and then
     * clears it, and onServerCallCompleted sets it back.
     */
    private boolean likeSent = true;
    /**
     * Counts bookmark-removal clicks since the last server reply. Only the click that raises it to
     * 1 sends a request, and onRemoteCallComplete resets it to 0.
     */
    private int reqCount = 0;
    private DatabaseHandler bookmarkDb;
    /**
     * Set from the database by handleBookmarkClick, only ever raised by refreshBookmarkIcon, and
     * cleared in onRemoteCallComplete once a removal reply arrives.
     */
    private boolean isBookmarked;
    private FeedItem feedItem;
    private JSONObject feedJson;
    private NativeAdsManager adsManager;
    private String feedTitle, profileName, deviceLocality;
    /**
     * One player serves every like and dislike click, both in the header bar and in header rows.
     * Each click resets it, so a quick second click cuts off the first sound.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videoview_new_feed);

        try {
            // setStatusBarColor exists from API 21. The color only shows when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent-status flag is cleared,
            // which is why both flag calls come first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorDarkGray));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // items must exist before the adapter is built at the end of the list setup, because
        // MyAdapter keeps this reference rather than a copy.
        items = new ArrayList<>();
        // Read once here and sent as the DEVICE_LOCALITY header on every feed page request.
        deviceLocality = FunctionStack.getSharedString(this, "DEVICE_LOCALITY");
        // initViews must run before anything below: it finds the header views and creates
        // bookmarkDb, which setupClickListeners, refreshBookmarkIcon and updateLikeIcons all use.
        initViews();
        String data = getIntent().getStringExtra("jsonObject");
        try {
            // The category, media and country extras are read before the JSON is parsed. If the
            // feed string is malformed, they stay set for the page request, and only feedJson is
            // left unparsed.
            pageNumber = getIntent().getIntExtra("pageNumber", 0);
            mainCategory = getIntent().getStringExtra("mainCategory");
            subCategory = getIntent().getStringExtra("subCategory");
            mediaType = getIntent().getStringExtra("mediaType");
            country = getIntent().getStringExtra("country");
            feedJson = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        adapter = new MyAdapter(items);
        recyclerView.setAdapter(adapter);
        // loadFeedObject must run before the first page arrives, because parseFeedArray compares
        // each row's id with feedId to keep the playing feed out of the list.
        loadFeedObject(feedJson);
        // Runs after loadFeedObject because it reads feedTitle, feedTypeCode, postedTimestamp and
        // feedId to fill the header bar.
        setupClickListeners();
        // The ads manager is asked for up to 10 ads, with the subcategory keyword as a hint. The
        // listener is attached after loadAds, and its callbacks update the shared items list.
        adsManager = new NativeAdsManager(this, ConstantStack.FB_NATIVE_AD_PLACEMENT_ID, 10);
        adsManager.setExtraHints(FunctionStack.getKeywordCategory(subCategory));
        adsManager.loadAds();
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.e("mNativeAdsManager", "onAdsLoaded");
                // The ad row is inserted at position 1 only when the list already has rows. If ads
                // arrive before the first page, no ad row is added for this screen. The notify is
                // skipped once the activity is destroyed.
                if (items.size() > 0)
                    items.add(1, new AdvItem("fb"));
                if (adapter != null) {
                    if (!isDestroyed())
                        adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdError(AdError error) {
                Log.e("mNativeAdsManager", error.getErrorMessage());
            }
        });
        // The first request uses the page number from the intent. Its rows arrive asynchronously
        // through executeFeedRequest.
        loadFeedPage(mainCategory, subCategory, country, mediaType, pageNumber);
        // Both calls set the header-bar icons from the local database for the feed loaded above.
        refreshBookmarkIcon();
        updateLikeIcons(feedId);
        // Any LIKE_DISLIKE_BRODCAST, including the ones this activity sends from its own like and
        // dislike clicks, re-runs setupClickListeners. That redraws the title, date and bookmark
        // icon and rebinds the listeners. onDestroy unregisters this receiver.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupClickListeners();
            }
        };
        //here register the receiver to get updates on key "LIKE_DISLIKE_BRODCAST"
        LocalBroadcastManager.getInstance(this).
                registerReceiver(broadcastReceiver, new IntentFilter("LIKE_DISLIKE_BRODCAST"));
    }

    /**
     * Besides wiring the header-bar listeners, this redraws the title, date and bookmark icon from
     * the current-feed fields. Calling it again replaces the earlier listeners instead of adding
     * more.
     */
    private void setupClickListeners() {
        titleView.setText(feedTitle);
        setFeedDate(feedTypeCode, postedTimestamp);
        // A bookmarked feed gets the icon FunctionStack.getIconForCategory returns for an empty
        // category name. Any other feed gets the gray bookmark icon.
        if (bookmarkDb != null && bookmarkDb.isBookmarked(feedId)) {
            int indexIcon = FunctionStack.getIconForCategory(NewFeedDeatilVideoActivity.this, "");
            bookmarkButton.setImageDrawable(getResources().getDrawable(indexIcon));
        } else {
            bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookamark_gray));
        }
        // feedItem and feedJson are read when the click happens. After a row tap, the sheet
        // therefore describes the newly loaded feed.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomOptionsFragment bottomSheetDialogFragment = BottomOptionsFragment.newInstant(NewFeedDeatilVideoActivity.this, null, feedItem, getSupportFragmentManager());
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putString("feedObject", feedJson.toString());
                bottomSheetDialogFragment.setArguments(fragmentBundle);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

            }
        });
        // The analytics event is logged on every tap, whether handleBookmarkClick opens the sheet,
        // sends a removal, or only shows a toast.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBookmarkClick(feedJson);
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logBookmark_contentEvent(mediaType, feedTypeCode, subCategory, feedId, feedTitle, profileName);

            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays only when the "LIKE_SOUND" preference is on. reset puts the
                // player back into the idle state so setDataSource is allowed again, and prepare
                // runs synchronously before start. An IO or state error only skips the sound; the
                // like is still recorded.
                if (FunctionStack.getSharedBoolean(NewFeedDeatilVideoActivity.this, "LIKE_SOUND")) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    try {
                        mediaPlayer.reset();
                        AssetFileDescriptor afd;
                        afd = getAssets().openFd("trendis_like.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Animation myAnim = AnimationUtils.loadAnimation(NewFeedDeatilVideoActivity.this, R.anim.bounce);

                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20.0);
                myAnim.setInterpolator(interpolator);
                likeButton.startAnimation(myAnim);
                // getLikeStatus drives a toggle. With -1, a new row is inserted with 1 and sent.
                // With 1, tapping like again deletes the row and sends nothing. With any other
                // value, such as a stored dislike of 0, the row is updated to 1 and sent. Example:
                // a disliked feed tapped like ends with the liked icon and sendLikeAction(1).
                int likeInt = bookmarkDb.getLikeStatus(feedId);
                if (likeInt == -1) {
                    bookmarkDb.insertLikeFeed(NewFeedDeatilVideoActivity.this, feedJson, 1);
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    sendLikeAction(1);
                } else if (likeInt == 1) {
                    bookmarkDb.deleteLikeFeed(NewFeedDeatilVideoActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {
                    bookmarkDb.updateLikeFeed(NewFeedDeatilVideoActivity.this, feedId, 1);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                    sendLikeAction(1);
                }
                // The broadcast goes out after the database write, so every receiver, this
                // activity included, redraws from the updated row.
                Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                //here broadcast active
                LocalBroadcastManager.getInstance(NewFeedDeatilVideoActivity.this).sendBroadcast(intent);
                if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this) != null) {
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this).logLike_DislikeEvent(profileName, 1);
                }
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the like handler with the "DISLIKE_SOUND" preference and the dislike
                // sound asset.
                if (FunctionStack.getSharedBoolean(NewFeedDeatilVideoActivity.this, "DISLIKE_SOUND")) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    try {
                        mediaPlayer.reset();
                        AssetFileDescriptor afd;
                        afd = getAssets().openFd("trendis_dislike.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final Animation myAnim = AnimationUtils.loadAnimation(NewFeedDeatilVideoActivity.this, R.anim.bounce);

                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20.0);
                myAnim.setInterpolator(interpolator);
                dislikeButton.startAnimation(myAnim);
                // Same toggle with 0. With -1, a row is inserted with 0 and sent. With 0, the row
                // is deleted and nothing is sent. With any other value, such as 1, the row is
                // updated to 0 and sent. Example: a liked feed tapped dislike ends with the
                // disliked icon and sendLikeAction(0).
                int likeInt = bookmarkDb.getLikeStatus(feedId);
                if (likeInt == -1) {
                    bookmarkDb.insertLikeFeed(NewFeedDeatilVideoActivity.this, feedJson, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeAction(0);
                } else if (likeInt == 0) {
                    bookmarkDb.deleteLikeFeed(NewFeedDeatilVideoActivity.this, feedId);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                } else {
                    bookmarkDb.updateLikeFeed(NewFeedDeatilVideoActivity.this, feedId, 0);
                    dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    sendLikeAction(0);
                }
                Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                //here broadcast active
                LocalBroadcastManager.getInstance(NewFeedDeatilVideoActivity.this).sendBroadcast(intent);
                if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this) != null) {
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this).logLike_DislikeEvent(profileName, 0);
                }
            }
        });
    }

    /**
     * Builds the highlights page URL with Uri.Builder, which encodes each value. Example: stored
     * age "NA", gender "male", loc "IN", media "video", page 2 give
     * BASE_URL/api/feeds/top/highlights?country=IN&gender=M&age=30&media=video&page=2. Any
     * exception, including a null stored string reaching equalsIgnoreCase, is logged and null is
     * returned.
     */
    private String buildHighlightsUrl(int page, String loc, String mediaTypes) {
        String gender = "";
        String url = null;
        String age = "";
        try {
            String fbAge = FunctionStack.getSharedString(this, "SP_KEY_FB_AGE");
            String fbGender = FunctionStack.getSharedString(this, "SP_KEY_FB_GENDER");
            // Age falls back to "30" when the stored value is "null" or "NA". Gender is "M" only
            // for "male" (any case); everything else, "NA" included, becomes "F".
            if (fbAge.equalsIgnoreCase("null") || fbAge.equalsIgnoreCase("NA")) {
                age = "30";
            } else {
                age = fbAge;
            }
            if (fbGender.equalsIgnoreCase("NA") || fbGender.equalsIgnoreCase("null")) {
                gender = "F";
            } else if (fbGender.equalsIgnoreCase("male")) {
                gender = "M";
            } else {
                gender = "F";
            }

            Uri.Builder builder = Uri.parse(Webservices.BASE_URL).buildUpon();
            builder
                    .appendPath("api")
                    .appendPath("feeds")
                    .appendPath("top")
                    .appendPath("highlights")
                    .appendQueryParameter("country", loc)
                    .appendQueryParameter("gender", gender)
                    .appendQueryParameter("age", age)
                    .appendQueryParameter("media", mediaTypes)
                    .appendQueryParameter("page", String.valueOf(page));
            url = builder.build().toString();


        } catch (Exception e) {
            Log.e(logTag, String.format("GetSearchUrl :%s", e.toString()));
            LocalLog.writeLog(logTag, "GetSearchUrl ", e);
        }

        return url;
    }

    /**
     * Used for both "Personalise" and "Search", with the subcategory name as searchtext. category
     * and timelimit are always "undefined", sortby is "t" and is_personalise is "true". On any
     * exception it logs and returns null.
     */
    private String buildSearchUrl(int page, String query, String loc, String mediaTypes) {
        String url = null;
        try {
            Uri.Builder builder = Uri.parse(Webservices.BASE_URL).buildUpon();
            builder
                    .appendPath("api")
                    .appendPath("search")
                    .appendQueryParameter("country", loc)
                    .appendQueryParameter("media", mediaTypes)
                    .appendQueryParameter("category", "undefined")
                    .appendQueryParameter("timelimit", "undefined")
                    .appendQueryParameter("page", String.valueOf(page))
                    .appendQueryParameter("sortby", "t")
                    .appendQueryParameter("searchtext", query)
                    .appendQueryParameter("is_personalise", String.valueOf(true));
            url = builder.build().toString();


        } catch (Exception e) {
            Log.e(logTag, String.format("GetSearchUrl :%s", e.toString()));
            LocalLog.writeLog(logTag, "GetSearchUrl ", e);
        }
        return url;
    }

    /**
     * Volley delivers both listeners on the main thread, which is why they touch items, the
     * adapter and the progress bar directly. isLoading is raised before the request is queued, so
     * another loadFeedPage call made meanwhile is ignored.
     */
    private void executeFeedRequest(String url, final String mainCategoryName, final String subCategoryName, final int currentPage) {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // isLoading is cleared first: the page-0 fallback below goes through
                            // loadFeedPage, which would skip the request while isLoading is still
                            // true.
                            isLoading = false;
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // An empty or null page other than page 0 falls back to page 0 of the
                            // same category. The inner length check can never be true here,
                            // because length > 0 was just tested.
                            if (response != null && response.length() > 0) {
                                try {
                                    if (response.length() == 0) {
                                        loadFeedPage(mainCategoryName, subCategoryName, country, mediaType, 0);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    LocalLog.writeLog(logTag, "While getting res", ex);
                                }
                                // The row count is taken before parsing, so the insert notice
                                // covers only the appended rows. Example: 5 rows before and 8 kept
                                // from the page give notifyItemRangeInserted(5, 8).
                                int firstNewRow = items.size();
                                parseFeedArray(response, mainCategoryName, subCategoryName, currentPage);
                                if (adapter != null) {
                                    // Every row the page added is notified. An ad inserted at
                                    // index 1 is handled separately through notifyDataSetChanged.
                                    adapter.notifyItemRangeInserted(firstNewRow, items.size() - firstNewRow);
                                }
                                // Reached only for a non-empty page, so pageNumber and the
                                // ViewContent event track pages that actually returned data.
                                logViewContent(currentPage);
                            } else {
                                Log.e(logTag, "Failed to fetch data!");
                                // Page 0 itself is not retried, so an empty first page leaves the
                                // list without rows instead of requesting page 0 again and again.
                                if (currentPage != 0)
                                    loadFeedPage(mainCategoryName, subCategoryName, country, mediaType, 0);
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or notifying still clears isLoading, so
                            // later loadFeedPage calls are not blocked. The progress bar was
                            // already hidden above.
                            Log.e(logTag, String.format("onPostExecute :%s", e.toString()));
                            isLoading = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error hides the progress bar and clears isLoading. No retry
                // or fallback page is requested.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                isLoading = false;
                VolleyLog.d(logTag, "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The three headers are computed each time Volley asks for them: the stored
                // locality, the long time-zone name and the "GMT±h:mm" offset string.
                Map<String, String> headers = new HashMap<>();
                headers.put("DEVICE_LOCALITY", deviceLocality);
                headers.put("timezone", getTimeZoneName());
                headers.put("UTC_offset", getUtcOffsetString());
                return headers;
            }
        };
        TrendisApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Looks for the default zone's ID among all available IDs, ignoring case, and formats the
     * first match. If nothing matches or anything throws, the fixed "GMT+5:30" value is returned.
     */
    private String getUtcOffsetString() {

        String displayValue = "GMT+5:30";
        try {
            String currentTimeZone = TimeZone.getDefault().getID();
            Log.i("UTC_offsetID", currentTimeZone);
            for (String id : TimeZone.getAvailableIDs()) {

                if (currentTimeZone.equalsIgnoreCase(id)) {
                    TimeZone tz = TimeZone.getTimeZone(id);
                    displayValue = formatUtcOffset(tz);
                    break;
                }
            }
            Log.i("UTC_offset", displayValue);
        } catch (Exception e) {
            displayValue = "GMT+5:30";
        }
        return displayValue;
    }

    @SuppressLint("DefaultLocale")
    private String formatUtcOffset(TimeZone tz) {
        String displayTimeZone = "GMT+5:30";
        try {
            long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
            // Only positive hours get an explicit "+"; negative hours print their own minus
            // through %d. When hours rounds to 0, no sign appears: an offset of −30 minutes prints
            // "GMT0:30".
            if (hours > 0) {
                displayTimeZone = String.format("GMT+%d:%02d", hours, minutes);
            } else {
                displayTimeZone = String.format("GMT%d:%02d", hours, minutes);
            }

        } catch (Exception e) {
            Log.i("displayTimeZone", e.toString());
        }
        return displayTimeZone;
    }

    /**
     * Returns the long standard-time name (the false argument excludes the daylight name). The
     * Calendar lookup only feeds a log line. Any exception yields "".
     */
    private String getTimeZoneName() {

        String displayValue = "";
        try {
            Calendar nowCal = Calendar.getInstance();
            Log.d("Time zone", "=" + nowCal.getTimeZone().getDisplayName());
            displayValue = TimeZone.getDefault().getDisplayName(false, TimeZone.LONG);
            Log.i("Timezone", displayValue);
        } catch (Exception e) {
            displayValue = "";
        }
        return displayValue;
    }

    /**
     * Records the page as the current one and logs a Firebase "ViewContent" event with the
     * activity's category and subcategory, not the arguments the page was requested with.
     */
    private void logViewContent(int currentPage) {
        pageNumber = currentPage;
        if (FirebaseAnalytics.getInstance(this) != null) {
            Bundle params = new Bundle();
            params.putString("category", mainCategory);
            params.putString("sub_category", subCategory);
            FirebaseAnalytics.getInstance(this).logEvent("ViewContent", params);
        }
    }

    /**
     * Filters one page of feed objects into PicItem rows appended to items and caches the kept
     * objects for this category, country, media and page. The caller notifies the adapter
     * afterwards.
     */
    private void parseFeedArray(JSONArray respArray, String mainCategoryName, String subCategoryName, final int pageNo) {
        long genTime = 0;
        try {
            boolean add = true;
            JSONObject obj;
            JSONArray newArray = new JSONArray();
            // The device country and screen size are read once per page and reused for every
            // object.
            String countryName = FunctionStack.getDeviceCountry(this);
            int screenHeight = FunctionStack.getScreenHeight(this);
            float screenWidth = FunctionStack.getScreenWidth(this);
            for (int i = 0; i < respArray.length(); i++) {
                obj = respArray.getJSONObject(i);
                // id, title, imageURL and mediaType are read with getString, which throws when a
                // field is missing. That JSONException reaches the outer catch and ends the whole
                // page: rows already added stay in items, but the cache write at the end is
                // skipped.
                String fid = obj.getString("id");
                String caption;
                caption = obj.getString("title");
                String photoUrl = obj.getString("imageURL");
                // thumbURL and gif are optional and stay null when absent.
                String thumbUrl = null;
                if (obj.has("thumbURL"))
                    thumbUrl = obj.getString("thumbURL");
                String gifUrl = null;
                if (obj.has("gif")) {
                    gifUrl = obj.getString("gif");
                }
                String mediaType = obj.getString("mediaType");
                String excludeCountries = null;
                try {
                    // Only the first object of the page supplies genTime, and never for
                    // "Personalise". When it is missing, genTime stays 0 and 0 is what gets cached.
                    if (i == 0) {
                        if (!mainCategoryName.equalsIgnoreCase("Personalise")) {
                            if (obj.has("genTime")) {
                                genTime = obj.getLong("genTime");
                                FunctionStack.setSharedLong(this, "FEED_GER_ID", genTime);
                            }
                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While remove duplicate content :", e);
                }
                boolean isLiveVideo = false;
                // These defaults are what a row is judged by when a field inside the try below is
                // malformed. Checks after the failing field never run; for example, a missing
                // feedType leaves all three platform flags false.
                boolean is_Video = true, hasImage = true, isGifVideo = false, isLargeImage = false, isAddable = true;
                boolean isInstagramFeed = false;
                boolean isRedditFeed = false;
                boolean isPinterestFeed = false;
                // A malformed field stops the checks; flags not yet read keep their defaults
                try {
                    if (obj.has("liveStatus")) {
                        isLiveVideo = obj.getBoolean("liveStatus");
                    }

                    if (obj.has("mediaType")) {
                        is_Video = obj.getString("mediaType").equalsIgnoreCase("video");
                    } else {
                        is_Video = true;
                    }
                    if (obj.has("exclude_countries")) {
                        excludeCountries = obj.getString("exclude_countries");
                    }
                    // This is a substring test of the device country inside the exclusion
                    // string. A null exclusion means the item is shown everywhere.
                    isAddable = excludeCountries == null || !excludeCountries.contains(countryName);

                    isGifVideo = obj.has("gif");
                    if (obj.has("imageURL")) {
                        if (obj.get("imageURL").equals("NA"))
                            hasImage = false;
                        else {
                            hasImage = true;
                        }
                    } else {
                        hasImage = true;
                    }
                    if (i == 0 && obj.has("after")) {
                        obj.getBoolean("after");
                    }

                    // An image counts as large when its height scaled to screen width, or its raw
                    // height, exceeds 1.5 screen heights. Example: imgW 1000, imgH 3000 on a
                    // 1080×1920 screen gives round(3000 × 1.08) = 3240 > 2880, so the row is
                    // dropped. An imgW of 0 divides a float by zero, rounds to Integer.MAX_VALUE
                    // and also counts as large.
                    if (obj.has("imgH") && obj.has("imgW")) {
                        int imgHeight = obj.getInt("imgH");
                        int scaledHeight = Math.round(imgHeight * (screenWidth / obj.getInt("imgW")));
                        if (scaledHeight > (screenHeight * 1.5) || imgHeight > (screenHeight * 1.5)) {
                            isLargeImage = true;
                        }
                    }
                    isInstagramFeed = obj.getString("feedType").equalsIgnoreCase("Instagram");
                    isRedditFeed = obj.getString("feedType").equalsIgnoreCase("Reddit");
                    isPinterestFeed = obj.getString("feedType").equalsIgnoreCase("Pinterest");
                } catch (JSONException e) {
                    LocalLog.writeLog(logTag, "", e);
                }
                // Live videos are dropped unless their feedType is "Instagram", "Reddit" or
                // "Pinterest".
                if (isLiveVideo && !isInstagramFeed && !isRedditFeed && !isPinterestFeed) {
                    add = false;
                } else {
                    add = true;
                }

                // A row is kept only if it passed the live check, has no "gif" field, is not
                // large, has mediaType "video", has an imageURL other than "NA", and its country
                // is not excluded. Example: mediaType "photo" fails the video test and is skipped
                // even when every other check passes.
                if (add && (!isGifVideo && !isLargeImage) && is_Video && hasImage && isAddable) {
                    FeedItem entity = new FeedItem();
                    entity.set_id(fid);
                    entity.setSubCategory(subCategoryName);
                    entity.setMainCategory(mainCategoryName);
                    entity.setTitle(caption);
                    entity.setImageUrl(photoUrl);
                    entity.setThumbnailUrl(thumbUrl);
                    entity.setIsVisible(false);
                    entity.setType(mediaType);
                    entity.setGifURL(gifUrl);
                    entity.setJsonObject(obj);
                    // newArray gets every kept object, the playing feed included, while items
                    // skips the row whose id equals feedId ignoring case. The cached page can
                    // therefore hold one more object than the list shows.
                    newArray.put(obj);
                    if (!feedId.equalsIgnoreCase(fid))
                        items.add(new PicItem(fid, photoUrl, entity));
                }
            }

            // Inside this method, mediaType here is the activity field again, since the loop's
            // local has gone out of scope. Its keywords set the photo, video and link flags of the
            // cache key. genTime is 0 unless the first object supplied one.
            FeedCacheSharedPref.getInstance(this).addFeed(mainCategoryName, subCategoryName, country, FunctionStack.containsKeyword(mediaType, "photo"), FunctionStack.containsKeyword(mediaType, "video"), FunctionStack.containsKeyword(mediaType, "link"), pageNo, newArray, genTime);
        } catch (JSONException e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Picks the endpoint from the main category name, ignoring case: "Highlight" uses the
     * highlights URL; "Personalise" and "Search" use the search URL with the subcategory as query
     * text; any other name uses the plain top-feeds URL.
     */
    private void loadFeedPage(String mainCategoryName, String subCategoryName, String loc, String mediaTypes, int currentPageIndex) {
        String url;
        if (mainCategoryName.equalsIgnoreCase("Highlight")) {
            url = buildHighlightsUrl(currentPageIndex, loc, mediaTypes);
        } else if (mainCategoryName.equalsIgnoreCase("Personalise")) {
            url = buildSearchUrl(currentPageIndex, subCategoryName, loc, mediaTypes);
        } else if (mainCategoryName.equalsIgnoreCase("Search")) {
            url = buildSearchUrl(currentPageIndex, subCategoryName, loc, mediaTypes);
        } else {
            // Here the values are concatenated as given, unlike the Uri.Builder paths above, which
            // encode them.
            url = Webservices.BASE_URL + "api/feeds/top?" + "country=" + loc + "&media=" + mediaTypes + "&category=" + mainCategoryName + "&subcategory=" + subCategoryName + "&page=" + currentPageIndex;
        }
        // The URL is built even when a request is already running; in that case it is dropped
        // without being sent.
        if (!isLoading) {
            executeFeedRequest(url, mainCategoryName, subCategoryName, currentPageIndex);
        }
    }

    /**
     * Makes the given object the playing feed: sets the current-feed fields, replaces the player
     * fragment and rebuilds feedItem. Any exception is only logged, so fields set before the
     * failure keep their new values while feedItem stays the previous one.
     */
    private void loadFeedObject(JSONObject object) {
        try {
            feedJson = object;
            feedType = object.getString("feedType");
            String source;
            // The video URL is "source" unless it is missing or "NA", in which case sourceLink is
            // used, itself "NA" when absent. Example: no source and sourceLink ".../a.mp4" give
            // videoUrl ".../a.mp4", which opens NewFacebookFragment.
            if (object.has("source"))
                source = object.getString("source");
            else
                source = "NA";
            sourceLink = "NA";
            if (object.has("sourceLink"))
                sourceLink = object.getString("sourceLink");
            if (source.equalsIgnoreCase("NA"))
                videoUrl = sourceLink;
            else
                videoUrl = source;

            feedType = object.getString("feedType");
            feedId = object.getString("id");
            feedTypeCode = object.getString("feedType");
            postedTimestamp = object.getString("postedTimestamp");
            // prof_name and title are optional. When absent, the previous feed's profileName and
            // feedTitle stay in place, because they are not cleared first.
            if (object.has("prof_name")) {
                profileName = object.getString("prof_name");
            }
            if (object.has("title")) {
                feedTitle = object.getString("title");
            }
            // The checks run in order: the "Youtube" feedType or a YouTube host in the URL wins
            // even if the URL also contains ".mp4". Each branch replaces whatever is in
            // R.id.mainContainer.
            if (feedType.equalsIgnoreCase("Youtube") || isYoutubeLink(videoUrl)) {
                showYoutubeFragment();
            } else {
                if (isDirectVideo(videoUrl)) {
                    showFacebookFragment();
                } else {
                    showFeedDetailFragment();
                }
            }
            // feedItem is rebuilt only after the fragment is chosen. The share sheet and bookmark
            // calls read it from here on.
            feedItem = new FeedItem();
            feedItem.set_id(feedId);
            feedItem.setTitle(feedTitle);
            feedItem.setJsonObject(object);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * A plain substring test on the host text. A null videoUrl throws here, and loadFeedObject
     * catches it.
     */
    private boolean isYoutubeLink(String videoUrl) {
        return videoUrl.contains("www.youtube.com");
    }

    /**
     * FeedDetailFragment handles URLs that are neither YouTube nor direct streams. It receives the
     * URL, current feed id, media, feed type, country and source link in its arguments.
     */
    private void showFeedDetailFragment() {
        final FeedDetailFragment feedDetailFragment = FeedDetailFragment.newInstance(NewFeedDeatilVideoActivity.this);
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("currentFeedId", feedId);
        bundle.putString("mediaType", mediaType);
        bundle.putString("feedType", feedType);
        bundle.putString("country", country);
        bundle.putString("sourceLink", sourceLink);
        feedDetailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, feedDetailFragment).commit();
    }

    /**
     * True when ".mp4" or "m3u8" appears anywhere in the URL, including its query string.
     */
    private boolean isDirectVideo(String videoUrl) {
        return videoUrl.contains(".mp4") || videoUrl.contains("m3u8");
    }

    /**
     * Direct streams go to NewFacebookFragment, which receives only the video URL.
     */
    private void showFacebookFragment() {
        NewFacebookFragment fragment = new NewFacebookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commit();
    }

    /**
     * Unregistered parameters must be allowed, or the sanitizer would drop "v". Example: a query
     * "?v=abc&t=10" yields "abc". A URL without v passes null to the fragment.
     */
    private void showYoutubeFragment() {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(videoUrl);

        String videoId = sanitizer.getValue("v");

        NewYoutubeFragment fragment = new NewYoutubeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("yotubeVideoId", videoId);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commit();
    }

    /**
     * Sets likeSent back to true once the last like request has finished, which re-enables
     * sendLikeAction.
     */
    @Override
    public void onServerCallCompleted() {
        likeSent = true;
    }

    /**
     * reqCount is reset on every reply, including "404" and "500" replies. Only a non-error reply
     * for a bookmarked feed deletes the local bookmark, resets the top icon and refreshes row 0.
     */
    @Override
    public void onRemoteCallComplete(String resp, boolean isSucess) {
        reqCount = 0;
        if (resp != null && (resp.trim().equals("404") || resp.trim().equals("500"))) {
            Toast.makeText(this, "Process could not be completed.", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + resp);
            try {
                // isBookmarked is true here only after handleBookmarkClick found the feed
                // bookmarked and sent the removal. The local row is deleted by the activity's
                // feedJson id, not by the object that was sent.
                if (isBookmarked) {
                    isBookmarked = false;
                    bookmarkDb.deleteBookmarkedFeed(NewFeedDeatilVideoActivity.this, feedJson.getString("id"));
                    refreshBookmarkIcon();
                    if (adapter != null) {
                        adapter.notifyItemChanged(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the header-bar views and creates bookmarkDb, which is built on the application
     * context. Everything later that reads bookmark or like state depends on this having run.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBarLayout);
        titleView = findViewById(R.id.textFeedTittle);
        shareLayout = findViewById(R.id.LinFeedShare);
        bookmarkLayout = findViewById(R.id.LinFeedBookmark);
        //Like, unlike and bookmark
        likeButton = findViewById(R.id.imgFeedLike);
        dislikeButton = findViewById(R.id.imgFeedDislike);
        bookmarkButton = findViewById(R.id.imgFeedBookmark);
        dateView = findViewById(R.id.txtTextDate);
        bookmarkDb = new DatabaseHandler(getApplicationContext());
        ArrayList<ItemData> itemDataArrayList = new ArrayList<>();
        itemDataArrayList.add(new ItemData(ConstantStack.SHARE_FACEBOOK + "  ",
                R.drawable.share_facebook));
        itemDataArrayList.add(new ItemData(ConstantStack.SHARE_TWITTER,
                R.drawable.share_twitter));
        itemDataArrayList.add(new ItemData(ConstantStack.SHARE_WHATSAPP,
                R.drawable.share_whatsapp));
        itemDataArrayList.add(new ItemData(ConstantStack.SHARE_EMAIL,
                R.drawable.share_email));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the storage-permission request made with code 200; other codes are ignored.
        switch (requestCode) {
            case 200:
                // Counts as granted only when exactly one result came back and it is granted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the system still allows a rationale, a dialog offers "Request
                        // again", which re-requests with the same code so the answer returns to
                        // this method. Otherwise the app-settings dialog is shown unless the
                        // "Dialog" preference is already set.
                        if (shouldShowRequestPermissionRationale(FunctionStack.storagePermission)) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Permission Denied.")
                                    .setMessage("Please allow the storage permission to Feedora.\nbecause without permission Feedora can't access the SDcard.")
                                    .setNegativeButton("Request again", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{FunctionStack.storagePermission}, 200);
                                            }
                                        }
                                    }).create().show();
                        } else {
                            boolean isDialogShown = FunctionStack.getSharedBoolean(this, "Dialog");
                            if (!isDialogShown) {
                                FunctionStack.showAppSettingsDialog(this);
                            }
                        }
                    }

                }
                break;

        }
    }

    /**
     * Renders items, which is the activity's list itself, so rows added by parseFeedArray or the
     * ads listener show after a notify. Each row's view type comes from its BaseItem.
     */
    public class MyAdapter extends RecyclerView.Adapter {

        /**
         * View type 0 builds a header row and 3 an ad row; any other value builds a PicViewHolder.
         */
        private int headerType = 0, adType = 3;
        private ArrayList<BaseItem> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because buildViewHolder returns only BaseViewHolder subclasses.
            bindViewHolder((BaseViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleViewHolder((BaseViewHolder) holder);
        }

        MyAdapter(ArrayList<BaseItem> list) {
            items = list;
        }

        @NonNull
        public BaseViewHolder<? extends BaseItem> buildViewHolder(@NonNull ViewGroup parent, final int viewType) {
            if (viewType == headerType) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_feed_header, parent, false));
            } else if (viewType == adType) {
                // Ad rows receive the activity's adsManager and fill their views from the ads it
                // loaded.
                return new AdvViewHolder(NewFeedDeatilVideoActivity.this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_native_adv, parent, false), adsManager);
            } else {
                return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_feed_video_list_item, parent, false));
            }
        }

        public void bindViewHolder(BaseViewHolder holder, int position) {
            holder.onBind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        /**
         * Clears the Glide request for a recycled picture row's image view before it is reused.
         */
        public void recycleViewHolder(BaseViewHolder<? extends BaseItem> holder) {
            super.onViewRecycled(holder);
            if (holder instanceof PicViewHolder) {
                PicViewHolder picViewHolder = (PicViewHolder) holder;
                GlideApp.with(picViewHolder.imageView).clear(picViewHolder.imageView);

            }

        }
    }

    /**
     * A list row that repeats the header-bar controls for its own HeaderItem feed. Its title,
     * bookmark and like views belong to the row, but it shares the activity's mediaPlayer,
     * bookmarkDb and dateView.
     */
    class HeaderViewHolder extends BaseViewHolder {
        private final TextView titleView;
        String title;
        public View rootView;
        private FeedItem feedItem;
        private JSONObject feedJson;
        private String feedType, feedId, postedTimestamp;
        private LinearLayout shareLayout, bookmarkLayout;
        private ImageView likeButton, dislikeButton, bookmarkButton;

        @Override
        public void onBind(int position, BaseItem item) {
            bindHeader(position, (HeaderItem) item);
        }

        HeaderViewHolder(View parent) {
            super(parent);
            this.rootView = parent;
            titleView = parent.findViewById(R.id.textFeedTittle);
            shareLayout = parent.findViewById(R.id.LinFeedShare);
            bookmarkLayout = parent.findViewById(R.id.LinFeedBookmark);
            //Like, unlike and bookmark
            likeButton = parent.findViewById(R.id.imgFeedLike);
            dislikeButton = parent.findViewById(R.id.imgFeedDislike);
            bookmarkButton = parent.findViewById(R.id.imgFeedBookmark);
        }


        /**
         * Follows the same steps as setupClickListeners, but for this row's feed. setFeedDate
         * writes the activity's dateView, not a view inside this row.
         */
        public void bindHeader(int position, HeaderItem headerItem) {
            readHeaderItem(headerItem);
            titleView.setText(title);
            setFeedDate(feedType, postedTimestamp);
            if (bookmarkDb != null && bookmarkDb.isBookmarked(feedId)) {
                int indexIcon = FunctionStack.getIconForCategory(NewFeedDeatilVideoActivity.this, "");
                bookmarkButton.setImageDrawable(getResources().getDrawable(indexIcon));
            } else {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookamark_gray));
            }
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomOptionsFragment bottomSheetDialogFragment = BottomOptionsFragment.newInstant(NewFeedDeatilVideoActivity.this, null, feedItem, getSupportFragmentManager());
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString("feedObject", feedJson.toString());
                    bottomSheetDialogFragment.setArguments(fragmentBundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

                }
            });
            // Bookmarks this row's feedJson. Unlike the header bar, no analytics event is logged
            // here.
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBookmarkClick(feedJson);
                }
            });
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FunctionStack.getSharedBoolean(NewFeedDeatilVideoActivity.this, "LIKE_SOUND")) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        try {
                            mediaPlayer.reset();
                            AssetFileDescriptor afd;
                            afd = getAssets().openFd("trendis_like.mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    final Animation myAnim = AnimationUtils.loadAnimation(NewFeedDeatilVideoActivity.this, R.anim.bounce);

                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20.0);
                    myAnim.setInterpolator(interpolator);
                    likeButton.startAnimation(myAnim);
                    // The database calls use this row's feedId, while sendLikeAction builds its
                    // payload from the activity's current-feed fields.
                    int likeInt = bookmarkDb.getLikeStatus(feedId);
                    if (likeInt == -1) {
                        bookmarkDb.insertLikeFeed(NewFeedDeatilVideoActivity.this, feedJson, 1);
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                        sendLikeAction(1);
                    } else if (likeInt == 1) {
                        bookmarkDb.deleteLikeFeed(NewFeedDeatilVideoActivity.this, feedId);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    } else {
                        bookmarkDb.updateLikeFeed(NewFeedDeatilVideoActivity.this, feedId, 1);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
                        sendLikeAction(1);
                    }
                    Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                    //here broadcast active
                    LocalBroadcastManager.getInstance(NewFeedDeatilVideoActivity.this).sendBroadcast(intent);
                    if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this) != null) {
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this).logLike_DislikeEvent(profileName, 1);
                    }
                }
            });
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FunctionStack.getSharedBoolean(NewFeedDeatilVideoActivity.this, "DISLIKE_SOUND")) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        try {
                            mediaPlayer.reset();
                            AssetFileDescriptor afd;
                            afd = getAssets().openFd("trendis_dislike.mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    final Animation myAnim = AnimationUtils.loadAnimation(NewFeedDeatilVideoActivity.this, R.anim.bounce);

                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20.0);
                    myAnim.setInterpolator(interpolator);
                    dislikeButton.startAnimation(myAnim);
                    int likeInt = bookmarkDb.getLikeStatus(feedId);
                    if (likeInt == -1) {
                        bookmarkDb.insertLikeFeed(NewFeedDeatilVideoActivity.this, feedJson, 0);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                        sendLikeAction(0);
                    } else if (likeInt == 0) {
                        bookmarkDb.deleteLikeFeed(NewFeedDeatilVideoActivity.this, feedId);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                    } else {
                        bookmarkDb.updateLikeFeed(NewFeedDeatilVideoActivity.this, feedId, 0);
                        dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
                        likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
                        sendLikeAction(0);
                    }
                    Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
                    //here broadcast active
                    LocalBroadcastManager.getInstance(NewFeedDeatilVideoActivity.this).sendBroadcast(intent);
                    if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this) != null) {
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this).logLike_DislikeEvent(profileName, 0);
                    }
                }
            });
        }

        /**
         * Copies fields from the row's FeedItem JSON. profileName here is the activity's field, so
         * binding a header row overwrites it. A null FeedItem leaves the earlier values in place,
         * and a missing required field stops the copy partway, which is only logged.
         */
        private void readHeaderItem(HeaderItem headerItem) {
            this.feedItem = headerItem.getFeedItem();
            try {
                if (feedItem != null) {
                    title = feedItem.getTitle();
                    feedJson = feedItem.getJsonObject();
                    feedId = feedJson.getString("id");
                    feedType = feedJson.getString("feedType");
                    postedTimestamp = feedJson.getString("postedTimestamp");
                    if (feedItem.getJsonObject().has("prof_name")) {
                        profileName = feedItem.getJsonObject().getString("prof_name");
                    }
                    if (feedItem.getJsonObject().has("title")) {
                        title = feedItem.getJsonObject().getString("title");
                    }
                }
            } catch (Exception e) {
                LocalLog.writeLog(logTag, "InItEntity", e);
            }

        }
    }


    /**
     * A list row for one feed. Tapping its image, title or header makes it the playing feed;
     * tapping its description opens a detail screen; its menu opens the share sheet.
     */
    public class PicViewHolder extends BaseViewHolder implements StartAsyncWebservice.GetWSResonseListener {

        public RoundedImageView imageView;
        private final String logTag = PicViewHolder.class.getSimpleName();
        private TextView titleView;
        private String feedId;
        private String imageUrl;
        private ImageView socialIcon, moreMenuIcon;
        private LinearLayout headerLayout;
        private TextView channelNameView, dateView, reactionsView, descriptionView, domainView;
        private String feedType, photoUrl, postedTimestamp, feedTitle, profileName;

        private String sourceLink;
        private String description = "";
        private String mediaType;
        private JSONObject feedJson;
        private FeedItem feedItem;
        private boolean opensInNewWindow;
        private boolean flipped;
        private String mainCategory = "";
        private String subCategory = "";
        private long reactionCount = 1000;

        @Override
        public void onBind(int position, BaseItem item) {
            bindItem(position, (PicItem) item);
        }

        PicViewHolder(View parent) {
            super(parent);
            bindViews(parent);
            prepareContext(getBaseContext());
        }


        private void bindViews(View parent) {
            imageView = parent.findViewById(R.id.feedMainImage);
            titleView = parent.findViewById(R.id.textArticleTitle);
            descriptionView = parent.findViewById(R.id.txtTwittDesc);
            domainView = parent.findViewById(R.id.textArtDomainName);
            headerLayout = parent.findViewById(R.id.LinTopHeader);
            moreMenuIcon = parent.findViewById(R.id.imageMoreMenu);
            socialIcon = parent.findViewById(R.id.imgSocialIcon);
            channelNameView = parent.findViewById(R.id.txtChannelName);
            dateView = parent.findViewById(R.id.txtTextDate);
            reactionsView = parent.findViewById(R.id.textFeedReactions);
        }

        private void prepareContext(Context context) {
        }

        /**
         * Resets the row before loading so a recycled view never shows the previous feed's picture
         * while the new one loads.
         */
        public void bindItem(int position, PicItem item) {
            readFeedItem(item);
            imageView.setImageResource(R.drawable.app_background);
            // The feed id tagged on the view is what the Glide callbacks compare against to detect
            // a rebind.
            imageView.setTag(R.id.feedMainImage, feedId);
            String url = feedItem.getImageUrl();
            // The memory cache is skipped and both original and transformed data go to disk. The
            // custom target sets the drawable itself, so the requested cross-fade is not applied.
            GlideApp.with(imageView.getContext()).load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new MySimpleTarget(feedId) {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    setImage((Drawable) resource, transition);
                }

                public void setImage(Drawable resource, Transition<? super Drawable> transition) {
                    // Example: a holder bound to feed "A" is reused for "B" before A's image
                    // arrives. The tag now reads "B", the target still holds "A", and A's drawable
                    // is dropped.
                    String taggedFeedId = (String) imageView.getTag(R.id.feedMainImage);
                    if (getFeedId().equalsIgnoreCase(taggedFeedId)) {
                        imageView.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    {
                        String taggedFeedId = (String) imageView.getTag(R.id.feedMainImage);
                        if (getFeedId().equalsIgnoreCase(taggedFeedId)) {
                            imageView.setImageResource(R.drawable.app_background);
                        }
                    }
                }
            });
            try {
                // The title view shows the "description" field. A missing description or prof_name
                // throws, which skips the reaction and domain text for this bind, so they keep the
                // previous bind's values.
                titleView.setText(feedJson.getString("description"));
                channelNameView.setText(feedJson.getString("prof_name").trim());
                // reactionCount starts at 1000 and is not reset between binds. A feed without "RC" or
                // "LC" therefore shows the previous row's count or 1000.
                reactionsView.setText(FunctionStack.formatCount(reactionCount));

                domainView.setText(FunctionStack.getHostName(sourceLink));
            } catch (JSONException e) {
                LocalLog.writeLog(logTag, "While getting desc", e);
            }
            // Only the description opens a detail screen. The image, title and header instead swap
            // the playing feed through clickListener.
            descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeed();
                }
            });
            imageView.setOnClickListener(clickListener);
            titleView.setOnClickListener(clickListener);
            headerLayout.setOnClickListener(clickListener);
            moreMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomOptionsFragment bottomSheetDialogFragment = BottomOptionsFragment.newInstant(NewFeedDeatilVideoActivity.this, null, feedItem, getSupportFragmentManager());
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString("feedObject", feedJson.toString());
                    bottomSheetDialogFragment.setArguments(fragmentBundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                }
            });
        }

        /**
         * Opens the screen matching the feed's media type
         */
        private void openFeed() {
            // "photo" opens a detail screen and "link" opens SmartFeedViewActivity; any other
            // media type opens nothing. The analytics event is logged in every case.
            switch (mediaType.toLowerCase()) {
                case "photo":
                    // dateView here is this row's date view, so the detail screen receives the
                    // row's displayed age text.
                    openDetailScreen(imageUrl, feedJson, dateView.getText().toString(), subCategory, opensInNewWindow, photoUrl);
                    break;
                case "link":
                    Intent intent = new Intent(getApplicationContext(), SmartFeedViewActivity.class);
                    intent.putExtra("JSONObjectInString", feedJson.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("agoString", dateView.getText().toString());
                    //put main category and subcategory in intent
                    intent.putExtra("MainCategoryName", mainCategory);
                    intent.putExtra("SubCategoryName", subCategory);
                    startActivity(intent);
                    break;

            }
            FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(NewFeedDeatilVideoActivity.this).logView_contentEvent(feedType, mediaType, subCategory, feedId, feedTitle, profileName);
        }

        /**
         * Compares the playing feed's id with this row's id, ignoring case. Tapping the playing
         * feed only shows a toast and logs the event.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NewFeedDeatilVideoActivity.this.feedId.equalsIgnoreCase(feedId)) {
                    // loadFeedObject must run first: setupClickListeners and updateLikeIcons read
                    // the current-feed fields it rewrites. The tapped row stays in the list.
                    loadFeedObject(PicViewHolder.this.feedJson);
                    setupClickListeners();
                    updateLikeIcons(NewFeedDeatilVideoActivity.this.feedId);
                } else {
                    Toast.makeText(NewFeedDeatilVideoActivity.this, "You watching same video!!", Toast.LENGTH_SHORT).show();
                }
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logView_contentEvent(feedType, mediaType, subCategory, feedId, feedTitle, profileName);
            }
        };

        /**
         * Reads the feed fields from the item's JSON
         */
        private void readFeedItem(PicItem picItem) {
            // Copies the row's fields from its FeedItem JSON. Optional fields that are absent keep
            // the previous bind's values, except description and opensInNewWindow, which are
            // reset. "RC" wins over "LC": {"RC":5,"LC":9} gives 5.
            this.feedItem = picItem.getFeedItem();
            try {
                if (feedItem != null) {
                    feedJson = feedItem.getJsonObject();
                    feedId = feedJson.getString("id");
                    feedType = feedJson.getString("feedType");
                    mediaType = feedJson.getString("mediaType");
                    postedTimestamp = feedJson.getString("postedTimestamp");
                    subCategory = feedItem.getSubCategory();
                    mainCategory = feedItem.getMainCategory();
                    if (feedItem.getJsonObject().has("prof_name")) {
                        profileName = feedItem.getJsonObject().getString("prof_name");
                    }
                    if (feedItem.getJsonObject().has("title")) {
                        feedTitle = feedItem.getJsonObject().getString("title");
                    }
                    if (feedJson.has("imageURL"))
                        imageUrl = feedJson.getString("imageURL");
                    if (feedJson.has("sourceLink")) {
                        sourceLink = feedJson.getString("sourceLink");
                    }
                    if (feedJson.has("RC")) {
                        reactionCount = feedJson.getLong("RC");
                    } else if (feedJson.has("LC")) {
                        reactionCount = feedJson.getLong("LC");
                    }
                    if (feedJson.has("description")) {
                        description = feedJson.getString("description");
                    } else {
                        description = "";
                    }
                    if (feedJson.has("is_newWindow"))
                        opensInNewWindow = feedItem.getJsonObject().getBoolean("is_newWindow");
                    else
                        opensInNewWindow = false;
                }
            } catch (Exception e) {
                LocalLog.writeLog(logTag, "InItEntity", e);
            }
        }

        @Override
        public void onRemoteCallComplete(String resp, boolean isSucess) {
            // A "404" or "500" reply shows a toast. Any other reply toggles flipped, and a
            // successful one also calls clearPending.
            if (resp != null && (resp.trim().equals("404") || resp.trim().equals("500"))) {
                Toast.makeText(getApplicationContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("FeedDeatilPage", "SUCCESS RESULT-" + resp);
                try {
                    if (flipped) {
                        flipped = false;
                    } else {
                        flipped = true;
                    }
                    if (isSucess) {
                        clearPending();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void clearPending() {
        }

        /**
         * Opens the detail screen of a feed.
         *
         * @param url image URL of the feed; a real one opens the image/video screen
         */
        private void openDetailScreen(String url, JSONObject jsonObject, String timeAgo, String subCategoryName, boolean opensInNewWindow, String photoUrl) {
            // A non-null image URL other than "NA" opens FeedDetailsFbImageVideoActivity with the
            // JSON under "jsonFeedObject". Otherwise FeedDetailActivity opens with
            // "JSONObjectInString" and the new-window flag. Both carry the photo URL, age text and
            // categories, and use request code 211.
            try {
                if (url != null && !url.equalsIgnoreCase("NA")) {
                    Intent intent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jsonFeedObject", jsonObject.toString());
                    intent.putExtra("agoString", timeAgo);
                    intent.putExtra("photourl", photoUrl);
                    intent.putExtra("MainCategoryName", mainCategory);
                    intent.putExtra("SubCategoryName", subCategoryName);
                    startActivityForResult(intent, 211);
                } else {
                    Intent intent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                    intent.putExtra("JSONObjectInString", jsonObject.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("shouldOpenInNewWindow", opensInNewWindow);
                    intent.putExtra("photourl", photoUrl);
                    intent.putExtra("agoString", timeAgo);
                    //put main category and subcategory in intent
                    intent.putExtra("MainCategoryName", mainCategory);
                    intent.putExtra("SubCategoryName", subCategoryName);
                    startActivityForResult(intent, 211);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Holds the feed id captured when the load started, so the callbacks can tell whether the
         * view has since been rebound to another feed.
         */
        abstract class MySimpleTarget<Z> extends SimpleTarget<Z> {

            String feedId;

            MySimpleTarget(String feedId) {
                this.feedId = feedId;
            }

            String getFeedId() {
                return feedId;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the local broadcast manager would
        // keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBackPress();

    }

    /**
     * Does nothing offline, so the local database keeps the change but the server never hears of
     * it.
     */
    private void sendLikeAction(int likeStatus) {
        if (FunctionStack.isNetworkConnected(NewFeedDeatilVideoActivity.this)) {
            JSONObject likeObject = new JSONObject();
            try {
                likeObject.put("associatedUserID", FunctionStack.getProfileId(NewFeedDeatilVideoActivity.this));
                // feedKey joins the feed type and id, for example "Youtube" and "42" give
                // "Youtube_42". If any put throws, the exception is swallowed and the partly built
                // object is still sent.
                likeObject.put("feedKey", feedTypeCode + "_" + feedId);
                likeObject.put("likeType", likeStatus);
                likeObject.put("createdDateTime", System.currentTimeMillis());
                JSONObject feedObject = new JSONObject();
                feedObject.put("id", feedId);
                feedObject.put("feedType", feedTypeCode);
                feedObject.put("mediaType", mediaType);
                feedObject.put("categoryId", mainCategory);
                feedObject.put("subcategoryId", subCategory);
                feedObject.put("prof_name", profileName);
                likeObject.put("feedItem", feedObject);

            } catch (Exception ex) {

            }
            String locality = FunctionStack.getSharedString(NewFeedDeatilVideoActivity.this, "DEVICE_LOCALITY");
            String fbPofileid = FunctionStack.getSharedString(NewFeedDeatilVideoActivity.this, "SP_KEY_FB_PROFILE_ID");
            String fbTocken = FunctionStack.getSharedString(NewFeedDeatilVideoActivity.this, "SP_KEY_FB_ACCESS_TOKEN");
            // Only one like request runs at a time. A call made before onServerCallCompleted is
            // dropped, not queued. Example: a like followed quickly by a dislike sends only the
            // like, even though the database already holds the dislike.
            if (likeSent) {
                new SendLikeDataAsynTask(NewFeedDeatilVideoActivity.this, likeObject.toString(), locality, fbPofileid, fbTocken).execute(Webservices.getLikeUrl());
                likeSent = false;
            }

        }
    }

    /**
     * Offline, it only shows a toast. Online, it checks the database: a feed not yet bookmarked
     * opens the bookmark sheet, and a bookmarked one sends one removal request, completed in
     * onRemoteCallComplete.
     */
    private void handleBookmarkClick(JSONObject feedObject) {
        if (FunctionStack.isNetworkConnected(NewFeedDeatilVideoActivity.this)) {
            // Stays "-1" when the object has no id, and that id is then looked up in the database.
            String id = "-1";
            try {
                id = feedObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isBookmarked = bookmarkDb.isBookmarked(id);
            try {
                if (!isBookmarked) {
                    // The sheet receives the activity's feedJson, not the feedObject argument used
                    // for the database check.
                    BottomSheetBookmarkFragment bottomSheetDialogFragment = new BottomSheetBookmarkFragment();
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString("feedObject", feedJson.toString());
                    bottomSheetDialogFragment.setArguments(fragmentBundle);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                } else {
                    // Example: the first click makes reqCount 1 and sends. A second click before
                    // the reply makes it 2 and only shows "Please wait!!". The reply resets it to
                    // 0.
                    reqCount += 1;
                    if (reqCount == 1) {
                        StartAsyncWebservice asyncWebservice = new StartAsyncWebservice(this, this, false);
                        asyncWebservice.execute(Webservices.getBookmarkUrl(isBookmarked), feedObject.toString());
                    } else {
                        Toast.makeText(this, "Please wait!!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the age of the post with a timestamp pattern chosen by feed type. Types without a
     * pattern, or a null type, leave dateView showing its previous text, and so does a parse
     * failure, which is only logged.
     */
    void setFeedDate(String feedType, String postedTimestamp) {
        try {
            String timeAgo = "";
            if (feedType != null && feedType.equalsIgnoreCase("Facebook")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "yyyyy-MM-dd'T'HH:mm:ssZ"), FunctionStack.getCurrentDate("yyyyy-MM-dd'T'HH:mm:ssZ"));
                dateView.setText(timeAgo);
            } else if (feedType != null && feedType.equalsIgnoreCase("Youtube")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                dateView.setText(timeAgo);
            } else if (feedType != null && feedType.equalsIgnoreCase("Twitter")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "EEE MMM dd HH:mm:ss Z yyyy"), FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy"));
                dateView.setText(timeAgo);
            } else if (feedType != null && feedType.equalsIgnoreCase("Instagram")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "EEE MMM dd HH:mm:ss Z yyyy"), FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy"));
                dateView.setText(timeAgo);
            } else if (feedType != null && feedType.equalsIgnoreCase("Reddit")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                dateView.setText(timeAgo);
            } else if (feedType != null && feedType.equalsIgnoreCase("Pinterest")) {
                timeAgo = FunctionStack.timeAgo(FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                dateView.setText(timeAgo);
            }

        } catch (Exception ex) {
            LocalLog.writeLog(logTag, "setFeedDateAndTypeIcons", ex);

        }

    }

    /**
     * isBookmarked is only raised here, never lowered. The icon itself follows the database on
     * each call.
     */
    private void refreshBookmarkIcon() {
        if (!isBookmarked) {
            if (bookmarkDb.isBookmarked(feedId)) {
                isBookmarked = true;
            }
        }
        try {
            if (bookmarkDb != null && bookmarkDb.isBookmarked(feedId)) {
                int indexIcon = FunctionStack.getIconForCategory(NewFeedDeatilVideoActivity.this, "");
                bookmarkButton.setImageDrawable(getResources().getDrawable(indexIcon));
            } else {
                bookmarkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookamark_gray));
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While DisplayPreviousBookmark", e);
        }
    }

    /**
     * Status 1 ends with the liked icon and a plain dislike icon, 0 ends with a plain like icon
     * and the disliked icon, and -1 shows both plain. Any other value leaves the icons as they
     * were.
     */
    private void updateLikeIcons(String feedId) {
        int likeInt = bookmarkDb.getLikeStatus(feedId);

        if (likeInt == -1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
        } else if (likeInt == 1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like_white));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_liked));
        } else if (likeInt == 0) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_like));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_dislike));
            dislikeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_trendis_disliked));
        }

    }

    private void releaseResources() {

    }

    private void handleBackPress() {

    }



}
