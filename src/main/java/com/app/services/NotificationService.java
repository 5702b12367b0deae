/*
 * Runs as a sticky Android service that, on a ten-minute repeating timer, decides whether to post
 * one rich notification about a trending feed item. A check must pass the hour window, network
 * state and a per-day counter stored as "count##millis" text. The stored category map is then
 * read, a category not used last time is picked, and a feed URL is built and handed to
 * MyIntentService with a Messenger. The reply reaches MyHandler, which picks one item, and
 * LoadImageTask downloads its image in the background and posts the notification with a tap intent
 * chosen by media and feed type. The chosen category and the personalise flag live in instance
 * fields, and the last category, last item id, fire time and counter live in shared preferences,
 * so these steps depend on running in this order.
 */
package com.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.feed_detail.YouTubeVideoActivity;
import com.app.local_log.LocalLog;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * Hour bounds for CheckForDayTimeOnly. Both are exclusive, so with 17 and 19 only hour 18
     * passes. checkForPending uses only the start bound.
     */
    private static final int NOTIFICATION_START_TIME = 17;
    private static final int NOTIFICATION_END_TIME = 19;
    private final static String TAG = "NotificationService";
    /**
     * Preference key that holds the id of the last feed item shown. parseResult skips an item
     * whose id matches it, ignoring case, so the same item is not announced twice in a row.
     */
    private String IS_TIME_USED_ID = "isLastTimeUsedId";
    /**
     * Minimum hours between two notifications, as checked by CheckLastNotificationFireTime. It is
     * multiplied into milliseconds there.
     */
    private static final int GAP_BTWEEN_TO_NOT = 3;
    /**
     * Preference key for the last subcategory used. createNotification skips candidates whose name
     * is contained in it, and getFormattedUrl overwrites it with the subcategory it builds a URL
     * for.
     */
    private static final String IS_TIME_USED_CATEGORY = "isLastTimeUsedCategory";
    /**
     * Selection state written by createNotification and read, then cleared, by getFormattedUrl.
     * subCategory keeps the last key inspected and is read later by LoadImageTask for the summary
     * text.
     */
    private String subCateForNoti, mainCategoryNoti, subCategoryPer, subCategory;
    private final static String NOTI_INFO = "NOTI_INFO";
    /**
     * Static, so it is shared by every instance. It counts one-second ticks of the current
     * ten-minute cycle and is only logged and reset.
     */
    static int tickCount;
    private Context mContext;
    /**
     * Set by createNotification when a "Personalise" category is picked. getPostionFronJson reads
     * it to decide whether the country match counts when choosing a feed item.
     */
    private boolean isPersonliseCategory = false;
    private final static int PRIORITY_HIGH = 5;
    /**
     * Fallback daily limit used by getNumberOfNotiDay when "NO_OF_NOTI_IN_DAY" holds the text
     * "null".
     */
    private static int NUMBER_OF_NOTI_DAY = 1;
    /**
     * Preference key whose value is the last fire time in epoch milliseconds, written as decimal
     * text after a notification is posted.
     */
    private final static String LAST_NOT_FIRED = "LAST_NOT_FIRED_TIME";


    @Override
    public void onCreate() {
        // The application context is kept so the timer callbacks and the later async steps, which
        // outlive this call, can reach preferences and system services.
        mContext = getApplicationContext();
        // every 10 minutes check whether a notification is due, then restart the timer
        new CountDownTimer(1000 * 60 * 10, 1000) {
            public void onTick(long millisUntilFinished) {
                tickCount++;
            }

            public void onFinish() {

                // A stored value of the text "null" means no category map has been saved, so there
                // is nothing to notify about and the cycle only restarts.
                if (mContext != null && !FunctionStack.getSharedString(mContext, "SP_KEY_DATE_FOR_SELECTED_CATEGORIES").equals("null")) {
                    if (CheckForDayTimeOnly() && FunctionStack.isNetworkConnected(mContext)) {
                        LocalLog.writeLog(TAG, "is connected to network:" + true, null);
                        // checkFeasibility updates the stored counter whenever it passes, so it
                        // runs last. A slot is therefore used up by the time and network checks
                        // passing, even if no feed item is later shown.
                        if (checkFeasibility()) {
                            checkStatusOfMyTrenderTracking(mContext);
                        }
                    }
                }
                // Restarting from onFinish turns the one-shot CountDownTimer into a repeating
                // ten-minute loop for as long as the service lives. Without this call the check
                // would run only once.
                tickCount = 0;
                start();

            }
        }.start();
        LocalLog.writeLog(TAG, " onCreate() ", null);
    }


    /**
     * Lets other code trigger the same check with its own context. The existing mContext is kept
     * if the service already set one. Unlike the timer path, it uses only the "after the start
     * hour" test instead of the narrow day window.
     */
    public void NotifyTrendis(Context mContext) {

        this.mContext = (this.mContext == null) ? mContext : this.mContext;
        LocalLog.writeLog(TAG, " onFinish() " + tickCount, null);
        Log.e("onFinish", "onFinish-" + tickCount);
        if (!FunctionStack.getSharedString(this.mContext, "SP_KEY_DATE_FOR_SELECTED_CATEGORIES").equals("null")) {
            if (FunctionStack.isNetworkConnected(this.mContext)) {
                LocalLog.writeLog(TAG, "is connected to network:" + true, null);
                // The && short-circuits, so checkFeasibility, which changes the stored counter, is
                // only reached once the hour test has passed.
                if (checkForPending() && checkFeasibility()) {
                    checkStatusOfMyTrenderTracking(this.mContext);
                }
            }
        }
    }


    /**
     * Returns true when the current hour is after NOTIFICATION_START_TIME. Pattern "kk" gives
     * hours 1–24, so midnight reads as 24 and also passes. For example, 18:05 gives "18", so it
     * returns true, while 09:00 gives "09" (9), so it returns false.
     */
    private boolean checkForPending() {
        LocalLog.writeLog(TAG, " CheckForDayTimeOnly ", null);
        String dateString = new SimpleDateFormat("kk").format(new Date());
        Log.e("Date 24", dateString);
        int currentTime = Integer.parseInt(dateString);
        LocalLog.writeLog(TAG, " currentTime " + currentTime, null);
        LocalLog.writeLog(TAG, " 6 < currentTime && currentTime < 23 " + currentTime, null);
        return (NOTIFICATION_START_TIME < currentTime);

    }


    /**
     * Returns true when no fire time is stored (the text "null") or when at least
     * GAP_BTWEEN_TO_NOT hours have passed since the stored millisecond value. Long.parseLong
     * throws on any other non-numeric text.
     */
    private boolean CheckLastNotificationFireTime() {

        boolean value = true;
        LocalLog.writeLog(TAG, "CheckLastNotificationFireTime:", null);
        String lastNotFired = FunctionStack.getSharedString(mContext, LAST_NOT_FIRED);
        LocalLog.writeLog(TAG, "lastNotFired:" + lastNotFired, null);

        if (lastNotFired.equalsIgnoreCase("null")) {
            return true;
        }

        long lastNotFiredTimeInMillis = Long.parseLong(lastNotFired);
        long currenTimeInMillis = System.currentTimeMillis();

        long differenceInMillis = currenTimeInMillis - lastNotFiredTimeInMillis;
        LocalLog.writeLog(TAG, "differenceInMillis:" + differenceInMillis, null);
        // With a gap of 3 this is 10,800,000 ms, which fits in an int. A difference of 2 hours
        // (7,200,000 ms) therefore returns false, and 3 hours or more returns true.
        long timeInterval = 1000 * 60 * 60 * GAP_BTWEEN_TO_NOT;

        value = (differenceInMillis < timeInterval) ? false : true;
        return value;
    }

    /**
     * "kk" yields the hour as 1–24. With bounds 17 and 19 both exclusive, only times from 18:00 to
     * 18:59 pass. At 17:59 the hour is 17 and at 19:00 it is 19, so both fail.
     */
    private boolean CheckForDayTimeOnly() {
        LocalLog.writeLog(TAG, " CheckForDayTimeOnly ", null);
        String dateString = new SimpleDateFormat("kk").format(new Date());
        Log.e("Date 24", dateString);
        int currentTime = Integer.parseInt(dateString);
        LocalLog.writeLog(TAG, " currentTime " + currentTime, null);
        LocalLog.writeLog(TAG, NOTIFICATION_START_TIME + "< " + currentTime + "&& " + currentTime + "<" + NOTIFICATION_END_TIME, null);
        Log.i("Day Time", NOTIFICATION_START_TIME + "< " + currentTime + "&& " + currentTime + "<" + NOTIFICATION_END_TIME);

        return (NOTIFICATION_START_TIME < currentTime && currentTime < NOTIFICATION_END_TIME);

    }


    /**
     * Reads the saved JSON array of objects and collects every key of every object as a candidate,
     * without filtering. Each value is parsed as a date only for the log lines. A malformed array
     * is caught, and then no notification is attempted.
     */
    void checkStatusOfMyTrenderTracking(Context mContext) {
        LocalLog.writeLog(TAG, " onCreate() ", null);
        if (!FunctionStack.getSharedString(mContext, "SP_KEY_DATE_FOR_SELECTED_CATEGORIES").equals("null")) {
            String myTrenderTrackingList = FunctionStack.getSharedString(mContext, "SP_KEY_DATE_FOR_SELECTED_CATEGORIES");
            try {
                JSONArray jsonArray = new JSONArray(myTrenderTrackingList);
                ArrayList<String> unSeenCategory = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    Iterator<String> keys = jsonObj.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        String mapValue = jsonObj.getString(key);
                        Log.e("FeedAppDate", "olddate-oldDateAfterFormat-CurrentDate :: " + mapValue + "-" + getOldDateAfterVerifyFormat(mapValue) + "-" + getCurrentDateAndTime());
                        LocalLog.writeLog(TAG, " olddate-oldDateAfterFormat-CurrentDate : " + mapValue + "-" + getOldDateAfterVerifyFormat(mapValue) + "-" + getCurrentDateAndTime(), null);

                        // Keys are expected in "subcategory:maincategory" form. createNotification
                        // splits them on ":" and reads both parts.
                        unSeenCategory.add(key);
                    }
                }
                Log.e(TAG, " Size" + unSeenCategory.size());
                LocalLog.writeLog(TAG, " Size of Unseen category :" + unSeenCategory.size(), null);

                // Candidates keep the array order and each object's key order. createNotification
                // takes the first one that passes its checks.
                createNotification(mContext, unSeenCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Formats now as "yyyy-MM-dd" and parses it back, which drops the time and gives local
     * midnight of today. On a parse failure it returns null.
     */
    Date getCurrentDate() {
        Date sourceDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat destinationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDateStringAfterFormat = destinationDate.format(new Date());
        Log.v("Current Date String is:", "" + currentDateStringAfterFormat);
        try {

            sourceDate = sdf.parse(currentDateStringAfterFormat);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        LocalLog.writeLog(TAG, " olddate" + sourceDate, null);

        return sourceDate;
    }


    /**
     * Adds 86,400,000 ms, which is one day and fits in an int. checkFeasibility stores this value
     * to push the counter's date into tomorrow once the daily limit is used.
     */
    public long getNextDateInMillisecond() {
        long currenTimeInMillis = System.currentTimeMillis();
        long nextDateInMillis = currenTimeInMillis + (1000 * 60 * 60 * 24);
        return nextDateInMillis;

    }


    /**
     * Formats and reparses at second precision, so milliseconds are dropped. For example,
     * 12:00:05.789 becomes 12:00:05.000. It returns null only if the parse fails.
     */
    Date getCurrentDateAndTime() {

        Date sourceDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String currentDateStringAfterFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        Log.v("Current Date String is:", "" + currentDateStringAfterFormat);
        try {

            sourceDate = sdf.parse(currentDateStringAfterFormat);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        LocalLog.writeLog(TAG, " olddate" + sourceDate, null);
        return sourceDate;
    }


    /**
     * Parses the text form that Date.toString produces, in English. Text in any other form logs
     * the exception and yields null.
     */
    Date getOldDateAfterVerifyFormat(String mapValue) {

        LocalLog.writeLog(TAG, " olddate" + mapValue, null);
        Date sourceDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        try {
            sourceDate = sdf.parse(mapValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sourceDate;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. onCreate then runs
     * again and starts a fresh timer.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "onDestroy", Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks one candidate category, then, if online, starts an async feed fetch whose reply goes
     * to MyHandler. If every candidate is skipped, the selection fields keep their earlier values,
     * so getFormattedUrl may return null and nothing is fetched.
     */
    void createNotification(Context context, ArrayList<String> unSeenCategory) {
        LocalLog.writeLog(TAG, " createNotification() " + unSeenCategory, null);
        Log.e(TAG, "createNotification");
        String lastCategoryUsed = FunctionStack.getSharedString(mContext, IS_TIME_USED_CATEGORY);
        // pick the first category that was not the last one used
        for (int index = 0; index < unSeenCategory.size(); index++) {
            // Precondition: every key contains a ":", because preValue[1] is read unconditionally.
            // The subCategory field is overwritten on every pass and ends as the last key
            // inspected.
            String[] preValue = unSeenCategory.get(index).split(":");
            subCategory = preValue[0];
            String mainCategory = preValue[1];
            //check for personalised
            if (mainCategory.contains("Personalise") && !lastCategoryUsed.contains(subCategory)) {
                // The skip test is a substring test on the last used name. For example, if the
                // last one was "Football", a candidate "Foot" is also skipped.
                isPersonliseCategory = true;
                subCategoryPer = subCategory;
                break;
            } else if (!lastCategoryUsed.contains(subCategory)) {
                subCateForNoti = subCategory;
                mainCategoryNoti = mainCategory;
                isPersonliseCategory = false;
                break;
            }
        }

        // Fetch feed
        if (FunctionStack.isNetworkConnected(context)) {
            // Building the URL also records the chosen subcategory as last used and clears the
            // selection, so each pick is consumed once.
            String dataHit = getFormattedUrl(context);
            LocalLog.writeLog(TAG, " before intent serice ", null);
            if (dataHit != null) {
                // new Handler() binds to the calling thread's Looper. The timer callbacks run on
                // the thread that created the timer, and MyHandler later runs parseResult on that
                // same thread.
                MyHandler myHandler = new MyHandler();
                MyIntentService.startFetchFeed(context, new Messenger(myHandler), dataHit);
                LocalLog.writeLog(TAG, " after intnet service", null);
            }
        }

    }

    /**
     * Prefers the personalised pick, which becomes a search URL, as long as it differs, ignoring
     * case, from the last used category. Otherwise it builds a top-feeds URL from the main and sub
     * category. Returns null when neither pick is set or a lookup throws.
     */
    private String getFormattedUrl(Context context) {

        String url = null;
        try {
            String country = FunctionStack.getSharedString(context, "SELECTED_COUNTRY");
            String media = FunctionStack.getFeedTypes(context);
            String lastCategoryUsed = FunctionStack.getSharedString(mContext, IS_TIME_USED_CATEGORY);
            // Only one branch runs. Whichever branch runs stores its subcategory under
            // IS_TIME_USED_CATEGORY and nulls its fields.
            if (subCategoryPer != null && !lastCategoryUsed.equalsIgnoreCase(subCategoryPer)) {

                url = GetSearchUrl(subCategoryPer);
                FunctionStack.setSharedString(context, IS_TIME_USED_CATEGORY, subCategoryPer);
                subCategoryPer = null;
            } else if (mainCategoryNoti != null && subCateForNoti != null) {
                // Values are joined as they are, without URL encoding, so any reserved characters
                // in the country, media or category text go into the query unchanged.
                url = Webservices.BASE_URL + "api/feeds/top?country=" + country + "&media=" + media + "&category=" + mainCategoryNoti + "&subcategory=" + subCateForNoti + "&page=" + "0";
                FunctionStack.setSharedString(context, IS_TIME_USED_CATEGORY, subCateForNoti);
                subCateForNoti = null;
                mainCategoryNoti = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return url;
    }

    /**
     * Builds the search endpoint with Uri.Builder, which encodes each query value. A search text
     * with a space, such as "Cricket World", becomes "Cricket%20World". Returns null if building
     * fails.
     */
    private String GetSearchUrl(String searchText) {
        String searchUrl = null;
        try {
            final Uri.Builder uri = Uri.parse(Webservices.BASE_URL).buildUpon();

            uri
                    .appendPath("api").appendPath("search")
                    .appendQueryParameter("country", "undefined")
                    .appendQueryParameter("media", "photo,video,link")
                    .appendQueryParameter("category", "undefined")
                    .appendQueryParameter("timelimit", "undefined")
                    .appendQueryParameter("page", "0")
                    .appendQueryParameter("sortby", "t")
                    .appendQueryParameter("searchtext", searchText);

            searchUrl = uri.build().toString();

        } catch (Exception e) {
            LocalLog.writeLog(TAG, "GetSearchUrl ", e);
        }
        return searchUrl;
    }

    /**
     * Downloads one image off the main thread and, in onPostExecute on the main thread, builds and
     * posts the big-picture notification. Fields carry the feed item's data from parseResult
     * through to the notification.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        Bitmap bitmap = null;
        String message;
        private long likeCount;
        String id, feedtype, mediaType;
        JSONObject jsonObject;
        Context context;


        LoadImageTask(Context context, JSONObject jsonObject, String message, String id, String feedtype, long likeCount, String mediaType) {
            this.context = context;
            this.jsonObject = jsonObject;
            this.message = message;
            this.id = id;
            this.feedtype = feedtype;
            this.mediaType = mediaType;
            this.likeCount = likeCount;
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            try {
                // A bad URL such as "NA" makes new URL throw MalformedURLException, which is an
                // IOException. The method then returns null and no notification is posted.
                bitmap = BitmapFactory.decodeStream((InputStream) FirebasePerfUrlConnection.getContent(new URL(args[0])));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A failed download or decode gives a null image, and the whole notification is
            // skipped. In that case no preference is updated either.
            if (image != null) {
                long when = System.currentTimeMillis();
                String trendingText = "";
                FunctionStack.formatCount(likeCount);
                trendingText = ("Trending in " + subCategory);

                if (context != null) {
                    final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    String fileName = "";
                    try {
                        // The saved file name is passed to the detail screens as "photourl". If
                        // saving throws, it stays "" and the notification still goes ahead.
                        fileName = FunctionStack.saveSharedImage(context, image, id, false);
                    } catch (Exception e) {
                    }

                    // getReadyIntent returns null on malformed JSON or an unmatched video feed
                    // type. In that case nothing is posted and the last id and fire time stay as
                    // they were.
                    final Intent intent = getReadyIntent(context, jsonObject, fileName);
                    // set notification
                    if (intent != null) {
                        intent.putExtra("comesFromNotif", true);
                        // Adding the timestamp makes each intent's action unique. Otherwise
                        // PendingIntent.getActivity with request code 0 and FLAG_UPDATE_CURRENT
                        // would match an earlier notification's intent and overwrite its extras.
                        intent.setAction("com.app.feedapp" + when);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // A random id from 1 to 1000, posted under the tag "FeedApp". A repeated
                        // id replaces the earlier notification with that tag and id.
                        final int notificationId = new Random().nextInt(1000) + 1;
                        final PendingIntent notiPandingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // set Bitmap
                        NotificationCompat.BigPictureStyle bigpicstyle = new NotificationCompat.BigPictureStyle();
                        bigpicstyle.setBigContentTitle(message);
                        bigpicstyle.setSummaryText(trendingText);
                        bigpicstyle.bigPicture(image);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        notificationBuilder.setColor(context.getResources().getColor(R.color.ColorRED));
                        Notification mNotification = notificationBuilder.setAutoCancel(true).setContentTitle(message)
                                .setContentText(trendingText)
                                .setContentIntent(notiPandingIntent)
                                .setPriority(PRIORITY_HIGH)
                                .setLargeIcon(image)
                                .setSmallIcon(getNotificationIcon())
                                .setWhen(when)
                                .setStyle(bigpicstyle)
                                .build();

                        // Sets auto-cancel, sound and vibration on the built object, in addition
                        // to the builder calls.
                        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                        mNotification.defaults |= Notification.DEFAULT_SOUND;
                        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
                        mNotifyManager.notify("FeedApp", notificationId, mNotification);
                        // These are written only after notify succeeds. parseResult reads the id
                        // to avoid repeats, and CheckLastNotificationFireTime reads the time as
                        // milliseconds.
                        FunctionStack.setSharedString(mContext, IS_TIME_USED_ID, id);
                        FunctionStack.setSharedString(mContext, LAST_NOT_FIRED,String.valueOf(getCurrentDateAndTime().getTime()));


                    }
                }
            }
        }
    }

    /**
     * Starts LoadImageTask with the image URL. The task must be created and executed on a thread
     * with a Looper for its callback to reach the main thread, and any failure to start it is only
     * logged.
     */
    public void generateNotification(Context context, String id, String message, String url, JSONObject jsonObject, String feedType, long likeCount, String mediaType) {
        try {
            new LoadImageTask(context, jsonObject, message, id, feedType, likeCount, mediaType).execute(url);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Chooses the screen a tap opens by reading "mediaType" and, for videos, "feedType".
     * "mediaType" and "postedTimestamp" are required, and a missing one throws JSONException,
     * which is logged and yields null. Optional fields fall back to "", "NA", false or "photo".
     */
    private Intent getReadyIntent(Context mContext, JSONObject jsonObject, String fileName) {
        Intent intent = null;
        try {
            Context context = null;

            String sourceLink = jsonObject.has("sourceLink") ? jsonObject.getString("sourceLink") : "";
            String mediaType = jsonObject.getString("mediaType");
            boolean shouldOpenInNewWindow = false;
            shouldOpenInNewWindow = jsonObject.has("is_newWindow") ? jsonObject.getBoolean("is_newWindow") : false;
            String photourl = jsonObject.has("imageURL") ? jsonObject.getString("imageURL") : "NA";
            String postedTimeStamp = jsonObject.getString("postedTimestamp");
            String feedType = jsonObject.has("feedType") ? jsonObject.getString("feedType") : "photo";
            String agoString = getAgoString(feedType, postedTimeStamp);
            if (mediaType == null) {
                intent = new Intent(this.mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            } else {

                // Matching is case-sensitive. "photo", "link" and "video" have their own handling,
                // and any other value opens FeedDetailActivity.
                switch (mediaType) {
                    case "photo":
                        intent = HandlePhotoMedia(photourl, jsonObject, agoString, "", shouldOpenInNewWindow, fileName);
                        break;


                    case "link":
                        context = this.mContext.getApplicationContext();
                        intent = new Intent(context, SmartFeedViewActivity.class);
                        intent.putExtra("JSONObjectInString", jsonObject.toString());
                        intent.putExtra("isComeFromSerchActivity", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("MainCategoryName", "");
                        intent.putExtra("SubCategoryName", "");
                        break;
                    case "video":
                        // Only the five listed feed types are handled. Any other feedType,
                        // including the "photo" default, leaves intent null, so no notification is
                        // posted for that item.
                        switch (feedType) {
                            case "Facebook":
                                intent = HandleFacebookVideo(shouldOpenInNewWindow, agoString, jsonObject, fileName, "");

                                break;
                            case "Twitter":
                                intent = HandleTwitterVideo(shouldOpenInNewWindow, agoString, jsonObject, fileName, "");

                                break;
                            case "Instagram":
                                intent = HandleInstaVideo(shouldOpenInNewWindow, agoString, jsonObject, fileName, "");

                                break;
                            case "Reddit":
                                intent = HandleRedditVideo(shouldOpenInNewWindow, agoString, jsonObject, fileName, "");

                                break;
                            case "Youtube":
                                intent = HandleYoutubeVideo(sourceLink, jsonObject, "", shouldOpenInNewWindow, "", agoString);
                                break;


                        }
                        break;
                    default:
                        intent = new Intent(this.mContext.getApplicationContext(), FeedDetailActivity.class);
                        intent.putExtra("isComeFromSerchActivity", false);
                        intent.putExtra("JSONObjectInString", jsonObject.toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                        intent.putExtra("photourl", fileName);
                        intent.putExtra("agoString", agoString);
                        intent.putExtra("MainCategoryName", "");
                        intent.putExtra("SubCategoryName", "");
                        break;
                }
            }
        } catch (JSONException e) {
            LocalLog.writeLog(TAG, "getReadyIntent :", e);
        }
        return intent;
    }

    /**
     * Opens the in-app player only for a non-YouTube direct video link when not logged in and not
     * forced to a new window. A YouTube source opens YouTubeVideoActivity unless a new window is
     * requested. Everything else opens FeedDetailActivity.
     */
    private Intent HandleFacebookVideo(boolean shouldOpenInNewWindow, String agoString, JSONObject jsonObject, String fileName, String subCategoryName) {
        Intent intent = null;
        String sourceUrl = null;
        boolean isYoutube = false, isVideoLink = false;
        try {

            sourceUrl = jsonObject.has("source") ? jsonObject.getString("source") : null;
            isYoutube = (sourceUrl != null && sourceUrl.contains("youtu.be/")) || (sourceUrl != null && sourceUrl.contains("youtube.com/"));
            isVideoLink = FunctionStack.isVideoUrl(sourceUrl);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
        }
        //If video can be played in the in-app player
        try {

            // isYoutube is a substring test on "youtu.be/" or "youtube.com/". Both flags stay
            // false if reading "source" failed.
            if (!isYoutube && !FunctionStack.isFacebookLoggedIn() && !shouldOpenInNewWindow && isVideoLink) {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            } else if (isYoutube && !shouldOpenInNewWindow) {
                URI uri = new URI(sourceUrl);
                String path = uri.getPath();
                String[] idStr = path.split("/");
                String id = idStr[idStr.length - 1];
                intent = new Intent(mContext.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("yotubeVideoId", id);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            } else {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");


            }

        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
        }
        return intent;
    }

    /**
     * Falls back to FeedDetailActivity when there is no usable image URL (null or "NA") or when
     * FunctionStack.isFacebookLoggedIn() is true. Otherwise it opens
     * FeedDetailsFbImageVideoActivity with zero duration and height.
     */
    private Intent HandlePhotoMedia(String photourl, JSONObject jsonObject, String agoString, String subCategoryName, boolean shouldOpenInNewWindow, String fileName) {
        Intent intent = null;
        if (photourl == null || photourl.equalsIgnoreCase("NA") || FunctionStack.isFacebookLoggedIn()) {
            intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
            intent.putExtra("JSONObjectInString", jsonObject.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isComeFromSerchActivity", false);
            intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
            intent.putExtra("photourl", fileName);
            intent.putExtra("MainCategoryName", "");
            intent.putExtra("SubCategoryName", "");
        } else {

            intent = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("jsonFeedObject", jsonObject.toString());
            intent.putExtra("agoString", agoString);
            intent.putExtra("photourl", fileName);
            intent.putExtra("MainCategoryName", "");
            intent.putExtra("SubCategoryName", subCategoryName);
            intent.putExtra("duration", 0);
            intent.putExtra("newHeight", 0);
        }
        return intent;
    }

    /**
     * Same routing as the other video handlers, but a YouTube source opens YouTubeVideoActivity
     * even when a new window is requested. Its id is extracted through several URL forms.
     */
    private Intent HandleRedditVideo(boolean shouldOpenInNewWindow, String agoString, JSONObject jsonObject, String fileName, String subCategoryName) {
        Intent intent = null;
        String sourceUrl = null;
        boolean isYoutube = false, isVideoLink = false;
        try {

            sourceUrl = jsonObject.has("source") ? jsonObject.getString("source") : null;
            isYoutube = (sourceUrl != null && sourceUrl.contains("youtu.be/")) || (sourceUrl != null && sourceUrl.contains("youtube.com/"));
            isVideoLink = FunctionStack.isVideoUrl(sourceUrl);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling twitter feed click", e);
        }

        try {

            //If video can be played in the in-app player
            if (!isYoutube && !shouldOpenInNewWindow && isVideoLink) {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);


            } else if (isYoutube) {
                String videoId = null;
                if (sourceUrl.contains("?v=")) {
                    String result = URLDecoder.decode(sourceUrl, "UTF-8");
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(result);
                    videoId = sanitizer.getValue("v");
                    int i = videoId.indexOf("?");
                    if (i != -1) {
                        videoId = videoId.substring(0, i);
                    }
                } else {
                    // A missing "amp;u" parameter, or a missing "v" inside it, leads to an
                    // exception through the null value. The catch then falls back to the last path
                    // segment.
                    try {
                        String result = URLDecoder.decode(sourceUrl, "UTF-8");
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(result);
                        // After decoding, an escaped "&amp;u=" shows up as a parameter named
                        // "amp;u". Its value is itself a URL carrying "v".
                        String k = sanitizer.getValue("amp;u");
                        sanitizer = new UrlQuerySanitizer(k);
                        videoId = sanitizer.getValue("v");
                        int i = videoId.indexOf("?");
                        if (i != -1) {
                            videoId = videoId.substring(0, i);
                        }

                    } catch (Exception e) {
                        URI uri = new URI(sourceUrl);
                        String path = uri.getPath();
                        String[] idStr = path.split("/");
                        videoId = idStr[idStr.length - 1];
                    }


                }

                intent = new Intent(mContext.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.putExtra("yotubeVideoId", videoId);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
            } else {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
        }
        return intent;
    }

    /**
     * Routing matches HandleRedditVideo, except that the YouTube id is always taken as the last
     * path segment of the source URL.
     */
    private Intent HandleTwitterVideo(boolean shouldOpenInNewWindow, String agoString, JSONObject jsonObject, String fileName, String subCategoryName) {
        Intent intent = null;

        String sourceUrl = null;
        boolean isYoutube = false, isVideoLink = false;
        try {

            sourceUrl = jsonObject.has("source") ? jsonObject.getString("source") : null;
            isYoutube = (sourceUrl != null && sourceUrl.contains("youtu.be/")) || (sourceUrl != null && sourceUrl.contains("youtube.com/"));


            isVideoLink = FunctionStack.isVideoUrl(sourceUrl);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling twitter feed click", e);
        }
        try {
            //If video can be played in the in-app player
            if (!isYoutube && !shouldOpenInNewWindow && isVideoLink) {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);


            } else if (isYoutube) {
                // A URISyntaxException here is caught below and leaves intent null, so no
                // notification is posted.
                URI uri = new URI(sourceUrl);
                String path = uri.getPath();
                String[] idStr = path.split("/");
                String id = idStr[idStr.length - 1];

                intent = new Intent(mContext.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.putExtra("yotubeVideoId", id);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
            } else {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
        }
        return intent;
    }

    /**
     * Same routing and YouTube id extraction as HandleTwitterVideo. Only the log text differs.
     */
    private Intent HandleInstaVideo(boolean shouldOpenInNewWindow, String agoString, JSONObject jsonObject, String fileName, String subCategoryName) {
        Intent intent = null;
        String sourceUrl = null;
        boolean isYoutube = false, isVideoLink = false;
        try {

            sourceUrl = jsonObject.has("source") ? jsonObject.getString("source") : null;
            isYoutube = (sourceUrl != null && sourceUrl.contains("youtu.be/")) || (sourceUrl != null && sourceUrl.contains("youtube.com/"));
            isVideoLink = FunctionStack.isVideoUrl(sourceUrl);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling insta feed click", e);
        }
        try {
            //If video can be played in the in-app player
            if (!isYoutube && !shouldOpenInNewWindow && isVideoLink) {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailsFbImageVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("jsonFeedObject", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);


            } else if (isYoutube) {
                URI uri = new URI(sourceUrl);
                String path = uri.getPath();
                String[] idStr = path.split("/");
                String id = idStr[idStr.length - 1];

                intent = new Intent(mContext.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.putExtra("yotubeVideoId", id);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", subCategoryName);
            } else {
                intent = new Intent(mContext.getApplicationContext(), FeedDetailActivity.class);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "While handling Facebook feed click", e);
        }
        return intent;
    }

    /**
     * The parameter order differs from the other handlers: the link comes first and agoString
     * last. The caller passes "" as fileName, so the fallback screen gets an empty "photourl".
     */
    private Intent HandleYoutubeVideo(String sourceLink, JSONObject jsonObject, String subCategoryName, boolean shouldOpenInNewWindow, String fileName, String agoString) {
        Intent intent = null;
        try {
            // The YouTube screen is used only for a link with a "v=" id.
            if (sourceLink != null && sourceLink.contains("v=") && FunctionStack.isPackageInstalled("com.google.android.youtube", mContext) && FunctionStack.isAppEnabled(mContext, "com.google.android.youtube")) {
                // The id is the text after the first "v=", e.g. "...watch?v=abc123" gives
                // "abc123", including any trailing parameters.
                String id_yt[] = sourceLink.split("v=");

                // A link with "v=" as its very last text splits into a single element, and this
                // read then throws. The catch logs the exception and returns null.
                String id = id_yt[1];
                intent = new Intent(mContext.getApplicationContext(), YouTubeVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.putExtra("agoString", agoString);
                intent.putExtra("yotubeVideoId", id);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");

            } else {
                // Does not Having youtube app installed
                Context context = mContext.getApplicationContext();
                intent = new Intent(context, FeedDetailActivity.class);
                intent.putExtra("isComeFromSerchActivity", false);
                intent.putExtra("JSONObjectInString", jsonObject.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("shouldOpenInNewWindow", shouldOpenInNewWindow);
                intent.putExtra("photourl", fileName);
                intent.putExtra("agoString", agoString);
                intent.putExtra("MainCategoryName", "");
                intent.putExtra("SubCategoryName", "");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return intent;
    }

    /**
     * From Lollipop on, the small icon uses the separate app-logo drawable. Older versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {
        int value = R.drawable.ic_launcher;
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (useWhiteIcon) {
            value = R.drawable.ic_app_logo;
        }
        return value;
    }


    /**
     * Maps exactly "gags" (case-sensitive) to "pranks" and returns any other value unchanged. A
     * null argument throws.
     */
    String getUpdatedSubcategory(String s) {
        if (s.equals("gags")) {
            s = "Pranks";
            return s.toLowerCase();
        } else {
            return s;
        }

    }


    /**
     * Receives the fetch result sent back through the Messenger. The JSON text is under "PARAM2",
     * and a missing value is ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            try {
                LocalLog.writeLog(TAG, " MyHandler  :" + message, null);

                String result = message.getData().getString("PARAM2");
                if (result != null) {
                    parseResult(mContext, result);
                }

            } catch (Exception e) {
                LocalLog.writeLog(TAG, " In MyHandler", e);
            }
        }
    }

    /**
     * Turns the fetched JSON array into at most one notification. It picks a position, then skips
     * the item if it is live or was the last one shown. A malformed array or missing required
     * field is caught, and no notification is made.
     */
    private void parseResult(Context context, String result) {
        Log.e("JSON String", "JSON String " + result);
        try {
            Log.e(TAG, "parseResult : " + result);
            JSONArray dataArray = new JSONArray(result);
            if (dataArray.length() > 0) {
                int pos = getPostionFronJson(dataArray, context);
                // Compared ignoring case with the chosen item's id, so an item is not notified
                // twice in a row.
                String lastUsedId = FunctionStack.getSharedString(mContext, IS_TIME_USED_ID);

                JSONObject jsonObject = dataArray.getJSONObject(pos);
                String id = jsonObject.getString("id");
                boolean livestatus = false;
                try {
                    livestatus = jsonObject.getBoolean("liveStatus");
                } catch (Exception e) {
                }
                // A missing or non-boolean "liveStatus" leaves livestatus false, so such items are
                // treated as not live.
                if (!livestatus && !lastUsedId.equalsIgnoreCase(id)) {
                    String title;
                    title = jsonObject.getString("title");
                    String imageURL = jsonObject.has("imageURL") ? jsonObject.getString("imageURL") : "NA";
                    String type = jsonObject.getString("feedType");
                    String mediaType = jsonObject.getString("mediaType");
                    // The like count defaults to 1000 when "LC" is absent, and a stored 0 becomes
                    // 10. A non-numeric "LC" throws NumberFormatException, which is not a
                    // JSONException.
                    long LC = 1000;
                    if (jsonObject.has("LC")) {
                        // if 0 the put 10 in order to show in notification
                        LC = Long.parseLong(jsonObject.getString("LC"));
                        if (LC == 0l)
                            LC = 10;
                    }
                    Log.e(TAG, "Before noti : ");
                    generateNotification(context, id, title, imageURL, jsonObject, type, LC, mediaType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // first feed that is a video or matches the selected country, otherwise the first one
    private int getPostionFronJson(JSONArray dataArray, Context context) {
        // Returns the first index whose item is a video (compared ignoring case) or, for a
        // personalised pick only, matches the selected country. If none matches, or an exception
        // stops the loop, it returns the match found so far, otherwise 0.
        int finalPos = 0;
        try {
            if (dataArray != null) {
                for (int pos = 0; pos < dataArray.length(); pos++) {
                    JSONObject jsonObject = dataArray.getJSONObject(pos);
                    boolean IS_VIDEO = jsonObject.getString("mediaType").equalsIgnoreCase("Video");
                    String itemCountry = null;
                    String defualtCountry = null;

                    defualtCountry = FunctionStack.getSharedString(mContext, "SELECTED_COUNTRY");
                    if (jsonObject.has("CN")) {
                        itemCountry = jsonObject.getString("CN");
                    } else {
                        itemCountry = defualtCountry;
                    }

                    // A comma list needs an exact element match. For example, "IN,US" matches a
                    // stored "US", but " US" with a leading space would not.
                    if (itemCountry.contains(",")) {
                        List<String> countryArray = Arrays.asList(itemCountry.split(","));

                        if ((isPersonliseCategory && countryArray.contains(defualtCountry)) || IS_VIDEO) {
                            finalPos = pos;
                            break;
                        }
                    } else {
                        // Quotes are stripped from both values, and the test is a substring test.
                        // For example, "\"US\"" becomes "US" and matches a stored "US".
                        itemCountry = itemCountry.replaceAll("\"", "");
                        defualtCountry = defualtCountry.replaceAll("\"", "");
                        if ((isPersonliseCategory && defualtCountry.contains(itemCountry)) || IS_VIDEO) {
                            finalPos = pos;
                            break;
                        }

                    }

                }
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        return finalPos;
    }


    // limits notifications per day using the stored "count##timestamp" value
    private boolean checkFeasibility() {

        // Returns whether a notification slot is free today and updates the stored "count##millis"
        // value as a side effect. Unparseable text resets the value to "1##now" and passes.
        boolean retVal = false;
        try {
            LocalLog.writeLog(TAG, "checkFeasibility:", null);

            // The default when nothing is stored is "1##now", so the first check sees count 1 on
            // today's date.
            String sp_value = getNotificationInfo();

            if (!sp_value.equalsIgnoreCase("null")) {
                int count = 1;
                try {
                    String dTime = null;
                    int dateDiff;
                    try {
                        String[] res = sp_value.split("##");
                        dTime = res[1];
                        count = Integer.parseInt(res[0]);
                        LocalLog.writeLog(TAG, "count:" + count, null);


                        // Both sides are cut to local midnight, so compareTo gives 0 on the same
                        // day, a positive value on a later day, and a negative value while the
                        // stored date lies in the future.
                        Date lastDate = dateInFormat(getDateFromMilliSecond(Long.parseLong(dTime)));
                        LocalLog.writeLog(TAG, "previousDate:" + lastDate, null);

                        Date currentDate = dateInFormat(getDateFromMilliSecond(System.currentTimeMillis()));
                        LocalLog.writeLog(TAG, "currentDate:" + currentDate, null);


                        dateDiff = currentDate.compareTo(lastDate);
                        LocalLog.writeLog(TAG, "dateDiff:" + dateDiff, null);

                    } catch (Exception e) {
                        LocalLog.writeLog(TAG, "exception in checkfeasibility:" + e.toString(), null);

                        // On bad data the counter restarts at 1 for today, and dateDiff 1 takes
                        // the "new day" branch below.
                        StoreNotificationInfo(System.currentTimeMillis(), 1);
                        dateDiff = 1;
                    }

                    // With a limit of 1, "1##today" passes and stores "1##tomorrow". Further
                    // checks today see a future date (dateDiff below 0) and return false until
                    // tomorrow.
                    if (dateDiff == 0) {
                        retVal = (count <= getNumberOfNotiDay());
                        if (retVal) {

                            // With a limit of 3, successive passes today store counts 2 and 3, and
                            // the third pass pushes the date to tomorrow. That allows three passes
                            // per day.
                            if (count == getNumberOfNotiDay()) {
                                StoreNotificationInfo(getNextDateInMillisecond(), 1);
                            } else {
                                StoreNotificationInfo(System.currentTimeMillis(), count + 1);
                            }
                        }
                    } else if (dateDiff > 0) {
                        // On a new day the count restarts at 1 and the check passes.
                        StoreNotificationInfo(System.currentTimeMillis(), 1);
                        retVal = true;
                    }


                } catch (Exception e) {
                    LocalLog.writeLog(TAG, "checkFeasibility :", e);
                    return false;
                }
            }
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "checkFeasibility :", e);
            return false;
        }

        return retVal;
    }

    /**
     * Formats as "yyyyMMdd" and parses back, dropping the time of day in the default time zone. On
     * a parse failure it returns the input unchanged.
     */
    private Date dateInFormat(Date date) {
        Date d = date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            String dateString = sdf.format(date);
            d = sdf.parse(dateString);
        } catch (ParseException e) {

        }
        return d;
    }

    /**
     * Reads the stored count and, on the same day, returns count + 1, wrapping to 0 once the limit
     * is reached. For example, with a limit of 1 and count 1 it returns 0.
     */
    private int getCount() {
        String sp_value = getNotificationInfo();
        String dTime = null;
        int count = 0;
        if (!sp_value.equalsIgnoreCase("null")) {
            String[] res = sp_value.split("##");
            dTime = res[1];
            count = Integer.parseInt(res[0]);

            Date date = (FunctionStack.parseDate(dTime, "yyyy-MM-dd"));
            Date date1 = (FunctionStack.parseDate(convertDateToString(getCurrentDate()), "yyyy-MM-dd"));
            int dateDiff = date1.compareTo(date);

            if (dateDiff == 0) {
                count = (count >= getNumberOfNotiDay()) ? 0 : count + 1;

            }
        }
        Log.i("Count", "" + count);
        return count;
    }

    /**
     * Stores "count##millis". For example, howMony 2 with millis 5000 is written as "2##5000".
     */
    public void StoreNotificationInfo(long currentDate, int howMony) {
        LocalLog.writeLog(TAG, "StoreNotificationInfo: howMony :" + howMony, null);
        String sp_value = "" + howMony + "##" + currentDate;
        FunctionStack.setSharedString(mContext, NOTI_INFO, sp_value);
    }

    /**
     * Reads the counter straight from the "myPrefs" preferences file. A missing value or any
     * failure yields "1##" plus the current time, so a first run counts as one notification today.
     */
    public String getNotificationInfo() {
        String sp_value;
        try {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "myPrefs", Context.MODE_PRIVATE);
            sp_value = prefs.getString(NOTI_INFO, "1##" + System.currentTimeMillis());
            LocalLog.writeLog(TAG, " getNotificationInfo : sp_val:" + sp_value, null);
        } catch (Exception e) {
            sp_value = "1##" + System.currentTimeMillis();
            e.printStackTrace();
        }
        return sp_value;
    }

    /**
     * Formats as "yyyy-MM-dd" in the US locale. A failure, such as a null date, is logged and
     * returns null.
     */
    public String convertDateToString(Date date) {
        String text = null;
        try {
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            text = df2.format(date);
        } catch (Exception e) {
            LocalLog.writeLog(TAG, "convertDateToString", e);
        }
        return text;
    }

    /**
     * The limit comes from "NO_OF_NOTI_IN_DAY", or falls back to NUMBER_OF_NOTI_DAY when the value
     * is null or the text "null". Non-numeric text throws NumberFormatException. It also fills
     * mContext if it is still null.
     */
    public int getNumberOfNotiDay() {
        mContext = (mContext == null) ? getApplicationContext() : mContext;
        String dayCount = FunctionStack.getSharedString(mContext, "NO_OF_NOTI_IN_DAY");
        int val = (dayCount == null || dayCount.equalsIgnoreCase("null")) ? NUMBER_OF_NOTI_DAY : Integer.parseInt(dayCount);
        LocalLog.writeLog(TAG, "getNumberOfNotiDay:" + val, null);
        return val;
    }


    /**
     * Each listed feed type has its own timestamp pattern for parsing the item's time and the
     * current time. Any other or null type returns "", so the detail screens get an empty ago
     * text.
     */
    public String getAgoString(String type, String jsonDate) {
        String agoString = "";
        if (type != null && type
                .equalsIgnoreCase("Facebook")) {
            Date date = FunctionStack.parseDate(jsonDate, "yyyyy-MM-dd'T'HH:mm:ssZ");
            agoString = FunctionStack.timeAgo(date, FunctionStack.getCurrentDate("yyyyy-MM-dd'T'HH:mm:ssZ"));
        } else if (type != null && type
                .equalsIgnoreCase("Youtube")) {
            Date date = FunctionStack.parseDate(jsonDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            agoString = FunctionStack.timeAgo(date, FunctionStack.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        } else if (type != null && type
                .equalsIgnoreCase("Twitter")) {
            Date date = FunctionStack.parseDate(jsonDate, "EEE MMM dd HH:mm:ss Z yyyy");
            agoString = FunctionStack.timeAgo(date, FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy"));
        } else if (type != null && type
                .equalsIgnoreCase("Instagram")) {
            Date date = FunctionStack.parseDate(jsonDate, "EEE MMM dd HH:mm:ss Z yyyy");
            agoString = FunctionStack.timeAgo(date, FunctionStack.getCurrentDate("EEE MMM dd HH:mm:ss Z yyyy"));
        }
        return agoString;

    }

    /**
     * Wraps epoch milliseconds in a Date for dateInFormat in checkFeasibility.
     */
    public Date getDateFromMilliSecond(long dTime) {
        Date date = new Date(dTime);
        return date;
    }
}
