/*
 * Shows the bookmarked feeds of one album in a swipe-refreshable RecyclerView, read from the local
 * DatabaseHandler, and lets the user move a feed to another album or to trash through a dialog
 * that posts to a web service. newInstance puts every dependency into fields. onCreateView binds
 * the views and wires the refresh gesture, onViewCreated does the first load, and
 * setUserVisibleHint reloads when the stored count differs from the shown list. showMoveDialog
 * hands the choice to StartAsyncWebservice, which posts off the main thread through postJson and
 * on success updates the database and reloads through loadFeeds. Downward scrolling that starts
 * from the top logs one analytics event.
 */
package com.app.sharepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.DatabaseHandler;
import com.app.fragments_native.FeedItem;
import com.app.fragments_native.MyRecyclerAdapter;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceholderSharepadFragment extends Fragment {

    private String sourceId;
    private String sourceType;
    private String albumTag;
    private DatabaseHandler databaseHandler;
    private TabLayout tabLayout;
    private static final String logTag = PlaceholderSharepadFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it is re-read from the shared string
     * "DEVICE_LOCALITY" on each onCreateView.
     */
    public static String deviceLocality;
    /**
     * Album key used as the query key for getBookmarkedFeeds and compared with the normalized
     * album name picked in the move dialog.
     */
    private String initialKey;
    /**
     * Replaced by a new list from the database on each load rather than filled in place.
     */
    private List<FeedItem> feedItems = new ArrayList<FeedItem>();
    /**
     * Taken from newInstance and used as the context for the adapter, dialogs, toasts, network
     * checks and analytics.
     */
    private Activity activity;
    private LinearLayout emptyLayout;
    public View rootView;
    /**
     * Values go straight into fields and no arguments Bundle is set, so every value the fragment
     * uses comes from this call.
     */
    public static PlaceholderSharepadFragment newInstance(Activity activity, String initialKey, TabLayout tabLayout, String albumTag, DatabaseHandler dbHandler, String sourceType, String sourceId, int pageSize) {
        PlaceholderSharepadFragment f = new PlaceholderSharepadFragment();
        f.initialKey = initialKey;
        f.activity = activity;
        f.databaseHandler = dbHandler;
        f.sourceType = sourceType;
        f.sourceId = sourceId;
        f.tabLayout = tabLayout;
        f.albumTag = albumTag;
        f.pageSize=pageSize;

        return f;
    }
    /**
     * Raised by one each time a downward scroll reaches the last item while the network is up; the
     * database query is limited by pageSize.
     */
    private int pageNumber = 0;
    /**
     * Set on a downward scroll whose first visible position is 0, then cleared once the analytics
     * event is logged.
     */
    private boolean atListTop = false;
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MyRecyclerAdapter adapter;
    RelativeLayout progressBarLayout;
    /**
     * Stays 0 unless newInstance sets it; it is passed as the size argument of getBookmarkedFeeds.
     */
    private int pageSize=0;
    public TextView noDataText;
    CoordinatorLayout messageLayout;

    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before bindViews, because every view lookup goes through it.
        rootView = inflater.inflate(R.layout.place_holder_fragment, container, false);
        deviceLocality = FunctionStack.getSharedString(activity, "DEVICE_LOCALITY");
        bindViews();
        // A pull-to-refresh reloads with the stored key; loadFeeds itself turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadFeeds(initialKey);
            }
        });

        return rootView;
    }

    /**
     * A null key falls back to the stored key. The method builds a new adapter around a fresh
     * database result on every call and then shows either the list or the empty layout; any
     * exception is only logged.
     */
    public void loadFeeds(String initialKey) {
        try {
            if(initialKey==null){
                initialKey=this.initialKey;
            }
            if (feedItems != null) {
                feedItems.clear();
            }

                // Without a database handler it returns before the adapter, the spinner or any
                // visibility is touched.
                if (databaseHandler == null)
                    return;
                feedItems = databaseHandler.getBookmarkedFeeds(initialKey, pageSize);
                adapter = new MyRecyclerAdapter(activity, activity, feedItems, "sharepad", this);
                recyclerView.setAdapter(adapter);

                notifyAdapter(adapter);
                stopRefreshing();

                // A non-empty result hides both the empty and message layouts, while an empty
                // result shows emptyLayout and leaves messageLayout as it was.
                if (feedItems.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }

        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
        }
    }
    void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }



    /**
     * The null check reads the field, while the call notifies the parameter; loadFeeds passes the
     * field, so both refer to the same adapter.
     */
    private void notifyAdapter(MyRecyclerAdapter adapterNoti) {
        try {
            if (adapter != null) {
                adapterNoti.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.e("notifyRecycleView", ex.getMessage());
        }
    }

    /**
     * The first load runs here, after onCreateView has bound the views that loadFeeds writes to.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFeeds(initialKey);
    }

    /**
     * The order matters: swipeRefreshLayout must be found before messageLayout, which is looked up
     * inside it, and recyclerView before the two setup calls.
     */
    void bindViews() {
        emptyLayout = rootView.findViewById(R.id.LinEmpty);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        noDataText = rootView.findViewById(R.id.textNoDataFound);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        messageLayout = swipeRefreshLayout.findViewById(R.id.messageLayout);
        setupRecyclerView();
        setupScrollListener();
    }

    void setupRecyclerView() {
        // With no activity, no layout manager or divider is attached.
        if (activity == null)
            return;
        layoutManager = new LinearLayoutManager(activity);
        DividerItemDecoration itemDecorator = new DividerItemDecoration( activity, DividerItemDecoration.VERTICAL);
        try {
            // If the custom divider cannot be loaded, the error is swallowed and the decorator
            // keeps the drawable it was built with.
            itemDecorator.setDrawable(getResources().getDrawable(R.drawable.divider));
        } catch (Exception ex) {
        }
        recyclerView.addItemDecoration(itemDecorator);

        recyclerView.setLayoutManager(layoutManager);

    }



    /**
     * Handles downward scrolls only, and only while progressBarLayout is hidden.
     */
    void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx, int dy) {
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if(progressBarLayout.getVisibility()==View.GONE){
                        // End-of-list test: with 5 children visible, first position 15 and 20
                        // items, 5 + 15 >= 20, so the page number goes up if the network is
                        // connected.
                        if ((visibleItemCount + (firstVisiblePosition)) >= totalItemCount) {
                            Log.v(logTag, "Last NotificationItem Wow !");
                            if (FunctionStack.isNetworkConnected(activity)) {
                                pageNumber = pageNumber + 1;

                                Log.v(logTag, "pageNumber increased-" + pageNumber);

                            }

                        }

                        // The flag is set only during a downward scroll that begins with item 0
                        // visible, so the event fires once per scroll away from the top.
                        if (firstVisiblePosition == 0) {
                            atListTop = true;
                        }

                        if (atListTop == true) {
//                            do firebase analytics
                            try {
                                Bundle bundle;
                                // A null sourceType makes the String switch throw, and that
                                // exception is caught and logged below.
                                switch (sourceType) {
                                    case "mytrender":
                                        bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, FunctionStack.getCategoryDisplayName(sourceType, sourceId));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, FunctionStack.getCategoryDisplayName(sourceType, sourceId));
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MyTrender");
                                        break;
                                    case "sharepad":
                                        bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Saved");
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Saved");
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Saved");
                                        break;
                                    default:
                                        bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, FunctionStack.getCategoryDisplayName(sourceType, sourceId));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, FunctionStack.getCategoryDisplayName(sourceType, sourceId));
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, FunctionStack.getCategoryDisplayName(sourceType, sourceId));
                                }
                                // The event is logged as SELECT_CONTENT with whichever bundle the
                                // switch built.
                                if (FirebaseAnalytics.getInstance(activity) != null) {
                                    FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                }
                                // Cleared only after a logging attempt that did not throw, so a
                                // failure leaves the flag set for the next scroll.
                                atListTop = false;
                            } catch (Exception ex) {
                                Log.e(logTag, "" + Arrays.toString(ex.getStackTrace()));
                            }

                        }
                    }
                }
            }

        });
    }

    public void showMoveDialog(final String feedKey, final int position, final JSONObject feedItem) {
        // The tab captions double as album names, so the text of the selected tab is passed to
        // getAlbumsExcept to pick the list offered for moving.
        String currentSelectedAlbumTopButton = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
        // The offered names are stored album names without the one matching the current tab's
        // text.
        List<String> albumNames = databaseHandler.getAlbumsExcept(currentSelectedAlbumTopButton);
        // Inserting at 0 makes TRASH the first choice, and the checked list position then indexes
        // finalAlbumNames directly.
        albumNames.add(0, "TRASH");
        final CharSequence[] charSequenceItems = albumNames.toArray(new CharSequence[albumNames.size()]);

        // -1 starts the dialog with nothing checked; the empty click handler keeps the dialog open
        // while the ListView records the choice.
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, R.layout.list_choice_layout, charSequenceItems);
        final List<String> finalAlbumNames = albumNames;
        AlertDialog.Builder chooseAlbumFromList = new AlertDialog.Builder(activity)

                .setTitle("MOVE TO")

                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog alert = (AlertDialog) dialog;

                        ListView list = alert.getListView();

                        // getCheckedItemPosition gives -1 when nothing was checked; the OK button
                        // still closes the dialog after the toast.
                        int selectedPos = list.getCheckedItemPosition();
                        if (selectedPos == -1) {

                            Toast.makeText(activity, "You didn't select album.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The TRASH choice normalizes to "trash", is stored in feedItem and is
                            // posted to getFavoritesUrl(true).
                            if (finalAlbumNames.get(selectedPos).trim().toUpperCase().equals("TRASH")) {

                                // Names are normalized by trimming, lowercasing and turning spaces
                                // into underscores, for example " My Trips" becomes "my_trips".
                                String tempAlbum = finalAlbumNames.get(selectedPos).trim().toLowerCase().replace(" ", "_");
                                try {
                                    feedItem.put("albumName", tempAlbum);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                if (FunctionStack.isNetworkConnected(activity)) {
                                    try {
                                        StartAsyncWebservice asyncTaskWS = new StartAsyncWebservice(activity, feedKey, tempAlbum, position, feedItem);
                                        asyncTaskWS.execute(new String[]{Webservices.getFavoritesUrl(true)});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Log.e("SHAREPAD", "getFeedsAlbumTag-chooseAlbumFromList-currentSelectedAlbumTopButton" + databaseHandler.getBookmarkAlbumTag(feedKey) + "-" + finalAlbumNames.get(selectedPos).trim().toLowerCase().replace(" ", "_") + "-" + albumTag);
                                // If initialKey is "my_trips", choosing "My Trips" only shows a
                                // toast and sends no request.
                                if (finalAlbumNames.get(selectedPos).trim().toLowerCase().replace(" ", "_").equals(initialKey)) {

                                    Toast.makeText(activity, "Feed is already in selected album.", Toast.LENGTH_SHORT).show();

                                } else {
                                    String tempAlbum = finalAlbumNames.get(selectedPos).trim().toLowerCase().replace(" ", "_");
                                    try {
                                        feedItem.put("albumName", tempAlbum);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    // The albumName key has already been written into feedItem
                                    // even when no request follows for lack of network.
                                    if (FunctionStack.isNetworkConnected(activity)) {
                                        try {
                                            StartAsyncWebservice asyncTaskWS = new StartAsyncWebservice(activity, feedKey, tempAlbum, position, feedItem);
                                            asyncTaskWS.execute(new String[]{Webservices.getFavoritesUrl(false)});
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }

                    }

                })

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        chooseAlbumFromList.create().show();
    }
    /**
     * The fragment may receive this before its views exist; the reload runs only when a fresh
     * query's row count differs from the shown count.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Only sizes are compared, so a change that keeps the count equal does not trigger
                // a reload here.
                if (( databaseHandler != null&&databaseHandler.getBookmarkedFeeds(initialKey, pageSize).size() != feedItems.size())) {
                    loadFeeds(initialKey);
                }
            } catch (Exception ex) {
                // Failures reach FirebaseCrash instead of the log.
                FirebaseCrash.report(ex);
            }
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class StartAsyncWebservice extends AsyncTask {
        Context context;
        JSONObject feedItem = null;
        String feedKey;
        private String actionUrl;
        int position;
        String albumName;
        public boolean favoriteFlag = false;
        public StartAsyncWebservice(Context context, String feedKey,String albumName,int position,JSONObject feedItem) {
            this.context = context;
            this.feedItem = feedItem;
            this.feedKey = feedKey;
            this.albumName=albumName;
            this.position=position;
        }

        @Override
        protected Object doInBackground(Object[] data) {
            // The cast holds because execute receives a String[], which becomes the varargs array
            // itself.
            return buildAndPostRequest((String[]) data);
        }

        @Override
        protected void onPostExecute(Object responseString) {
            // Runs on the main thread, so handleResult may touch views and show toasts.
            handleResult((String) responseString);
        }

        /**
         * Stores actionUrl for handleResult to read later; AsyncTask runs this before
         * onPostExecute. It edits the feedItem object that the dialog passed in.
         */
        protected String buildAndPostRequest(String... params) {

            actionUrl = params[0];
            JSONObject feedItem = this.feedItem;
            JSONObject jsonObj_post = new JSONObject();
            // delete URLs remove the favorite, all others add it
            boolean favoriteFlag = !actionUrl.contains("delete");
            try {
                // The key joins type and id, for example feedType "news" and id "42" give
                // "news_42". A missing field throws before any post field is set, so an empty
                // object is then posted.
                feedItem.put("feedKey", feedItem.getString("feedType") + "_" + feedItem.getString("id"));
                feedItem.put("index", "");
                feedItem.put("createdDateTime", "");
                // Adding sends the whole edited feed item, while removing sends only the user id
                // and feed key.
                if (favoriteFlag == true) {
                    feedItem.put("favorites", "true");
                    jsonObj_post.put("associatedUserID", FunctionStack.getProfileId(context));

                    jsonObj_post.put("feedItem", feedItem);
                } else {
                    feedItem.put("favorites", "false");
                    jsonObj_post.put("associatedUserID", FunctionStack.getProfileId(context));
                    jsonObj_post.put("feedKey", feedItem.getString("feedType") + "_" + feedItem.getString("id"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The post runs on the background thread and returns postJson's string form.
            return PlaceholderSharepadFragment.this.postJson(actionUrl, jsonObj_post);
        }

        protected void handleResult(String responseString) {
            // Only the exact strings "404" and "500" count as failure; any other body, even an
            // empty one, goes down the success path.
            if (!responseString.trim().equals("404") && !responseString.trim().equals("500")) {
                Log.e("FeedDeatilPage", "SUCCESS RESULT-" + responseString);
                try {

                    // A delete URL removes the local bookmark; any other URL moves it, and a false
                    // result from moveBookmarkToAlbum gives no reload and no toast.
                    if (actionUrl.contains("delete")) {
                        databaseHandler.deleteBookmarkedFeed(activity, feedKey);
                        loadFeeds(initialKey);
                        Toast.makeText(activity, "Feed item deleted successfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (databaseHandler.moveBookmarkToAlbum(feedKey, albumName)==true) {
                            // The adapter is not told for the "all" album; loadFeeds replaces the
                            // adapter anyway.
                            if(!albumName.equals("all")){
                                adapter.notifyList();
                            }
                            // Reloaded, so a feed moved out of this album leaves its list.
                            loadFeeds(initialKey);
                            Toast.makeText(activity, "Feed item moved to '" +(albumName.trim().toUpperCase()) + "' album", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            else{
               // Uses the task's context rather than the fragment's activity.
               Toast.makeText(context, "Process could not be completed.", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * This returns the response body joined without line breaks, or just "404" or "500" for those
     * codes; a failed request (no server, other error status) also gives "404". The caller depends
     * on this format.
     */
    public String postJson(String url, JSONObject jsonObj_post) {
        HttpURLConnection httpcon = null;
        StringBuilder sb = new StringBuilder();
        try {
            //Connect
            httpcon = (HttpURLConnection) ((FirebasePerfUrlConnection.instrument(new URL(url).openConnection())));
            httpcon.setDoOutput(true);
            httpcon.setDoInput(true);
            httpcon.setRequestProperty("Content-Type", "application/json");
            httpcon.setRequestProperty("Accept", "application/json");
            httpcon.setRequestMethod("POST");
            httpcon.connect();
            //Write
            Log.d("FeedDeatilPage", "URL-JsonObj" + url + " - " + jsonObj_post.toString());
            OutputStream os = httpcon.getOutputStream();
            // The writer uses the platform default charset for the JSON body.
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(jsonObj_post.toString());
            osw.flush();
            osw.close();

            // getResponseCode waits for the server's answer after the body has been written.
            int responseCode = httpcon.getResponseCode();
            Log.e("FeedDeatilPage", "code-responseMsg => " + responseCode + " - " + httpcon.getResponseMessage());

            //Read
            if (responseCode != 404 && responseCode != 500) {
                InputStream inputStream = null;
                try {
                    inputStream = httpcon.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    Log.e("FeedDeatilPage", "resultMessage-" + sb);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            } else {
                // Appending the int writes its digits, so the caller receives "404" or "500".
                sb.append(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A new builder drops any partial body that was already read.
            sb = new StringBuilder("404");
        } finally {
            if (httpcon != null) {
                // disconnect runs on every path once a connection object exists.
                httpcon.disconnect();
            }
        }
        return sb.toString();
    }
}
