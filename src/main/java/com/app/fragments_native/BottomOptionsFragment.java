/*
 * Shows a bottom sheet for one feed item with bookmark, share and cancel actions. onCreate reads
 * the item as a JSON string from the "feedObject" argument, InItData parses it into the title, id,
 * media type and feed type fields, and onCreateView sets the bookmark icon from the local
 * database. Tapping bookmark on an item that is not stored opens BottomSheetBookmarkFragment to
 * add it. On a stored item it starts a web request, and the result arrives in
 * onRemoteCallComplete, which then deletes or inserts the local row. Follow-up sheets are shown on
 * the fragment manager given to newInstant.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.database.DatabaseHandler;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet of actions for one feed item: bookmark, share or cancel. It is built through
 * newInstant, which sets the context, bitmap, feed item and fragment manager.
 */
public class BottomOptionsFragment extends BottomSheetDialogFragment implements StartAsyncWebservice.GetWSResonseListener {

    private static final String TAG = "BottomOptionsFragment";

    /**
     * josnObjString is the raw "feedObject" argument; InItData fills the title, id and type
     * strings from it.
     */
    private String josnObjString, feedId, mediaType, feedType, feedTitle, userSelectedAlbum;
    /**
     * Parsed form of josnObjString; it is forwarded to the bookmark sheet and used as the bookmark
     * request body.
     */
    private JSONObject jsonObject;
    private Button btnCancel;
    private LinearLayout LinFeedBookmark, LinFeedShare;
    private ImageView imgFeedBookmark;
    private Activity mContext;
    /**
     * Local bookmark state read at the last bookmark tap; onRemoteCallComplete uses it to choose
     * between delete and insert and then flips it.
     */
    private boolean isBookmarked;
    private Spinner spinAlbums;
    private Bitmap imageBitmap;
    private FeedItem feedItem;
    private FragmentManager fragmentManager;
    private DatabaseHandler dbHandler;
    /**
     * Counts bookmark taps while a removal request is pending; only the first tap starts a
     * request, and onRemoteCallComplete resets it to 0.
     */
    private int clickCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null only when the system rebuilt the sheet without newInstant.
        if (mContext == null) {
            mContext = (Activity) context;
            fragmentManager = getFragmentManager();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final Bundle extras = getArguments();
            josnObjString = extras.getString("feedObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet, container, false);

        // The handler must exist before the icon check below, and InItData must also run before
        // that check because the check needs feedId.
        dbHandler = new DatabaseHandler(mContext);
        InItData();

        // -------> InIt Widgets
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        imgFeedBookmark = (ImageView) rootView.findViewById(R.id.imgFeedBookmark);
        LinFeedBookmark = (LinearLayout) rootView.findViewById(R.id.LinFeedBookmark);
        LinFeedShare = (LinearLayout) rootView.findViewById(R.id.LinFeedShare);

        // -------> Event Listeners
        LinFeedBookmark.setOnClickListener(clickListenerBookmark);

        // The share dialog is shown through the stored fragment manager before this sheet
        // dismisses itself.
        LinFeedShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Share starts
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(feedItem, mContext, imageBitmap);
                shareDialog.show(fragmentManager, "dialog");
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Stored items get the icon FunctionStack.getIconForCategory returns for an empty
        // category; all others get the gray icon.
        if (dbHandler != null && dbHandler.isBookmarked(feedId)) {
            int resId = FunctionStack.getIconForCategory(mContext, "");
            imgFeedBookmark.setImageDrawable(mContext.getResources().getDrawable(resId));
        } else {
            imgFeedBookmark.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookamark_gray));
        }

        return rootView;
    }

    private void InItData() {
        try {
            // Keys are read in the order title, id, mediaType, feedType, and a missing key throws
            // into the catch. For example, JSON without "mediaType" leaves mediaType and feedType
            // null, while title and id are already set.
            if (!josnObjString.isEmpty()) {
                jsonObject = new JSONObject(josnObjString);
                feedTitle = jsonObject.getString("title");
                feedId = jsonObject.getString("id");
                mediaType = jsonObject.getString("mediaType");
                feedType = jsonObject.getString("feedType");
                // A FeedItem given to newInstant is kept; one is built from the JSON only when
                // none was given.
                if (feedItem == null) {
                    feedItem = new FeedItem();
                    feedItem.setJsonObject(jsonObject);
                    feedItem.setType(mediaType);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The parameter supplies the id and the request body, while the bookmark sheet gets
     * this.jsonObject; the click listener passes the field, so both are the same object.
     */
    private void goForBookmarking(JSONObject jsonObject) {
        if (FunctionStack.isNetworkConnected(mContext)) {
            // "-1" stays the id when the JSON has no "id", and the database is then asked about
            // that value.
            String feedID = "-1";
            try {
                feedID = jsonObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isBookmarked = dbHandler.isBookmarked(feedID);

            try {
                // Not stored yet: the add flow moves to BottomSheetBookmarkFragment, which
                // receives the item as its "feedObject" argument.
                if (!isBookmarked) {
                    BottomSheetBookmarkFragment bottomSheetDialogFragment = new BottomSheetBookmarkFragment();
                    Bundle extras = new Bundle();
                    extras.putString("feedObject", this.jsonObject.toString());
                    bottomSheetDialogFragment.setArguments(extras);
                    bottomSheetDialogFragment.show(fragmentManager, bottomSheetDialogFragment.getTag());

                } else {
                    // Already stored: a removal request starts with getBookmarkUrl(true), since
                    // isBookmarked is true here. A second tap before onRemoteCallComplete only
                    // shows a wait toast.
                    clickCount++;
                    if (clickCount == 1) {
                        new StartAsyncWebservice(mContext, this, false).execute(Webservices.getBookmarkUrl(isBookmarked), jsonObject.toString());
                    } else {
                        Toast.makeText(mContext, "Please wait!!", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These values are kept only in instance fields, not in the arguments Bundle; a recreated
     * fragment gets them again in onAttach and InItData, all but the bitmap.
     */
    public static BottomOptionsFragment newInstant(Activity mContext, Bitmap imageBitmap, FeedItem feedItem, FragmentManager fragmentManager) {
        BottomOptionsFragment bottomDialogueFragment = new BottomOptionsFragment();
        bottomDialogueFragment.mContext = mContext;
        bottomDialogueFragment.imageBitmap = imageBitmap;
        bottomDialogueFragment.feedItem = feedItem;
        bottomDialogueFragment.fragmentManager = fragmentManager;
        return bottomDialogueFragment;
    }

    // -------> Event Listeners
    View.OnClickListener clickListenerBookmark = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -------> Store sharedPref for bookmark tracking.
            FunctionStack.setSharedBoolean(mContext, "IS_BOOKMARK_USED", true);

            goForBookmarking(jsonObject);


            // -------> Facebook Analytics
            FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(mContext).logBookmark_contentEvent(mediaType, feedType, "Highlight", feedId, feedTitle, "");


            // The sheet closes after each bookmark tap; a removal request still reports back to
            // this instance as its listener.
            dismiss();
        }
    };

    @Override
    public void onRemoteCallComplete(String jsonString, boolean isSuccess) {
        // Resetting first lets the next tap start a new request, whatever this result was.
        clickCount = 0;
        // Only a body of "404" or "500", after trimming, counts as failure; any other body, null
        // included, takes the success path.
        if (jsonString != null && jsonString.trim().equals("404") || (jsonString != null && jsonString.trim().equals("500"))) {
            Toast.makeText(mContext, "Process could not be completed.", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("FeedDeatilPage", "SUCCESS RESULT-" + jsonString);
            try {
                // isBookmarked still holds the state that chose the request, so true here means a
                // removal just completed.
                if (isBookmarked) {
                    isBookmarked = false;
                    dbHandler.deleteBookmarkedFeed(mContext, jsonObject.getString("id"));
                } else {

                    String albumName = "";
                    try {
                        // An item without "albumName" is filed under "all".
                        albumName = jsonObject.getString("albumName");
                    } catch (Exception e) {
                        albumName = "all";
                    }

                    isBookmarked = true;
                    FunctionStack.getIconForCategory(mContext, "");
                    dbHandler.insertBookmarkedFeed(mContext, jsonObject, mediaType, "SELECTED_COUNTRY", albumName, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
