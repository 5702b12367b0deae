package com.app.network;

import android.content.Context;
import android.os.Looper;

import com.app.custom_classes.LikeServerCallComplete;
import com.app.custom_classes.SendLikeDataAsynTask;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.FeedServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's network helpers against the server stand-in, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private FeedServer server;
    private Context context;
    private final String[] reply = new String[1];
    private final boolean[] success = new boolean[1];

    @Before
    public void setUp() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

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
        assertEquals("1", server.stored("likes/Facebook_f1").get("u1"));
    }

    @Test
    public void bookmarkIsAddedThenRemovedForTheUser() throws Exception {
        String feed = new JSONObject().put("id", "b7").put("title", "T").toString();
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u9");
        String user = FunctionStack.getProfileId(context);

        bookmark(false, feed);
        assertTrue(success[0]);
        assertTrue(server.stored("bookmarks/" + user).containsKey("b7"));

        bookmark(true, feed);
        assertTrue(success[0]);
        assertFalse(server.stored("bookmarks/" + user).containsKey("b7"));
    }

    @Test
    public void unreachableServerGivesTheFailureTextsCallersTestFor() throws Exception {
        server.stop();
        bookmark(false, "{\"id\":\"x\"}");
        assertEquals("404", reply[0]);
        assertFalse(success[0]);

        server = FeedServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        bookmark(false, "not json");
        assertTrue(reply[0].equals("404") || reply[0].equals("500"));
        assertFalse(success[0]);
    }
}
