/*
 * Starts the video screens under Robolectric with the extras a push message or a notification
 * gives them, against the ServerRule server. The tests check which player shows the video, what
 * the list of more videos holds per country, and how votes, bookmarks, shares and Back behave.
 * NewFeedDeatilVideoActivity is reached through fromPush and openFromPush, which also let the
 * server answer and lay the views out. YouTubeVideoActivity is reached through fromNotification.
 * top reads the fragment in R.id.mainContainer, the slot for the playing video, and shown idles
 * the main looper before finding an open bottom sheet by class. setUp sets the device id that the
 * server's like and bookmark stores are checked under.
 */
package com.app.feed_detail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.fragments_native.BottomOptionsFragment;
import com.app.fragments_native.BottomSheetBookmarkFragment;
import com.app.fragments_native.NewFacebookFragment;
import com.app.fragments_native.NewYoutubeFragment;
import com.app.storage.FunctionStack;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;
import com.facebook.AccessToken;
import com.google.android.youtube.player.YouTubePlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.app.feed_detail.FeedDetailActivityTest.icon;
import static com.app.feed_detail.FeedDetailActivityTest.item;
import static com.app.feed_detail.FeedDetailActivityTest.layout;
import static com.app.feed_detail.FeedDetailActivityTest.share;
import static com.app.feed_detail.FeedDetailActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video screens a push message or a notification opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoScreensTest {

    /**
     * The asserts read the stored likes and bookmarks through server.server.
     */
    @Rule
    public ServerRule server = new ServerRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Likes and bookmarks on the server are keyed by this id, for example likes/Youtube_yt3001
        // → "dev1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AccessToken.setCurrentAccessToken(null);
    }

    /** As a video push message (MyFirebaseMessagingService.buildVideoIntent) opens it, for a user who picked this country. */
    private Intent fromPush(JSONObject feed, String country) {
        // The country extra decides whose videos fill the list below: GB gives none, and IN leaves
        // out videos that exclude India. pageNumber 0 and the Highlight category are the same for
        // every push test.
        return new Intent(app, NewFeedDeatilVideoActivity.class).putExtra("jsonObject", feed.toString())
                .putExtra("pageNumber", 0).putExtra("mainCategory", "Highlight").putExtra("subCategory", "")
                .putExtra("mediaType", "video").putExtra("country", country);
    }

    private NewFeedDeatilVideoActivity openFromPush(JSONObject feed) throws Exception {
        // US is the default, and its list gives the eight rows the first test counts.
        return openFromPush(feed, "US");
    }

    private NewFeedDeatilVideoActivity openFromPush(JSONObject feed, String country) throws Exception {
        NewFeedDeatilVideoActivity screen = Robolectric.buildActivity(NewFeedDeatilVideoActivity.class, fromPush(feed, country)).setup().get();
        // Lets the list request finish before layout, so the rows exist when tests look them up by
        // position.
        ServerRule.settle(1500);
        layout(screen);
        return screen;
    }

    private static Fragment top(NewFeedDeatilVideoActivity screen) {
        // Only the playing video's fragment sits in mainContainer; the list of more videos is a
        // separate RecyclerView.
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void pushedVideoPlaysOnTopWithMoreVideosBelowAndActsOnTheOneChosen() throws Exception {
        NewFeedDeatilVideoActivity screen = openFromPush(item("yt1003"));
        assertTrue(top(screen) instanceof NewYoutubeFragment);
        assertEquals("pr4nkDesk03", top(screen).getArguments().getString("yotubeVideoId"));

        // The server's most liked US videos, without the one on top, and no ad (the ads stand-in never fills).
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only rows that have been laid out, which
        // openFromPush has already done.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Harbor Pictures", ((TextView) row.itemView.findViewById(R.id.txtChannelName)).getText().toString());

        // Tapping a row's image moves that video onto the top player. The fragment's video id and
        // the title change to yt3001, so the vote, bookmark and share buttons below now act on it.
        row.itemView.findViewById(R.id.feedMainImage).performClick();
        // The fragment swap runs on the main looper, so the looper has to idle before top is read
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject chosen = item("yt3001");
        assertEquals("l0ngHarbor1", top(screen).getArguments().getString("yotubeVideoId"));
        assertEquals(chosen.getString("title"), ((TextView) screen.findViewById(R.id.textFeedTittle)).getText().toString());

        // Works the same way as for links, but under the "Youtube_" prefix: the dislike stores
        // "0", and the later like overwrites it with "1".
        screen.findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        assertEquals("0", server.server.stored("likes/Youtube_yt3001").get("dev1"));
        screen.findViewById(R.id.imgFeedLike).performClick();
        ServerRule.settle(1000);
        assertEquals("1", server.server.stored("likes/Youtube_yt3001").get("dev1"));
        assertEquals(1, new DatabaseHandler(app).getLikeStatus("yt3001"));
        // The like icon switches to the liked drawable once the like is stored.
        assertEquals(R.drawable.ic_trendis_liked, icon(screen, R.id.imgFeedLike));

        screen.findViewById(R.id.LinFeedBookmark).performClick();
        // Bookmarking opens the album sheet instead of saving at once, and its feedObject argument
        // carries the chosen video, not the pushed one.
        Fragment albums = shown(screen, BottomSheetBookmarkFragment.class);
        assertEquals("yt3001", new JSONObject(albums.getArguments().getString("feedObject")).getString("id"));
        ((BottomSheetBookmarkFragment) albums).dismiss();
        screen.findViewById(R.id.LinFeedShare).performClick();
        // Share opens the options sheet.
        assertNotNull(shown(screen, BottomOptionsFragment.class));
    }

    @Test
    public void videosExcludedInTheUsersCountryAreLeftOut() throws Exception {
        // The locality is stored as a JSON string. Both it and the country extra say India, so the
        // exclusion check and the list request agree.
        FunctionStack.setSharedString(app, "DEVICE_LOCALITY", "{\"country\":\"IN\"}");
        NewFeedDeatilVideoActivity screen = openFromPush(item("yt5004"), "IN");
        // The server's videos for India, less the one on top and yt4003, which excludes India and Britain.
        assertEquals(7, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFirstPageIsNotAskedForAgain() throws Exception {
        NewFeedDeatilVideoActivity screen = openFromPush(item("yt1003"), "GB");   // the server has no videos for Britain
        // An empty first page leaves the list empty and hides the progress bar instead of leaving
        // it spinning.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarLayout).getVisibility());
    }

    @Test
    public void takingBackALikeOrADislikeSendsNoVote() throws Exception {
        // Given while offline: stored on the phone only, never sent.
        DatabaseHandler db = new DatabaseHandler(app);
        // A stored value of 1 is a like and 0 is a dislike. Tapping the same button again clears
        // it to -1.
        db.insertLikeFeed(app, item("yt1003"), 1);
        db.insertLikeFeed(app, item("yt5004"), 0);
        // Each openFromPush settles the server, so each screen has finished loading before its
        // tap.
        openFromPush(item("yt1003")).findViewById(R.id.imgFeedLike).performClick();
        openFromPush(item("yt5004")).findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        assertEquals(-1, db.getLikeStatus("yt1003"));
        assertEquals(-1, db.getLikeStatus("yt5004"));
        assertTrue(server.server.stored("likes/Youtube_yt1003").isEmpty());
        assertTrue(server.server.stored("likes/Youtube_yt5004").isEmpty());
    }

    @Test
    public void aClosedVideoScreenNoLongerFollowsLikeChanges() throws Exception {
        // Uses a controller so the test can run the lifecycle down to destroy.
        ActivityController<NewFeedDeatilVideoActivity> controller = Robolectric.buildActivity(NewFeedDeatilVideoActivity.class, fromPush(item("yt1003"), "US")).setup();
        ServerRule.settle(1500);
        TextView title = controller.get().findViewById(R.id.textFeedTittle);
        // Once destroyed, the screen must no longer react to the like broadcast.
        controller.pause().stop().destroy();
        // Blanking the title first makes a refresh visible: if the closed screen still handled the
        // broadcast, it would write the title again.
        title.setText("");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LIKE_DISLIKE_BRODCAST"));   // a like on another screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", title.getText().toString());
    }

    /**
     * Idles the main looper so that pending fragment transactions are done. Then returns the first
     * attached fragment of the given class, or null when none is shown.
     */
    private static Fragment shown(NewFeedDeatilVideoActivity screen, Class<?> sheet) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (sheet.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void otherVideosPlayInTheSharePage() throws Exception {
        // Videos that are not on YouTube play inside the share page. Its URL carries the encoded
        // source link, the content type video, and the app id from R.string.facebook_app_id.
        String appId = app.getString(R.string.facebook_app_id);
        JSONObject feed = item("fb4005");
        NewFeedDeatilVideoActivity screen = openFromPush(feed);
        assertTrue(top(screen) instanceof FeedDetailFragment);
        assertEquals("http://www.feedapp.example/share.html?srclink=" + android.net.Uri.encode(feed.getString("sourceLink")) + "&contenttype=video&appid=" + appId + "&w=50&h=600",
                shadowOf((WebView) top(screen).getView().findViewById(R.id.webView)).getLastLoadedUrl());

        // getQueryParameter decodes, so getting the link back unchanged shows that it was encoded
        // when the URL was built, even with query parameters of its own.
        String link = "https://www.facebook.com/watch/?v=4005&t=12";   // a link with parameters of its own
        screen = openFromPush(item("fb4005").put("sourceLink", link));
        String page = shadowOf((WebView) top(screen).getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(link, android.net.Uri.parse(page).getQueryParameter("srclink"));
        assertEquals("video", android.net.Uri.parse(page).getQueryParameter("contenttype"));

        String file = "http://www.feedapp.example/videos/fb4005.mp4";
        // put changes feed itself and returns it. With a direct file in source, the screen
        // switches to NewFacebookFragment and the share page gets the file address instead of the
        // source link.
        screen = openFromPush(feed.put("source", file));
        assertTrue(top(screen) instanceof NewFacebookFragment);
        assertEquals("http://www.feedapp.example/share.html?srclink=" + android.net.Uri.encode(file) + "&contenttype=video&appid=" + appId + "&w=50&h=600",
                shadowOf((WebView) top(screen).getView()).getLastLoadedUrl());
    }

    @Test
    public void removingTheBookmarkOfTheTopVideoClearsItsIcon() throws Exception {
        JSONObject feed = item("yt5004");
        // The video is bookmarked on the phone beforehand, so the icon starts out non-gray.
        new DatabaseHandler(app).insertBookmarkedFeed(app, feed, "video", "SELECTED_COUNTRY", "Workouts", 0);
        NewFeedDeatilVideoActivity screen = openFromPush(feed);
        assertNotEquals(R.drawable.ic_bookamark_gray, icon(screen, R.id.imgFeedBookmark));

        // Tapping the bookmark of a saved video removes it from the database, and the icon goes
        // back to gray.
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1000);
        assertFalse(new DatabaseHandler(app).isBookmarked("yt5004"));
        assertEquals(R.drawable.ic_bookamark_gray, icon(screen, R.id.imgFeedBookmark));
    }

    @Test
    public void youTubeNotificationIsLikedBookmarkedSharedAndLeadsBackToTheMainScreen() throws Exception {
        // Installs a bare package under the YouTube app's name before starting the screen, and the
        // toast check below relies on it.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youTube);
        JSONObject feed = item("yt1003");
        YouTubeVideoActivity screen = Robolectric.buildActivity(YouTubeVideoActivity.class, fromNotification(feed)).setup().get();
        layout(screen);
        assertNull(ShadowToast.getTextOfLatestToast());   // the player started
        assertEquals(feed.getString("description"), ((TextView) screen.findViewById(R.id.textImgFeedDesc)).getText().toString());
        // The "2 days ago" extra from fromNotification is shown with a leading space.
        assertEquals(" 2 days ago", ((TextView) screen.findViewById(R.id.agoString)).getText().toString());

        screen.findViewById(R.id.imgFeedLike).performClick();
        ServerRule.settle(1000);
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1000);
        assertTrue(server.server.stored("bookmarks/dev1").containsKey("yt1003"));
        assertEquals(R.drawable.ic_bookmark_red, icon(screen, R.id.imgFeedBookmark));
        // The extra wait lets any request the bookmark caused finish before the like is checked.
        ServerRule.settle(500);
        assertEquals("1", server.server.stored("likes/Youtube_yt1003").get("dev1"));   // bookmarking sends no dislike

        share(screen, 3);
        // The shared text is the share address with the video id and the encoded source link.
        assertEquals("http://www.sharefeed.example/pv/yt1003/v?s=" + android.net.Uri.encode(feed.getString("sourceLink")),
                started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));

        screen.onBackPressed();
        // Opened from a notification, Back starts the main drawer screen and finishes this one.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** As NotificationService.HandleYoutubeVideo builds it, with the flag it adds to every notification. */
    private Intent fromNotification(JSONObject feed) throws Exception {
        // The video id is whatever follows "v=" in the source link, so "…watch?v=abc" gives "abc".
        // The link must contain "v=", or the index throws.
        return new Intent(app, YouTubeVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("isComeFromSerchActivity", false).putExtra("JSONObjectInString", feed.toString())
                .putExtra("agoString", "2 days ago").putExtra("yotubeVideoId", feed.getString("sourceLink").split("v=")[1])
                .putExtra("MainCategoryName", "").putExtra("SubCategoryName", "").putExtra("comesFromNotif", true);
    }

    @Test
    public void aVideoThePlayerCannotPlayOpensInTheDetailScreen() throws Exception {
        JSONObject feed = item("yt2005");
        YouTubeVideoActivity screen = Robolectric.buildActivity(YouTubeVideoActivity.class, fromNotification(feed)).setup().get();
        // A one-slot array lets the anonymous player hand the listener it receives back to the
        // test.
        final YouTubePlayer.PlayerStateChangeListener[] player = new YouTubePlayer.PlayerStateChangeListener[1];
        // Calls the initialization callback by hand with a stub player, which only keeps the
        // state-change listener the screen registers.
        screen.onInitializationSuccess(null, new YouTubePlayer() {
            public void loadVideo(String videoId) {}
            public void play() {}
            public void setFullscreenControlFlags(int flags) {}
            public void setPlayerStyle(PlayerStyle style) {}
            public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
                player[0] = listener;
            }
        }, false);
        // A NOT_PLAYABLE error makes the screen pass the same item JSON to FeedDetailActivity and
        // finish.
        player[0].onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(feed.toString(), detail.getStringExtra("JSONObjectInString"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRecoveryResultAfterTheScreenWasLeftStartsThePlayerAgain() throws Exception {
        ActivityController<YouTubeVideoActivity> controller = Robolectric.buildActivity(YouTubeVideoActivity.class, fromNotification(item("yt1003"))).setup();
        // The result is delivered while the screen is stopped; after restart and resume it must
        // still be running.
        controller.pause().stop();   // the recovery screen covers this one
        shadowOf(controller.get()).callOnActivityResult(11, Activity.RESULT_OK, null);   // retries the player
        controller.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }
}
