/*
 * Runs the app's network helpers against a local server held by ServerRule: likes, bookmarks,
 * saved preferences, a background feed fetch and the user migration on a database upgrade. Each
 * test starts the helper and waits for it, either through AsyncTask.get plus idling the main
 * looper or through ServerRule.settle. It then reads what the server stored. The reply and success
 * arrays carry the bookmark listener's last answer back to the test.
 */
package com.app.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.app.ServerRule;
import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.database.DatabaseHandler;
import com.app.services.HttpAsyncTaskSaveMyTrenderPref;
import com.app.services.MyIntentService;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.FeedServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's network helpers against the server stand-in, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Rule
    public ServerRule rule = new ServerRule();
    private Context context;
    /**
     * One-element arrays let the anonymous listener write results that the test reads after
     * bookmark returns.
     */
    private final String[] reply = new String[1];
    private final boolean[] success = new boolean[1];

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * get() blocks until the background part ends, and idling the main looper then runs
     * onPostExecute, which calls the listener. remove selects the removal URL.
     */
    private void bookmark(boolean remove, String feed) throws Exception {
        new StartAsyncWebservice(context, new StartAsyncWebservice.GetWSResonseListener() {
            @Override
            public void onRemoteCallComplete(String result, boolean flag) {
                reply[0] = result;
                success[0] = flag;
            }
        }, false).execute(Webservices.getBookmarkUrl(remove), feed).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeIsCountedPerFeedAndUser() throws Exception {
        final boolean[] completed = new boolean[1];
        // The server counts likes per feedKey and user, so Facebook_f1 is the key checked below.
        String body = new JSONObject().put("associatedUserID", "u1").put("feedKey", "Facebook_f1").put("likeType", 1)
                .put("feedItem", new JSONObject().put("id", "f1")).toString();
        new SendLikeDataAsynTask(new LikeServerCallComplete() {
            @Override
            public void onServerCallCompleted() {
                completed[0] = true;
            }
        }, body, "{}", "u1", "token").execute(Webservices.getLikeUrl()).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        // User u1 has a count of "1" under the feed's likes.
        assertEquals("1", rule.server.stored("likes/Facebook_f1").get("u1"));
    }

    @Test
    public void bookmarkIsAddedThenRemovedForTheUser() throws Exception {
        String feed = new JSONObject().put("id", "b7").put("title", "T").toString();
        // The bookmark call takes its user from the stored profile id, so the key is set before
        // the calls.
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u9");
        String user = FunctionStack.getProfileId(context);

        bookmark(false, feed);
        assertTrue(success[0]);
        assertTrue(rule.server.stored("bookmarks/" + user).containsKey("b7"));

        bookmark(true, feed);
        assertTrue(success[0]);
        assertFalse(rule.server.stored("bookmarks/" + user).containsKey("b7"));
    }

    @Test
    public void preferencesAreStoredForTheUser() throws Exception {
        JSONObject pref = new JSONObject("{\"preferences\":[{\"category\":\"sports\",\"subCategories\":[\"cricket\"]}],\"userId\":\"u3\"}");
        // get() returns the task's reply text. "404" is what a failed request gives, as the last
        // test shows.
        String reply = new HttpAsyncTaskSaveMyTrenderPref("{}", "u3", "token", pref).execute(Webservices.getSavePreferencesUrl()).get();

        assertNotEquals("404", reply);
        assertTrue(rule.server.stored("preferences").get("u3").contains("cricket"));
    }

    @Test
    public void feedFetchedInTheBackgroundComesBackThroughTheMessenger() throws Exception {
        final String[] feed = new String[1];
        // The handler runs on the main looper. The service's reply carries the feed JSON under the
        // PARAM2 key.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                feed[0] = msg.getData().getString("PARAM2");
            }
        });
        // startFetchFeed only records a service start. The next statement builds the service from
        // that intent and runs one command.
        MyIntentService.startFetchFeed(context, messenger, Webservices.BASE_URL + "api/feeds/top?country=US&media=video&page=0");
        Robolectric.buildIntentService(MyIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Polls at most 50 times 100 ms, about 5 s, until the message arrives.
        for (int i = 0; i < 50 && feed[0] == null; i++) ServerRule.settle(100);

        JSONArray items = new JSONArray(feed[0]);
        assertTrue(items.length() > 0);
        // The query asks for media=video, so the first item is a video.
        assertEquals("video", items.getJSONObject(0).getString("mediaType"));
    }

    @Test
    public void upgradeFromAnOldDatabaseMigratesTheSignedInUser() throws Exception {
        // A signed-in user in both the preferences and the SDK token is what the migration reads.
        FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "token-123");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u5");
        AccessToken.setCurrentAccessToken(new AccessToken("token-123", "000000000000000", "u5", null, null, null, null, null, null));
        // Creates the database at version 2 with the older tables only, so that DatabaseHandler
        // finds an older version when it opens it.
        new SQLiteOpenHelper(context, "trendisDBManager", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sharepad_albums (_id INTEGER PRIMARY KEY, albumName TEXT, albumTag TEXT)");
                db.execSQL("CREATE TABLE bookmarked_feeds (_id TEXT PRIMARY KEY, albumTag TEXT, feedItem TEXT, mediaType TEXT, country TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();

        new DatabaseHandler(context).getWritableDatabase();
        // The migration's server call finishes in the background, so the test waits 1.5 s before
        // checking.
        ServerRule.settle(1500);
        // Clears the token so it does not carry over into other tests.
        AccessToken.setCurrentAccessToken(null);

        assertTrue(rule.server.stored("migrated").containsKey("u5"));
    }

    @Test
    public void unreachableServerGivesTheFailureTextsCallersTestFor() throws Exception {
        // With the server stopped, the connection fails and the listener gets "404" and false.
        rule.server.stop();
        bookmark(false, "{\"id\":\"x\"}");
        assertEquals("404", reply[0]);
        assertFalse(success[0]);

        // Port 0 picks a free port. The proxy port must then follow it, because requests reach the
        // server through the proxy setting.
        rule.server = FeedServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(rule.server.port()));
        bookmark(false, "not json");
        // A body that is not JSON may be refused as either 404 or 500, but never as a success.
        assertTrue(reply[0].equals("404") || reply[0].equals("500"));
        assertFalse(success[0]);
    }
}
