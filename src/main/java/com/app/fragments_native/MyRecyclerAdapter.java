/*
 * Binds feed items, each described by a JSON object, into list rows and turns taps on those rows
 * into screen launches, shares and bookmark requests. onBindViewHolder reads the title,
 * description, source, media type and image keys from the JSON, sets view visibility by media type
 * and loads the picture with Glide into a target kept on the holder. The holder's listeners look
 * up the tapped item by adapter position in the same list the adapter holds, then hand it to
 * per-source handlers that choose between the detail, image-video, YouTube and smart-feed screens.
 * Bookmark taps go through goForBookmarking, which keeps the target icon, the stored state and a
 * tap counter in adapter fields; onRemoteCallComplete reads and resets them when the web-service
 * answers, so one request is pending at a time. Content, share and bookmark taps also log a
 * Firebase Analytics event.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.feed_detail.YouTubeVideoActivity;
import com.app.local_log.LocalLog;
import com.app.login.LoginActivity;
import com.app.sharepad.PlaceholderSharepadFragment;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the web-service listener: goForBookmarking hands this adapter to
 * StartAsyncWebservice, and the reply comes back through onRemoteCallComplete.
 */
public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.FeedListRowHolderNew> implements StartAsyncWebservice.GetWSResonseListener{
	/**
	 * The same list object is handed to every holder, so its click listeners see any change made
	 * here once the rows are rebound.
	 */
	private List<FeedItem> feedItemList;
	private Context mContext;
	private Activity activity;
	/**
	 * Static, so one selected index is shared by every instance of this adapter; -1 means no row
	 * is selected. adjustShareViewVisibility is the only method that reads or writes it.
	 */
	private static int selectedItem= -1;
	private String MainCategoryName;
	/**
	 * Drives several choices: "sharepad" turns on the move and share listeners and the
	 * remove-bookmark dialog, "SearchActivity" sets isComeFromSerchActivity, and the value also
	 * picks the bookmarked icon through getIconForCategory.
	 */
	private String moduleName;
	/**
	 * Receives move requests and is told to reload after a bookmark is removed; each use checks it
	 * for null first.
	 */
	private PlaceholderSharepadFragment sharepadFrag;
	private DatabaseHandler dbHandler;
	private Typeface typefaceNunitoRegular;
	private int newHeight;
	/**
	 * Read during binding to set each row's activated state; a position with no entry counts as
	 * not activated.
	 */
	private SparseBooleanArray selectedItems;
	/**
	 * Whether the feed of the pending bookmark request was already stored when the request was
	 * sent; onRemoteCallComplete flips it and picks the icon from it.
	 */
	private boolean isBookmarked = false;
	/**
	 * Icon view of the row whose bookmark request is pending; onRemoteCallComplete changes its
	 * drawable.
	 */
	private ImageView imgViewBookmarked;
	private String TAG = "NewsFeedApp";
	/**
	 * Bookmark taps since the last reply; only the tap that brings it to 1 sends a request.
	 */
	private int clickCount = 0;
	/**
	 * Recomputed from moduleName on each bind and then read by the click handlers as an intent
	 * extra; moduleName is fixed per adapter, so it holds the same value for every row.
	 */
	private boolean isComeFromSerchActivity = false;

	/**
	 * Creates its own DatabaseHandler for bookmark lookups and loads the row typeface from the
	 * given activity's assets. The activity is also used later to start screens for a result, to
	 * read display metrics and to host dialogs.
	 */
	public MyRecyclerAdapter(Context context, Activity activity, List<FeedItem> feedItems, String moduleName, PlaceholderSharepadFragment sharepadFrag) {
		this.feedItemList = feedItems;
		this.mContext = context;
		this.activity = activity;
		this.moduleName = moduleName;
		this.sharepadFrag = sharepadFrag;
		dbHandler = new DatabaseHandler(mContext);
		selectedItems = new SparseBooleanArray();
		InItFintFamily(activity);
	}

	/**
	 * Loads the row font from the app's assets. If that fails, the error is logged and the
	 * typeface stays null, and binding passes it on unchanged.
	 */
	private void InItFintFamily(Activity activity){
		try{
			typefaceNunitoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Nunito-Regular.ttf");
		}catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	@NonNull
	@Override
	public FeedListRowHolderNew onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Each holder receives the adapter's own list, which its listeners index by adapter
		// position.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_my, null);
		return new FeedListRowHolderNew(v, feedItemList);   // for view holder
	}

	/**
	 * Redraws every row; onRemoteCallComplete calls it after a successful bookmark reply.
	 */
	public void notifyList(){
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull FeedListRowHolderNew feedListRowHolder, final int position) { // this method set data to view and structure is same as convertView
		// A position past the end returns early, so the recycled view keeps its previous content
		// instead of failing on get.
		if(position > feedItemList.size()-1){
			return;
		}
		// Defaults used when a key is missing: no creator name, empty title and description, no
		// image ("NA"), the default link and photo media.
		boolean isViewSmall = false;
		String creatorname = null;
		String title = "";
		String feedImage = "NA";
		String articleURL = "newsfeed.example";
		String description = "";
		String media ="photo";
		String sourceName=null;
		FeedItem feedItem = null;
		// All reads share one try. A missing feedType makes getString throw and skips the
		// remaining keys, so the row falls back to the defaults above and sourceName stays null.
		try {
			feedItem = feedItemList.get(position);
			JSONObject jsonObject = feedItem.getJsonObject();
			sourceName = jsonObject.getString("feedType");
			if (jsonObject.has("mediaType")) {
				media = jsonObject.getString("mediaType");
			}
			if (feedItem.getJsonObject().has("prof_name")) { // for social feed label
				creatorname = feedItem.getJsonObject().getString("prof_name");
			}
			if (feedItem.getJsonObject().has("title")) {
				title = feedItem.getJsonObject().getString("title");
			}
			if (jsonObject.has("imageURL")) {
				feedImage = jsonObject.getString("imageURL");
			}
			if (jsonObject.has("sourceLink")) {
				articleURL = jsonObject.getString("sourceLink");
			}
			if (jsonObject.has("description")) {
				description = jsonObject.getString("description");
			}
			// isViewSmall is true only when imageURL is present and equals NA in any case. The
			// next step shows the image view when it is true and hides it otherwise.
			if (jsonObject.has("imageURL")) {
				if (jsonObject.getString("imageURL").equalsIgnoreCase("NA")) {
					isViewSmall = true;
				} else {
					isViewSmall = false;
				}
			}
			if (isViewSmall == false) {
				feedListRowHolder.feedMainImage.setVisibility(View.GONE);
			} else {
				feedListRowHolder.feedMainImage.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			LocalLog.writeLog(TAG, "", ex);
		}

		// Overrides the visibility set above: video, link and photo each make the image view
		// visible, and any other media type keeps the earlier choice.
		setLayoutVisibilty(media, feedListRowHolder);
		//----------------------------------------------Typeface-----------------------
		try
		{
			// Applies the loaded typeface; any failure is ignored and binding goes on.
			feedListRowHolder.textFeedTittle.setTypeface(typefaceNunitoRegular);
			feedListRowHolder.textArticleTitle.setTypeface(typefaceNunitoRegular);
		}
		catch (Exception ex)
		{}
		//-----------------------------------------------------------------------------------------

		isComeFromSerchActivity = moduleName != null && moduleName.equals("SearchActivity") ? true : false;
		// Move and share listeners are attached only in the sharepad module. moduleName does not
		// change, so within one adapter a holder either always has them or never has them.
		if (moduleName != null && moduleName.equals("sharepad")) {
			feedListRowHolder.LinFeedMove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sharepadFrag != null) {
						try {
							// Marks in shared preferences that the move option was used. The
							// handler relies on the position captured at bind time, not on the
							// holder's current adapter position.
							FunctionStack.setSharedBoolean(mContext,"isMoveToUsed",true);
							JSONObject jObj = (feedItemList.get(position)).getJsonObject();
							String sPadId = jObj.getString("id");
							if (sharepadFrag != null) {
								sharepadFrag.showMoveDialog(sPadId, position, jObj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			// Final copies let the anonymous listener capture this row's source and image values.
			final String finalSourceName = sourceName;
			final String finalFeedImage = feedImage;
			feedListRowHolder.LinFeedShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel, image and title all come from this holder, so the panel is sized
					// against this row's own views.
					handleShareClick(finalSourceName, feedListRowHolder.relLayShare, finalFeedImage, feedListRowHolder.feedMainImage, feedListRowHolder.textFeedTittle);
				}
			});
		}

		feedListRowHolder.textFeedTittle.setText(title);
		feedListRowHolder.textArticleTitle.setText(description);
		feedListRowHolder.txtChannelName.setText(creatorname);
		// The domain label is the host of sourceLink, or of the default link when that key is
		// absent.
		feedListRowHolder.textArtDomainName.setText(FunctionStack.getHostName(articleURL));
		// Holders are recycled, so the previous row's load is cancelled, its picture cleared and the
		// placeholder shown before any new load.
		Glide.with(mContext).clear(feedListRowHolder.imageTarget);
		feedListRowHolder.feedMainImage.setImageBitmap(null);
		feedListRowHolder.feedMainImage.setImageResource(R.drawable.app_background);
		// With no entry the activated state is false, which also clears any state left by the row
		// this holder showed before.
		feedListRowHolder.itemView.setActivated(selectedItems.get(position, false));
		setSocialIcons(sourceName, feedListRowHolder.imgSocialIcon);
//			---------------------------------------------Length----------------------------------------------------
		String videoLength = null;
		// length is read for every media type, and both branches put it on screen. When the key is
		// missing, getString throws, the error is logged and setText is skipped.
		try {
			if (feedItem != null) {
				videoLength = feedItem.getJsonObject().getString("length");
			}
			if (media != null && media.equalsIgnoreCase("video")) {
				feedListRowHolder.textVideoLength.setText(videoLength);
			} else {
				feedListRowHolder.textVideoLength.setText(videoLength);
			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "", e);
		}

		//-----------------------------------------------Loading-----------------------------------------
		if (feedItem != null && feedItem.getImageUrl() != null && isViewSmall == false) {
			feedListRowHolder.imageTarget = Glide.with(mContext)
					.load(feedItem.getImageUrl())
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							// The picture fades in as it arrives. A failed load puts back the same
							// placeholder set before the request.
							Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
							feedListRowHolder.feedMainImage.startAnimation(fadeInAnimation);
							feedListRowHolder.feedMainImage.setImageDrawable(resource);

						}

						@Override
						public void onLoadFailed(@Nullable Drawable errorDrawable) {
							feedListRowHolder.feedMainImage.setImageResource(R.drawable.app_background);
						}
					});
		}
		setLayoutVisibilty(media, feedListRowHolder);
		// A bind that gets past the position check ends with the share panel hidden;
		// handleShareClick toggles it afterwards.
		feedListRowHolder.relLayShare.setVisibility(View.GONE);
	}

	/**
	 * Toggles the row's share panel with a fade. The panel is first sized to the full screen
	 * width, and to the height of the title for a Twitter item without an image, else of the image
	 * view.
	 */
	private void handleShareClick(String sourceName, RelativeLayout relLayShare, String feedImage, ImageView imageView, TextView tvTwTitle){
        ViewGroup.LayoutParams layoutParams = relLayShare.getLayoutParams();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Uses the default display's width in pixels, so the panel spans the whole screen rather
		// than the row's own width.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		layoutParams.width = displayMetrics.widthPixels;

        // Heights are read from views already laid out. A view that has not been measured yet
        // reports 0.
        if (sourceName.equalsIgnoreCase("Twitter") && feedImage.equalsIgnoreCase("NA")){
            layoutParams.height = tvTwTitle.getHeight();
        }else {
            layoutParams.height = imageView.getHeight();
        }

        relLayShare.setLayoutParams(layoutParams);
        relLayShare.requestLayout();

		// Toggles by current visibility: a visible panel fades out and becomes GONE, and a panel
		// in any other state fades in and becomes VISIBLE.
		if (relLayShare.getVisibility() == View.VISIBLE){
			Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.fadeout);
			relLayShare.startAnimation(slideOut);
			relLayShare.setVisibility(View.GONE);
		}else {
			Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
			relLayShare.startAnimation(slideIn);
			relLayShare.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Video shows the title, image and video cover and hides the article footer. Link shows the
	 * image and footer and hides the title and cover. Photo shows the image, hides the cover and
	 * footer, and leaves the title as it was. Any other value changes nothing.
	 */
	private void setLayoutVisibilty(String feedMediaType, FeedListRowHolderNew feedListRowHolder) {
		switch (feedMediaType) {
			case "video":
				feedListRowHolder.textFeedTittle.setVisibility(View.VISIBLE);
				feedListRowHolder.feedMainImage.setVisibility(View.VISIBLE);
				feedListRowHolder.relVideoCover.setVisibility(View.VISIBLE);
				feedListRowHolder.LinArticleFooter.setVisibility(View.GONE);
				break;
			case "link":
				feedListRowHolder.feedMainImage.setVisibility(View.VISIBLE);
				feedListRowHolder.relVideoCover.setVisibility(View.GONE);
				feedListRowHolder.textFeedTittle.setVisibility(View.GONE);
				feedListRowHolder.LinArticleFooter.setVisibility(View.VISIBLE);
				break;
			case "photo":
				feedListRowHolder.feedMainImage.setVisibility(View.VISIBLE);
				feedListRowHolder.relVideoCover.setVisibility(View.GONE);
				feedListRowHolder.LinArticleFooter.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Compares the source name with five services, ignoring case. For any other name, or null, the
	 * image view is left as it is. Resource errors are printed and ignored.
	 */
	private void setSocialIcons(String sourceName, ImageView imageView) {
		try {
			if (sourceName != null && sourceName.equalsIgnoreCase("Facebook")) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_facebook_media));
			} else if (sourceName != null && sourceName.equalsIgnoreCase("Youtube")) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_youtube_media));
			} else if (sourceName != null && sourceName.equalsIgnoreCase("Twitter")) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_twitter_media));
			} else if (sourceName != null && sourceName.equalsIgnoreCase("Instagram")) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_instagram_media));
			} else if (sourceName != null && sourceName.equalsIgnoreCase("Reddit")) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_reddit_media));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return feedItemList != null ? feedItemList.size() : 0;
	}


	/**
	 * Uses FeedDetailActivity when the image is null or NA, or when useImageViewer is false.
	 * Otherwise FeedDetailsFbImageVideoActivity gets the JSON, the snapshot path and newHeight.
	 * Both are started for result with request code 211, the code the other result-starting
	 * handlers use. A JSON error, such as a missing feedType, is printed and nothing opens.
	 */
	private void HandlePhotoMedia(int newHeight, String eachImage, JSONObject jsonObject, String filterCategoryName,
								  boolean is_newWindow, String bitmapPath) {
		try {
			boolean useImageViewer = true;
			// useImageViewer is true for non-Facebook items and for Facebook items while logged out.
			// It is false only for Facebook items while logged in.
			if (jsonObject.getString("feedType").equalsIgnoreCase("Facebook")) {
				useImageViewer = FunctionStack.isFacebookLoggedIn() ? false
						: true;
			}
			if (eachImage == null || eachImage.equalsIgnoreCase("NA")
					|| useImageViewer == false) {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailActivity.class);
				intent.putExtra("JSONObjectInString", jsonObject.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
				intent.putExtra("shouldOpenInNewWindow", is_newWindow);
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("MainCategoryName", MainCategoryName);
				intent.putExtra("SubCategoryName", filterCategoryName);
				activity.startActivityForResult(intent, 211);

			} else {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailsFbImageVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("jsonFeedObject", jsonObject.toString());
				intent.putExtra("agoString", "");
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("MainCategoryName", " ");
				intent.putExtra("SubCategoryName", filterCategoryName);
				intent.putExtra("duration",0);
				intent.putExtra("newHeight",newHeight);
				activity.startActivityForResult(intent, 211);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a Facebook video. A source containing youtu.be/ or youtube.com/ counts as a YouTube
	 * link, and FunctionStack.isVideoUrl decides whether it is a direct video. Without a source
	 * key both flags stay false and the item opens in FeedDetailActivity.
	 */
	private void HandleFacebookVideo(int newHeight, boolean is_newWindow, JSONObject jsonObject,
									 String bitmapPath, String filterCategoryName) {
		boolean isYoutubeLink = false;
		boolean isVideoUrl = false;
		String sourceUrl = null;
		try {
			if (jsonObject.has("source")) {
				sourceUrl = jsonObject.getString("source");
				if (sourceUrl != null && sourceUrl.contains("youtu.be/"))
					isYoutubeLink = true;
				else if (sourceUrl != null
						&& sourceUrl.contains("youtube.com/")) {
					isYoutubeLink = true;
				}
				// isVideoUrl is computed even for YouTube links, but the branch below sends those
				// to the YouTube screen first.
				isVideoUrl = FunctionStack.isVideoUrl(sourceUrl);
			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
		}
		try {
			// The in-app video screen is chosen only for a non-YouTube video URL, when the user is
			// not logged in to Facebook and the item does not ask for a new window. Every other
			// case falls through to the YouTube or detail screen.
			if (isYoutubeLink == false && FunctionStack.isFacebookLoggedIn() == false
					&& is_newWindow == false && isVideoUrl) {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailsFbImageVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("jsonFeedObject", jsonObject.toString());
				intent.putExtra("agoString", "");
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("MainCategoryName", " ");
				intent.putExtra("SubCategoryName", filterCategoryName);
				intent.putExtra("duration",0);
				intent.putExtra("newHeight",newHeight);
				activity.startActivityForResult(intent, 211);

			} else {
				if (isYoutubeLink) {
					// The video id is the last path segment. For a youtu.be link with path
					// /abc123, the split gives an empty piece and abc123, so abc123 is sent.
					String[] youtubeurl = new URI(sourceUrl).getPath().split("/");
					String videoId = youtubeurl[youtubeurl.length - 1];
					Intent intent = new Intent(mContext.getApplicationContext(),
							YouTubeVideoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.putExtra("agoString", " ");
					intent.putExtra("yotubeVideoId", videoId);
					intent.putExtra("MainCategoryName", MainCategoryName);
					intent.putExtra("SubCategoryName", filterCategoryName);
					activity.startActivityForResult(intent, 211);

				} else {
					Intent intent = new Intent(mContext.getApplicationContext(),
							FeedDetailActivity.class);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
					intent.putExtra("shouldOpenInNewWindow", is_newWindow);
					intent.putExtra("photourl", bitmapPath);
					intent.putExtra("MainCategoryName", MainCategoryName);
					intent.putExtra("SubCategoryName", filterCategoryName);
					activity.startActivityForResult(intent, 211);
				}
			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
		}
	}

	/**
	 * Opens FeedDetailActivity from the context, with no result code, the search flag forced to
	 * false and an empty main category. The caller passes an empty agoString and a null
	 * bitmapPath.
	 */
	private void HandlePinterestVideo(boolean is_newWindow, String agoString,
									  JSONObject jsonObject, String bitmapPath, String filterCategoryName) {
		try {
			Intent intent = new Intent(mContext.getApplicationContext(),
					FeedDetailActivity.class);
			intent.putExtra("JSONObjectInString", jsonObject.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isComeFromSerchActivity", false);
			intent.putExtra("shouldOpenInNewWindow", is_newWindow);
			intent.putExtra("photourl", bitmapPath);
			intent.putExtra("agoString", agoString);
			intent.putExtra("MainCategoryName", "");
			intent.putExtra("SubCategoryName", filterCategoryName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
		}
	}

	/**
	 * Uses the same three-way routing as the Twitter handler, with no login check. It differs in
	 * that it starts screens from mContext without a result code, forces the search flag to false,
	 * uses the adapter's newHeight field, and takes the YouTube id from query parameters first.
	 */
	private void HandleRedditVideo(boolean is_newWindow, String agoString,
								   JSONObject jsonObject, String bitmapPath, String filterCategoryName) {
		boolean isYoutubeLink = false;
		boolean isVideoUrl = false;
		String sourceUrl = null;
		try {
			if (jsonObject.has("source")) {
				sourceUrl = jsonObject.getString("source");
				if (sourceUrl != null && sourceUrl.contains("youtu.be/"))
					isYoutubeLink = true;
				else if (sourceUrl != null
						&& sourceUrl.contains("youtube.com/")) {
					isYoutubeLink = true;
				}

				isVideoUrl = FunctionStack.isVideoUrl(sourceUrl);
			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling twitter feed click", e);
		}
		try {
			if (isYoutubeLink == false && is_newWindow == false
					&& isVideoUrl == true) {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailsFbImageVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("jsonFeedObject", jsonObject.toString());
				intent.putExtra("agoString", agoString);
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("MainCategoryName", "");
				intent.putExtra("SubCategoryName", filterCategoryName);
				intent.putExtra("duration",0);
				intent.putExtra("newHeight",newHeight);
				mContext.startActivity(intent);
			} else {
				if (isYoutubeLink) {

					String[] youtubeurl = null;

					String youtubeId = null;

					// For a link containing ?v=, the whole link is URL-decoded and v is read from
					// its query. Anything after a further ? in that value is cut off, so a v value
					// of abc?x becomes abc.
					if (sourceUrl.contains("?v=")) {

						String decodedUrl = URLDecoder.decode(sourceUrl, "UTF-8");
						UrlQuerySanitizer sanitzer = new UrlQuerySanitizer(
								decodedUrl);
						youtubeId = sanitzer.getValue("v");
						int j = youtubeId.indexOf("?");

						if (j != -1) {
							youtubeId = youtubeId.substring(0, j);
						}
					} else {
						// Any exception in this nested lookup drops to the path-segment fallback
						// in the catch.
						try {
							String decodedUrl = URLDecoder.decode(sourceUrl, "UTF-8");
							UrlQuerySanitizer sanitzer = new UrlQuerySanitizer(
									decodedUrl);
							// Reads the parameter literally named "amp;u", which is what an
							// "&amp;u=" sequence turns into once the query is split on '&'. Its
							// value is parsed again as a URL to find "v".
							String urlLink = sanitzer.getValue("amp;u");
							UrlQuerySanitizer sanitzer1 = new UrlQuerySanitizer(
									urlLink);
							youtubeId = sanitzer1.getValue("v");
							// Applies the same trimming at ? to the nested link's v value.
							int j = youtubeId.indexOf("?");
							if (j != -1) {
								youtubeId = youtubeId.substring(0, j);
							}

						} catch (Exception e) {
							// fall back to the last path segment of the original link
							youtubeurl = new URI(sourceUrl).getPath().split(
									"/");
							youtubeId = youtubeurl[youtubeurl.length - 1];
						}

					}

					Intent intent = new Intent(mContext.getApplicationContext(),
							YouTubeVideoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", false);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.putExtra("yotubeVideoId", youtubeId);
					intent.putExtra("agoString", agoString);
					intent.putExtra("MainCategoryName", "");
					intent.putExtra("SubCategoryName", filterCategoryName);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext.getApplicationContext(),
							FeedDetailActivity.class);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", false);
					intent.putExtra("shouldOpenInNewWindow", is_newWindow);
					intent.putExtra("photourl", bitmapPath);
					intent.putExtra("agoString", agoString);
					intent.putExtra("MainCategoryName", "");
					intent.putExtra("SubCategoryName", filterCategoryName);
					mContext.startActivity(intent);
				}

			}

		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
		}

	}

	/**
	 * Handles Twitter and, through the caller, Instagram videos. A non-YouTube video URL outside a
	 * new window opens the in-app video screen, a YouTube link opens YouTubeVideoActivity with the
	 * last path segment as id, and anything else opens FeedDetailActivity, all for result 211.
	 */
	private void HandleTwitterVideo(int newHeight, boolean is_newWindow, JSONObject jsonObject,
									String bitmapPath, String filterCategoryName) {
		boolean isYoutubeLink = false;
		boolean isVideoUrl = false;
		String sourceUrl = null;
		try {
			if (jsonObject.has("source")) {
				sourceUrl = jsonObject.getString("source");
				if (sourceUrl != null && sourceUrl.contains("youtu.be/"))
					isYoutubeLink = true;
				else if (sourceUrl != null
						&& sourceUrl.contains("youtube.com/")) {
					isYoutubeLink = true;
				}
				isVideoUrl = FunctionStack.isVideoUrl(sourceUrl);
			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling twitter feed click", e);
		}
		try {
			if (isYoutubeLink == false && is_newWindow == false
					&& isVideoUrl == true) {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailsFbImageVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("jsonFeedObject", jsonObject.toString());
				intent.putExtra("agoString", " ");
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("MainCategoryName", "");
				intent.putExtra("SubCategoryName", filterCategoryName);
				intent.putExtra("duration",0);
				intent.putExtra("newHeight",newHeight);
				activity.startActivityForResult(intent, 211);
			} else {
				if (isYoutubeLink) {

					String[] youtubeurl = new URI(sourceUrl).getPath().split(
							"/");
					String youtubeId = youtubeurl[youtubeurl.length - 1];
					Intent intent = new Intent(mContext.getApplicationContext(),
							YouTubeVideoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.putExtra("yotubeVideoId", youtubeId);
					intent.putExtra("agoString", " ");
					intent.putExtra("MainCategoryName", MainCategoryName);
					intent.putExtra("SubCategoryName", filterCategoryName);
					activity.startActivityForResult(intent, 211);
				} else {
					Intent intent = new Intent(mContext.getApplicationContext(),
							FeedDetailActivity.class);
					intent.putExtra("JSONObjectInString", jsonObject.toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
					intent.putExtra("shouldOpenInNewWindow", is_newWindow);
					intent.putExtra("photourl", bitmapPath);
					intent.putExtra("MainCategoryName", MainCategoryName);
					intent.putExtra("SubCategoryName", filterCategoryName);
					activity.startActivityForResult(intent, 211);
				}

			}
		} catch (Exception e) {
			LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
		}
	}

	/**
	 * The in-app YouTube screen is used only when the link carries a "v=" id and the YouTube app
	 * is both installed and enabled; otherwise the item opens in FeedDetailActivity.
	 */
	private void HandleYoutubeVideo(String url,
									JSONObject jsonObject, String filterCategoryName, boolean is_newWindow,
									String bitmapPath) {
		try {
			if (url != null && url.contains("v=")
					&& FunctionStack.isPackageInstalled("com.google.android.youtube", mContext)
					&& FunctionStack.isAppEnabled(mContext, "com.google.android.youtube")) {


				// videoId is the text after the first v= and before any later v=. A link ending in
				// watch?v=abc splits into the part before v= and abc, so abc is sent.
				String[] urlArray = url.split("v=");

				String videoId = urlArray[1];
				Intent intent = new Intent(mContext.getApplicationContext(),
						YouTubeVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
				intent.putExtra("JSONObjectInString", jsonObject.toString());
				intent.putExtra("agoString", " ");
				intent.putExtra("yotubeVideoId", videoId);
				intent.putExtra("MainCategoryName", MainCategoryName);
				intent.putExtra("SubCategoryName", filterCategoryName);
				activity.startActivityForResult(intent, 211);

			} else {
				Intent intent = new Intent(mContext.getApplicationContext(),
						FeedDetailActivity.class);
				intent.putExtra("isComeFromSerchActivity", isComeFromSerchActivity);
				intent.putExtra("JSONObjectInString", jsonObject.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("shouldOpenInNewWindow", is_newWindow);
				intent.putExtra("photourl", bitmapPath);
				intent.putExtra("agoString", " ");
				intent.putExtra("MainCategoryName", MainCategoryName);
				intent.putExtra("SubCategoryName", filterCategoryName);
				activity.startActivityForResult(intent, 211);
			}
		} catch (Exception e) {
			// Any exception, such as a JSON or start failure, is only logged, and no screen opens.
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Opens the login screen with the isComesFromMainScreen flag. The Facebook share button calls
	 * it when the user is not logged in to Facebook.
	 */
	private void RedirectToLoginPage() {
		Intent loginIntent = new Intent(mContext, LoginActivity.class);
		loginIntent.putExtra("isComesFromMainScreen", true);
		mContext.startActivity(loginIntent);
	}

	// View Holder for RecyclerView,
	// Here we put room for each item and its number of views,
	// We can know position of each item in the list, get its data and perform action on views

	class FeedListRowHolderNew extends RecyclerView.ViewHolder {
		/**
		 * Shared tap handler for the image, header, title and description. It reads the item's
		 * JSON, saves a snapshot of the image for photos, routes first by media type and then by
		 * source, and logs a ViewContent event.
		 */
		View.OnClickListener clickMainFeed = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a row with no position while the list is updated, and a position
				// past the end after the list has shrunk.
				if(getAdapterPosition() == RecyclerView.NO_POSITION || getAdapterPosition() > feedItemList.size()-1){
					return;
				}
				FeedItem feedItem = feedItemList.get(getAdapterPosition());

				String linkContainer = "";
				try {
					linkContainer = feedItem.getJsonObject().getString(
							"sourceLink");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String feedId = "";
				String feedSource = "";
				String feedMediaType = null;
				String eachImage = null;
				// These reads share one try. A missing id skips the later reads, leaving
				// feedSource empty and feedMediaType null; then no screen opens, but the analytics
				// event is still logged.
				try {
					feedId = feedItem.getJsonObject().getString("id");
					feedSource = feedItem.getJsonObject().getString("feedType");
					feedMediaType = feedItem.getJsonObject().getString("mediaType");
					if (feedItem.getJsonObject().has("imageURL")) {
						eachImage = feedItem.getJsonObject().getString("imageURL");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String mainCategoryName = feedItem.getMainCategory();
				String filterCategoryName = feedItem.getSubCategory();

				boolean is_newWindow = false;
				// Defaults to false when the key is absent or not a boolean.
				if (feedItem.getJsonObject().has("is_newWindow")) {
					try {
						is_newWindow = feedItem.getJsonObject().getBoolean("is_newWindow");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String bitmapPath = null;
				try {
					// For photos, whatever the image view currently draws, which may still be the
					// placeholder, is saved through saveSharedImage and its path passed on. On API
					// 23 and later this needs the storage permission; without it bitmapPath stays
					// null.
					if (feedMediaType != null && feedMediaType.equalsIgnoreCase("photo")) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (FunctionStack.hasPermission(mContext, FunctionStack.storagePermission)) {
								feedMainImage.buildDrawingCache();
								Bitmap bitmapOfView = feedMainImage.getDrawingCache();
								bitmapPath = FunctionStack.saveSharedImage(mContext, bitmapOfView, feedId, true);
							}
						} else {
							feedMainImage.buildDrawingCache();
							Bitmap bitmapOfView = feedMainImage.getDrawingCache();
							bitmapPath = FunctionStack.saveSharedImage(mContext, bitmapOfView, feedId, true);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (feedMediaType != null) {
					switch (feedMediaType) {
						case "photo":

							HandlePhotoMedia(newHeight, eachImage, feedItem.getJsonObject(),
									filterCategoryName, is_newWindow, bitmapPath);
							break;

						case "video":
							// Source matching here is case-sensitive. Instagram goes through the
							// Twitter handler, and a source not listed opens nothing.
							switch (feedSource) {
								case "Facebook":

									HandleFacebookVideo(newHeight, is_newWindow, feedItem.getJsonObject(),
											bitmapPath, filterCategoryName);
									break;
								case "Pinterest":
									HandlePinterestVideo(is_newWindow, "", feedItem.getJsonObject(),
											null, filterCategoryName);

									break;
								case "Reddit":

									HandleRedditVideo(is_newWindow, "", feedItem.getJsonObject(),
											null, filterCategoryName);
									break;
								case "Twitter":
									HandleTwitterVideo(newHeight, is_newWindow, feedItem.getJsonObject(),
											bitmapPath, filterCategoryName);

									break;
								case "Instagram":

									HandleTwitterVideo(newHeight, is_newWindow, feedItem.getJsonObject(),
											bitmapPath, filterCategoryName);

									break;
								case "Youtube":
									HandleYoutubeVideo(linkContainer, feedItem.getJsonObject(),
											filterCategoryName, is_newWindow, bitmapPath);
									break;

							}
							break;
						// Links open SmartFeedViewActivity with the item's own main category, not
						// the adapter's MainCategoryName.
						case "link":
							Intent intent = new Intent(mContext.getApplicationContext(),
									SmartFeedViewActivity.class);
							intent.putExtra("JSONObjectInString", feedItem.getJsonObject().toString());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("agoString", " ");
							intent.putExtra("MainCategoryName", mainCategoryName);
							intent.putExtra("SubCategoryName", filterCategoryName);
							activity.startActivity(intent);

							break;
					}
				}
				// Logged on each tap that passes the position check, whether or not a screen
				// opened.
				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				if (firebaseAnalytics != null){
					Bundle params = new Bundle();
					params.putString("feed_type",feedSource);
					params.putString("media_type",feedMediaType);
					params.putString("category",mainCategoryName);
					params.putString("sub_category",filterCategoryName);
					firebaseAnalytics.logEvent("ViewContent", params);
				}

			}
		};

		// views
		ImageView imgFeedBookmark;
		ImageView imgShareMore;
		ImageView imgSocialIcon;
		ImageView imageVideoPlayThumb;
		ImageView feedMainImage;
		ImageView imageVolume;
		TextView txtChannelName;
		TextView textFeedTittle;
		TextView textArticleTitle;
		TextView textArtDomainName;
		TextView textVideoLength;

		public ProgressBar progressBar;
		/** The row's pending or shown image load, cancelled when the row is bound again. */
		SimpleTarget<Drawable> imageTarget;

		LinearLayout LinTopHeader;
		LinearLayout LinFeedMove;
		LinearLayout LinFeedBookmark;
		LinearLayout LinFeedShare;
		LinearLayout LinArticleFooter;
		RelativeLayout relVideoCover;
		RelativeLayout RelVideoContainer;
		RelativeLayout relLayShare;
		ImageView imageViewFacebook;
		ImageView imageViewTwitter;
		ImageView imageViewWhatsApp;
		ImageView imageViewEmail;

		/**
		 * Same list object the adapter holds; inside the holder's listeners this field shadows the
		 * adapter field of the same name.
		 */
		List<FeedItem> feedItemList; // list of feed items

		/**
		 * Instance field initializers run right after super(view), before this body. The three
		 * listener fields are therefore already set when they are attached here, even though two
		 * are declared further down.
		 */
		FeedListRowHolderNew(View view, List<FeedItem> feedItemList) { // initialize components
			super(view);
			LinTopHeader = (LinearLayout) view.findViewById(R.id.LinTopHeader);
			feedMainImage = (ImageView) view.findViewById(R.id.feedMainImage);
			imgFeedBookmark = (ImageView) view.findViewById(R.id.imgFeedBookmark);
			imgSocialIcon = (ImageView) view.findViewById(R.id.imgSocialIcon);

			imageVideoPlayThumb = (ImageView) view.findViewById(R.id.imageVideoPlayThumb);

			txtChannelName = (TextView) view
					.findViewById(R.id.txtChannelName);
			textFeedTittle = (TextView) view.findViewById(R.id.textFeedTittle);
			textArticleTitle = (TextView) view
					.findViewById(R.id.textArticleTitle);
			textArtDomainName = (TextView) view
					.findViewById(R.id.textArtDomainName);
			textVideoLength = (TextView) view
					.findViewById(R.id.textVideoLength);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			imageVolume = (ImageView) view.findViewById(R.id.imageVolume);
			relVideoCover = (RelativeLayout) view
					.findViewById(R.id.relVideoCover);
			relLayShare =   view.findViewById(R.id.relLayShare);
			LinFeedMove = (LinearLayout) view.findViewById(R.id.LinFeedMove);
			LinFeedBookmark = (LinearLayout) view.findViewById(R.id.LinFeedBookmark);
			LinFeedShare = (LinearLayout) view.findViewById(R.id.LinFeedShare);
			LinArticleFooter = (LinearLayout) view.findViewById(R.id.LinArticleFooter);
			RelVideoContainer = (RelativeLayout) view.findViewById(R.id.RelVideoContainer);

			imageViewFacebook = view.findViewById(R.id.imageViewFacebook);
			imageViewTwitter = view.findViewById(R.id.imageViewTwitter);
			imageViewWhatsApp = view.findViewById(R.id.imageViewWhatsApp);
			imageViewEmail = (ImageView) view.findViewById(R.id.imageViewEmail);
			imgShareMore = view.findViewById(R.id.imgShareMore);

			this.feedItemList = feedItemList;

			// Only the bookmark, share-panel and content views get listeners here. Move and share
			// buttons are wired during binding, and only in the sharepad module.
			LinFeedBookmark.setOnClickListener(clickListenerBookmark);
			imageViewFacebook.setOnClickListener(socialShareClickListener);
			imageViewTwitter.setOnClickListener(socialShareClickListener);
			imageViewWhatsApp.setOnClickListener(socialShareClickListener);
			imageViewEmail.setOnClickListener(socialShareClickListener);
			imgShareMore.setOnClickListener(socialShareClickListener);

			feedMainImage.setOnClickListener(clickMainFeed);

			LinTopHeader.setOnClickListener(clickMainFeed);
			textFeedTittle.setOnClickListener(clickMainFeed);
			textArticleTitle.setOnClickListener(clickMainFeed);
		}

		/**
		 * Clears the flag of the previously selected item when another row is tapped, then toggles
		 * this row's flag and redraws every row. With selectedItem 2, a tap on row 5 clears item
		 * 2, sets selectedItem to 5 and flips item 5. A second tap on row 5 skips the clearing and
		 * flips item 5 back.
		 */
		void adjustShareViewVisibility(){
			if (selectedItem != -1 && selectedItem != getAdapterPosition()){
				try{
					feedItemList.get(selectedItem).setIsVisible(false);
					selectedItem =  -1;
				}catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
			FeedItem item = feedItemList.get(getAdapterPosition());
			selectedItem = getAdapterPosition();
			if (item.getIsVisible()){
				item.setIsVisible(false);
				notifyDataSetChanged();
			}
			else {
				item.setIsVisible(true);
				notifyDataSetChanged();
			}

		}

		/**
		 * Handles the share panel buttons. It builds a deep link from the item's id, link,
		 * new-window flag and type, shares through the tapped service, then logs a ShareContent
		 * event whose shared_to value comes from via.
		 */
		View.OnClickListener socialShareClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
				AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
				FeedItem feedItem = feedItemList.get(getAdapterPosition());
				String article = "";
				String feedId = "";
				String feedSource = "";
				String eachImage = "NA";
				String feedMediaType = null;
				boolean isNew_Window = false;
				try {
					article = feedItem.getJsonObject().getString("sourceLink");
					feedSource = feedItem.getJsonObject().getString("feedType");
					feedMediaType = feedItem.getJsonObject().getString("mediaType");
					isNew_Window = feedItem.getJsonObject().has("is_newWindow") ?
							feedItem.getJsonObject().getBoolean("is_newWindow") : false;
					feedId = feedItem.getJsonObject().getString("id");
					if (feedItem.getJsonObject().has("imageURL")) {
						eachImage = feedItem.getJsonObject().getString("imageURL");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The branches below test feedItem.getType(), not the JSON mediaType that goes to
				// analytics.
				String feedType = feedItem.getType();
				String deepLink = FunctionStack.buildDeepLink(feedId, article, isNew_Window, feedType);

				String via="nothing";
				switch (v.getId()) {

					case R.id.imageViewFacebook:
						via = "Facebook";
						// Facebook sharing needs a Facebook login; otherwise the login screen
						// opens and nothing is shared. Facebook items share their own link. Photos
						// with an image share a snapshot of the image view, falling back to a link
						// share when sharePhotoDialog returns false.
						if (FunctionStack.isFacebookLoggedIn() == true) {
							if (feedSource.equalsIgnoreCase("Facebook")) {
								FunctionStack.shareLinkDialog(activity,
										article);
							} else {
								if (feedType.equalsIgnoreCase("photo")) {
									try {
										if (eachImage.equalsIgnoreCase("NA") == false) {
											feedMainImage.buildDrawingCache();
											Bitmap bitmapOfView = feedMainImage.getDrawingCache();
											boolean isAppInstalled = FunctionStack.sharePhotoDialog(activity, bitmapOfView);
											if (isAppInstalled == false) {
												FunctionStack.shareLinkWithTitle(
														activity, article);

											}
										} else {
											FunctionStack.shareLinkWithTitle(activity, article);
										}
									} catch (Exception e) {
										Log.e(TAG, e.toString());
									}
								} else {
									FunctionStack.shareLinkDialog(activity, article);

								}

							}
						} else {
							RedirectToLoginPage();
						}

						break;

					case R.id.imageViewTwitter:
						via = "Twitter";
						// Twitter items open the web share page in ShareActivity with the encoded
						// article link. Photos go to the Twitter app with the deep link when it is
						// installed, or else to the same web page with the deep link. Links share
						// the article, and anything else shares the deep link.
						if (feedSource != null
								&& feedSource.equalsIgnoreCase("Twitter")) {
							String url1 = "https://twitter.com/share?url=" + Uri.encode(article) + "&text="+ "shared via :www.newsfeed.example";
							Intent shareintent = new Intent(mContext, ShareActivity.class);
							shareintent.putExtra("weblink", url1);
							shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(shareintent);
						} else if (feedType.equalsIgnoreCase("photo")) {
							try {
								Intent share = new Intent();
								share.setAction(Intent.ACTION_SEND);
								boolean isAppInstalled = FunctionStack.isPackageInstalled("com.twitter.android", mContext);
								if (isAppInstalled) {
									share.putExtra(Intent.EXTRA_TEXT, deepLink);
									share.setType("text/plain");
									share.setPackage("com.twitter.android");
									share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(share);
								} else {
									String url1 = "https://twitter.com/share?url="+ Uri.encode(deepLink) + "&text="+ "shared via :www.newsfeed.example";
									Intent shareintent = new Intent(mContext, ShareActivity.class);
									shareintent.putExtra("weblink", url1);
									shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(shareintent);
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
						} else if (feedType.equalsIgnoreCase("link")) {
							FunctionStack.shareToTwitter(mContext, article, feedType);
						} else {
							FunctionStack.shareToTwitter(mContext, deepLink, feedType);
						}
						logger.logEvent("Twitter shared:"+feedType);
						break;

					case R.id.imageViewWhatsApp:
						via = "WhatsApp";
						if (feedType.equalsIgnoreCase("Photo")) {
							if (eachImage.equalsIgnoreCase("NA") == false) {
								try {
									Intent share = new Intent();
									share.setAction(Intent.ACTION_SEND);
									share.putExtra(
											Intent.EXTRA_TEXT,
											"Source:"
													+ feedSource
													+ "\n"
													+ mContext.getResources().getString(R.string.message_share_via_whatsapp));
									share.setType("text/plain");
									Uri uri = null;
									feedMainImage.buildDrawingCache();
									Bitmap bitmapOfView = feedMainImage.getDrawingCache();
									// Uri.parse is given the path string that saveSharedImage
									// returns.
									uri = Uri.parse(FunctionStack.saveSharedImage(mContext, bitmapOfView, feedId, true));
									share.putExtra(Intent.EXTRA_STREAM, uri);
									share.setType("image/*");
									share.setPackage("com.whatsapp");
									share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(share);

								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}

							} else {
								FunctionStack.shareToWhatsapp(mContext, deepLink, feedType, false);
							}
						} else if (feedType.equalsIgnoreCase("link")) {
							FunctionStack.shareToWhatsapp(mContext, article, feedType, true);
						} else {
							FunctionStack.shareToWhatsapp(mContext, deepLink, feedType, false);
						}
						logger.logEvent("Whatsspp shared:"+feedType);
						break;

					case R.id.imageViewEmail:
						via = "Email";
						// The email snapshot is saved under the item's get_id() value, while the
						// other share paths use the JSON id.
						String itemId = feedItem.get_id();
						try {
							String message = "";
							// Photos with an image share the saved file. Photos without one, and
							// videos, share the deep link as text. Anything else shares the
							// article link plus a fixed message.
							if (feedType.equalsIgnoreCase("Photo")) {

								if (eachImage.equalsIgnoreCase("NA") == false) {
									feedMainImage.buildDrawingCache();
									Bitmap bitmapOfView = feedMainImage.getDrawingCache();
									String bitMapPaht = FunctionStack.saveSharedImage(mContext, bitmapOfView, itemId, true);
									FunctionStack.shareFile(mContext, bitMapPaht, feedSource);
								} else {
									message = deepLink;
									FunctionStack.shareText(mContext, message);
								}

							} else if (feedType.equalsIgnoreCase("video")) {
								message = deepLink;
								FunctionStack.shareText(activity, message);
							} else {
								message = article
										+ "\n"
										+ activity.getResources()
										.getString(R.string.message_share_via);
								FunctionStack.shareText(activity, message);
							}
							logger.logEvent("Email shared:"+feedType);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
						break;
					case R.id.imgShareMore:
						try {
							// A plain send intent, started without a chooser. Photos and videos
							// carry the deep link; anything else carries the article, its source
							// and a fixed message.
							Intent share = new Intent();
							share.setAction(Intent.ACTION_SEND);
							if (feedType.equalsIgnoreCase("Photo")) {
								share.putExtra(Intent.EXTRA_TEXT, deepLink);
								share.setType("text/plain");
							} else if (feedType.equalsIgnoreCase("video")) {
								share.putExtra(Intent.EXTRA_TEXT, deepLink);
								share.setType("text/plain");
							} else {
								share.putExtra(
										Intent.EXTRA_TEXT,
										article
												+ "\n"
												+ "Source:"
												+ feedSource
												+ "\n"
												+ mContext.getResources()
												.getString(R.string.message_share_via));
								share.setType("text/plain");
							}
							share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(share);
							logger.logEvent("Other App shared:"+feedType);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}

						// via is set only after sending, and a view id that matches no case leaves
						// it as nothing in the analytics bundle.
						via = "More";
						break;
					default:
						break;

				}
				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				if (firebaseAnalytics != null){
					String category = feedItem.getMainCategory();

					Bundle bundle = new Bundle();
					bundle.putString("feed_type", feedSource);
					bundle.putString("media_type", feedMediaType);
					bundle.putString("shared_to", via);
					bundle.putString("category", category);
					firebaseAnalytics.logEvent("ShareContent", bundle);
				}

			}
		};


		/**
		 * In the sharepad module a tap asks for confirmation before removing the bookmark;
		 * elsewhere it toggles the bookmark at once. The BookmarkContent event is logged as soon
		 * as the button is tapped, so it fires even when the dialog is later answered NO.
		 */
		View.OnClickListener clickListenerBookmark = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
				if (moduleName != null && moduleName.equals("sharepad")) {
					final AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
					logger.logEvent("Option Bookmark");
					AlertDialog alertDialog = null;
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setMessage("Do you want to remove bookmarked feed from saved?");
					alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The position is read when YES is tapped, not when the dialog opened.
							FeedItem feedItem = feedItemList.get(getAdapterPosition());
							JSONObject jObj = feedItem.getJsonObject();
							String sPadId = "";
							// Sent while the feed is still stored, so the request is a removal.
							goForBookmarking(jObj, imgFeedBookmark);
							try {
								sPadId = jObj.getString("id");

								// Removes the local copy. On success the sharepad list reloads and
								// LIKE_DISLIKE_BRODCAST goes out through the local broadcast
								// manager; any exception here is ignored.
								boolean status = dbHandler.deleteBookmarkedFeed(mContext, sPadId);
								if (status) {
									if (sharepadFrag != null) {
										sharepadFrag.loadFeeds(null);
									}
									Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
									LocalBroadcastManager.getInstance(
											mContext).sendBroadcast(
											intent);
								}
							} catch (Exception e) {
							}
						}
					});
					alert.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					alertDialog = alert.create();
					alertDialog.show();
				} else {
					FeedItem feedItem = feedItemList.get(getAdapterPosition());
					JSONObject jObj = feedItem.getJsonObject();
					goForBookmarking(jObj, imgFeedBookmark);

				}
				// Read again for the analytics event. Both reads share one try, so a missing
				// feedType leaves both values at their defaults.
				FeedItem feedItem = feedItemList.get(getAdapterPosition());
				String feedMediaType = null;
				String source = "";
				try {
					source= feedItem.getJsonObject().getString("feedType");
					feedMediaType= feedItem.getJsonObject().getString("mediaType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				if (firebaseAnalytics != null){
					Bundle bundle = new Bundle();
					bundle.putString("feed_type", source);
					bundle.putString("media_type", feedMediaType);
					bundle.putString("category", MainCategoryName);
					firebaseAnalytics.logEvent("BookmarkContent", bundle);
				}

			}
		};
	}


	/**
	 * Sends one add-or-remove request, choosing the URL from whether the local database already
	 * stores the feed's id. The target view and the stored state are kept in adapter fields for
	 * onRemoteCallComplete, and clickCount keeps a second request from starting while one is
	 * pending.
	 */
	private void goForBookmarking(JSONObject jsonObject,
								  View v) {
		// Records in shared preferences that bookmarking was used, even when offline.
		FunctionStack.setSharedBoolean(mContext, "IS_BOOKMARK_USED", true);
		boolean isConnected = FunctionStack.isNetworkConnected(mContext);
		if (isConnected == true) {
			imgViewBookmarked = (ImageView) v;
			String sFeedId = "-1";
			try {

				// A missing id leaves -1 as the id looked up.
				sFeedId = jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isBookmarked = dbHandler.isBookmarked(sFeedId);
			try {

				// The first tap raises clickCount to 1 and sends. A second tap before the reply
				// makes it 2 and only shows a wait message. onRemoteCallComplete then resets it to
				// 0.
				clickCount = clickCount + 1;
				if (clickCount == 1) {
					// Executed with the URL and the item's JSON text as its two parameters, with
					// this adapter as the listener.
					new StartAsyncWebservice(mContext, this, false)
							.execute(
									Webservices.getBookmarkUrl(isBookmarked),
									jsonObject.toString());
				} else {
					Toast.makeText(activity, "Please wait!!",	Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.message_internet_not_available),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRemoteCallComplete(String resultData, boolean isSuccess) {
		// Reset first, so a new tap can send a request even after a failed reply.
		clickCount = 0;
		// A body of 404 or 500, after trimming, shows a toast and leaves the icon and state
		// unchanged. Any other result, including null, goes on to the flip below.
		if ((resultData != null && resultData.trim().equals("404"))
				|| (resultData != null && resultData.trim().equals("500"))) {
			Toast.makeText(mContext, "Process could not be completed.",
					Toast.LENGTH_SHORT).show();
		} else {
			Log.e("FeedDeatilPage", "SUCCESS RESULT-" + resultData);
			try {
				// Flips isBookmarked and the icon saved in imgViewBookmarked. A removed bookmark
				// shows the gray icon, and an added one the icon getIconForCategory picks for
				// moduleName. The flip happens whatever the value of isSuccess.
				if (isBookmarked) {
					isBookmarked = false;
					imgViewBookmarked.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ic_bookamark_gray));
				} else {
					isBookmarked = true;
					int iconId = FunctionStack.getIconForCategory(mContext, moduleName);
					imgViewBookmarked.setImageDrawable(mContext.getResources().getDrawable(iconId));
				}
				// The list is redrawn only when the web-service reports success.
				if (isSuccess){
					notifyList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
