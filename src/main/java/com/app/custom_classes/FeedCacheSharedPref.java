/*
 * Caches feed pages and suggested categories as Gson-serialized FeedHolder JSON in a private
 * SharedPreferences file, keyed by strings joined with underscores. getInstance must run first
 * because it sets the static pref and editor that every other method reads and writes, so all
 * callers share whichever file was opened last. Writes go from addFeed or
 * addSuggestedCategoryInCache into addFeedInCache. Reads parse the holder back and filter it by
 * page number, server generation time and age. Feed keys are type_region_category, then _photo,
 * _video and _article for each flag set, then _pageNo; suggested categories use region_category
 * alone.
 */
package com.app.custom_classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.local_log.LocalLog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedCacheSharedPref {
    private static final String TAG = "FeedCacheSharedPref :";
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static FeedCacheSharedPref theInstance = new FeedCacheSharedPref();
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    /**
     * Ten minutes in milliseconds (10*60*1000 = 600000); a feed entry older than this is stale.
     */
    private static final int STALE_DURATION = 10*60*1000;
    private static final String DELIMITER = "_";
    private static final String PREF_NAME = "Trendis-Cache";
    /**
     * getFeed returns null for any pageNo above this, so only pages 0 and 1 are served from cache.
     */
    private static final int HIGHEST_PAGE_NO_CACHE = 1;
    /**
     * 24 hours in milliseconds (24*60*60*1000 = 86400000), the freshness limit for
     * suggested-category entries.
     */
    private static final double STALE_DURATION_SUGGESTED_CATE = 24*60*60*1000;
    private long feedGenTime;

    private FeedCacheSharedPref() {
    }

    /**
     * Each call re-reads the preferences file and opens a fresh editor, replacing the shared
     * static ones before returning the singleton.
     */
    public static FeedCacheSharedPref getInstance(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        return theInstance;
    }

    /**
     * Returns the cached page only when pageNo is at most 1, an entry exists, and its stored
     * generation time equals feedGenTimeKey, a check skipped for type Personalise in any case. The
     * entry must also be at most ten minutes old unless ignoreStale is set.
     */
    public JSONArray getFeed(String feedType, String region, String category, boolean photo, boolean video, boolean article, int pageNo, boolean ignoreStale, long feedGenTimeKey) {
        if(pageNo > HIGHEST_PAGE_NO_CACHE){
            return null;
        }

        // Example: type home, region us, category news, with photo and article set and page 0,
        // gives home_us_news_photo_article_0.
        String feedKey = feedType + DELIMITER + region + DELIMITER + category;
        if(photo) feedKey += DELIMITER + "photo";
        if(video) feedKey += DELIMITER + "video";
        if(article) feedKey += DELIMITER + "article";

        feedKey += DELIMITER + Integer.toString(pageNo);
        String jsonFeedHolderText = pref.getString(feedKey, null);
        // Gson returns null for a null string, so a missing key ends at the null check below.
        FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
        if (feedHolder == null)
            return null;

        if (feedGenTimeKey != feedHolder.feedGenTimeOnServer && !feedType.equalsIgnoreCase("Personalise"))
            return null;

        long currentTime = System.currentTimeMillis();

        // The age limit is inclusive: for an entry stored at time t, a read at t+600000 still
        // returns the feed and one at t+600001 returns null.
        if (ignoreStale || currentTime - feedHolder.lastFetchTime <= STALE_DURATION) {
            JSONArray feed = null;
            try {
                // A stored array that fails to parse is logged and yields null, the same result as
                // a miss.
                feed = new JSONArray(feedHolder.feedObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return feed;
        }

        return null;
    }

    /**
     * Reads an entry by a key that is already built, such as one from getCacheKey, with no page
     * limit, generation check or age check.
     */
    public JSONArray getFeedUsingKey(String feedKey) {

        String jsonFeedHolderText = pref.getString(feedKey, null);
            FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
            if (feedHolder == null)
                return null;


            JSONArray feed = null;
            try {
                feed = new JSONArray(feedHolder.feedObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return feed;

    }


    /**
     * Builds the same key that addFeed writes under, so the result can be passed to
     * getFeedUsingKey.
     */
    public String getCacheKey(String feedType, String region, String category, boolean photo, boolean video, boolean article, int pageNo, boolean ignoreStale, long feedGenTimeKey) {
        String feedKey = feedType + DELIMITER + region + DELIMITER + category;
        if(photo) feedKey+= DELIMITER+"photo";
        if(video) feedKey+= DELIMITER+"video";
        if(article) feedKey+= DELIMITER+"article";
        feedKey+= DELIMITER+Integer.toString(pageNo);
        return feedKey;
    }


    /**
     * Search feeds are never stale. A missing or unparsable entry counts as stale, and so does a
     * generation-time mismatch unless the type is Personalise; otherwise stale means older than
     * ten minutes.
     */
    public boolean isFeedStale(String feedType, String region, String category, boolean photo, boolean video, boolean article, int pageNo, long feedGenTimeKey) {

        if(feedType != null && feedType.equalsIgnoreCase("Search")) return false;

        String feedKey = feedType+DELIMITER+region+DELIMITER+category;
        if(photo) feedKey+= DELIMITER+"photo";
        if(video) feedKey+= DELIMITER+"video";
        if(article) feedKey+= DELIMITER+"article";
        // staleness is always judged by the first page
        feedKey+= DELIMITER+Integer.toString(0);

        String jsonFeedHolderText = pref.getString(feedKey, null);
        if(jsonFeedHolderText == null) return true;

        FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
        if(feedHolder == null) return true;

        long currentTime = System.currentTimeMillis();
        // With a null type the key holds the text null and the generation check is skipped, which
        // leaves only the age test.
        if(feedType != null && feedGenTimeKey != feedHolder.feedGenTimeOnServer && !feedType.equalsIgnoreCase("Personalise")){
            return true;
        }
        return currentTime - feedHolder.lastFetchTime > STALE_DURATION;
    }



    /**
     * Unlike isFeedStale, a missing entry returns false here, and only a generation-time mismatch
     * counts, never age. Personalise and Search types are exempt, and the given pageNo goes into
     * the key.
     */
    public boolean isFeedStaleForGenTime(String feedType, String region, String category, boolean photo, boolean video, boolean article, int pageNo, long feedGenTimeKey) {
      String feedKey = feedType+DELIMITER+region+DELIMITER+category;
        if(photo) feedKey+= DELIMITER+"photo";
        if(video) feedKey+= DELIMITER+"video";

        if(article) feedKey+= DELIMITER+"article";
       feedKey+= DELIMITER+Integer.toString(pageNo);
        String jsonFeedHolderText = pref.getString(feedKey, null);
        if(jsonFeedHolderText == null) return false;

        FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
        if(feedHolder == null) return false;



        if(feedGenTimeKey != feedHolder.feedGenTimeOnServer && !feedType.equalsIgnoreCase("Personalise") && !feedType.equalsIgnoreCase("Search")){
            return true;
        }
        return false;
    }


    /**
     * While the entry is at most 24 hours old, returns the whole stored holder JSON, including
     * feedKey and the timestamps, rather than only the category text.
     */
    public String  getSuggestedCategory(String region, String category ) {
        // The same region_category key as the stale check and the write below.
        String feedKey = region+DELIMITER+category;
        String jsonFeedHolderText = pref.getString(feedKey, null);

        FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
        if(feedHolder == null) return null;

        long currentTime = System.currentTimeMillis();
        if(currentTime - feedHolder.lastFetchTime > STALE_DURATION_SUGGESTED_CATE ){
            return null;
        }
        return jsonFeedHolderText;
    }

    /**
     * Mirrors the freshness test in getSuggestedCategory: returns true when the entry is absent or
     * older than 24 hours.
     */
    public boolean isFeedStaleForSuggestedCategory(String region, String category) {
        String feedKey = region+DELIMITER+category;
        String jsonFeedHolderText = pref.getString(feedKey, null);

        FeedHolder feedHolder = new Gson().fromJson(jsonFeedHolderText, FeedHolder.class);
        if(feedHolder == null) return true;

        long currentTime = System.currentTimeMillis();
        if(currentTime - feedHolder.lastFetchTime > STALE_DURATION_SUGGESTED_CATE ){
            return true;
        }
        return false;
    }


    public void addSuggestedCategoryInCache(String region, String category, String suggestedCategory) {
        String feedKey = region+DELIMITER+category;
        // The suggested text becomes feedObject and the current time fills both timestamps; only
        // lastFetchTime is read back for this key.
        FeedHolder feedHolder = new FeedHolder(feedKey, suggestedCategory, System.currentTimeMillis(), System.currentTimeMillis());
        addFeedInCache(feedKey, feedHolder);
    }


    /**
     * feed must be non-null because it is serialized with toString. The entry is stamped with the
     * current time for the age checks and with feedGenTime for the generation checks, and it
     * replaces any entry under the same key.
     */
    public void addFeed(String feedType, String region, String category, boolean photo, boolean video, boolean article, int pageNo, JSONArray feed, long feedGenTime) {
        String feedKey = feedType+DELIMITER+region+DELIMITER+category;
        if(photo) feedKey+= DELIMITER+"photo";
        if(video) feedKey+= DELIMITER+"video";
        if(article) feedKey+= DELIMITER+"article";

        feedKey+= DELIMITER+Integer.toString(pageNo);

        long lastFetchTime = System.currentTimeMillis();
        FeedHolder feedHolder = new FeedHolder(feedKey, feed.toString(), lastFetchTime, feedGenTime);

        addFeedInCache(feedKey, feedHolder);

    }

    public boolean isCacheKeyExist() {

        boolean iskeyExist=false;
        try{
            iskeyExist="".equalsIgnoreCase(pref.getString("",null));
        }catch(Exception e){
            LocalLog.writeLog(TAG,"",e);
        }

        return  iskeyExist;
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is not checked.
     */
    private void addFeedInCache(String feedKey, FeedHolder feedHolder) {
        Gson gson = new Gson();
        String json = gson.toJson(feedHolder);
        editor.putString(feedKey, json);
        editor.commit();
    }

    public long getFeedGenTime() {
        return feedGenTime;
    }

    /**
     * Gson maps these fields by name, so renaming one makes entries already on disk read back with
     * that field at its default.
     */
    public class FeedHolder {
        private long lastFetchTime;
        private long feedGenTimeOnServer;
        String feedKey;
        String feedObject;

        FeedHolder(String feedKey, String feedObject, long lastFetchTime, long feedGenTimeOnServer) {
            this.feedKey = feedKey;
            this.feedObject = feedObject;
            this.lastFetchTime = lastFetchTime;
            this.feedGenTimeOnServer = feedGenTimeOnServer;
        }
    }
}
