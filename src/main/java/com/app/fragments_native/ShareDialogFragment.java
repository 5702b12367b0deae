/*
 * Shows a bottom sheet of share targets for one feed item and, when one is tapped, sends that item
 * out through the chosen channel. newInstance stores the item, the host activity and an optional
 * bitmap straight into fields. onViewCreated wires the five target views to one shared listener
 * and shows each installed app's own icon where it can. The listener reads the item's JSON fields,
 * builds a deep link through FunctionStack, and then branches on the tapped view's id. It always
 * ends by logging a share analytics event with whatever fields it managed to read.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONException;

/**
 * Dialog fragment to show a list of options to share content.
 */
public class ShareDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = "ShareDialogFragment";
    /**
     * The item being shared; it is set only through newInstance and is read by the click listener
     * for its JSON fields, type and main category.
     */
    private FeedItem feedItem;
    /**
     * Host activity, used for the package manager, resources, starting activities and both
     * loggers; it comes from newInstance, or from onAttach when still null.
     */
    private Activity mContext;
    /**
     * May be null; the Facebook photo and Email photo paths check for null and fall back to
     * sharing a link or text.
     */
    private Bitmap imageBitmap;

    /**
     * @return A new instance of fragment.
     */
    public static ShareDialogFragment newInstance(FeedItem feedItem, Activity mContext, Bitmap imageBitmap) {
        // The values are assigned to fields rather than put in an arguments Bundle, so they are
        // not part of the fragment's saved state.
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.feedItem = feedItem;
        fragment.mContext = mContext;
        fragment.imageBitmap = imageBitmap;
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_item_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // These ids must exist in fragment_item_list_dialog; otherwise findViewById returns null
        // and the setOnClickListener calls below throw.
        ImageView fb = (ImageView) view.findViewById(R.id.imageViewFacebook);
        ImageView twitter = (ImageView) view.findViewById(R.id.imageViewTwitter);
        ImageView whatsapp = (ImageView) view.findViewById(R.id.imageViewWhatsApp);
        ImageView more = (ImageView) view.findViewById(R.id.imgShareMore);
        ImageView email = (ImageView) view.findViewById(R.id.imageViewEmail);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        // Cancel only closes the sheet; it logs no analytics and does not touch the share counter.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialogFragment.this.dismiss();
            }
        });

        // All five targets share one listener that dispatches on view id, so a new target also
        // needs a case in its switch; otherwise it falls to the default case and is reported as
        // "nothing".
        fb.setOnClickListener(socialShareClickListener);
        twitter.setOnClickListener(socialShareClickListener);
        whatsapp.setOnClickListener(socialShareClickListener);
        email.setOnClickListener(socialShareClickListener);
        more.setOnClickListener(socialShareClickListener);
        // getApplicationIcon throws NameNotFoundException when the package is not installed, so
        // each block falls back to a bundled drawable and logs at info level. For example, with no
        // "com.whatsapp" installed, the WhatsApp tile shows R.drawable.share_whatsapp.
        try {
            Drawable drawable = mContext.getPackageManager().getApplicationIcon("com.facebook.katana");
            fb.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            fb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.share_facebook));
            Log.i(TAG, e.toString());
        }
        try {
            Drawable drawable = mContext.getPackageManager().getApplicationIcon("com.twitter.android");
            twitter.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            twitter.setImageDrawable(mContext.getResources().getDrawable(R.drawable.share_twitter));
            Log.i(TAG, e.toString());
        }
        try {
            Drawable drawable = mContext.getPackageManager().getApplicationIcon("com.whatsapp");
            whatsapp.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            whatsapp.setImageDrawable(mContext.getResources().getDrawable(R.drawable.share_whatsapp));
            Log.i(TAG, e.toString());
        }
        try {
            Drawable drawable = mContext.getPackageManager().getApplicationIcon("com.google.android.gm");
            email.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            email.setImageDrawable(mContext.getResources().getDrawable(R.drawable.share_email));
            Log.i(TAG, e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A sheet that the system rebuilt (rotation, process restore) has lost the feed it was
        // opened for: it takes the activity from the attach and closes.
        if (mContext == null) mContext = (Activity) context;
        if (feedItem == null) dismiss();
    }

    @Override
    public void onDetach() {
        // Only defers to the superclass; mContext keeps its activity reference after detach.
        super.onDetach();
    }


    /**
     * social sharing click listener to handle social share of app items.
     */
    private View.OnClickListener socialShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is dismissed before any share intent starts; the fields stay readable
            // afterwards because they are plain instance fields.
            ShareDialogFragment.this.dismiss();
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            // Defaults that survive if the JSON reads fail: empty strings, a null mediaType, and
            // the "NA" marker meaning no imageURL was found.
            String sourceFeedType = "";
            String itemType = "";
            String mediaType = null;
            String mainCategoty = "";
            String SourcePageName = "";
            boolean isNewWindow = false;
            String itemId = "", sourcelink = "", item_title = "";
            String imageThumbURL = "NA";
            // getString throws JSONException on a missing key, and one try wraps every read, so
            // the first missing key skips all later reads. For example, if "title" is absent,
            // mediaType stays null, itemId stays "" and imageThumbURL stays "NA".
            try {
                sourcelink = feedItem.getJsonObject().getString("sourceLink");
                sourceFeedType = feedItem.getJsonObject().getString("feedType");
                item_title = feedItem.getJsonObject().getString("title");
                mediaType = feedItem.getJsonObject().getString("mediaType");
                mainCategoty = feedItem.getMainCategory();
                // The optional keys are guarded with has() so that their absence does not abort
                // the remaining reads.
                if (feedItem.getJsonObject().has("prof_name"))
                    SourcePageName = feedItem.getJsonObject().getString("prof_name");
                if (feedItem.getJsonObject().has("is_newWindow"))
                    isNewWindow = feedItem.getJsonObject().getBoolean("is_newWindow");
                itemId = feedItem.getJsonObject().getString("id");
                if (feedItem.getJsonObject().has("imageURL")) {
                    imageThumbURL = feedItem.getJsonObject().getString("imageURL");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Read outside the try, so feedType is set even when the JSON reads failed.
            String feedType = feedItem.getType();
            String shareSource = null;
            // Built once before the switch from the item id, source link, new-window flag and
            // type; several branches share it instead of the raw source link.
            String deepLink = FunctionStack.buildDeepLink(itemId, sourcelink, isNewWindow, feedType);
            switch (view.getId()) {
                case R.id.imageViewFacebook: {
                    shareSource = "Facebook";
                    // A user who is not logged in is sent to the login screen instead of sharing;
                    // the share counter below is still incremented.
                    if (FunctionStack.isFacebookLoggedIn()) {
                        // sourceFeedType comes from the JSON "feedType" key (the source platform),
                        // while feedType comes from getType(), the media type that each platform
                        // branch tests.
                        if (sourceFeedType.equalsIgnoreCase("Facebook")) {
                            FunctionStack.shareLinkDialog(mContext, sourcelink);
                        } else {
                            // For photos, the bitmap goes to sharePhotoDialog first; a false
                            // result or a null bitmap falls back to shareLinkWithTitle, and
                            // exceptions are only logged.
                            if (feedType.equalsIgnoreCase("photo")) {
                                try {
                                    if (imageBitmap != null) {
                                        if (!FunctionStack.sharePhotoDialog(mContext, imageBitmap))
                                            FunctionStack.shareLinkWithTitle(mContext, sourcelink);
                                    } else FunctionStack.shareLinkWithTitle(mContext, sourcelink);

                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            } else {
                                FunctionStack.shareLinkDialog(mContext, sourcelink);
                            }
                        }
                    } else {
                        RedirectToLoginPage();
                        ShareDialogFragment.this.dismiss();
                    }
                    FunctionStack.incrementCount(mContext, "Shared");
                    break;
                }
                case R.id.imageViewWhatsApp: {
                    shareSource = "WhatsApp";
                    // Same value as feedType, since both come from getType().
                    itemType = feedItem.getType();
                    if (itemType.equalsIgnoreCase("Photo")) {
                        // An imageURL key was present, so the bitmap is saved through
                        // saveSharedImage and its Uri is sent straight to the com.whatsapp package
                        // along with a text caption.
                        if (!imageThumbURL.equalsIgnoreCase("NA")) {
                            try {
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, "Source:" + sourceFeedType + "\n" + mContext.getResources().getString(R.string.message_share_via_whatsapp));
                                share.setType("text/plain");
                                Uri uriimg;
                                String capture = FunctionStack.saveSharedImage(mContext, imageBitmap, itemId, true);
                                uriimg = Uri.parse(capture);
                                share.putExtra(Intent.EXTRA_STREAM, uriimg);
                                share.setType("image/*");
                                share.setPackage("com.whatsapp");
                                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(share);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        } else {
                            // A photo without an imageURL shares the deep link as text instead of
                            // an image.
                            FunctionStack.shareToWhatsapp(mContext, deepLink, itemType, false);
                        }
                    } else if (itemType.equalsIgnoreCase("link")) {
                        // Link items pass the original source link with the flag set to true; all
                        // other types pass the deep link with it set to false.
                        FunctionStack.shareToWhatsapp(mContext, sourcelink, itemType, true);
                    } else
                        FunctionStack.shareToWhatsapp(mContext, deepLink, itemType, false);
                    // The event name carries the item type, e.g. "Photo" or "link", as read from
                    // getType().
                    logger.logEvent("Whatsspp shared:" + itemType);
                    FunctionStack.incrementCount(mContext, "Shared");
                    break;
                }
                case R.id.imageViewTwitter: {
                    shareSource = "Twitter";
                    // Items whose source platform is Twitter open ShareActivity on a web share
                    // URL; Uri.encode escapes ':' and '/' so the whole link stays a single url
                    // query value.
                    if (sourceFeedType.equalsIgnoreCase("Twitter")) {
                        String twitterUrl = "https://twitter.com/share?url=" + Uri.encode(sourcelink) + "&text=shared via :www.shareapp.example";
                        Intent shareintent = new Intent(mContext, ShareActivity.class);
                        shareintent.putExtra("weblink", twitterUrl);
                        shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(shareintent);
                    } else {
                        if (feedType.equalsIgnoreCase("photo")) {
                            try {
                                Intent twitterIntent = new Intent();
                                twitterIntent.setAction(Intent.ACTION_SEND);
                                String twitterPackage = "com.twitter.android";
                                // With the Twitter app installed, the deep link is sent to it
                                // directly as plain text; otherwise the same web share page opens
                                // inside ShareActivity.
                                if (FunctionStack.isPackageInstalled(twitterPackage, mContext)) {
                                    twitterIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
                                    twitterIntent.setType("text/plain");
                                    twitterIntent.setPackage(twitterPackage);
                                    twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(twitterIntent);
                                } else {
                                    String twitterUrl = "https://twitter.com/share?url=" + Uri.encode(deepLink) + "&text=shared via :www.shareapp.example";
                                    Intent intent = new Intent(mContext, ShareActivity.class);
                                    intent.putExtra("weblink", twitterUrl);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        } else if (feedType.equalsIgnoreCase("link")) {
                            // Link items share their source link; every other non-photo type
                            // shares the deep link.
                            FunctionStack.shareToTwitter(mContext, sourcelink, feedType);
                        } else {
                            FunctionStack.shareToTwitter(mContext, deepLink, feedType);
                        }
                    }
                    // Unlike the WhatsApp event, this one is tagged with the source platform
                    // rather than the item type.
                    logger.logEvent("Twitter shared:" + sourceFeedType);
                    FunctionStack.incrementCount(mContext, "Shared");
                    break;
                }
                case R.id.imageViewEmail: {
                    shareSource = "Email";
                    try {
                        String imageCapturePath;
                        // This branch tests mediaType from the JSON, not getType(). mediaType is
                        // null only when a read before it threw, and then the source link plus the
                        // share message is sent.
                        if (mediaType != null) {
                            if (mediaType.equalsIgnoreCase("Photo")) {
                                if (imageBitmap != null) {
                                    // The bitmap is written out first, and the returned path is
                                    // handed to shareFile together with the source platform.
                                    imageCapturePath = FunctionStack.saveSharedImage(mContext, imageBitmap, itemId, true);
                                    FunctionStack.shareFile(mContext, imageCapturePath, sourceFeedType);
                                } else
                                    FunctionStack.shareText(mContext, deepLink);
                            } else if (mediaType.equalsIgnoreCase("video")) {
                                FunctionStack.shareText(mContext, deepLink);
                            } else {
                                String messssage = sourcelink + "\n" + mContext.getResources().getString(R.string.message_share_via);
                                FunctionStack.shareText(mContext, messssage);
                            }
                        } else {
                            String messssage = sourcelink + "\n" + mContext.getResources().getString(R.string.message_share_via);
                            FunctionStack.shareText(mContext, messssage);
                        }
                        // Reached only when no exception was thrown above, so a failed share logs
                        // no email event; the counter below is incremented either way.
                        logger.logEvent("Email shared:" + mediaType);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    FunctionStack.incrementCount(mContext, "Shared");
                    break;
                }
                case R.id.imgShareMore: {
                    // More Option
                    try {
                        shareSource = "More";
                        // No package is set, so the system lets the user choose the receiving app.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // Photo and video both send only the deep link. Any other type sends the
                        // source link, a "Source:" line naming the platform, and the share
                        // message.
                        if (feedType.equalsIgnoreCase("Photo")) {
                            intent.putExtra(Intent.EXTRA_TEXT, deepLink);
                            intent.setType("text/plain");
                        } else if (feedType.equalsIgnoreCase("video")) {
                            intent.putExtra(Intent.EXTRA_TEXT, deepLink);
                            intent.setType("text/plain");
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, sourcelink + "\n" + "Source:" + sourceFeedType + "\n" + mContext.getResources().getString(R.string.message_share_via));
                            intent.setType("text/plain");
                        }

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // Logged after startActivity, so a failure to start the chooser skips this
                        // event but still increments the counter.
                        logger.logEvent("Other App shared:" + sourceFeedType);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    FunctionStack.incrementCount(mContext, "Shared");
                    break;
                }
                default:
                    // Unmatched ids neither share anything nor increment the counter, yet they
                    // still reach the analytics call below.
                    shareSource = "nothing";
            }
            // This runs after every branch, including a login redirect or a caught failure, using
            // the default values for any fields that were not read.
            FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(mContext).logShare_contentEvent(sourceFeedType, mediaType, shareSource, mainCategoty, itemId, item_title, SourcePageName);
        }
    };

    /**
     * Starts LoginActivity with isComesFromMainScreen set to true; nothing here resumes the share
     * after the user logs in.
     */
    private void RedirectToLoginPage() {
        Intent i = new Intent(mContext, LoginActivity.class);
        i.putExtra("isComesFromMainScreen", true);
        mContext.startActivity(i);
    }
}
