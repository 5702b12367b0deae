/*
 * Builds and posts one tray notification per pushed feed. Both public entry points end in
 * showNotificationMessage and differ only in whether an image is fetched first. That method
 * derives a numeric id from the feed id, wraps the caller's intent, chooses the expanded style by
 * whether a bitmap is present, stamps the post time parsed from the timestamp, and posts under a
 * fixed tag. isAppInForeground is a separate static check that needs no instance state.
 */
package com.app.FCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.storage.FunctionStack;
import com.app.trendis.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Posts a feed push to the tray. Each feed gets its own notification (and PendingIntent) keyed by
 * its id; the image style is used when the image can be downloaded, text otherwise.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();
    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Passes a null bitmap, so the notification always gets the big-text style.
     */
    public void showNotification(String feedType, String mediaType, String title, String feedId, String message, String timeStamp, Intent intent) {
        showNotificationMessage(feedType, title, feedId, message, timeStamp, intent, null);
    }

    /**
     * Downloads the image on the calling (FCM worker) thread.
     */
    public void showNotificationWithImage(String feedType, String mediaType, String title, String feedId, String message, String timeStamp, Intent intent, String imageUrl) {
        // getBitmapFromURL runs before anything is built and blocks until the download ends or
        // fails; a null result falls back to the text style, so a bad image URL still yields a
        // notification.
        showNotificationMessage(feedType, title, feedId, message, timeStamp, intent, getBitmapFromURL(imageUrl));
    }

    private void showNotificationMessage(String feedType, String title, String feedId, String message, String timeStamp, Intent intent, Bitmap bitmap) {
        // The hash of the feed id is both the notification id and the PendingIntent request code,
        // so a second push for the same feed replaces the earlier notification and its intent
        // instead of adding one.
        int notificationId = feedId.hashCode();
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new intent's
        // extras, so a tap opens the latest data for that feed.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(mContext.getResources().getColor(R.color.ColorRED))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(getNotificationIcon())
                .setWhen(getTimeMilliSec(feedType, timeStamp));
        // The same bitmap serves as the large icon and as the expanded picture; the title and
        // message are set again on the style because the expanded view shows the style's text.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bitmap);
            builder.setLargeIcon(bitmap).setStyle(bigPictureStyle);
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        Notification notification = builder.build();
        // The defaults are OR'd into the built notification, so sound and vibration are added to
        // the flags the builder set rather than replacing them.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is identified by the tag and id together, so replacement happens only for
        // the same feed id under this tag.
        notificationManager.notify("FeedApp", notificationId, notification);
    }

    private int getNotificationIcon() {
        // From Lollipop on the app logo is the small icon; older versions use the launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_app_logo : R.drawable.ic_launcher;
    }

    // The feed's post time, in its platform's format (see formatFeedTime); now when it can't be read.
    private long getTimeMilliSec(String feedType, String timeStamp) {
        // This default pattern applies to every feed type except the two named below.
        String pattern = "EEE MMM dd HH:mm:ss Z yyyy";
        if ("Facebook".equalsIgnoreCase(feedType)) {
            pattern = "yyyyy-MM-dd'T'HH:mm:ssZ";
        } else if ("Youtube".equalsIgnoreCase(feedType)) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        }
        Date date = FunctionStack.parseDate(timeStamp, pattern);
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    // null when the image can't be fetched or decoded (e.g. "NA").
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            // Any failure, from a malformed URL to a network error, ends in the catch below; a
            // stream that is not an image decodes to null without throwing.
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, strURL + " - " + e);
            return null;
        }
    }

    /**
     * True only when some process with foreground importance lists this app's package; a null
     * process list counts as background.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
