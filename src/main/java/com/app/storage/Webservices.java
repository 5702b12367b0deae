package com.app.storage;

/*
 * The app's server URLs. All hang off BASE_URL (plain http: the host is reached through the JVM's
 * http.proxyHost/http.proxyPort setting). JSON bodies, "Content-Type"/"Accept: application/json".
 * Session headers: sessionid = SP_KEY_FB_ACCESS_TOKEN, sessionUID = user id, DEVICE_LOCALITY = the
 * stored locality JSON.
 *
 * GET  config/<fileName>             settings JSON (default_us.json, default_in.json); headers
 *                                    DEVICE_LOCALITY, timezone, UTC_offset, app_code, app_version,
 *                                    app_platform
 * POST api/likes                     {associatedUserID, feedKey, likeType 0|1, createdDateTime,
 *                                    feedItem{id,feedType,mediaType,categoryId,subcategoryId,prof_name}};
 *                                    session headers
 * POST api/bookmarks/add             the feed JSON; session headers (sessionUID = profile id or
 * POST api/bookmarks/delete          ANDROID_ID); reply: any text, the status decides
 * POST api/favorites/move            {associatedUserID, feedItem{.., feedKey, albumName, favorites:"true"}}
 * POST api/favorites/delete          {associatedUserID, feedKey}; no session headers
 * POST api/albums/create             {associatedUserID, album{albumId,albumName,albumStore_id,id,title}}
 * POST api/albums/delete             {associatedUserID, albumName, albumId}; both: session headers,
 *                                    reply must be a JSON object
 * POST api/preferences               {preferences[{category,subCategories[]}], personalized[],
 *                                    deviceId, userId, lastLoggedIn?}; session headers
 * POST api/devices/register          {androidToken, country, deviceId, userId, accessToken};
 *                                    headers as config/
 * GET  api/logout?allDevices=false   session headers + deviceid; the status only. Drops this
 *                                    device's session (all the user's with allDevices=true)
 * GET  api/migrate?force=false       session headers; the status only. Moves the user's old data
 *                                    once (again with force=true)
 * POST api/feedbacks                 {subject, message, email, source, appVersion}; session headers
 * GET  api/feeds/top                 ?country, media, category, subcategory, page: a JSON array of
 *                                    feed objects, 10 a page ("undefined" or absent = any)
 * GET  api/feeds/top/highlights      ?country, gender, age, media, page: the same, most liked first
 * GET  api/search                    ?country, media, category, timelimit, page, sortby and
 *                                    searchtext: the feeds holding every word of searchtext
 * GET  iframeFBContent.html, share.html, source.html  ?srclink=<post url>&contenttype=<type>
 *                                    &appid=<fb app id>[&w=&h=]: a page embedding the post
 */
public class Webservices {

    /**
     * Every path below is appended right after this base, so the trailing "/" is required.
     */
    public static final String BASE_URL = "http://www.feedapp.example/";

    public static final String CREATE_ALBUM = BASE_URL + "api/albums/create";
    // SavedFragment tells the two album calls apart by "delete" in the URL.
    public static final String DELETE_ALBUM = BASE_URL + "api/albums/delete";

    /**
     * These pages read srclink, contenttype and appid from the query string; the caller builds it.
     */
    public static final String EMBED_PAGE_URL = BASE_URL + "iframeFBContent.html";
    public static final String shareUrl = BASE_URL + "share.html";
    public static final String sourceLinkUrl = BASE_URL + "source.html";

    /**
     * fileName is appended as given, with no encoding; "default_us.json" gives BASE_URL +
     * "config/default_us.json".
     */
    public static String getConfigurationUrl(String fileName) {
        return BASE_URL + "config/" + fileName;
    }

    public static String getLikeUrl() {
        return BASE_URL + "api/likes";
    }

    // isBookmarked: the feed is bookmarked now, so the call removes it.
    public static String getBookmarkUrl(boolean isBookmarked) {
        // For example, true gives ".../api/bookmarks/delete" and false gives
        // ".../api/bookmarks/add".
        return BASE_URL + (isBookmarked ? "api/bookmarks/delete" : "api/bookmarks/add");
    }

    // Only the delete URL may hold "delete": PlaceholderSharepadFragment branches on it.
    public static String getFavoritesUrl(boolean isDelete) {
        return BASE_URL + (isDelete ? "api/favorites/delete" : "api/favorites/move");
    }

    public static String getSavePreferencesUrl() {
        return BASE_URL + "api/preferences";
    }

    /**
     * This call takes the config-style headers, not the session headers.
     */
    public static String getRegisterDeviceUrl() {
        return BASE_URL + "api/devices/register";
    }

    // Callers send it as GET because it holds "logout".
    public static String getLogoutUrl(boolean allDevices) {
        // The boolean prints as "true" or "false"; getLogoutUrl(false) ends in
        // "api/logout?allDevices=false".
        return BASE_URL + "api/logout?allDevices=" + allDevices;
    }

    // Callers send it as GET because it holds "migrate?".
    public static String getMigrateEndpoint(boolean force) {
        // The "?" must stay right after "migrate", because callers match on "migrate?". For
        // example, getMigrateEndpoint(true) ends in "api/migrate?force=true".
        return BASE_URL + "api/migrate?force=" + force;
    }
}
