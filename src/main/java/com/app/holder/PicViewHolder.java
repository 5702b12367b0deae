/*
 * Binds one feed entry from a PicItem into a card row and handles that card's clicks. onBind first
 * parses the feed's JSON into fields (initEntity), then sizes the image container
 * (setDynamicHeight), then either loads the picture with Glide or shows the description on a
 * coloured block, and finally sets the time-ago text, source icon and bookmark icon and attaches
 * listeners. A click on the image, title, header or description goes through handleMainImageClick
 * to a detail activity chosen by media type. The like footer posts through SendLikeDataAsynTask,
 * with only one request pending at a time. The bookmark path calls a web service whose reply in
 * onRemoteCallComplete updates the local database and refreshes the adapter. All listeners read
 * the holder's fields, so they act on whichever feed was bound last.
 */
package com.app.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.GlideApp;
import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.fragments_native.BottomOptionsFragment;
import com.app.fragments_native.BottomSheetBookmarkFragment;
import com.app.fragments_native.FeedItem;
import com.app.fragments_native.PlaceholderFragment;
import com.app.local_log.LocalLog;
import com.app.login.LoginActivity;
import com.app.model.PicItem;
import com.app.network.NetworkUtil;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so that the like task and the bookmark web service report
 * back to this same holder instance.
 */
public class PicViewHolder extends BaseViewHolder<PicItem> implements LikeServerCallComplete, StartAsyncWebservice.GetWSResonseListener {
    private static final String TAG = "PicViewHolder";
    private final FragmentManager fragmentManager;
    private final Context mContext;
    private DatabaseHandler dbHandler;
    public ImageView textArticleIndicator;
    public RoundedImageView feedMainImage;
    private ImageView imageMoreMenu;
    private TextView txtTwittDesc;
    private LinearLayout LinTopHeader;
    private RelativeLayout RelMainImageContainer;
    private Activity activity;
    private PlaceholderFragment.MyAdapter myAdapter;
    private ImageView imgFeedBookmark;
    private LinearLayout LinActionFooter, LinFeedBookmark;
    private FeedItem feedItem;
    private JSONObject jsonObject;
    /**
     * initEntity fills these from the feed JSON. An optional key that is absent leaves the field
     * with whatever an earlier bind stored, because nothing resets them between binds.
     */
    private String feedId, feedType, mediaType, postedTimestamp, channelName, feedTitle, imageUrl, sourceLink;
    private String moduleName;
    private TextView txtTextDate;
    private ImageView imgSocialIcon;
    private TextView textFeedTittle;
    private TextView textViewLikeCount;
    /**
     * The constructor replaces the default with the screen width minus 50 dp. Half of the result
     * is used as the card image width.
     */
    private int deviceWidth = 300;
    private String MainCategoryName = "", SubCategoryName = "";
    /**
     * Path of the saved copy of the shown bitmap. An empty string means nothing has been saved yet
     * for the currently bound feed.
     */
    private String pathofBmp = "";
    /**
     * True only when the JSON has an imageURL key whose value equals "NA" ignoring case (for
     * example "na"). In that case the description block is shown instead of the picture.
     */
    private boolean isImageUrlNotAvailble = false;
    private String feedDes = "";
    private long likeCount = 1000;
    /**
     * Gate for like requests. It is false from the moment a request is sent until
     * onServerCallCompleted runs.
     */
    private boolean isServerCallCompleted = true;
    /**
     * Computed by setDynamicHeight and used as the Glide override height. When the JSON lacks imgW
     * or imgH, the value from the previous bind is kept.
     */
    private int newHeight;
    private long commentCount = 132;
    private boolean shouldOpenInNewWindow;
    /**
     * Forwards taps on the description, title and header to the image's click listener, so every
     * part of the card opens the same screen through handleMainImageClick.
     */
    private View.OnClickListener feedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            feedMainImage.performClick();
        }
    };

    private boolean isBookmarked;
    /**
     * In the "sharepad" module a bookmark tap means removal, so a YES/NO dialog guards
     * goForBookmarking. In any other module, including a null moduleName, a bottom sheet opens
     * instead. The Firebase event is logged on both paths, before the user has chosen anything.
     */
    private View.OnClickListener clickListenerBookmark = new View.OnClickListener() {

        @Override
        public void onClick(View view1) {
            if (moduleName != null && moduleName.equals("sharepad")) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                logger.logEvent("Option Bookmark");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Do you want to remove bookmarked feed from saved?");
                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goForBookmarking(jsonObject);
                            }
                        });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                BottomSheetBookmarkFragment bottomSheetDialogFragment = new BottomSheetBookmarkFragment();
                Bundle bundle = new Bundle();
                // The bottom sheet gets the whole feed as a JSON string under "feedObject", the
                // same key the options sheet uses.
                bundle.putString("feedObject", jsonObject.toString());
                bottomSheetDialogFragment.setArguments(bundle);
                bottomSheetDialogFragment.show(fragmentManager, bottomSheetDialogFragment.getTag());
            }

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("feed_type", feedType);
                bundle.putString("media_type", mediaType);
                bundle.putString("category", MainCategoryName);
                mFirebaseAnalytics.logEvent("BookmarkContent", bundle);
            }
        }
    };
    /**
     * Counts goForBookmarking attempts since the last server reply. Only the first attempt sends a
     * request; later ones show a wait toast until onRemoteCallComplete resets the count to 0.
     */
    private int clickCount;

    /**
     * initViews must run before onBind touches any view. Example of the width: on a 1080 px screen
     * where 50 dp is 150 px, deviceWidth becomes 930 and images are 465 px wide.
     */
    public PicViewHolder(FragmentManager fragmentManager, PlaceholderFragment.MyAdapter myAdapter, Context context, Activity activity, View itemView) {
        super(itemView);
        this.myAdapter = myAdapter;
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        dbHandler = new DatabaseHandler(context);
        initViews(itemView);
        deviceWidth = FunctionStack.getScreenWidth(context);
        deviceWidth = deviceWidth - FunctionStack.dpToPx(50.0f, context);
    }

    private void initViews(View itemView) {
        RelMainImageContainer = itemView.findViewById(R.id.RelMainImageContainer);
        feedMainImage = itemView.findViewById(R.id.feedMainImage);
        imgFeedBookmark = itemView.findViewById(R.id.imgFeedBookmark);
        imageMoreMenu = itemView.findViewById(R.id.imageMoreMenu);
        LinActionFooter = itemView.findViewById(R.id.LinActionFooter);
        LinFeedBookmark = itemView.findViewById(R.id.LinFeedBookmark);
        LinTopHeader = itemView.findViewById(R.id.LinTopHeader);
        imgSocialIcon = itemView.findViewById(R.id.imgSocialIcon);
        txtTextDate = itemView.findViewById(R.id.txtTextDate);
        textFeedTittle = itemView.findViewById(R.id.textFeedTittle);
        textArticleIndicator = itemView.findViewById(R.id.textArticleIndicator);
        txtTwittDesc = itemView.findViewById(R.id.txtTwittDesc);
        textViewLikeCount = itemView.findViewById(R.id.textViewLikeCount);
    }

    /**
     * The order matters. initEntity must run first because setDynamicHeight, setIconAsPerMediaType
     * and the image branch all read jsonObject, imageUrl, mediaType and isImageUrlNotAvailble.
     */
    @Override
    public void onBind(int position, PicItem dataItem) {
        // A recycled row starts without the previous feed's saved picture, date and source icon.
        pathofBmp = "";
        txtTextDate.setText("");
        imgSocialIcon.setImageDrawable(null);
        initEntity(dataItem);
        setDynamicHeight();
        setIconAsPerMediaType();

        // The picture branch needs a FeedItem with a non-null image URL and an imageURL value
        // other than "NA". Every other case falls through to the text block.
        if (feedItem != null && feedItem.getImageUrl() != null && !isImageUrlNotAvailble) {
            feedMainImage.setVisibility(View.VISIBLE);
            txtTwittDesc.setVisibility(View.GONE);
            // The placeholder and the feedId tag are set before the load starts, so the Glide
            // callbacks can tell whether this view still belongs to the same feed.
            feedMainImage.setImageResource(R.drawable.app_background);
            feedMainImage.setTag(R.id.feedMainImage, feedId);
            String finalUrl = feedItem.getImageUrl();
            // The thumbnail is used only when one exists and the device is not on Wi-Fi. Otherwise
            // the full image URL is loaded.
            if (feedItem.getThumbnailUrl() != null) {
                boolean isConnectedOnWifi = NetworkUtil.isConnectedOnWifi(mContext);
                if (isConnectedOnWifi) {
                    finalUrl = feedItem.getImageUrl();
                } else {
                    finalUrl = feedItem.getThumbnailUrl();
                }
            }

            // Glide decodes to deviceWidth / 2 by newHeight, for example 465 by 620 px, and
            // centre-crops. It skips the memory cache but keeps everything on disk.
            GlideApp.with(feedMainImage.getContext()).load(finalUrl).override(deviceWidth / 2, newHeight).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new MySimpleTarget<Drawable>(feedId) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // The tag holds the feedId of the latest bind. If the view was recycled before
                    // this load finished, the ids differ and the stale image is dropped.
                    String imageId = (String) feedMainImage.getTag(R.id.feedMainImage);
                    if (getFeedId().equalsIgnoreCase(imageId)) {
                        feedMainImage.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The same id check on failure stops an old request from resetting the
                    // placeholder of a newer feed.
                    String imageId = (String) feedMainImage.getTag(R.id.feedMainImage);
                    if (getFeedId().equalsIgnoreCase(imageId)) {
                        feedMainImage.setImageResource(R.drawable.app_background);
                    }
                }
            });

        } else {
            feedMainImage.setVisibility(View.GONE);
            txtTwittDesc.setVisibility(View.VISIBLE);
            txtTwittDesc.setText(feedDes);
            // The colour is picked at random from the array on every bind, so the same feed can
            // change colour when it is rebound.
            int[] colors = activity.getResources().getIntArray(R.array.array_dots_desc);
            int randomAndroidColor = colors[new Random().nextInt(colors.length)];
            txtTwittDesc.setBackgroundColor(randomAndroidColor);
            feedMainImage.setVisibility(View.GONE);
        }
        textFeedTittle.setText(feedTitle);
        setFeedDateAndTypeIcons(feedType, postedTimestamp);

        try {
            // Formatting errors are only logged, so the like label may keep its cleared or
            // previous text.
            textViewLikeCount.setText(FunctionStack.formatCount(likeCount));
            FunctionStack.formatCount(commentCount);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While getting desc", e);
        }

        txtTwittDesc.setOnClickListener(feedClickListener);
        textFeedTittle.setOnClickListener(feedClickListener);
        LinTopHeader.setOnClickListener(feedClickListener);

        // Listeners are attached again on every bind. They read holder fields, not values captured
        // here.
        feedMainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMainImageClick();

            }
        });

        imageMoreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomOptionsFragment bottomOptionsFragment = null;
                Bitmap bmp = null;
                // The bitmap is taken only for photo feeds that have an image. If the drawable is
                // null or not a RoundedDrawable, the exception is swallowed and the options sheet
                // gets a null bitmap.
                if (mediaType.equalsIgnoreCase("photo") && !isImageUrlNotAvailble) {
                    try {
                        RoundedDrawable drawable = (RoundedDrawable) feedMainImage.getDrawable();
                        bmp = drawable.getSourceBitmap();
                    } catch (Exception e) {
                    }
                }
                bottomOptionsFragment = BottomOptionsFragment.newInstant(activity, bmp, feedItem, fragmentManager);
                Bundle bundle = new Bundle();
                bundle.putString("feedObject", jsonObject.toString());
                bottomOptionsFragment.setArguments(bundle);
                bottomOptionsFragment.show(fragmentManager, bottomOptionsFragment.getTag());
            }
        });
        LinFeedBookmark.setOnClickListener(clickListenerBookmark);
        // The like icon and count take the rest of the footer.
        LinActionFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every footer tap sends likeType 1. Taps made while a request is still pending
                // are ignored inside sendLikeDislikeData.
                sendLikeDislikeData(1);
            }
        });
        // The bookmark icon comes from the local database, not the JSON. A bookmarked feed shows
        // the category-specific icon that getIconForCategory returns for moduleName.
        if (dbHandler != null && dbHandler.isBookmarked(feedId)) {
            int bookamark_red = FunctionStack.getIconForCategory(mContext, moduleName);
            imgFeedBookmark.setImageDrawable(mContext.getResources().getDrawable(bookamark_red));
        } else {
            imgFeedBookmark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookamark_gray));
        }
    }

    /**
     * Does nothing when offline. The payload carries the user id, a feed key, the like type, the
     * current time in milliseconds and a summary of the feed. If a put throws, the keys added so
     * far remain and the request is still sent.
     */
    private void sendLikeDislikeData(int likeStatus) {
        if (FunctionStack.isNetworkConnected(mContext)) {
            JSONObject jsonobjectLike = new JSONObject();
            try {

                jsonobjectLike.put("associatedUserID", FunctionStack.getProfileId(mContext));
                // Joins the type and the id, so feedType "Twitter" with id "42" gives
                // "Twitter_42".
                jsonobjectLike.put("feedKey", feedType + "_" + feedId);
                jsonobjectLike.put("likeType", likeStatus);
                jsonobjectLike.put("createdDateTime", System.currentTimeMillis());

                JSONObject feedObject = new JSONObject();
                feedObject.put("id", feedId);
                feedObject.put("feedType", feedType);
                feedObject.put("mediaType", mediaType);
                feedObject.put("categoryId", MainCategoryName);
                feedObject.put("subcategoryId", SubCategoryName);
                feedObject.put("prof_name", channelName);
                jsonobjectLike.put("feedItem", feedObject);
            } catch (Exception e) {
            }
            // The locality and Facebook profile values are read from shared preferences and passed
            // to the task alongside the payload.
            String DEVICE_LOCALITY = FunctionStack.getSharedString(mContext, "DEVICE_LOCALITY");
            String fbProfileId = FunctionStack.getSharedString(mContext, "SP_KEY_FB_PROFILE_ID");
            String fbAccessToken = FunctionStack.getSharedString(mContext, "SP_KEY_FB_ACCESS_TOKEN");

            // Only one like request in flight at a time
            if (isServerCallCompleted) {
                // The task is given this holder as its LikeServerCallComplete listener. The flag
                // is cleared after execute, so any further tap waits for the callback.
                new SendLikeDataAsynTask(this, jsonobjectLike.toString(), DEVICE_LOCALITY, fbProfileId, fbAccessToken)
                        .execute(Webservices.getLikeUrl());
                isServerCallCompleted = false;
            }

        }
    }

    @Override
    public void onServerCallCompleted() {
        // Reopens the gate so the next footer tap can send another like.
        isServerCallCompleted = true;
    }

    /**
     * Handles photo and link the same way: it hides the article indicator, shows the title, and
     * hides the image only when imageUrl is "NA". Other media types change nothing here, and
     * onBind sets the image visibility again afterwards.
     */
    private void setIconAsPerMediaType() {
        switch (mediaType.toLowerCase()) {
            case "photo": {
                textArticleIndicator.setVisibility(View.GONE);
                textFeedTittle.setVisibility(View.VISIBLE);
                if ("NA".equalsIgnoreCase(imageUrl)) {
                    feedMainImage.setVisibility(View.GONE);
                } else {
                    feedMainImage.setVisibility(View.VISIBLE);
                }
                break;

            }
            case "link": {
                textArticleIndicator.setVisibility(View.GONE);
                textFeedTittle.setVisibility(View.VISIBLE);
                if ("NA".equalsIgnoreCase(imageUrl)) {
                    feedMainImage.setVisibility(View.GONE);
                } else {
                    feedMainImage.setVisibility(View.VISIBLE);
                }
                break;

            }

        }
    }

    /**
     * Switching on a String compares with equals, so only exact, case-sensitive type names match.
     * Twitter is the only case that checks for an "NA" image URL.
     */
    private void setIconAsPerFeedType() {
        switch (feedType) {
            case "Facebook": {
                feedMainImage.setVisibility(View.VISIBLE);
                break;
            }
            case "Youtube": {
                feedMainImage.setVisibility(View.VISIBLE);

                break;
            }
            case "Instagram": {
                feedMainImage.setVisibility(View.VISIBLE);
                break;

            }
            case "Twitter": {
                if (imageUrl.equalsIgnoreCase("NA")) {
                    feedMainImage.setVisibility(View.GONE);
                } else {
                    feedMainImage.setVisibility(View.VISIBLE);
                }
                break;

            }
            case "Reddit": {
                feedMainImage.setVisibility(View.VISIBLE);
                break;

            }

        }
    }

    /**
     * A null FeedItem leaves every field from the previous bind unchanged. getString throws for a
     * missing id, feedType, mediaType or postedTimestamp, which stops parsing of the keys after
     * it; the error is only logged.
     */
    private void initEntity(PicItem dataItem) {
        this.feedItem = dataItem.getFeedItem();
        try {
            if (feedItem != null) {
                jsonObject = this.feedItem.getJsonObject();
                feedId = jsonObject.getString("id");
                feedType = jsonObject.getString("feedType");
                mediaType = jsonObject.getString("mediaType");
                postedTimestamp = jsonObject.getString("postedTimestamp");
                SubCategoryName = feedItem.getSubCategory();
                MainCategoryName = feedItem.getMainCategory();
                if (feedItem != null && feedItem.getJsonObject().has("prof_name")) {
                    channelName = feedItem.getJsonObject().getString("prof_name");
                }
                if (feedItem != null && feedItem.getJsonObject().has("title")) {
                    feedTitle = feedItem.getJsonObject().getString("title");
                }
                if (jsonObject.has("imageURL")) {
                    imageUrl = jsonObject.getString("imageURL");
                }
                if (jsonObject.has("sourceLink")) {
                    sourceLink = jsonObject.getString("sourceLink");
                }
                // RC takes precedence over LC. With neither key present, likeCount keeps its
                // earlier value.
                if (jsonObject.has("RC")) {
                    likeCount = jsonObject.getLong("RC");
                } else if (jsonObject.has("LC")) {
                    likeCount = jsonObject.getLong("LC");
                }
                if (jsonObject.has("CC")) {
                    commentCount = jsonObject.getLong("CC");
                }
                if (jsonObject.has("description")) {
                    feedDes = jsonObject.getString("description");
                } else {
                    feedDes = "";
                }
                // Reads is_newWindow only when the key exists. org.json's getBoolean also accepts
                // the strings "true" and "false".
                shouldOpenInNewWindow = jsonObject.has("is_newWindow") && feedItem.getJsonObject().getBoolean("is_newWindow");
                isImageUrlNotAvailble = (jsonObject.has("imageURL") && jsonObject.getString("imageURL").equalsIgnoreCase("NA")) ? true : false;
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "InItEntity", e);
        }
    }

    /**
     * The container width is always half of deviceWidth. With image dimensions, the height keeps
     * the aspect ratio: for deviceWidth 930, imgW 600 and imgH 800, newWidth is 465, the ratio
     * 0.775 and newHeight 620. Without dimensions, a description longer than 700 characters gets a
     * fixed 500 px height, and a shorter one wraps its content.
     */
    private void setDynamicHeight() {
        try {

            float widthInPixel = deviceWidth;
            if (jsonObject != null && jsonObject.has("imgW") && jsonObject.has("imgH")) {
                // The dimensions are JSON strings. Any non-numeric value throws
                // NumberFormatException, which is logged and leaves the layout params unchanged.
                int imgWInt = Integer.parseInt(jsonObject.getString("imgW"));
                int imgHInt = Integer.parseInt(jsonObject.getString("imgH"));
                if (imgHInt != 0 || imgWInt != 0) {
                    // Scale the image to half the usable width, keeping its aspect ratio
                    float newWidth = widthInPixel / 2;
                    float ratio = (newWidth / imgWInt);
                    newHeight = Math.round(imgHInt * ratio);
                    ViewGroup.LayoutParams params;
                    params = RelMainImageContainer.getLayoutParams();
                    DisplayMetrics metrics = new DisplayMetrics();

                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    params.width = (int) newWidth;
                    // A feed with no imageURL key falls back to a fixed 250 px height, while
                    // newHeight still goes to Glide.
                    if (imageUrl != null) {
                        params.height = newHeight;
                    } else {
                        params.height = 250;
                    }

                    RelMainImageContainer.setLayoutParams(params);
                }

            } else {

                int length = feedDes.length();
                ViewGroup.LayoutParams params;
                params = RelMainImageContainer.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float newWidth = widthInPixel / 2;
                params.width = (int) newWidth;
                if (length > 700) {
                    params.height = 500;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                RelMainImageContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Each source type uses its own timestamp pattern, and the current time is produced with the
     * same pattern, so timeAgo compares two dates built the same way. Unknown types, or a parse
     * error, leave the date and icon as onBind cleared them.
     */
    private void setFeedDateAndTypeIcons(String feedType, String postedTimestamp) {
        try {
            if (feedType != null && feedType.equalsIgnoreCase("Facebook")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "yyyyy-MM-dd'T'HH:mm:ssZ");
                Date now = FunctionStack.getCurrentDate("yyyyy-MM-dd'T'HH:mm:ssZ");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_facebook_media));

            } else if (feedType != null && feedType.equalsIgnoreCase("Youtube")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date now = FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_youtube_media));

            } else if (feedType != null && feedType.equalsIgnoreCase("Twitter")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "EEE MMM dd HH:mm:ss Z yyyy");
                Date now = FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_twitter_media));

            } else if (feedType != null && feedType.equalsIgnoreCase("Instagram")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "EEE MMM dd HH:mm:ss Z yyyy");
                Date now = FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_instagram_media));

            } else if (feedType != null && feedType.equalsIgnoreCase("Reddit")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date now = FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_reddit_media));
            } else if (feedType != null && feedType.equalsIgnoreCase("Pinterest")) {
                Date at = FunctionStack.parseDate(postedTimestamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date now = FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                String ago = FunctionStack.timeAgo(at, now);
                txtTextDate.setText(ago);
                imgSocialIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pinterest));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Photo taps save the bitmap, open a detail screen and count "Watched". Link taps open
     * SmartFeedViewActivity and count "Read". Any other media type opens nothing, but the view
     * event below is logged for every tap.
     */
    private void handleMainImageClick() {
        switch (mediaType.toLowerCase()) {
            case "photo":
                if (mediaType.equalsIgnoreCase("photo") && !isImageUrlNotAvailble) {
                    Bitmap bmp = null;
                    try {
                        RoundedDrawable drawable = (RoundedDrawable) feedMainImage.getDrawable();
                        bmp = drawable.getSourceBitmap();
                    } catch (Exception e) {
                    }

                    // The bitmap is saved to a file once per bound feed, and the stored path is
                    // then reused; onBind clears it.
                    if (pathofBmp.equalsIgnoreCase("") && bmp != null) {
                        try {
                            pathofBmp = FunctionStack.saveSharedImage(mContext, bmp, feedId, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // pathofBmp may still be empty here when no bitmap could be read or saving failed.
                // The detail screen then receives an empty photourl.
                handlePhotoMedia(imageUrl, jsonObject, txtTextDate.getText().toString(), SubCategoryName, shouldOpenInNewWindow,
                        pathofBmp);
                FunctionStack.incrementCount(mContext, "Watched");
                break;
            case "link": {
                // The intent is built with the application context and FLAG_ACTIVITY_NEW_TASK but
                // started through the activity.
                Intent intentSmartFeedViewActivity = new Intent(mContext.getApplicationContext(), SmartFeedViewActivity.class);
                intentSmartFeedViewActivity.putExtra("JSONObjectInString", jsonObject.toString());
                intentSmartFeedViewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSmartFeedViewActivity.putExtra("agoString", txtTextDate.getText().toString());
                intentSmartFeedViewActivity.putExtra("MainCategoryName", MainCategoryName);
                intentSmartFeedViewActivity.putExtra("SubCategoryName", SubCategoryName);
                activity.startActivity(intentSmartFeedViewActivity);
                FunctionStack.incrementCount(mContext, "Read");
                break;
            }

        }
        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(mContext).logView_contentEvent(
                feedType, mediaType, SubCategoryName, feedId, feedTitle, channelName
        );
    }

    /**
     * Pinterest feeds and feeds without a usable image URL (null or "NA") go to
     * FeedDetailActivity; everything else goes to FeedDetailsFbImageVideoActivity. The two screens
     * expect the JSON under different extra keys. Both are started for result code 211, so results
     * arrive in the hosting activity's onActivityResult.
     */
    private void handlePhotoMedia(String imageURL, JSONObject jsonObject, String timeString, String subCategory, boolean shouldOpenInNewWindow, String pathOfBmp) {
        try {
            if (feedType.equalsIgnoreCase("Pinterest") || imageURL == null || imageURL.equalsIgnoreCase("NA")) {
                Intent intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", pathOfBmp);
                intent.putExtra("agoString", timeString);
                intent.putExtra("MainCategoryName", MainCategoryName);
                intent.putExtra("SubCategoryName", subCategory);
                activity.startActivityForResult(intent, 211);

            } else {
                Intent intentWebViewFaceBook = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intentWebViewFaceBook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentWebViewFaceBook.putExtra("jsonFeedObject", jsonObject.toString());
                intentWebViewFaceBook.putExtra("agoString", timeString);
                intentWebViewFaceBook.putExtra("photourl", pathOfBmp);
                intentWebViewFaceBook.putExtra("MainCategoryName", MainCategoryName);
                intentWebViewFaceBook.putExtra("SubCategoryName", subCategory);
                activity.startActivityForResult(intentWebViewFaceBook, 211);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the login screen and marks that it was reached from the main screen.
     */
    private void redirectToLoginPage() {
        Intent loginPage = new Intent(mContext, LoginActivity.class);
        loginPage.putExtra("isComesFromMainScreen", true);
        mContext.startActivity(loginPage);
    }

    /**
     * The local database decides whether the request adds or removes the bookmark. The result is
     * stored in isBookmarked so that onRemoteCallComplete applies the matching change. A JSON
     * object without an id is looked up as "-1".
     */
    private void goForBookmarking(JSONObject feedObject) {
        if (FunctionStack.isNetworkConnected(mContext)) {
            String feedId = "-1";
            try {
                feedId = feedObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isBookmarked = dbHandler.isBookmarked(feedId);
            try {
                clickCount++;
                if (clickCount == 1) {

                    StartAsyncWebservice webService = new StartAsyncWebservice(mContext, this, false);
                    webService.execute(Webservices.getBookmarkUrl(isBookmarked), feedObject.toString());
                } else {
                    Toast.makeText(activity, "Please wait!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the request gate first. A trimmed body of "404" or "500" leaves the database
     * untouched. Any other body, including null, flips the bookmark in the database whatever
     * isSuccess says, using the jsonObject of the feed currently bound to this holder.
     */
    @Override
    public void onRemoteCallComplete(String jsonString, boolean isSuccess) {
        clickCount = 0;
        if (jsonString != null && jsonString.trim().equals("404") || jsonString != null && jsonString.trim().equals("500")) {
            Toast.makeText(mContext, "Process could not be completed.", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + jsonString);
            try {
                if (isBookmarked) {
                    isBookmarked = false;
                    dbHandler.deleteBookmarkedFeed(mContext, jsonObject.getString("id"));

                } else {
                    String albumName;
                    try {
                        // Bookmarks are stored under the feed's albumName, or under "all" when the
                        // key is missing.
                        albumName = jsonObject.getString("albumName");
                    } catch (Exception e) {
                        albumName = "all";
                    }

                    isBookmarked = true;
                    FunctionStack.getIconForCategory(mContext, moduleName);
                    dbHandler.insertBookmarkedFeed(mContext, jsonObject, mediaType, "SELECTED_COUNTRY", albumName, 0);
                }
                // The adapter is refreshed only when the task reports success, so bookmark
                // icons rebind from the database.
                if (isSuccess) {
                    notifyList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null adapter is ignored. Otherwise every visible row is rebound and rereads its bookmark
     * state.
     */
    private void notifyList() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    // Remembers the feed a load was started for, so a recycled view does not show another feed's image
    abstract class MySimpleTarget<Z> extends SimpleTarget<Z> {
        /**
         * Set once, when the request starts, to the feedId bound at that moment.
         */
        String feedId;

        MySimpleTarget(String feedId) {
            this.feedId = feedId;
        }

        String getFeedId() {
            return feedId;
        }
    }
}
