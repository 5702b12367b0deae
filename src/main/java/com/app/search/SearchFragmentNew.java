/*
 * Runs paged keyword searches against the server and shows the results in a recycler list. A query
 * from the search key, the newInstance argument or onResume goes to startSearch, which resets the
 * paging flags and calls loadPage for page 0. loadPage sends a Volley request, and showPage parses
 * the reply into feedItems, the list the adapter shares. The scroll listener asks loadPage for
 * pageNumber + 1 near the end of the list, and the isLoading and isLastPage flags hold back
 * repeated or useless requests. searchText holds the latest query, so a late reply to an older
 * query is recognised and dropped.
 */
package com.app.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.filter.AppFilterNew;
import com.app.fragments_native.FeedItem;
import com.app.fragments_native.MyRecyclerAdapter;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.app.trendis.TrendisApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen: a typed query loads the matching feeds from the server, page by page as the list
 * is scrolled, for the selected country and the media types of the search filter. Shown as the
 * search tab of MainBottomActivity and inside SearchActivity.
 */
public class SearchFragmentNew extends Fragment {

    private static final String TAG = "SearchFragmentNew";
    private boolean isFromBottomBar;
    private String searchText;
    private Activity activity;
    private EditText editSearch;
    private ProgressBar progressBar;
    private TextView textNoResult;
    private MyRecyclerAdapter adapter;
    /**
     * The list handed to the adapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the current results.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();
    /**
     * The media types used for the last request; null until the first loadPage, which keeps
     * onResume from searching before any search has run.
     */
    private String searchTypes;
    private int pageNumber;
    private boolean isLoading, isLastPage;

    /**
     * @param isFromBottomBar true in the bottom navigation tab, false in SearchActivity, which
     *                        gets a back button
     * @param searchText      a query to run at once; empty for none
     */
    public static SearchFragmentNew newInstance(boolean isFromBottomBar, String searchText, Activity activity) {
        SearchFragmentNew fragment = new SearchFragmentNew();
        Bundle args = new Bundle();
        args.putBoolean("isFromBottomBar", isFromBottomBar);
        args.putString("searchText", searchText);
        fragment.setArguments(args);
        // The activity is kept only in this field, not in the arguments, so a fragment the system
        // re-creates starts without it and onAttach fills it in.
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromBottomBar = getArguments().getBoolean("isFromBottomBar");
            searchText = getArguments().getString("searchText");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_new, container, false);
        ImageView imgSearchBack = view.findViewById(R.id.imgSearchBack);
        ImageView imgSearchFilter = view.findViewById(R.id.imgSearchFilter);
        editSearch = view.findViewById(R.id.editSearch);
        progressBar = view.findViewById(R.id.progressBar);
        textNoResult = view.findViewById(R.id.textNoResult);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // The back button shows only outside the bottom bar, where it closes the hosting activity.
        imgSearchBack.setVisibility(isFromBottomBar ? View.GONE : View.VISIBLE);
        imgSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        imgSearchFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppFilterNew.class);
                // The flag tells the filter screen it was opened from search; returning from it
                // reaches onResume, which searches again when the media types changed.
                intent.putExtra("isComingFromSearch", true);
                startActivity(intent);
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = editSearch.getText().toString().trim();
                    // A blank or whitespace-only query shows a toast and sends nothing.
                    if (query.isEmpty()) {
                        Toast.makeText(activity, "Please enter keyword first", Toast.LENGTH_SHORT).show();
                    } else {
                        FunctionStack.hideKeyboard(activity);
                        startSearch(query);
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(activity).logSearch_contentEvent(activity, query);
                    }
                    return true;
                }
                return false;
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyRecyclerAdapter(activity, activity, feedItems, "SearchActivity", null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // A new page is asked for only while scrolling down, with no request in flight,
                // more pages left and results already shown. Example: with 20 items, showing
                // position 19 loads page pageNumber + 1.
                if (dy > 0 && !isLoading && !isLastPage && !feedItems.isEmpty()
                        && layoutManager.findLastVisibleItemPosition() >= feedItems.size() - 1) {
                    loadPage(pageNumber + 1);
                }
            }
        });

        // A query passed through newInstance is filled into the box and run at once.
        if (searchText != null && !searchText.isEmpty()) {
            editSearch.setText(searchText);
            startSearch(searchText);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the search filter: a changed choice of media types searches again.
        if (searchTypes != null && !searchTypes.equals(FunctionStack.getSearchTypes(activity))) {
            startSearch(searchText);
        }
    }

    private void startSearch(String query) {
        // Resetting isLoading lets a new query start even while an older request is pending; the
        // older reply is then dropped by the query check.
        searchText = query;
        isLastPage = false;
        isLoading = false;
        loadPage(0);
    }

    private void loadPage(final int page) {
        // Offline, nothing is sent and isLoading is left unchanged, so scrolling can try again
        // later.
        if (!FunctionStack.isNetworkConnected(activity)) {
            FunctionStack.showOfflineSnackbar(editSearch, activity);
            return;
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // searchTypes must be set before getSearchUrl builds the URL, since the media parameter
        // comes from this field; it also becomes the baseline that onResume compares against.
        searchTypes = FunctionStack.getSearchTypes(activity);
        // The query is copied so the reply can be matched to the query it was sent for.
        final String query = searchText;
        // The search filter's country, when one was applied there; else the feed country.
        String country = FunctionStack.getSharedBoolean(activity, "IN_SEARCH") ? "IN"
                : FunctionStack.getSharedBoolean(activity, "US_SEARCH") ? "US"
                : FunctionStack.getSharedString(activity, "SELECTED_COUNTRY");
        final String deviceLocality = FunctionStack.getSharedString(activity, "DEVICE_LOCALITY");
        JsonArrayRequest request = new JsonArrayRequest(getSearchUrl(country, page, query), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A reply to an older query is dropped.
                if (!query.equals(searchText)) {
                    return;
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                showPage(response, page, query);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is left as it was and pageNumber does not advance, so
                // scrolling again retries the same next page.
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Search failed: " + error);
                Toast.makeText(activity, "Process could not be completed.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("DEVICE_LOCALITY", deviceLocality);
                return headers;
            }
        };
        TrendisApp.getInstance().addToRequestQueue(request);
    }

    /**
     * The server search URL, with the parameters NewFeedDeatilVideoActivity sends for a search.
     */
    private String getSearchUrl(String country, int page, String query) {
        // Uri.Builder percent-encodes each query parameter. Example: page 2 of "red shoes" ends
        // the URL with page=2, sortby=t, searchtext=red%20shoes and is_personalise=false.
        return Uri.parse(Webservices.BASE_URL).buildUpon()
                .appendPath("api")
                .appendPath("search")
                .appendQueryParameter("country", country)
                .appendQueryParameter("media", searchTypes)
                .appendQueryParameter("category", "undefined")
                .appendQueryParameter("timelimit", "undefined")
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("sortby", "t")
                .appendQueryParameter("searchtext", query)
                .appendQueryParameter("is_personalise", String.valueOf(false))
                .build().toString();
    }

    private void showPage(JSONArray page, int pageNo, String query) {
        // Page 0 replaces the current results; any later page is appended to them.
        if (pageNo == 0) {
            feedItems.clear();
        }
        for (int i = 0; i < page.length(); i++) {
            try {
                JSONObject obj = page.getJSONObject(i);
                FeedItem entity = new FeedItem();
                // An entry without an id throws here and is logged and skipped; the rest of the
                // page is still added.
                entity.set_id(obj.getString("id"));
                // Detail screens page on through "Search" with the query as sub-category.
                entity.setMainCategory("Search");
                entity.setSubCategory(query);
                entity.setTitle(obj.optString("title"));
                // The image and thumbnail URLs are null, not empty, when the reply lacks them.
                entity.setImageUrl(obj.optString("imageURL", null));
                entity.setThumbnailUrl(obj.optString("thumbURL", null));
                entity.setIsVisible(false);
                entity.setType(obj.optString("mediaType"));
                entity.setJsonObject(obj);
                feedItems.add(entity);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        // pageNumber moves only when a page is shown, so the next scroll asks for the one after
        // it.
        pageNumber = pageNo;
        // An empty page marks the end; a short but non-empty page does not, so one more request is
        // made before paging stops.
        isLastPage = page.length() == 0;
        adapter.notifyDataSetChanged();
        // The no-result text shows only when the whole list is empty, e.g. after an empty page 0.
        textNoResult.setVisibility(feedItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
