/*
 * Drives FeedDetailsFbImageVideoActivity with the intents the feed lists build for a photo or a
 * direct video, reusing FeedDetailActivityTest's helpers. It checks the picture that is shown, and
 * saving to the app's Images folder with and without storage permission. It also checks that likes
 * and bookmarks reach the server records and DatabaseHandler, the video view, sharing, and the
 * Facebook sign-in step that hands the feed to FeedDetailActivity. The open helper lays the screen
 * out and waits 1500 ms so the picture download and other server calls finish before any
 * assertion. Every test starts and ends with no Facebook token.
 */
package com.app.feed_detail;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.login.LoginActivity;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
import com.app.trendis.TrendisApp;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.app.feed_detail.FeedDetailActivityTest.item;
import static com.app.feed_detail.FeedDetailActivityTest.layout;
import static com.app.feed_detail.FeedDetailActivityTest.share;
import static com.app.feed_detail.FeedDetailActivityTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo and video viewer, opened as the feed lists open a photo or a direct video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FeedDetailsFbImageVideoActivityTest {

    @Rule
    public ServerRule server = new ServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        AccessToken.setCurrentAccessToken(null);
        // FileProvider roots from an earlier test would point at that test's directories, so the
        // cache is cleared before the mail share resolves its URI.
        FeedDetailActivityTest.clearFileProviderCache();
    }

    private FeedDetailsFbImageVideoActivity open(Intent intent) throws Exception {
        FeedDetailsFbImageVideoActivity screen = Robolectric.buildActivity(FeedDetailsFbImageVideoActivity.class, intent).setup().get();
        layout(screen);
        ServerRule.settle(1500);
        return screen;
    }

    private static int savedPictures() {
        // A folder that does not exist yet lists as null and counts as 0. Tests compare counts
        // before and after a click, never absolute numbers.
        String[] files = new File(TrendisApp.appDirectory + "Images/").list();
        return files == null ? 0 : files.length;
    }

    /** As the main feed (PicViewHolder) opens a photo that is not from Pinterest. */
    private Intent photo(JSONObject feed) throws Exception {
        // Category and subcategory come from the fixture, and the age text is fixed.
        return new Intent(app, FeedDetailsFbImageVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("jsonFeedObject", feed.toString()).putExtra("agoString", "5 hours ago").putExtra("photourl", "")
                .putExtra("MainCategoryName", feed.getString("category")).putExtra("SubCategoryName", feed.getString("subcategory"));
    }

    @Test
    public void photoIsShownSavedLikedBookmarkedAndMailed() throws Exception {
        // Granted in advance, so the download writes at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedDetailsFbImageVideoActivity screen = open(photo(item("fb1001")));
        ImageView picture = screen.findViewById(R.id.imgFeedDetail);
        assertEquals(96, picture.getDrawable().getIntrinsicWidth());   // the server's picture, not the fallback

        int saved = savedPictures();
        screen.findViewById(R.id.imgDownload).performClick();
        assertEquals("Image download successfully on your sdcard.", ShadowToast.getTextOfLatestToast());
        // Exactly one new file appears, with the success toast.
        assertEquals(saved + 1, savedPictures());

        screen.findViewById(R.id.imgFeedLike).performClick();
        screen.findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1500);
        // Recorded under the feed's source and id, keyed by the "dev1" device id from setUp.
        assertEquals("1", server.server.stored("likes/Facebook_fb1001").get("dev1"));
        assertTrue(server.server.stored("bookmarks/dev1").containsKey("fb1001"));
        assertTrue(new DatabaseHandler(app).isBookmarked("fb1001"));

        share(screen, 3);
        Uri mailed = started(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The mailed URI must open through the content resolver and decode as an image.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(mailed)));
    }

    @Test
    public void directVideoPlaysInThePlayerAndATweetGoesToTheSharePage() throws Exception {
        // A tweet whose post carries a direct video file, opened as the saved and search lists open it.
        JSONObject feed = item("tw1004").put("source", "http://www.feedapp.example/videos/tw1004.mp4");
        FeedDetailsFbImageVideoActivity screen = open(new Intent(app, FeedDetailsFbImageVideoActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("jsonFeedObject", feed.toString()).putExtra("agoString", " ")
                .putExtra("photourl", (String) null).putExtra("MainCategoryName", "").putExtra("SubCategoryName", "dailyhumor")
                .putExtra("duration", 0).putExtra("newHeight", 640));
        assertNotNull(screen.findViewById(R.id.video_viewExo));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());   // buffered, now ready

        screen.findViewById(R.id.imgFeedDislike).performClick();
        ServerRule.settle(1000);
        // The dislike is stored as "0".
        assertEquals("0", server.server.stored("likes/Twitter_tw1004").get("dev1"));

        share(screen, 1);
        // The start is read from the application's queue rather than the screen's.
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), tweet.getComponent().getClassName());
        // Here the tweet's own source link is shared, not an app deep link as in
        // FeedDetailActivity's Twitter share.
        assertEquals("https://twitter.com/share?url=" + feed.getString("sourceLink") + "&text=shared via :www.feedapp.example",
                tweet.getStringExtra("weblink"));
    }

    @Test
    public void downloadAsksForStoragePermissionAndADenialOffersTheSettings() throws Exception {
        FeedDetailsFbImageVideoActivity screen = open(photo(item("ig1002")));
        int saved = savedPictures();
        screen.findViewById(R.id.imgDownload).performClick();
        // Without permission, the click only requests WRITE_EXTERNAL_STORAGE, and no file is
        // written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(saved, savedPictures());

        // A denial delivered for request code 200 is expected to show a dialog with a button
        // leading to the settings.
        screen.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeSetting));
    }

    @Test
    public void facebookShareAsksForSignInAndThenOpensThePostInTheWebScreen() throws Exception {
        JSONObject feed = item("ig3003");
        FeedDetailsFbImageVideoActivity screen = open(photo(feed));
        share(screen, 0);
        // Sharing to Facebook while logged out opens the login screen for a result.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A token is set before the result arrives, as a completed login leaves one.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", app.getString(R.string.facebook_app_id), "u1", null, null, null, null, null, null));
        // The result code and extras are those the login screen returns after a login.
        shadowOf(screen).receiveResult(login, 989, new Intent().putExtra("action", "login"));
        // After a login, the same feed JSON is handed to FeedDetailActivity and this screen
        // finishes.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(feed.toString(), web.getStringExtra("JSONObjectInString"));
        assertTrue(screen.isFinishing());
    }

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);   // the SDK keeps it in a static
    }
}
