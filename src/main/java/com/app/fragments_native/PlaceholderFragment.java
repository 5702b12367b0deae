/*
 * Shows one category's feed in a two-column staggered grid and adds pages as the user scrolls
 * down. loadPage serves a page from the cache when it can and otherwise calls requestPage, which
 * fetches the page, caches a non-empty result and passes it to showPage. isLoading prevents
 * overlapping loads, and isLastPage stops paging once an empty page arrives. Loading starts when
 * the tab becomes visible, and only page 0 loads while the list is empty. A native ads manager
 * loads at the same time and puts one ad row at position 1 once ads arrive.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.app.custom_classes.FeedCacheSharedPref;
import com.app.custom_classes.GlideApp;
import com.app.custom_classes.OnFragmentInteractionListener;
import com.app.holder.AdvViewHolder;
import com.app.holder.BaseViewHolder;
import com.app.holder.PicViewHolder;
import com.app.model.AdvItem;
import com.app.model.BaseItem;
import com.app.model.PicItem;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.app.trendis.TrendisApp;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of MyTrenderFragment: the feed of one category for the selected country and media types,
 * loaded from the server page by page as the list is scrolled. Pages 0 and 1 are kept in
 * FeedCacheSharedPref under the same key as NewFeedDeatilVideoActivity writes them.
 */
public class PlaceholderFragment extends Fragment {

    private static final String TAG = "PlaceholderFragment";
    /**
     * Set only by newInstance, so after the system recreates the fragment it is null and the
     * Highlight hand-off at the end of the list is skipped.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Comes from newInstance or, when that was not used, from the context in onAttach.
     */
    private Activity activity;
    private String country, mainCategoryName, subCategoryName, mediaTypes;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textEmptyFeed;
    private MyAdapter adapter;
    /**
     * Shared by the adapter, the scroll listener, the ad listener and showPage; Volley delivers
     * its responses on the main thread, so all of them change the list on one thread.
     */
    private final ArrayList<BaseItem> items = new ArrayList<>();
    private NativeAdsManager adsManager;
    /**
     * Index of the last page shown; the scroll listener asks for pageNumber + 1.
     */
    private int pageNumber;
    /**
     * isLoading is true only while a network request is pending. isLastPage becomes true after an
     * empty page, or at the end of the Highlight list.
     */
    private boolean isLoading, isLastPage;

    public static PlaceholderFragment newInstance(OnFragmentInteractionListener listener, Activity activity, String selectedCountryCode, String mainCategoryName, String subCategoryName, String mediaTypes) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString("country", selectedCountryCode);
        args.putString("mainCategory", mainCategoryName);
        args.putString("subCategory", subCategoryName);
        args.putString("mediaTypes", mediaTypes);
        fragment.setArguments(args);
        // Listener and activity are plain fields rather than arguments, so they do not survive a
        // recreation of the fragment.
        fragment.listener = listener;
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
        Bundle args = getArguments();
        if (args != null) {
            country = args.getString("country");
            mainCategoryName = args.getString("mainCategory");
            subCategoryName = args.getString("subCategory");
            mediaTypes = args.getString("mediaTypes");
        }
        // When the argument is missing, all three media types are requested.
        if (mediaTypes == null) {
            mediaTypes = "photo,video,link";
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progressBar);
        textEmptyFeed = view.findViewById(R.id.textEmptyFeed);

        // Cards are half the screen wide (PicViewHolder), so two columns.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolls count, and an empty list is left to loadDataInFragment.
                if (dy <= 0 || isLoading || isLastPage || items.isEmpty()) {
                    return;
                }
                int last = 0;
                // A staggered grid reports one last visible position per column, and the largest
                // is used. Example: with 20 items the columns report 18 and 19, so last is 19,
                // which equals size - 1, and the next page is loaded. The count includes any ad
                // row.
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    last = Math.max(last, position);
                }
                if (last >= items.size() - 1) {
                    // "Top 10" is one page; at its end the user goes on to the next tab.
                    if ("Highlight".equalsIgnoreCase(mainCategoryName)) {
                        // Setting the flag first stops further scroll events, so onLoadMore fires
                        // only once for this list.
                        isLastPage = true;
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    } else {
                        loadPage(pageNumber + 1);
                    }
                }
            }
        });

        // Asks for up to 5 native ads for this placement.
        adsManager = new NativeAdsManager(activity, ConstantStack.FB_NATIVE_AD_PLACEMENT_ID, 5);
        // The value getKeywordCategory returns for the sub-category is passed to the ad request as
        // hints.
        adsManager.setExtraHints(FunctionStack.getKeywordCategory(subCategoryName));
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Ads that arrive before any feed item are not added. Position 1 puts the ad after
                // the first card. A later reload of page 0 clears the list, and this row with it.
                if (items.size() > 0 && adapter != null) {
                    items.add(1, new AdvItem("fb"));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdError(AdError error) {
                Log.e(TAG, error.getErrorMessage());
            }
        });
        adsManager.loadAds();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager marks the page on screen as visible before its view exists.
        if (getUserVisibleHint()) {
            loadDataInFragment();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the adapter is null, so loadDataInFragment does nothing here and
        // onViewCreated makes the call again.
        if (isVisibleToUser) {
            loadDataInFragment();
        }
    }

    /**
     * The tab is shown: its first page is loaded once (a filled page stays as it is) and paused
     * image loading goes on.
     */
    public void loadDataInFragment() {
        // isAdded protects GlideApp.with(this), which fails on a fragment that is not attached.
        if (adapter != null && isAdded()) {
            GlideApp.with(this).resumeRequests();
            if (items.isEmpty()) {
                loadPage(0);
            }
        }
    }

    /**
     * The selected country changed while this page was shown: its feed is loaded again from page
     * 0 for the new country.
     */
    public void ReloadCurrentPageOnCountryChange() {
        // The new country code is read from shared preferences rather than passed in.
        country = FunctionStack.getSharedString(activity, "SELECTED_COUNTRY");
        // Both flags are reset so that an earlier pending request or an earlier empty page cannot
        // block the reload.
        isLastPage = false;
        isLoading = false;
        // showPage clears the list for page 0, so items for the old country remain until the new
        // page arrives.
        loadPage(0);
    }

    /**
     * The cards show pictures only, with no player of their own; leaving the tab stops the
     * page's scrolling and image loading until it is shown again.
     */
    public void pauseVideoIfRunning() {
        if (recyclerView != null && isAdded()) {
            recyclerView.stopScroll();
            GlideApp.with(this).pauseRequests();
        }
    }

    private void loadPage(int page) {
        // Blocks overlapping loads and any call made before onCreateView has created the adapter.
        if (isLoading || adapter == null) {
            return;
        }
        boolean online = FunctionStack.isNetworkConnected(activity);
        // Offline, a cached page is shown whatever its age.
        JSONArray cached = FeedCacheSharedPref.getInstance(activity).getFeed(mainCategoryName, subCategoryName, country,
                FunctionStack.containsKeyword(mediaTypes, "photo"), FunctionStack.containsKeyword(mediaTypes, "video"),
                FunctionStack.containsKeyword(mediaTypes, "link"), page, !online, TrendisApp.feedGerId);
        // A cached page is used even when online, and then no request is made. The lookup key is
        // the category pair, the country, the three media flags parsed from the comma list, the
        // page number and the current feed generation id.
        if (cached != null) {
            showPage(cached, page);
        } else if (online) {
            requestPage(page);
        } else {
            // Offline with nothing cached: only a snackbar is shown, and the list keeps its
            // current items.
            FunctionStack.showOfflineSnackbar(recyclerView, activity);
        }
    }

    private void requestPage(final int page) {
        // Set before the request so scroll events during the fetch cannot start a second request.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Captured as a final local so that the anonymous request's getHeaders can use it.
        final String deviceLocality = FunctionStack.getSharedString(activity, "DEVICE_LOCALITY");
        JsonArrayRequest request = new JsonArrayRequest(getFeedUrl(page), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // genTime comes only from the first element, and an empty response gives 0.
                long genTime = response.length() > 0 ? response.optJSONObject(0).optLong("genTime") : 0;
                // Only a non-empty page 0 of a tab other than Personalise updates the stored and
                // in-memory generation id, which later cache lookups then use.
                if (page == 0 && genTime != 0 && !"Personalise".equalsIgnoreCase(mainCategoryName)) {
                    FunctionStack.setSharedLong(activity, "FEED_GER_ID", genTime);
                    TrendisApp.feedGerId = genTime;
                }
                // Empty pages are not written to the cache.
                if (response.length() > 0) {
                    FeedCacheSharedPref.getInstance(activity).addFeed(mainCategoryName, subCategoryName, country,
                            FunctionStack.containsKeyword(mediaTypes, "photo"), FunctionStack.containsKeyword(mediaTypes, "video"),
                            FunctionStack.containsKeyword(mediaTypes, "link"), page, response, genTime);
                }
                // showPage runs for empty responses as well, and that is where isLastPage gets
                // set.
                showPage(response, page);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "Feed page " + page + " failed: " + error);
                // The empty-feed text appears only when nothing has been loaded yet. A failed
                // later page keeps the list and leaves isLastPage false, so further scrolling
                // tries that page again.
                if (items.isEmpty()) {
                    textEmptyFeed.setVisibility(View.VISIBLE);
                }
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
     * The URL by category, built as NewFeedDeatilVideoActivity builds it: the highlights for
     * "Highlight", a search by the keyword for a personal keyword tab, else the top feeds of the
     * sub-category.
     */
    private String getFeedUrl(int page) {
        // Every URL starts with BASE_URL/api. Each branch below adds its own path and query, and
        // the page number is added last.
        Uri.Builder builder = Uri.parse(Webservices.BASE_URL).buildUpon().appendPath("api");
        if ("Highlight".equalsIgnoreCase(mainCategoryName)) {
            String age = FunctionStack.getSharedString(activity, "SP_KEY_FB_AGE");
            String gender = FunctionStack.getSharedString(activity, "SP_KEY_FB_GENDER");
            builder.appendPath("feeds").appendPath("top").appendPath("highlights")
                    .appendQueryParameter("country", country)
                    .appendQueryParameter("gender", gender.equalsIgnoreCase("male") ? "M" : "F")
                    .appendQueryParameter("age", age.equalsIgnoreCase("null") || age.equalsIgnoreCase("NA") ? "30" : age)
                    .appendQueryParameter("media", mediaTypes);
        } else if ("Personalise".equalsIgnoreCase(mainCategoryName) || "Search".equalsIgnoreCase(mainCategoryName)) {
            // Personalise and Search tabs share the search endpoint and use the tab's sub-category
            // as the search text; category and timelimit are sent as the literal text undefined.
            builder.appendPath("search")
                    .appendQueryParameter("country", country)
                    .appendQueryParameter("media", mediaTypes)
                    .appendQueryParameter("category", "undefined")
                    .appendQueryParameter("timelimit", "undefined")
                    .appendQueryParameter("sortby", "t")
                    .appendQueryParameter("searchtext", subCategoryName)
                    .appendQueryParameter("is_personalise", String.valueOf(true));
        } else {
            // Example path for a regular tab: api/feeds/top, with country, media, category,
            // subcategory and page as query parameters.
            builder.appendPath("feeds").appendPath("top")
                    .appendQueryParameter("country", country)
                    .appendQueryParameter("media", mediaTypes)
                    .appendQueryParameter("category", mainCategoryName)
                    .appendQueryParameter("subcategory", subCategoryName);
        }
        return builder.appendQueryParameter("page", String.valueOf(page)).build().toString();
    }

    private void showPage(JSONArray page, int pageNo) {
        // Page 0 starts a fresh list, which also drops any ad row; later pages are appended.
        if (pageNo == 0) {
            items.clear();
        }
        for (int i = 0; i < page.length(); i++) {
            try {
                JSONObject obj = page.getJSONObject(i);
                FeedItem entity = new FeedItem();
                // getString throws when id is missing, so such an entry is logged and skipped
                // while the rest of the page is kept. The other fields use opt: a missing title or
                // mediaType becomes an empty string, and a missing URL becomes null.
                entity.set_id(obj.getString("id"));
                entity.setSubCategory(subCategoryName);
                entity.setMainCategory(mainCategoryName);
                entity.setTitle(obj.optString("title"));
                entity.setImageUrl(obj.optString("imageURL", null));
                entity.setThumbnailUrl(obj.optString("thumbURL", null));
                entity.setIsVisible(false);
                entity.setType(obj.optString("mediaType"));
                entity.setGifURL(obj.optString("gif", null));
                entity.setJsonObject(obj);
                // The card item carries the id, the image URL and the whole entity.
                items.add(new PicItem(entity.get_id(), entity.getImageUrl(), entity));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Cached pages update pageNumber too, so the next scroll always asks for the page after
        // the one last shown.
        pageNumber = pageNo;
        // Only an empty page ends paging; a short page that is not empty does not.
        isLastPage = page.length() == 0;
        adapter.notifyDataSetChanged();
        textEmptyFeed.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The page's list: feed cards (PicViewHolder) and native ad rows (AdvViewHolder).
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == BaseItem.VIEW_TYPE_ADV) {
                return new AdvViewHolder(activity, inflater.inflate(R.layout.activity_native_adv, parent, false), adsManager);
            }
            // Every view type other than VIEW_TYPE_ADV gets a feed card.
            return new PicViewHolder(getFragmentManager(), this, activity, activity, inflater.inflate(R.layout.feed_card_item, parent, false));
        }

        /**
         * Each holder binds itself from its item, which requires every holder this adapter creates
         * to be a BaseViewHolder.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).onBind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item decides its row type, so ad rows and cards can sit at any position in the
            // list.
            return items.get(position).getViewType();
        }
    }
}
