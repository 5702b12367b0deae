/*
 * Drives FeedDetailActivity with the intents the main feed and the saved and search lists build,
 * with a ServerRule server running. It checks the page its WebView loads and the header texts. It
 * also checks like, dislike and bookmark round trips to both the server records and
 * DatabaseHandler, the share spinner's targets, full-screen video, the sign-in step for Facebook
 * sharing, and back navigation. The static helpers item, share, layout, started,
 * clearFileProviderCache and icon are reused by FeedDetailsFbImageVideoActivityTest. setUp fixes
 * ANDROID_ID to "dev1", the key that stored votes are expected under, and clears the Facebook
 * token so every test starts logged out.
 */
package com.app.feed_detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FeedDetailActivity opened as the feed lists and notifications open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FeedDetailActivityTest {

    /**
     * Gives each test a server whose stored records are read by path, e.g.
     * "likes/Pinterest_pi1005" or "bookmarks/dev1".
     */
    @Rule
    public ServerRule server = new ServerRule();
    private Context app;

    /** A feed object as the server returns it. */
    static JSONObject item(String id) throws Exception {
        // Reads the fixture relative to the working directory and parses it on every call, so each
        // caller gets its own object and may change it (as the description removal below does)
        // without affecting other tests.
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        // An unknown id fails the test immediately instead of returning null.
        throw new IllegalArgumentException(id);
    }

    /** Picks a share target in the spinner the share icon opens (0 Facebook, 1 Twitter, 2 WhatsApp, 3 e-mail). */
    static void share(Activity screen, int target) {
        // The listener is called directly instead of through a touch, with the target passed as
        // both position and id. Idling the main looper then runs whatever the selection posted.
        Spinner spinner = screen.findViewById(R.id.spinner1);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, target, target);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // 1080 by 1920 pixels is the configured 360 by 640 dp at xxhdpi (3 pixels per dp), so the
        // first real layout happens at the screen size the qualifiers describe.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Among the activities started so far, the last one with this action that has a type (the share helpers set one). */
    static Intent started(String action) {
        Intent found = null;
        // Drains the whole queue of started activities. An untyped match is kept only until a
        // typed one appears, and a later untyped match never replaces it. For example, SEND
        // without a type, then SEND with a type, then SEND without a type returns the second.
        // Later getNextStartedActivity calls see only starts after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction()) && (found == null || i.getType() != null)) found = i;
        }
        return found;
    }

    /** FileProvider keeps the roots of the first test's files in a static cache. */
    static void clearFileProviderCache() throws Exception {
        // sCache is private, so reflection is needed to reach it. Clearing it lets FileProvider
        // rebuild its roots from the current test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static int icon(Activity screen, int id) {
        // getCreatedFromResId gives the resource id the shown drawable was loaded from, so tests
        // can compare it with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearFileProviderCache();
        // Stored votes and bookmarks are expected under this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AccessToken.setCurrentAccessToken(null);
    }

    private FeedDetailActivity open(Intent intent) {
        FeedDetailActivity screen = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        layout(screen);   // the share spinner reports its first item once, on the first layout
        return screen;
    }

    /** As the main feed (PicViewHolder) opens a Pinterest photo: with the row's picture saved for sharing. */
    private Intent fromMainFeed(JSONObject feed) throws Exception {
        // Saves a 40 by 30 bitmap under the feed's id and passes the returned path as photourl, so
        // the e-mail share has a picture to attach.
        String photo = FunctionStack.saveSharedImage(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), feed.getString("id"), true);
        return new Intent(app, FeedDetailActivity.class).putExtra("JSONObjectInString", feed.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isComeFromSerchActivity", false)
                .putExtra("shouldOpenInNewWindow", feed.getBoolean("is_newWindow")).putExtra("photourl", photo)
                .putExtra("agoString", "3 days ago").putExtra("MainCategoryName", "humor")
                .putExtra("SubCategoryName", feed.getString("subcategory"));
    }

    /** As the saved and search lists (MyRecyclerAdapter) open a Facebook video while logged out: no agoString. */
    private Intent fromList(JSONObject feed) throws Exception {
        // No agoString extra and null photourl and main category, which is why the header and age
        // text differ from fromMainFeed.
        return new Intent(app, FeedDetailActivity.class).putExtra("JSONObjectInString", feed.toString())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isComeFromSerchActivity", true)
                .putExtra("shouldOpenInNewWindow", false).putExtra("photourl", (String) null)
                .putExtra("MainCategoryName", (String) null).putExtra("SubCategoryName", feed.getString("subcategory"));
    }

    @Test
    public void photoPostIsShownLikedWithSoundBookmarkedAndShared() throws Exception {
        JSONObject feed = item("pi1005");
        // LIKE_SOUND turns on the like sound. The media info provider gives every data source an
        // 800 ms duration and no preparation delay, so the shadow MediaPlayer can start playing.
        FunctionStack.setSharedBoolean(app, "LIKE_SOUND", true);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(800, 0);
            }
        });
        FeedDetailActivity screen = open(fromMainFeed(feed));

        // A Pinterest photo loads its source link directly, not an embed or source page.
        assertEquals("https://www.pinterest.com/pin/1005/", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Comics", ((TextView) screen.findViewById(R.id.textActionBar)).getText().toString());
        // The age text is shown with a leading space.
        assertEquals(" 3 days ago", ((TextView) screen.findViewById(R.id.agoString)).getText().toString());

        screen.findViewById(R.id.imgFeedLike).performClick();
        // mediaPlayer is private, so it is read by reflection to check that the like started the
        // sound.
        Field player = FeedDetailActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(screen)).isPlaying());
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        // 1500 ms lets both the like and the bookmark requests reach the server before its records
        // are read.
        ServerRule.settle(1500);
        assertEquals("1", server.server.stored("likes/Pinterest_pi1005").get("dev1"));
        assertTrue(server.server.stored("bookmarks/dev1").containsKey("pi1005"));
        assertTrue(new DatabaseHandler(app).isBookmarked("pi1005"));
        // A saved bookmark turns the icon red.
        assertEquals(R.drawable.ic_bookmark_red, icon(screen, R.id.imgFeedBookmark));

        share(screen, 1);   // no Twitter app: Twitter's share page, with the app's link to the post
        Intent tweet = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), tweet.getComponent().getClassName());
        // The shared URL is the app's deep link built with false and lower-case "photo", followed
        // by the fixed "shared via" text.
        assertEquals("https://twitter.com/share?url=" + FunctionStack.buildDeepLink("pi1005", feed.getString("sourceLink"), false, "photo")
                + "&text=shared via :www.newsapp.example", tweet.getStringExtra("weblink"));
        share(screen, 2);   // no WhatsApp: its store page
        assertEquals("market://details?id=com.whatsapp", shadowOf(screen).getNextStartedActivity().getDataString());
        share(screen, 3);
        // The e-mail share's typed SEND intent must carry a content URI that opens through the
        // resolver and decodes as an image, so the picture saved in fromMainFeed is what gets
        // attached.
        Uri picture = started(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(picture)));
    }

    @Test
    public void videoPlaysInTheEmbedPageFullScreenAndSharingToFacebookAsksForSignIn() throws Exception {
        JSONObject feed = item("fb2002");
        FeedDetailActivity screen = open(fromList(feed));
        WebView web = screen.findViewById(R.id.webView);
        // The embed page gets the encoded source link, contenttype=video and the app id from
        // resources.
        String embed = Webservices.EMBED_PAGE_URL + "?srclink=" + Uri.encode(feed.getString("sourceLink")) + "&contenttype=video&appid="
                + app.getString(R.string.facebook_app_id);
        assertEquals(embed, shadowOf(web).getLastLoadedUrl());
        // Opened from the lists, the header reads "Bookmarked" and the missing agoString shows as
        // a single space.
        assertEquals("Bookmarked", ((TextView) screen.findViewById(R.id.textActionBar)).getText().toString());
        assertEquals(" ", ((TextView) screen.findViewById(R.id.agoString)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textImgFeedDesc).getVisibility());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final boolean[] left = new boolean[1];
        // Simulates the page entering full screen. The callback records whether the activity later
        // asks the page to leave it.
        chrome.onShowCustomView(new View(screen), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                left[0] = true;
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customViewContainer).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Back must be consumed while in full screen. It hides the custom view through the
        // callback and shows the WebView again.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(left[0]);
        assertEquals(View.VISIBLE, web.getVisibility());

        // Sharing to Facebook while logged out opens the login screen for a result.
        share(screen, 0);
        assertSignInAsked(screen);

        // The post's page sends the user to the Facebook app, which is missing, and then to Facebook's login page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("intent://post/#Intent;package=com.facebook.katana;end"));
        // After the intent URL for the missing Facebook app is intercepted, the login page loading
        // and finishing is expected to send the WebView back to the embed page and ask for sign-in
        // again.
        web.loadUrl("https://m.facebook.com/login.php?next=x");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.facebook.com/login.php?next=x");
        assertEquals(embed, shadowOf(web).getLastLoadedUrl());
        assertSignInAsked(screen);
    }

    @Test
    public void facebookVideoWithoutADescriptionOpensWithAnEmptyDescription() throws Exception {
        JSONObject feed = item("fb2002");
        // Without a description, the description view is still shown rather than hidden.
        feed.remove("description");
        FeedDetailActivity screen = open(fromList(feed));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textImgFeedDesc).getVisibility());
    }

    /** The login screen was opened for a result; the user skips it and the result comes back. */
    private static void assertSignInAsked(Activity screen) {
        // The login intent must target LoginActivity and carry isComesFromFeedDetail. A real
        // LoginActivity is built from it and skipped, and its result code and intent are delivered
        // back as if the user returned.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isComesFromFeedDetail", false));
        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        signIn.findViewById(R.id.txtSkipLogin).performClick();
        shadowOf(screen).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static WebResourceRequest request(final String url) {
        // A minimal main-frame GET with a user gesture and no headers, enough to call
        // shouldOverrideUrlLoading directly.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void dislikeThenLikeStoresTheLastVoteAndShowsIt() throws Exception {
        FeedDetailActivity screen = open(fromMainFeed(item("pi5001")));
        screen.findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        // The dislike is stored as "0" under the device id.
        assertEquals("0", server.server.stored("likes/Pinterest_pi5001").get("dev1"));

        screen.findViewById(R.id.imgFeedLike).performClick();
        ServerRule.settle(1000);
        // The later like replaces it with "1" on the server and locally, and the icons switch to
        // liked and plain dislike.
        assertEquals("1", server.server.stored("likes/Pinterest_pi5001").get("dev1"));
        assertEquals(1, new DatabaseHandler(app).getLikeStatus("pi5001"));
        assertEquals(R.drawable.ic_trendis_liked, icon(screen, R.id.imgFeedLike));
        assertEquals(R.drawable.ic_trendis_dislike_white, icon(screen, R.id.imgFeedDislike));
    }

    @Test
    public void takingBackALikeOrADislikeSendsNoVote() throws Exception {
        // Given while offline: stored on the phone only, never sent.
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertLikeFeed(app, item("pi1005"), 1);
        db.insertLikeFeed(app, item("pi5001"), 0);
        // Pressing the same vote that is already stored takes it back. Both local rows return to
        // -1, and the server receives nothing for either feed.
        open(fromMainFeed(item("pi1005"))).findViewById(R.id.imgFeedLike).performClick();
        open(fromMainFeed(item("pi5001"))).findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        assertEquals(-1, db.getLikeStatus("pi1005"));
        assertEquals(-1, db.getLikeStatus("pi5001"));
        assertTrue(server.server.stored("likes/Pinterest_pi1005").isEmpty());
        assertTrue(server.server.stored("likes/Pinterest_pi5001").isEmpty());
    }

    @Test
    public void bookmarkFailsWithoutServerOrNetworkAndLeavesTheFeedUnsaved() throws Exception {
        FeedDetailActivity screen = open(fromMainFeed(item("pi1005")));
        // With the server stopped, the bookmark request must fail.
        server.server.stop();
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        // Polls up to 100 times at 100 ms (about 10 seconds) until a toast appears, since the
        // failure arrives after an unknown delay.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) ServerRule.settle(100);
        assertEquals("Process could not be completed.", ShadowToast.getTextOfLatestToast());
        // The failed bookmark leaves no local row and keeps the white icon.
        assertFalse(new DatabaseHandler(app).isBookmarked("pi1005"));
        assertEquals(R.drawable.ic_bookmark_white, icon(screen, R.id.imgFeedBookmark));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            // Each network is set disconnected, so the next click is refused with a toast before
            // any request is made, which is why no settle is needed.
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(null, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        assertEquals(app.getString(R.string.message_internet_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromANotificationGoesToTheMainScreenAndFromSearchJustCloses() throws Exception {
        // Opened from a notification, back starts MainDrawerActivity and finishes the screen.
        FeedDetailActivity screen = open(fromMainFeed(item("pi1005")).putExtra("comesFromNotif", true));
        screen.onBackPressed();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = open(fromList(item("fb2002")));
        // Opened from the lists, back only finishes the screen and starts nothing.
        screen.onBackPressed();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
