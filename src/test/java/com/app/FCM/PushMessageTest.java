/*
 * Robolectric tests of MyFirebaseMessagingService against ServerRule's local server. Each test
 * starts with ANDROID_ID "dev1" and a newly created service. feed() loads items from
 * stubs/server/feeds.json, push() wraps one in a data message and calls onMessageReceived
 * directly, and shown() reads what the shadow NotificationManager holds. Token tests wait with
 * ServerRule.settle so the background registration can reach the server before the stored devices
 * are checked.
 */
package com.app.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.NewFeedDeatilVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.notifications.NotificationItem;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the push stand-in: the token, and data messages carrying a feed. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public ServerRule server = new ServerRule();
    private Context context;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registration stores the device under this id, which the token tests look up.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A feed item of the server stand-in's data file, as the push server sends it. */
    public static JSONObject feed(String id) throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs/.
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        // An id missing from the file fails the test at once instead of pushing an empty item.
        throw new IllegalArgumentException(id);
    }

    /** Delivers a data message {"feedItem": item} to the app's messaging service. */
    public static void push(MyFirebaseMessagingService service, JSONObject item) {
        Bundle data = new Bundle();
        data.putString("from", "/topics/trending");
        // The whole feed travels as JSON text under the single "feedItem" key.
        data.putString("feedItem", item.toString());
        service.onMessageReceived(new RemoteMessage(data));
    }

    /** Installs and enables the YouTube app on the device. */
    public static void installYoutube(Context context) {
        // Robolectric's package manager knows no YouTube app until this package is installed.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        shadowOf(context.getPackageManager()).installPackage(youtube);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsKeptAndRegisteredWithTheServer() throws Exception {
        service.onNewToken("token-1");
        // Waits 1500 ms so the registration request and its logged reply finish before the checks.
        ServerRule.settle(1500);

        assertEquals("token-1", context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        // The server keeps each registered device as JSON text keyed by its device id.
        JSONObject device = new JSONObject(server.server.stored("devices").get("dev1"));
        assertEquals("token-1", device.getString("androidToken"));
        assertEquals("US", device.getString("country"));
        // The first VOLLEY log entry is the server's reply, which holds "registered".
        assertTrue(ShadowLog.getLogsForTag("VOLLEY").get(0).msg.contains("\"registered\""));
    }

    @Test
    public void feedPushIsStoredAndShownWithItsPictureAndOpensItsDetail() throws Exception {
        push(service, feed("fb1001"));

        List<NotificationItem> stored = new DatabaseHandler(context).getAllNotifications();
        assertEquals("fb1001", stored.get(0).getJsonObject().getString("id"));
        // A newly pushed feed is stored with read status 0.
        assertEquals(0, stored.get(0).getReadStatus());

        Notification n = shown().get(0);
        assertEquals("When the coffee finally kicks in on a Monday", shadowOf(n).getContentTitle());
        assertEquals(feed("fb1001").getString("description"), shadowOf(n).getContentText());
        // fb1001 carries a picture, so the notification uses the big-picture style.
        assertNotNull(shadowOf(n).getBigPicture());
        // The saved intent is the Intent inside the notification's PendingIntent, i.e. what a tap
        // would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FeedDetailsFbImageVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("fb1001", new JSONObject(open.getStringExtra("jsonFeedObject")).getString("id"));
        assertTrue(open.getBooleanExtra("isComeFromNotiActivity", false));
    }

    @Test
    public void pushWithoutPictureIsShownAsTextAndALinkOpensTheSmartView() throws Exception {
        push(service, feed("web5006"));

        Notification n = shown().get(0);
        // web5006 has no picture, so the notification shows text only.
        assertNull(shadowOf(n).getBigPicture());
        assertEquals(feed("web5006").getString("title"), shadowOf(n).getContentTitle());
        assertEquals(SmartFeedViewActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheYoutubeAppAYoutubePushOpensTheVideoScreenAndOneWithAShortLinkTheDetail() throws Exception {
        installYoutube(context);
        push(service, feed("yt1003"));
        // yt2001 gets a youtu.be short link; the loop tells the two notifications apart by title.
        push(service, feed("yt2001").put("sourceLink", "https://youtu.be/cr1cketLast"));

        assertEquals(2, shown().size());
        for (Notification n : shown()) {
            // contentEquals compares the String with the CharSequence title.
            boolean watchLink = feed("yt1003").getString("title").contentEquals(shadowOf(n).getContentTitle());
            assertEquals((watchLink ? NewFeedDeatilVideoActivity.class : FeedDetailActivity.class).getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void incompletePushIsDroppedAndAFailedRegistrationKeepsTheToken() throws Exception {
        JSONObject item = feed("fb1001");
        // Without sourceLink the push must be neither stored nor shown.
        item.remove("sourceLink");
        push(service, item);
        assertTrue(new DatabaseHandler(context).getAllNotifications().isEmpty());
        assertTrue(shown().isEmpty());

        // Sending the HTTP proxy to port 1 makes the registration fail to connect; the new token
        // must still be kept.
        System.setProperty("http.proxyPort", "1");
        service.onNewToken("token-2");
        ServerRule.settle(1000);
        assertEquals("token-2", context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        // The failed registration leaves no device on the server.
        assertTrue(server.server.stored("devices").isEmpty());
    }
}
