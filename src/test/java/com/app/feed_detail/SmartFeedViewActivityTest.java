/*
 * Drives SmartFeedViewActivity under Robolectric against the ServerRule server, with the intents
 * that a feed card, a push message and a notification build. The tests check what the Web and Lite
 * pages of its ViewPager load, how votes and bookmarks reach the server and the phone's database,
 * and where sharing and Back lead. setUp sets the device id to "dev1", and the asserts look up
 * that id in the server's like map and bookmark list. The open helper builds the card intent, runs
 * the whole activity lifecycle and lays the views out. The notification tests build their own
 * intents.
 */
package com.app.feed_detail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.app.feed_detail.FeedDetailActivityTest.item;
import static com.app.feed_detail.FeedDetailActivityTest.layout;
import static com.app.feed_detail.FeedDetailActivityTest.share;
import static com.app.feed_detail.FeedDetailActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The article screen with its "Web" and "Lite" tabs, opened as the main feed opens a link post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SmartFeedViewActivityTest {

    /**
     * The asserts read stored likes and bookmarks back through server.server, the store behind
     * this rule.
     */
    @Rule
    public ServerRule server = new ServerRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The vote and bookmark asserts look up "dev1" in likes/… and bookmarks/dev1, so this id
        // must be the one the activity sends.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // With no access token, every test runs signed out.
        AccessToken.setCurrentAccessToken(null);
    }

    /** As PicViewHolder opens a link post. */
    private SmartFeedViewActivity open(JSONObject feed) throws Exception {
        // The category extras are read from the item's own JSON, so they always match the item
        // that is opened.
        Intent intent = new Intent(app, SmartFeedViewActivity.class).putExtra("JSONObjectInString", feed.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("agoString", "6 hours ago")
                .putExtra("MainCategoryName", feed.getString("category")).putExtra("SubCategoryName", feed.getString("subcategory"));
        SmartFeedViewActivity screen = Robolectric.buildActivity(SmartFeedViewActivity.class, intent).setup().get();
        layout(screen);
        return screen;
    }

    /**
     * Page 0 is Web and page 1 is Lite. A page can be the WebView itself or a container, and for a
     * container the WebView is found by that page's id: webView for 0, webViewSmart for any other.
     * For example, web(pager, 1) on a wrapped Lite page returns its webViewSmart child. The code
     * assumes that the pager's child order matches the page order.
     */
    private static WebView web(ViewPager pager, int page) {
        View v = pager.getChildAt(page);
        return v instanceof WebView ? (WebView) v : (WebView) ((ViewGroup) v).findViewById(page == 0 ? R.id.webView : R.id.webViewSmart);
    }

    @Test
    public void articleIsReadInWebAndLiteAndIsLikedBookmarkedAndShared() throws Exception {
        JSONObject feed = item("web2003");
        SmartFeedViewActivity screen = open(feed);
        ServerRule.settle(2000);   // the Lite page fetches and extracts the article meanwhile
        ViewPager pager = screen.findViewById(R.id.container);
        // The Web page loads the article's own source link directly, by URL.
        assertEquals(feed.getString("sourceLink"), shadowOf(web(pager, 0)).getLastLoadedUrl());

        // Idles five simulated seconds on the main looper, after which the Lite button on the Web
        // page must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View lite = pager.getChildAt(0).findViewById(R.id.buttonSmartView);
        assertEquals(View.VISIBLE, lite.getVisibility());
        lite.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The Lite page is loaded as HTML data with a base URL, not by URL, and its text must come
        // from the article the server serves for this link.
        String page = shadowOf(web(pager, 1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("The selectors have named three spinners in the squad of fifteen"));
        assertTrue(page, page.contains("Spinners set to dominate the home series"));

        screen.findViewById(R.id.imgFeedLike).performClick();
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1500);
        // Likes are stored under "likes/Web_" plus the item id and map the device id to "1" for a
        // like; the next test shows "0" for a dislike.
        assertEquals("1", server.server.stored("likes/Web_web2003").get("dev1"));
        assertTrue(server.server.stored("bookmarks/dev1").containsKey("web2003"));
        // A bookmark is written both to the server and to the local database.
        assertTrue(new DatabaseHandler(app).isBookmarked("web2003"));

        share(screen, 2);   // WhatsApp is not installed: its store page opens
        // Robolectric records started activities in order, and the next one must be the store
        // page.
        assertEquals("market://details?id=com.whatsapp", shadowOf(app).getNextStartedActivity().getDataString());
        share(screen, 3);
        Intent mail = started(Intent.ACTION_SEND);
        // The mail text starts with the source link and a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(feed.getString("sourceLink") + "\n"));
        assertEquals("text/plain", mail.getType());
    }

    @Test
    public void likeAfterADislikeIsStoredAsALike() throws Exception {
        // A dislike followed by a like on the same item overwrites the device's server value from
        // "0" to "1". It does not add a second vote, and the phone then stores 1.
        SmartFeedViewActivity screen = open(item("web4001"));
        screen.findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        assertEquals("0", server.server.stored("likes/Web_web4001").get("dev1"));
        screen.findViewById(R.id.imgFeedLike).performClick();
        ServerRule.settle(1000);
        assertEquals("1", server.server.stored("likes/Web_web4001").get("dev1"));
        assertEquals(1, new DatabaseHandler(app).getLikeStatus("web4001"));
    }

    @Test
    public void takingBackALikeSendsNoVote() throws Exception {
        // A like already stored on the phone makes the tap toggle it off. The local status becomes
        // -1, meaning no vote, and nothing is sent, so the item's like map on the server stays
        // empty.
        new DatabaseHandler(app).insertLikeFeed(app, item("web4001"), 1);   // liked offline: stored on the phone only
        SmartFeedViewActivity screen = open(item("web4001"));
        screen.findViewById(R.id.imgFeedLike).performClick();
        ServerRule.settle(1000);
        assertEquals(-1, new DatabaseHandler(app).getLikeStatus("web4001"));
        assertTrue(server.server.stored("likes/Web_web4001").isEmpty());
    }

    @Test
    public void linkPushedWithoutAFeedTypeOpens() throws Exception {
        JSONObject feed = item("web2003");
        // Without feedType the activity must still open the link on the Web page.
        feed.remove("feedType");
        // As MyFirebaseMessagingService.buildFeedIntent builds it for a link; it reads feedType only when present.
        Intent intent = new Intent(app, SmartFeedViewActivity.class).putExtra("JSONObjectInString", feed.toString())
                .putExtra("isComeFromSerchActivity", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("agoString", "")
                .putExtra("MainCategoryName", "").putExtra("SubCategoryName", "").putExtra("isComeFromNotiActivity", true);
        SmartFeedViewActivity screen = Robolectric.buildActivity(SmartFeedViewActivity.class, intent).setup().get();
        layout(screen);
        assertEquals(feed.getString("sourceLink"), shadowOf(web((ViewPager) screen.findViewById(R.id.container), 0)).getLastLoadedUrl());
    }

    @Test
    public void notificationOpensTheArticleWhenItsPageCannotBeFetchedAndBackGoesToTheMainScreen() throws Exception {
        // With the server stopped, the article fetch fails, so the Lite page has to fall back to
        // the item's own description and image.
        server.server.stop();
        JSONObject feed = item("web5003");
        // As NotificationService.getReadyIntent builds it for a link, with the flag it adds to every notification.
        Intent intent = new Intent(app, SmartFeedViewActivity.class).putExtra("JSONObjectInString", feed.toString())
                .putExtra("isComeFromSerchActivity", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("MainCategoryName", "").putExtra("SubCategoryName", "").putExtra("comesFromNotif", true);
        SmartFeedViewActivity screen = Robolectric.buildActivity(SmartFeedViewActivity.class, intent).setup().get();
        ServerRule.settle(1500);
        // This intent has no agoString extra, and the time label then reads a single space.
        assertEquals(" ", ((TextView) screen.findViewById(R.id.agoString)).getText().toString());
        String page = shadowOf(web((ViewPager) screen.findViewById(R.id.container), 1)).getLastLoadDataWithBaseURL().data;
        // Only the first 40 characters of the description are checked.
        assertTrue(page, page.contains(feed.getString("description").substring(0, 40)));
        assertTrue(page, page.contains(feed.getString("imageURL")));

        // When the screen was opened from a notification, Back starts the main drawer screen
        // rather than just returning.
        screen.onBackPressed();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
