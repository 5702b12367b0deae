/*
 * Handles Firebase Cloud Messaging events: a refreshed push token, and data messages that announce
 * one feed item. A new token is saved to private preferences and then POSTed through Volley to the
 * device registration endpoint. The body carries the token, country, device id, profile id and a
 * stored access token, and the headers carry locality, time zone and UTC offset. A data message
 * must hold a "feedItem" JSON object. That item is stored in the local database, and an Intent is
 * chosen by its mediaType and feedType. A text-only or image notification is then shown whether or
 * not the app is in the foreground, and a foreground app also gets a local broadcast. The only
 * state kept between calls is the notificationUtils field, which is replaced on each notification.
 */
package com.app.FCM;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.NewFeedDeatilVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.local_log.LocalLog;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Reassigned with a new instance by each showNotification and showNotificationWithImage call,
     * so it only ever holds the helper for the latest notification.
     */
    private NotificationUtils notificationUtils;

    /**
     * Called by Firebase with each newly issued token, passed in as s.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token is stored locally before the network call, so the local copy is updated even
        // when the registration request fails.
        saveRegistrationId(s);

        sendRegistrationToServer(s);

    }

    /**
     * Builds and queues one asynchronous POST. Only a JSONException while filling the body is
     * caught here, and network outcomes are only logged by the listeners below.
     */
    private void sendRegistrationToServer(String pushToken) {
        Log.e(logTag, "sendRegistrationToServer: " + pushToken);
        try {

            // Read once and used twice: it is parsed for the body's country, and it is sent raw as
            // the DEVICE_LOCALITY header.
            final String deviceLocality = FunctionStack.getSharedString(MyFirebaseMessagingService.this, "DEVICE_LOCALITY");
            final String country = parseCountry(deviceLocality);
            // A fresh Volley queue is created for every registration call rather than reused.
            RequestQueue queue = Volley.newRequestQueue(MyFirebaseMessagingService.this);
            String url = Webservices.getRegisterDeviceUrl();

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("androidToken", pushToken);
            jsonBody.put("country", country);
            jsonBody.put("deviceId", FunctionStack.getAndroidId(MyFirebaseMessagingService.this));
            jsonBody.put("userId", FunctionStack.getProfileId(MyFirebaseMessagingService.this));

            String fb_accessToken = FunctionStack.getSharedString(MyFirebaseMessagingService.this, "SP_KEY_FB_ACCESS_TOKEN");
            jsonBody.put("accessToken", fb_accessToken);

            // Serialized once into a final local so the anonymous request below can capture it,
            // which keeps the body fixed even if the request is retried.
            final String mRequestBody = jsonBody.toString();

            // Both listeners only log, so a failed registration is not retried by this class after
            // Volley gives up.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("VOLLEY", response);
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }

            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // Encodes the JSON text as UTF-8, matching the charset declared in
                        // getBodyContentType. The null branch covers only the unsupported-encoding
                        // path.
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // An empty string is the default, so a null response still yields a success
                    // result. Otherwise the raw bytes are decoded with the platform default
                    // charset, and the cache entry comes from the response headers.
                    String responseString = "";
                    if (response != null) {
                        responseString = new String(response.data);
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();

                    params.put("DEVICE_LOCALITY", deviceLocality);
                    params.put("timezone", getTimeZoneName());
                    params.put("UTC_offset", getUtcOffset());
                    params.put("app_code", "Trendis");
                    params.put("app_version", FunctionStack.getAppVersionName(MyFirebaseMessagingService.this));
                    params.put("app_platform", "Android");

                    return params;
                }
            };

            //Adding request to the queue
          queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects deviceLocality to be JSON text with a "country" string. When it does not parse, or
     * has no such key, the JSONException is swallowed and "US" is returned.
     */
    private String parseCountry(String deviceLocality) {
        String country = "US";
        try {
            JSONObject deviceLocalityObj = new JSONObject(deviceLocality);
            country = deviceLocalityObj.getString("country");
        } catch (JSONException ex) {

        }
        return country;
    }

    /**
     * Looks up the default zone's ID among all available IDs, ignoring case, and formats the
     * matching zone. If no ID matches, or anything throws, the "GMT+5:30" default is returned.
     */
    private String getUtcOffset() {
        String result = "GMT+5:30";
        try {
            String timeZoneID = TimeZone.getDefault().getID();
            Log.i("UTC_offsetID", timeZoneID);
            for (String currentTimeZoneID : TimeZone.getAvailableIDs()) {
                if (timeZoneID.equalsIgnoreCase(currentTimeZoneID)) {
                    // The matching entry is formatted as a TimeZone object. Only the first match
                    // is used, because the loop breaks right after it.
                    result = formatUtcOffset(TimeZone.getTimeZone(currentTimeZoneID));
                    break;
                }
            }
            Log.i("UTC_offset", result);
        } catch (Exception error) {
            result = "GMT+5:30";
        }
        return result;
    }


    @SuppressLint("DefaultLocale")
    private String formatUtcOffset(TimeZone tz) {
        String result = "GMT+5:30";
        try {
            // toHours truncates toward zero. For a raw offset of -12,600,000 ms this gives -3, not
            // -4.
            long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
            // The leftover minutes are taken as an absolute value. For -12,600,000 ms, -210 minus
            // -180 is -30, so the minutes become 30. For 19,800,000 ms, 330 minus 300 gives 30.
            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
            // A positive hour count needs an explicit plus sign, giving "GMT+5:30". Zero or
            // negative hours rely on %d, so -3 hours and 30 minutes gives "GMT-3:30", and a zero
            // offset gives "GMT0:00".
            if (hours > 0) {
                result = String.format("GMT+%d:%02d", hours, minutes);
            } else {
                result = String.format("GMT%d:%02d", hours, minutes);
            }
        } catch (Exception e) {
            Log.i("displayTimeZone", e.toString());
            result = "GMT+5:30";
        }
        return result;
    }

    /**
     * Returns the long, non-daylight display name of the default time zone, or an empty string if
     * anything throws. The Calendar lookup only feeds the debug log.
     */
    private String getTimeZoneName() {
        String timezoneName = "";
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            Log.d("Time zone", "=" + tz.getDisplayName());
            timezoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.LONG);
            Log.i("Timezone", timezoneName);
        } catch (Exception e) {
        }
        return timezoneName;
    }

    private void saveRegistrationId(String s) {
        // Keeps the latest registration token in the local preferences.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "ah_firebase", Context.MODE_PRIVATE);
        // apply() writes asynchronously, and putString replaces any earlier value stored under
        // "regId".
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", s);
        editor.apply();
    }

    /**
     * Only data messages are handled. A message whose data map is empty is ignored, and any
     * exception from parsing or handling is logged and the message is dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null) return;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(logTag, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map's string form is parsed as a JSON object, and the whole object is
                // passed on so that handleFeedPush can pull out its "feedItem" entry.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleFeedPush(json);
            } catch (Exception e) {
                Log.e(logTag, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Method used to show the received push notification partially
     * from which the read more of feed starts
     */
    private void handleFeedPush(JSONObject pushInfo) {
        // The sequence is: read the required fields, store the item, build the tap Intent, then
        // show the notification. The database insert happens before any UI work, so an item can be
        // stored even if building the intent or notification later fails.
        Log.e(logTag, "push json: " + pushInfo.toString());
        try {
            String imageUrl = "";
            // Each getString below throws if its key is absent. A feedItem missing any of id,
            // title, description, feedType, mediaType, imageURL, postedTimestamp, prof_name or
            // sourceLink is therefore dropped before it is stored.
            JSONObject currentFeedJsonObject = pushInfo.getJSONObject("feedItem");
            String feedId = currentFeedJsonObject.getString("id");
            String feedTitle = currentFeedJsonObject.getString("title");
            String feedDes = currentFeedJsonObject.getString("description");
            String feedType = currentFeedJsonObject.getString("feedType");
            String mediaType = currentFeedJsonObject.getString("mediaType");
            imageUrl = currentFeedJsonObject.getString("imageURL");
            String timestamp = currentFeedJsonObject.getString("postedTimestamp");


            JSONObject feedItem = currentFeedJsonObject;

            String profName = currentFeedJsonObject.getString("prof_name");
            String link = currentFeedJsonObject.getString("sourceLink");

            Log.e(logTag, "feedId: " + feedId);
            Log.e(logTag, "feedTitle: " + feedTitle);
            Log.e(logTag, "feedDes: " + feedDes);
            Log.e(logTag, "feedType: " + feedType);
            Log.e(logTag, "imageUrl: " + imageUrl);
            Log.e(logTag, "timestamp: " + timestamp);

            // If the push is arrived, the push is inserted into data base
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            db.insertNotificationFeed(feedItem, mediaType, 0, 0, false);

            // The notification is shown in both branches. The only difference is that a foreground
            // app is first told through a local "pushNotification" broadcast carrying the
            // description.
            if (!NotificationUtils.isAppInForeground(getApplicationContext())) {
                // app is in background, show the notification in notification tray
                Intent feedIntent = buildFeedIntent(getApplicationContext(), feedItem);
                // Marks the target screen as opened from a notification tap, and is set the same
                // way in both branches.
                feedIntent.putExtra("isComeFromNotiActivity", true);

                // An empty imageURL string chooses the text-only notification. Any other value,
                // including "NA", chooses the image variant.
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotification(getApplicationContext(), feedType, mediaType, feedId, feedTitle, feedDes, timestamp, feedIntent);

                } else {
                    showNotificationWithImage(getApplicationContext(), feedType, mediaType, feedId, feedTitle, feedDes, timestamp, feedIntent, imageUrl);
                }
            } else {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", feedDes);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                Intent feedIntent = buildFeedIntent(getApplicationContext(), feedItem);
                feedIntent.putExtra("isComeFromNotiActivity", true);

                if (TextUtils.isEmpty(imageUrl)) {
                    showNotification(getApplicationContext(), feedType, mediaType, feedId, feedTitle, feedDes, timestamp, feedIntent);
                } else {
                    showNotificationWithImage(getApplicationContext(), feedType, mediaType, feedId, feedTitle, feedDes, timestamp, feedIntent, imageUrl);
                }
            }

        } catch (JSONException e) {
            Log.e(logTag, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        }
    }

    /**
     * Picks the screen a notification tap opens. It switches on mediaType: "photo" goes to
     * buildMediaIntent, "video" goes to a per-platform builder, "link" goes to the smart feed
     * view, and anything else goes to the detail screen. A JSONException is written to the local
     * log and the Intent built so far, possibly null, is returned.
     */
    private Intent buildFeedIntent(Context mContext, JSONObject currFeedObj) {
        String platFormName = "photo";
        boolean is_newWindow = false;

        Intent mIntent = null;
        try {
            String videoLink;

            // Optional keys fall back to defaults: sourceLink becomes "", is_newWindow stays
            // false, imageURL becomes "NA", and feedType keeps "photo".
            if (currFeedObj.has("sourceLink")) {
                videoLink = currFeedObj.getString("sourceLink");
            } else {
                videoLink = "";
            }
            String mediaTypeForIntent = currFeedObj.getString("mediaType");
            if (currFeedObj.has("is_newWindow")) {
                is_newWindow = currFeedObj.getBoolean("is_newWindow");
            }

            String imageUrl = currFeedObj.has("imageURL") ? currFeedObj.getString("imageURL") : "NA";

            // postedTimestamp and mediaType are required here, and a missing one ends in the
            // JSONException catch.
            String timeStamp = currFeedObj.getString("postedTimestamp");
            if (currFeedObj.has("feedType")) {
                platFormName = currFeedObj.getString("feedType");
            }
            // The relative-time text depends on the platform name, because formatFeedTime picks
            // its date pattern from it.
            String agoString = formatFeedTime(platFormName, timeStamp);

            if (mediaTypeForIntent != null) {
                switch (mediaTypeForIntent) {
                    case "photo":
                        return buildMediaIntent(platFormName, imageUrl, currFeedObj, agoString, "", is_newWindow);


                    case "video":
                        // The feedType names are matched case-sensitively here, unlike the
                        // case-insensitive checks in formatFeedTime.
                        switch (platFormName) {
                            case "Youtube":
                                // sourceLink is passed as the video link argument.
                                // buildYoutubeIntent splits it on "v=".
                                return buildYoutubeIntent(videoLink, currFeedObj, "", is_newWindow, "", agoString);
                            case "Facebook":
                                return buildFacebookIntent(is_newWindow, agoString, currFeedObj, null, "");
                            case "Reddit":
                                return buildRedditIntent(is_newWindow, agoString, currFeedObj, null, "");
                            case "Twitter":
                                return buildTwitterIntent(is_newWindow, agoString, currFeedObj, "");
                            case "Instagram":
                                return buildInstagramIntent(is_newWindow, agoString, currFeedObj, "");
                            case "Pinterest":
                                return buildPinterestIntent(is_newWindow, agoString, currFeedObj, "");
                            default:
                                break;
                        }
                        // A video whose feedType matches none of the cases leaves the switch with
                        // mIntent still null, and that null is returned.
                        break;

                    case "link":
                        // Link items skip the platform checks entirely and always open the smart
                        // feed view with the serialized item.
                        mIntent = new Intent(getApplicationContext(), SmartFeedViewActivity.class);
                        mIntent.putExtra("JSONObjectInString", currFeedObj.toString());
                        mIntent.putExtra("isComeFromSerchActivity", false);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        mIntent.putExtra("agoString", agoString);
                        mIntent.putExtra("MainCategoryName", "");
                        mIntent.putExtra("SubCategoryName", "");

                        return mIntent;

                    default:
                        // Any other mediaType value opens the detail screen, with the new-window
                        // flag taken from the item.
                        mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                        mIntent.putExtra("isComeFromSerchActivity", false);
                        mIntent.putExtra("JSONObjectInString", currFeedObj.toString());
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("shouldOpenInNewWindow", is_newWindow);
                        mIntent.putExtra("photourl", (String) null);

                        mIntent.putExtra("agoString", agoString);
                        mIntent.putExtra("MainCategoryName", "");
                        mIntent.putExtra("SubCategoryName", "");
                        return mIntent;
                }
            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("JSONObjectInString", currFeedObj.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("shouldOpenInNewWindow", is_newWindow);
                mIntent.putExtra("photourl", (String) null);

                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
            }

        } catch (JSONException e) {
            LocalLog.writeLog(logTag, "getReadyIntent :", e);
        }
        return mIntent;
    }

    /**
     * Opens the in-app image/video viewer only when the source is a video file link, is not a
     * YouTube link, the viewer is enabled, and no new window is requested. A YouTube source
     * without a new window goes to the video screen. Everything else opens the detail screen.
     */
    private Intent buildFacebookIntent(boolean isNewtab, String agoString, JSONObject jsonObject, String imgUrl, String keyword) {
        Intent mIntent = null;
        boolean isVideoLink = false;
        boolean isYoutubeLink = false;

        String videoLink = "";
        try {
            if (jsonObject.has("source")) {
                videoLink = jsonObject.getString("source");
                if ((videoLink != null && videoLink.contains("youtu.be/")) || (videoLink != null && videoLink.contains("youtube.com/"))) {
                    isYoutubeLink = true;
                }
                isVideoLink = FunctionStack.isVideoUrl(videoLink);
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
            isVideoLink = false;
        }
        try {
            // The viewer branch needs every condition to hold: the source is not a YouTube URL,
            // Facebook is not logged in, no new window is asked for, and FunctionStack recognises
            // the source as a video URL. A missing "source" key leaves both flags false, so the
            // item goes to the detail screen.
            if (isYoutubeLink == false && !FunctionStack.isFacebookLoggedIn() && !isNewtab && isVideoLink) {
                mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("jsonFeedObject", jsonObject.toString());
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("photourl", imgUrl);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;
            } else if (isYoutubeLink == true && !isNewtab) {
                return buildVideoIntent(jsonObject);

            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
                mIntent.putExtra("photourl", imgUrl);

                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;

            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
        }
        return mIntent;
    }

    /**
     * Chooses between the image/video viewer and the detail screen for photo items. The viewer is
     * used when the platform is not Pinterest, imageUrl is non-null and not "NA" (ignoring case),
     * and Facebook is not logged in. For example, a Twitter photo with an image URL opens the
     * viewer while logged out, but opens the detail screen when imageURL was absent and defaulted
     * to "NA".
     */
    private Intent buildMediaIntent(String platFormName, String imageUrl, JSONObject jsonObject, String agoString, String keyword, boolean isNewtab) {
        Intent mIntent;
        if (!platFormName.equalsIgnoreCase("Pinterest") && (imageUrl != null && ((!imageUrl.equalsIgnoreCase("NA")) && (!FunctionStack.isFacebookLoggedIn())))) {
            mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("jsonFeedObject", jsonObject.toString());
            mIntent.putExtra("agoString", agoString);
            mIntent.putExtra("photourl", (String) null);
            mIntent.putExtra("MainCategoryName", "");
            mIntent.putExtra("SubCategoryName", keyword);
            mIntent.putExtra("duration", 0);
            mIntent.putExtra("newHeight", 0);
            return mIntent;
        } else {
            mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
            mIntent.putExtra("JSONObjectInString", jsonObject.toString());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("isComeFromSerchActivity", false);
            mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
            mIntent.putExtra("photourl", (String) null);
            mIntent.putExtra("agoString", agoString);
            mIntent.putExtra("MainCategoryName", "");
            mIntent.putExtra("SubCategoryName", "");
            return mIntent;
        }
    }

    /**
     * Follows the same source checks as the Facebook builder, but the viewer branch has no
     * Facebook login condition, and a YouTube source goes to the video screen even when a new
     * window is requested.
     */
    private Intent buildRedditIntent(boolean isNewtab, String agoString, JSONObject jsonObject, String imgUrl, String keyword) {

        Intent mIntent = null;
        boolean isVideoLink = false;
        boolean isYoutubeLink = false;

        String videoLink = "";
        try {
            if (jsonObject.has("source")) {
                videoLink = jsonObject.getString("source");
                if ((videoLink != null && videoLink.contains("youtu.be/")) || (videoLink != null && videoLink.contains("youtube.com/"))) {
                    isYoutubeLink = true;
                }
                isVideoLink = FunctionStack.isVideoUrl(videoLink);
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling twitter feed click", e);
            isVideoLink = false;
        }
        try {
            if (isYoutubeLink == false && !isNewtab && isVideoLink) {
                mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("jsonFeedObject", jsonObject.toString());
                mIntent.putExtra("photourl", imgUrl);
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", keyword);
                return mIntent;
            } else if (isYoutubeLink == true) {
                // For a "?v=" link, the URL is percent-decoded and its v parameter is read, then
                // cut at any "?". The returned Intent is built from jsonObject alone.
                if (videoLink.contains("?v=")) {
                    String decodedUrl = URLDecoder.decode(videoLink, "UTF-8");
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedUrl);
                    String value = sanitizer.getValue("v");
                    int end = value.indexOf("?");
                    if (end != -1) {
                        String substring = value.substring(0, end);
                    }
                } else {
                    // Without "?v=", a query holding an HTML-escaped "&amp;u=" leaves a parameter
                    // literally named "amp;u" once it is split on "&". That value is parsed as a
                    // second URL for its v parameter.
                    try {
                        String decodedUrl = URLDecoder.decode(videoLink, "UTF-8");
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedUrl);
                        String s = sanitizer.getValue("amp;u");
                        UrlQuerySanitizer sanitizer1 = new UrlQuerySanitizer(s);
                        String value = sanitizer1.getValue("v");
                        int end = value.indexOf("?");
                        if (end != -1) {
                            String substring = value.substring(0, end);
                        }
                    } catch (Exception e) {
                        URI uri = new URI(videoLink);
                        String[] split = uri.getPath().split("/");
                        String id = split[split.length - 1];
                    }
                }
                return buildVideoIntent(jsonObject);

            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
                mIntent.putExtra("photourl", imgUrl);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;
            }
        } catch (
                Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
        }
        return mIntent;
    }

    /**
     * Same branching and YouTube link handling as buildRedditIntent. The viewer always gets a null
     * photourl, and the detail screen carries no agoString extra.
     */
    private Intent buildPinterestIntent(boolean isNewtab, String agoString, JSONObject jsonObject, String keyword) {

        Intent mIntent = null;
        boolean isVideoLink = false;
        boolean isYoutubeLink = false;

        String videoLink = "";
        try {
            if (jsonObject.has("source")) {
                videoLink = jsonObject.getString("source");
                if ((videoLink != null && videoLink.contains("youtu.be/")) || (videoLink != null && videoLink.contains("youtube.com/"))) {
                    isYoutubeLink = true;
                }
                isVideoLink = FunctionStack.isVideoUrl(videoLink);
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling twitter feed click", e);
            isVideoLink = false;
        }
        try {
            // A YouTube source never reaches the viewer. It goes to the video screen whether or
            // not a new window is requested.
            if (isYoutubeLink == false && !isNewtab && isVideoLink) {
                mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("jsonFeedObject", jsonObject.toString());
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", keyword);
                return mIntent;
            } else if (isYoutubeLink == true) {
                if (videoLink.contains("?v=")) {
                    String decodedUrl = URLDecoder.decode(videoLink, "UTF-8");
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedUrl);
                    String value = sanitizer.getValue("v");
                    int end = value.indexOf("?");
                    if (end != -1) {
                        String substring = value.substring(0, end);
                    }
                } else {
                    try {
                        String decodedUrl = URLDecoder.decode(videoLink, "UTF-8");
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(decodedUrl);
                        String s = sanitizer.getValue("amp;u");
                        UrlQuerySanitizer sanitizer1 = new UrlQuerySanitizer(s);
                        String value = sanitizer1.getValue("v");
                        int end = value.indexOf("?");
                        if (end != -1) {
                            String substring = value.substring(0, end);
                        }
                    } catch (Exception e) {
                        URI uri = new URI(videoLink);
                        String[] split = uri.getPath().split("/");
                        String id = split[split.length - 1];
                    }
                }
                return buildVideoIntent(jsonObject);
            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;
            }
        } catch (
                Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
        }
        return mIntent;
    }

    /**
     * Same source checks as the other platform builders. In the viewer branch, the imgUrl argument
     * is passed as the SubCategoryName extra, and buildFeedIntent passes "" for it.
     */
    private Intent buildTwitterIntent(boolean isNewtab, String agoString, JSONObject jsonObject, String imgUrl) {

        Intent mIntent = null;
        boolean isVideoLink = false;
        boolean isYoutubeLink = false;

        String videoLink = "";
        try {
            if (jsonObject.has("source")) {
                videoLink = jsonObject.getString("source");
                if ((videoLink != null && videoLink.contains("youtu.be/")) || (videoLink != null && videoLink.contains("youtube.com/"))) {
                    isYoutubeLink = true;
                }
                isVideoLink = FunctionStack.isVideoUrl(videoLink);
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling twitter feed click", e);
            isVideoLink = false;
        }
        try {
            if (isYoutubeLink == false && !isNewtab && isVideoLink) {
                mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("jsonFeedObject", jsonObject.toString());
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", imgUrl);
                return mIntent;
            } else if (isYoutubeLink == true) {
                return buildVideoIntent(jsonObject);
            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
            return mIntent;
        }
    }


    /**
     * Same source checks and viewer branch as the Reddit and Pinterest builders. For YouTube
     * sources, only the URI path is inspected.
     */
    private Intent buildInstagramIntent(boolean isNewtab, String agoString, JSONObject jsonObject, String keyword) {

        Intent mIntent = null;
        boolean isVideoLink = false;
        boolean isYoutubeLink = false;

        String videoLink = "";
        try {
            if (jsonObject.has("source")) {
                videoLink = jsonObject.getString("source");
                if ((videoLink != null && videoLink.contains("youtu.be/")) || (videoLink != null && videoLink.contains("youtube.com/"))) {
                    isYoutubeLink = true;
                }
                isVideoLink = FunctionStack.isVideoUrl(videoLink);
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling insta feed click", e);
            isVideoLink = false;
        }
        try {
            if (isYoutubeLink == false && !isNewtab && isVideoLink) {
                mIntent = new Intent(getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("jsonFeedObject", jsonObject.toString());
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", keyword);
                return mIntent;

            } else if (isYoutubeLink == true) {
                // The URI is parsed and its last path segment taken before the video intent is
                // built. A URISyntaxException from a malformed link lands in the catch, and null
                // is returned.
                URI uri = new URI(videoLink);

                String[] split = uri.getPath().split("/");
                String id = split[split.length - 1];
                return buildVideoIntent(jsonObject);
            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("shouldOpenInNewWindow", isNewtab);
                mIntent.putExtra("photourl", (String) null);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;
            }
        } catch (Exception e) {
            LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
            return mIntent;
        }
    }

    /**
     * Method to prepare video playing activity intent
     */
    private Intent buildYoutubeIntent(String videoLink, JSONObject jsonObject, String url, boolean newTab, String keyword, String agoString) {
        Intent mIntent = null;
        try {
            // The video screen is used only for a link with a "v=" id.
            if (videoLink != null && videoLink.contains("v=")
                    && FunctionStack.isPackageInstalled("com.google.android.youtube", getApplicationContext())
                    && FunctionStack.isAppEnabled(getApplicationContext(), "com.google.android.youtube")) {
                String videoId = "";
                // Splitting ".../watch?v=abc123" on "v=" gives the parts [".../watch?", "abc123"],
                // so the id is "abc123". When "v=" ends the link, split drops the trailing empty
                // part, index 1 throws, and the catch returns null.
                String[] videoLinkParts = videoLink.split("v=");
                videoId = videoLinkParts[1];
                mIntent = buildVideoIntent(jsonObject);
            } else {
                mIntent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                mIntent.putExtra("isComeFromSerchActivity", false);
                mIntent.putExtra("JSONObjectInString", jsonObject.toString());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("shouldOpenInNewWindow", newTab);
                mIntent.putExtra("photourl", keyword);
                mIntent.putExtra("agoString", agoString);
                mIntent.putExtra("MainCategoryName", "");
                mIntent.putExtra("SubCategoryName", "");
                return mIntent;

            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return mIntent;
    }

    /**
     * Builds the video screen Intent with the serialized item, page 0, the "Highlight" main
     * category and the "video" media type. The country comes from the SELECTED_COUNTRY preference,
     * and the "US" default remains only if that lookup throws.
     */
    private Intent buildVideoIntent(JSONObject jsonObject) {
        String country = "US";
        try {
            country = FunctionStack.getSharedString(getApplicationContext(), "SELECTED_COUNTRY");
        } catch (Exception e) {
            // falls back to "US"
        }
        Intent mIntent = new Intent(getApplicationContext(), NewFeedDeatilVideoActivity.class);
        mIntent.putExtra("jsonObject", jsonObject.toString());
        mIntent.putExtra("pageNumber", 0);
        mIntent.putExtra("mainCategory", "Highlight");
        mIntent.putExtra("subCategory", "");
        mIntent.putExtra("mediaType", "video");
        mIntent.putExtra("country", country);
        return mIntent;
    }

    /**
     * Method to parse the date
     *
     * @param feedType   --- platform type
     * @param latestDate --- String that needs to be parsed
     * @return --- Parsed String
     */
    public String formatFeedTime(String feedType, String latestDate) {

        String outputDateStr = "";

        if (feedType != null && feedType.equalsIgnoreCase("Facebook")) {
            String inputPattern = "yyyyy-MM-dd'T'HH:mm:ssZ";
            outputDateStr = FunctionStack.timeAgo(FunctionStack.parseDate(latestDate, inputPattern), FunctionStack.getCurrentDate(inputPattern));

        } else if (feedType != null && feedType.equalsIgnoreCase("Youtube")) {
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            outputDateStr = FunctionStack.timeAgo(FunctionStack.parseDate(latestDate, inputPattern), FunctionStack.getCurrentDate(inputPattern));
        } else if (feedType != null && feedType.equalsIgnoreCase("Twitter")) {
            String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
            outputDateStr = FunctionStack.timeAgo(FunctionStack.parseDate(latestDate, inputPattern), FunctionStack.getCurrentDate(inputPattern));
        } else if (feedType != null && feedType.equalsIgnoreCase("Instagram")) {
            String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
            outputDateStr = FunctionStack.timeAgo(FunctionStack.parseDate(latestDate, inputPattern), FunctionStack.getCurrentDate(inputPattern));
        }

        // Any other feedType, including the "photo" default, Reddit, Pinterest or null, leaves the
        // result as an empty string.
        return outputDateStr;

    }

    /**
     * Showing notification with text only
     */
    private void showNotification(Context context, String feedtype, String mediaType, String feedId, String feedTitle, String feedDes, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces the NEW_TASK flag set by the builders with NEW_TASK plus CLEAR_TASK,
        // so a tap starts the target screen in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification(feedtype, mediaType, feedTitle, feedId, feedDes, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationWithImage(Context context, String feedtype, String mediaType, String feedId, String feedTitle, String feedDes, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        // The same flag replacement as the text-only path, applied before the image URL is handed
        // to NotificationUtils.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationWithImage(feedtype, mediaType, feedTitle, feedId, feedDes, timeStamp, intent, imageUrl);
    }
}
