/*
 * Shows stored notification feed items in a RecyclerView list and opens a matching detail screen
 * when a row is tapped. Each bind and each click first runs loadItemFields, which copies the
 * item's JSON into shared adapter fields. handleItemClick and the open helpers then read those
 * fields, so loadItemFields must run just before them. Rows are styled by read status and load
 * their image through Glide, with a feed-id tag check that guards recycled holders. A tap marks
 * the notification read in DatabaseHandler and rebinds the row, while removeItem and restoreItem
 * flag it deleted or undeleted and change the list with the matching RecyclerView notification.
 */
package com.app.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.UrlQuerySanitizer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.GlideApp;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.feed_detail.YouTubeVideoActivity;
import com.app.local_log.LocalLog;
import com.app.storage.FunctionStack;
import com.app.trendis.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For a full bind, each item's JSON object needs id, feedType, mediaType, postedTimestamp and
 * title; a missing key is logged, and the row then shows values left over from an earlier bind.
 */
public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {

    /**
     * Used as the log tag for the LocalLog and Log calls in this class.
     */
    private static final String className = CartListAdapter.class.getName();

    private final Context context;
    private final DatabaseHandler databaseHandler;

    /**
     * feedJson through imageMissing describe whichever item was last passed to loadItemFields, not
     * any one row. Binds and clicks both overwrite them, so a value read here is valid only
     * straight after a loadItemFields call for the wanted item.
     */
    private JSONObject feedJson;
    private String imageUrl;
    private String feedId, mainCategory, subCategory, sourceLink, title, profName, feedType, postedTimestamp;
    private boolean newWindow;
    private String mediaType;
    /**
     * newHeight is never assigned after this initializer in the class, so the video screens always
     * receive 0 as the newHeight extra.
     */
    private int newHeight = 0;
    private boolean imageMissing;

    /**
     * The caller's list itself is stored, not a copy, so removeItem and restoreItem change the
     * caller's list as well.
     */
    private List<NotificationItem> items;
    /**
     * Reset to an empty string on each load when the JSON has no description, while the title,
     * image and link fields are written only when their keys exist.
     */
    private String description;

    /**
     * Caches the views of one cart_list_item row so binding does not look them up again; in this
     * adapter only foregroundView gets a click listener, and backgroundView is not touched.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundedImageView imageView;
        public RelativeLayout backgroundView;
        public RelativeLayout foregroundView;

        public MyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textArticleTitle);
            imageView = view.findViewById(R.id.feedMainImage);
            backgroundView = view.findViewById(R.id.view_background);
            foregroundView = view.findViewById(R.id.view_foreground);
        }

    }

    /**
     * The context is also used later to read colors and to start activities, and the
     * DatabaseHandler is built from it.
     */
    public CartListAdapter(Context context, List<NotificationItem> items) {
        this.context = context;
        this.items = items;
        this.databaseHandler = new DatabaseHandler(context);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The item is captured as final so the click listener below acts on this row's item even
        // after other rows have been bound.
        final NotificationItem item = items.get(position);

        // Fills the shared fields, such as feedId and imageUrl, that the rest of this bind reads.
        loadItemFields(item);

        Log.i("Read Value", " " + item.getReadStatus());
        // An unread row (status 0) gets the bold feed_unread_title styling; a read one gets
        // black normal text (from the plain typeface: a bold one stays bold). Text size is reset in
        // both branches because holders are recycled.
        if (item.getReadStatus() == 0) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.feed_unread_title));
            // 15 is in sp, the default unit of setTextSize(float).
            holder.titleView.setTextSize(15);
            holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.titleView.setTextSize(15);
            holder.titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        // The placeholder is set first so a recycled holder does not show the previous row's image
        // while Glide loads this one.
        holder.imageView.setImageResource(R.drawable.app_background);

        // The view is tagged with this row's feedId under the feedMainImage key. The Glide target
        // below compares its own feedId with this tag, so a load that finishes after the holder
        // was rebound to another row is dropped.
        holder.imageView.setTag(R.id.feedMainImage, feedId);

        // The click handler reads mediaType, feedJson, feedId and the other adapter fields at
        // click time, so it loads them again from this row's item first.
        holder.foregroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItemFields(item);
                // No saved photo path or ago text is passed, so a photo click always tries to save
                // the shown bitmap, and the detail screens get an empty agoString.
                handleItemClick(imageMissing, holder.imageView, "", "");

                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                try {
                    // If the JSON has no id, the exception is logged and readStatus stays
                    // unchanged, but the row is still refreshed below.
                    databaseHandler.markNotificationAsRead(item.getJsonObject().getString("id"), 1);
                    item.setReadStatus(1);
                } catch (Exception e) {
                    Log.e("restoreItem", e.toString());
                }
                // Rebinding this position reruns onBindViewHolder, which now takes the read branch
                // and shows normal black text.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });

        // The image is loaded again on each bind. With the memory cache skipped, the drawable
        // comes from the DiskCacheStrategy.ALL disk cache or the network, and the anonymous target
        // carries feedId as its tag.
        GlideApp
                .with(holder.imageView.getContext()).load(imageUrl)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(new MySimpleTarget<Drawable>(feedId) {

            // Glide calls this on the main thread when the load completes, which may be after the
            // holder has been rebound.
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        Transition<? super Drawable> transition) {
                // check if this is the image we want for this ImageView
                String tag = (String) holder.imageView.getTag(R.id.feedMainImage);
                if (getTag().equalsIgnoreCase(tag)) {
                    holder.imageView.setImageDrawable(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure the placeholder is set again, but only if the holder still belongs to
                // the feed this load was started for. For example, a holder now tagged with feed
                // "b" ignores a failed load for feed "a".
                super.onLoadFailed(errorDrawable);
                String tag = (String) holder.imageView.getTag(R.id.feedMainImage);
                if (getTag().equalsIgnoreCase(tag)) {
                    holder.imageView.setImageResource(R.drawable.app_background);
                }
            }
        });

        try {
            // The title is read from the JSON, not from the title field. If the key is missing,
            // the error is logged and the view keeps its old text, which for a recycled holder is
            // the previous row's title.
            holder.titleView.setText(feedJson.getString("title"));
        } catch (JSONException e) {
            LocalLog.writeLog(className, "While getting desc", e);
        }
    }

    /**
     * Copies one item's JSON into the shared adapter fields; a null item leaves every field
     * untouched.
     */
    private void loadItemFields(NotificationItem item) {

        if (item != null) {
            try {
                feedJson = item.getJsonObject();
                // id, feedType, mediaType and postedTimestamp are required, because getString
                // throws for a missing key.
                feedId = feedJson.getString("id");
                feedType = feedJson.getString("feedType");
                mediaType = feedJson.getString("mediaType");
                postedTimestamp = feedJson.getString("postedTimestamp");
                subCategory = item.getSubCategory();
                mainCategory = item.getMainCategory();

                // profName, title, imageUrl and sourceLink are written only when their key exists,
                // so an item without one keeps the value from the previous loadItemFields call.
                if (item.getJsonObject().has("prof_name"))
                    profName = item.getJsonObject().getString("prof_name");
                if (item.getJsonObject().has("title")) {
                    title = item.getJsonObject().getString("title");
                }
                if (feedJson.has("imageURL")) {
                    imageUrl = feedJson.getString("imageURL");
                }
                if (feedJson.has("sourceLink")) {
                    sourceLink = feedJson.getString("sourceLink");
                }
                description = (feedJson.has("description") ? feedJson.getString("description") : "");

                // newWindow is true only when is_newWindow exists and org.json reads it as true,
                // and the string "true" also counts. A present but non-boolean value throws and is
                // logged.
                newWindow = feedJson.has("is_newWindow") && item.getJsonObject().getBoolean("is_newWindow");
                // imageMissing is true only when imageURL equals "NA" in any letter case; an item
                // with no imageURL key counts as not missing.
                imageMissing = (feedJson.has("imageURL") && feedJson.getString("imageURL").equalsIgnoreCase("NA"));
            } catch (Exception e) {
                // Any JSON error ends the load early. Fields assigned before the failing key hold
                // the new item's values, and every later field keeps the previous item's values.
                LocalLog.writeLog(className, "InItEntity", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so the count changes as soon as removeItem or restoreItem edit it.
        return items.size();
    }

    /**
     * Flags the notification at position as deleted with the value 1, then removes it from the
     * list. A failed database call is only logged, and the row is still removed. position must be
     * inside the list, or get and remove throw.
     */
    public void removeItem(int position) {
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        try {
            databaseHandler.markNotificationAsDeleted(items.get(position).getJsonObject().getString("id"), 1);
        } catch (Exception e) {
            Log.e("restoreItem", e.toString());
        }
        items.remove(position);
        // notify item removed
        notifyItemRemoved(position);
    }

    /**
     * Reverses removeItem: it flags the notification as not deleted with 0 and inserts the item
     * back at position, which may run from 0 to the current size.
     */
    public void restoreItem(NotificationItem item, int position) {
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        try {
            databaseHandler.markNotificationAsDeleted(item.getJsonObject().getString("id"), 0);
        } catch (Exception e) {
            Log.e("restoreItem", e.toString());
        }
        items.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * Routes a tap by the lower-cased mediaType from loadItemFields. Photo opens feed detail, link
     * opens SmartFeedViewActivity, video dispatches on feedType, and any other media type opens
     * nothing. The analytics event at the end is logged in every case, and mediaType must be
     * non-null or toLowerCase throws.
     */
    private void handleItemClick(boolean imageMissing, ImageView image, String photoPath, String AgoTimeString) {
        switch (mediaType.toLowerCase()) {
            case "photo":
                // Inside this case the mediaType test is always true, so only imageMissing decides
                // whether a bitmap is saved. When the image is missing, photoPath stays empty.
                if (mediaType.equalsIgnoreCase("photo") && !imageMissing) {
                    Bitmap b = null;
                    try {
                        // The drawable is expected to be a RoundedDrawable. A null drawable or
                        // another type throws here and leaves b null, which skips the save below.
                        b = ((RoundedDrawable) image.getDrawable()).getSourceBitmap();
                    } catch (Exception e) {
                        b = null;
                    }

                    // An empty photoPath means no saved image path has been supplied yet, so
                    // the drawable's bitmap, if it could be taken, is saved and the resulting path
                    // is passed on as photourl.
                    if (photoPath.equalsIgnoreCase("") && b != null) {
                        try {
                            // On an IOException the stack trace is printed and photoPath stays
                            // empty, so the detail screen gets an empty photourl.
                            photoPath = FunctionStack.saveSharedImage(context, b, feedId, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The detail screen is opened even when no bitmap was saved; only the photourl
                // extra differs.
                openFeedDetail(imageUrl, feedJson, AgoTimeString, subCategory, newWindow, photoPath);
                FunctionStack.incrementCount(context, "Watched");
                break;
            case "link":
                // The intent is started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed here and on every other intent in this class.
                Intent intent = new Intent(context.getApplicationContext(), SmartFeedViewActivity.class);
                // The link screen gets the whole feed JSON as a string plus both category names,
                // and the tap is counted as Read rather than Watched.
                intent.putExtra("JSONObjectInString", feedJson.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("MainCategoryName", mainCategory);
                intent.putExtra("SubCategoryName", subCategory);
                context.startActivity(intent);
                FunctionStack.incrementCount(context, "Read");
                break;
            case "video":
                // feedType is matched case-sensitively, and a value outside these six names opens
                // no screen. Instagram shares the Twitter handler and Reddit uses the
                // source-parsing openYoutubeFeed, while Youtube uses the sourceLink field
                // directly.
                switch (feedType) {
                    case "Facebook":
                        openFacebookFeed(newWindow, AgoTimeString, feedJson, null, subCategory);
                        break;
                    case "Twitter":
                        openTwitterFeed(newWindow, AgoTimeString, feedJson, null, subCategory);
                        break;
                    case "Instagram":
                        openTwitterFeed(newWindow, AgoTimeString, feedJson, null, subCategory);
                        break;
                    case "Youtube":
                        openYoutubeApp(sourceLink, feedJson, subCategory, newWindow, AgoTimeString);
                        break;
                    case "Reddit":
                        openYoutubeFeed(newWindow, AgoTimeString, feedJson, subCategory);
                        break;
                    case "Pinterest":
                        openFeedActivity(newWindow, AgoTimeString, feedJson, null, subCategory);
                        break;
                }
                break;
        }
        // Logged after every branch, using the shared fields from the last loadItemFields call.
        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(context).logView_contentEvent(feedType, mediaType, subCategory, feedId,title,profName);
    }

    /**
     * A Pinterest feed or an image URL that is null or "NA" falls back to the plain detail screen;
     * otherwise the image detail screen is used. subCategoryName is sent as SubCategoryName,
     * while MainCategoryName comes from the adapter field.
     */
    private void openFeedDetail(String imageUrl, JSONObject jsonObject, String AgoTimeString, String subCategoryName, boolean newWindow, String photourl) {
        try {
            // A null feedType throws inside the try, so the stack trace is printed and no screen
            // opens.
            if (!feedType.equalsIgnoreCase("Pinterest") && imageUrl != null && !imageUrl.equalsIgnoreCase("NA")) {
                // open to image detail
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", jsonObject.toString());
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("photourl", photourl);
                intent.putExtra("MainCategoryName", mainCategory);
                intent.putExtra("SubCategoryName", subCategoryName);
                context.startActivity(intent);
            } else {
                // open to simple detail
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", newWindow);
                intent.putExtra("photourl", photourl);
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("MainCategoryName", mainCategory);
                intent.putExtra("SubCategoryName", subCategoryName);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks a screen from the JSON "source" URL. A YouTube address opens YouTubeVideoActivity with
     * a parsed id, and a non-video source or a new-window request opens FeedDetailActivity. When
     * the source key is absent, both flags stay false, so the plain detail screen is used.
     */
    private void openFacebookFeed(boolean newWindow, String AgoTimeString, JSONObject currentJsonObject, String photourl, String subCategoryName) {
        try {
            boolean isYouUrl = false;
            boolean isVideoLink = false;
            String interimURL = null;

            try {
                if (currentJsonObject.has("source")) {
                    interimURL = currentJsonObject.getString("source");
                    isYouUrl = interimURL != null && interimURL.contains("youtu.be/") || interimURL != null && interimURL.contains("youtube.com/") ? true : false;
                    isVideoLink = FunctionStack.isVideoUrl(interimURL);
                }
            } catch (Exception e) {

                LocalLog.writeLog(className, "While handling Facebook feed click", e);
            }

            if (isYouUrl || newWindow || !isVideoLink) {
                Intent intent;
                if (isYouUrl) {
                    // A malformed URL makes the URI constructor throw; the outer catch logs it and
                    // no screen opens.
                    URI uri = new URI(interimURL);
                    // A "v" query parameter is the video id; otherwise the last path segment is
                    // taken, e.g. a path "/abc123" splits to ["", "abc123"] giving "abc123".
                    String[] segments = uri.getPath().split("/");
                    UrlQuerySanitizer query = new UrlQuerySanitizer(interimURL);
                    String videoId = query.hasParameter("v") ? query.getValue("v") : segments[segments.length - 1];
                    intent = new Intent(context.getApplicationContext(), YouTubeVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("yotubeVideoId", videoId);
                    // MainCategoryName is sent empty on every path of this method, unlike
                    // openFeedDetail, which sends the mainCategory field.
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("shouldOpenInNewWindow", newWindow);
                    intent.putExtra("photourl", photourl);
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                }
            } else {
                // Reached only for a source that FunctionStack.isVideoUrl accepts, that is not
                // YouTube, and with no new-window request.
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", currentJsonObject.toString());
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("photourl", photourl);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
                // duration is always 0, and newHeight sends the field's value of 0.
                intent.putExtra("duration", 0);
                intent.putExtra("newHeight", newHeight);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LocalLog.writeLog(className, "While handling Facebook feed click", e);
        }
    }

    /**
     * Uses the same routing and extras as openFacebookFeed, and handleItemClick also sends
     * Instagram feeds here.
     */
    private void openTwitterFeed(boolean newWindow, String AgoTimeString, JSONObject currentJsonObject, String photourl, String subCategoryName) {
        try {
            boolean isYouUrl = false;
            boolean isVideoLink = false;
            String interimURL = null;

            try {
                if (currentJsonObject.has("source")) {
                    interimURL = currentJsonObject.getString("source");
                    isYouUrl = interimURL != null && interimURL.contains("youtu.be/") || interimURL != null && interimURL.contains("youtube.com/") ? true : false;
                    isVideoLink = FunctionStack.isVideoUrl(interimURL);
                }
            } catch (Exception e) {

                LocalLog.writeLog(className, "While handling twitter feed click", e);
            }

            if (isYouUrl || newWindow || !isVideoLink) {
                Intent intent;
                if (isYouUrl) {
                    URI uri = new URI(interimURL);
                    String[] segments = uri.getPath().split("/");
                    UrlQuerySanitizer query = new UrlQuerySanitizer(interimURL);
                    String videoId = query.hasParameter("v") ? query.getValue("v") : segments[segments.length - 1];
                    intent = new Intent(context.getApplicationContext(), YouTubeVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.putExtra("yotubeVideoId", videoId);
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("shouldOpenInNewWindow", newWindow);
                    intent.putExtra("photourl", photourl);
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", currentJsonObject.toString());
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("photourl", photourl);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
                intent.putExtra("duration", 0);
                intent.putExtra("newHeight", newHeight);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LocalLog.writeLog(className, "While handling Facebook feed click", e);
        }
    }

    /**
     * Opens the plain detail screen with no URL checks; from handleItemClick, only Pinterest video
     * feeds reach it.
     */
    private void openFeedActivity(boolean newWindow, String AgoTimeString, JSONObject currentJsonObject, String photourl, String subCategoryName) {
        try {
            Intent intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
            intent.putExtra("JSONObjectInString", currentJsonObject.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isComeFromSerchActivity", false);
            intent.putExtra("shouldOpenInNewWindow", newWindow);
            intent.putExtra("photourl", photourl);
            intent.putExtra("agoString", AgoTimeString);
            intent.putExtra("MainCategoryName", "");
            intent.putExtra("SubCategoryName", subCategoryName);
            context.startActivity(intent);

        } catch (Exception e) {
            LocalLog.writeLog(className, "While handling Facebook feed click", e);
        }
    }

    /**
     * Used for Reddit video feeds. It routes like openFacebookFeed but digs the YouTube id out of
     * encoded or wrapped source URLs, and it always sends a null photourl.
     */
    private void openYoutubeFeed(boolean newWindow, String AgoTimeString, JSONObject currentJsonObject, String subCategoryName) {
        try {
            String interimURL = null;
            boolean isYouUrl = false;
            boolean isVideoLink = false;

            try {
                if (currentJsonObject.has("source")) {
                    interimURL = currentJsonObject.getString("source");
                    isYouUrl = interimURL != null && interimURL.contains("youtu.be/") || interimURL != null && interimURL.contains("youtube.com/") ? true : false;
                    isVideoLink = FunctionStack.isVideoUrl(interimURL);
                }
            } catch (Exception e) {

                LocalLog.writeLog(className, "While handling twitter feed click", e);
            }

            if (isYouUrl || newWindow || !isVideoLink) {
                Intent intent;
                if (isYouUrl) {
                    String videoId = "";
                    // For a direct "?v=" link, the whole URL is percent-decoded first and v is
                    // then read. If that value still contains "?", only the text before it is
                    // kept, so "abc?x=1" becomes "abc".
                    if (interimURL.contains("?v=")) {
                        String decodedURL = URLDecoder.decode(interimURL, "UTF-8");

                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedURL);

                        videoId = sanitizer.getValue("v");

                        int index = videoId.indexOf("?");
                        if (index != -1) {
                            videoId = videoId.substring(0, index);
                        }

                    } else {
                        try {
                            // Otherwise the link is treated as a wrapper. Because the query splits
                            // on "&", an "&amp;u=" sequence reaches the parser as a parameter
                            // named "amp;u". That parameter holds the inner URL, whose v parameter
                            // is the id.
                            String decodedURL = URLDecoder.decode(interimURL, "UTF-8");

                            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedURL);

                            String value = sanitizer.getValue("amp;u");

                            UrlQuerySanitizer sanitizerInner = new UrlQuerySanitizer(value);

                            videoId = sanitizerInner.getValue("v");

                            int index = videoId.indexOf("?");
                            if (index != -1) {
                                videoId = videoId.substring(0, index);
                            }
                        } catch (Exception e) {

                            // Any failure above, such as a missing parameter yielding null, falls
                            // back to the last path segment of the undecoded URL.
                            URI uri = new URI(interimURL);
                            String[] segments = uri.getPath().split("/");
                            videoId = segments[segments.length - 1];
                        }
                    }

                    intent = new Intent(context.getApplicationContext(), YouTubeVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.putExtra("yotubeVideoId", videoId);
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
                    intent.putExtra("JSONObjectInString", currentJsonObject.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isComeFromSerchActivity", false);
                    intent.putExtra("shouldOpenInNewWindow", newWindow);
                    // photourl is an explicit null String so the String overload of putExtra is
                    // chosen.
                    intent.putExtra("photourl", (String) null);
                    intent.putExtra("agoString", AgoTimeString);
                    intent.putExtra("MainCategoryName", "");
                    intent.putExtra("SubCategoryName", subCategoryName);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", currentJsonObject.toString());
                intent.putExtra("agoString", AgoTimeString);
                intent.putExtra("photourl", (String) null);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
                intent.putExtra("duration", 0);
                intent.putExtra("newHeight", newHeight);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LocalLog.writeLog(className, "While handling Facebook feed click", e);
        }
    }

    /**
     * Opens YouTubeVideoActivity for a watch link the YouTube app can play; otherwise it opens the
     * plain detail screen with a null photourl. handleItemClick passes the sourceLink field as
     * videoLink.
     */
    private void openYoutubeApp(String videoLink, JSONObject feedJson, String subCategoryName, boolean newWindow, String agoString) {
        try {
            // The YouTube screen is used only for a link with a "v=" id when the YouTube app is
            // installed and enabled and no new window was requested.
            if (videoLink != null && videoLink.contains("v=") && FunctionStack.isPackageInstalled("com.google.android.youtube", context) && FunctionStack.isAppEnabled(context, "com.google.android.youtube") && !newWindow) {
                // The id is taken as the text after the first "v=" in videoLink.
                String[] watchString = videoLink.split("v=");
                String videoID = watchString[1];
                Intent intent = new Intent(context.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", feedJson.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("yotubeVideoId", videoID);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", feedJson.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("shouldOpenInNewWindow", newWindow);
                intent.putExtra("photourl", (String) null);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure is logged and no screen opens. One case is a link ending in "v=", where
            // split drops the trailing empty string and leaves no second element.
            Log.e(className, e.toString());
        }
    }

    /**
     * A Glide SimpleTarget that remembers the feedId its load was started for. onBindViewHolder
     * compares getTag() with the ImageView's tag to tell stale results from current ones.
     */
    abstract class MySimpleTarget<Z> extends SimpleTarget<Z> {
        String tag;

        MySimpleTarget(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }
}
