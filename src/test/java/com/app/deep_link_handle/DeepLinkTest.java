/*
 * Checks the links HandleOutsideSourceActivity receives from outside the app. Each link is built
 * with FunctionStack.buildDeepLink or written by hand. The helper then confirms that the package
 * manager resolves a browsable VIEW intent for it to that activity, launches the activity, and
 * reads the URL its WebView last loaded. Expected pages are either the source link itself or the
 * Webservices source page carrying the encoded link and a content type. Other tests check that a
 * YouTube link keeps exactly one player per YoutubeFragment across recreation, and that links
 * without usable data start Welcome or show an error toast.
 */
package com.app.deep_link_handle;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.app.fragments_native.YoutubeFragment;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.app.trendis.Welcome;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.app.FCM.PushMessageTest.installYoutube;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Links opened from outside the app, as the manifest's VIEW filter hands them to HandleOutsideSourceActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Holds the last launched screen, so tests can inspect its started activities, toasts and
     * finishing state after open returns.
     */
    private HandleOutsideSourceActivity screen;

    /** Opens the link the way a browser would and returns the page the screen loads (null if none). */
    private String open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The assertion message is the link itself, so a link the manifest's filter does not route
        // here names itself in the failure.
        assertEquals(link, HandleOutsideSourceActivity.class.getName(), handler.activityInfo.name);
        screen = Robolectric.buildActivity(HandleOutsideSourceActivity.class, view).setup().get();
        // getLastLoadedUrl is null when the WebView loaded nothing, which the fallback test relies
        // on.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String viaSourcePage(String source, String type) {
        // The expected source-page URL: the source link URL-encoded as srclink, with the type
        // appended exactly as given, case included.
        return Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(source) + "&contenttype=" + type;
    }

    @Test
    public void sharedFeedLinkOpensItsPost() {
        // With false (shared from a feed), a Facebook post is expected on the source page with
        // type "Photo", not as the bare link.
        String link = FunctionStack.buildDeepLink("fb1001", "https://www.facebook.com/dailychuckles/posts/1001", false, "Photo");

        assertEquals(viaSourcePage("https://www.facebook.com/dailychuckles/posts/1001", "Photo"), open(link));
    }

    @Test
    public void eachSourceAndLinkFormOpensItsContent() throws Exception {
        String fb = "https://www.facebook.com/cricketcentral/videos/2002", ig = "https://www.instagram.com/p/Bv1002ink/",
                tw = "https://twitter.com/MumbaiMoments/status/1004", pi = "https://www.pinterest.com/pin/1005/",
                yt = "https://www.youtube.com/watch?v=pr4nkDesk03", web = "http://www.feedapp.example/articles/web2003.html";
        // source link, media type, page loaded for the link shared from a feed, and from inside a post
        String[][] cases = {
                {fb, "video", viaSourcePage(fb, "video"), fb},
                {ig, "Photo", viaSourcePage(ig, "Photo"), viaSourcePage(ig, "Photo")},
                {tw, "video", viaSourcePage(tw, "video"), tw},
                {pi, "Photo", viaSourcePage(pi, "Photo"), pi},
                {yt, "video", yt, yt},
                {web, "Photo", viaSourcePage(web, "video"), web}};
        // Each row is opened twice, once built with false and once with true. Instagram and
        // YouTube load the same page both times. The other sources switch from the source page to
        // the link itself when built with true.
        for (String[] c : cases) {
            assertEquals(c[2], open(FunctionStack.buildDeepLink("x1", c[0], false, c[1])));
            assertEquals(c[3], open(FunctionStack.buildDeepLink("x1", c[0], true, c[1])));
        }

        // the short forms with a scheme in front, as the link forms accept them
        String[][] prefixed = {{"https://fb/cricketcentral/videos/2002", "ov", fb}, {"https://ig/p/Bv1002ink/", "op", viaSourcePage(ig, "Photo")},
                {"http://tw/MumbaiMoments/status/1004", "ov", tw}, {"https://pi/pin/1005/", "op", pi}, {"https://yb/watch?v=pr4nkDesk03", "ov", yt}};
        for (String[] c : prefixed) {
            // Short form: /pv/<id>/<code>?s=<encoded link>. In these rows "ov" goes with the video
            // links and "op" with the photo ones, and each short host expands to the full site
            // URL.
            assertEquals(c[2], open("http://www.sharefeed.example/pv/x1/" + c[1] + "?s=" + URLEncoder.encode(c[0], "UTF-8")));
        }

        // AppData carries JSON with a short source "tw/..." and "c":"P". It is expected to expand
        // to the twitter.com link with content type "Photo".
        String appData = URLEncoder.encode("{\"s\":\"tw/StageAlerts/status/3005\",\"c\":\"P\"}", "UTF-8");
        assertEquals(viaSourcePage("https://twitter.com/StageAlerts/status/3005", "Photo"), open("http://www.deeplink-site.example/?AppData=" + appData));
        // A site path without AppData is loaded unchanged.
        assertEquals("http://www.deeplink-site.example/story/monday-coffee", open("http://www.deeplink-site.example/story/monday-coffee"));
    }

    @Test
    public void aYouTubeLinkPlaysInOnePlayerAlsoAfterARotation() {
        // Marks the YouTube app as installed, using the push-message tests' helper, before the
        // link is opened.
        installYoutube(RuntimeEnvironment.getApplication());
        String link = FunctionStack.buildDeepLink("x1", "https://www.youtube.com/watch?v=pr4nkDesk03", false, "video");
        ActivityController<HandleOutsideSourceActivity> controller = Robolectric.buildActivity(HandleOutsideSourceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does. Idling the
        // main looper runs posted fragment transactions before the fragments are counted.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int screens = 0;
        // Each YoutubeFragment must hold exactly one YouTubePlayerSupportFragment child, so a
        // player added again on recreation would show up as 2.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (!(f instanceof YoutubeFragment)) continue;
            screens++;
            int players = 0;
            for (Fragment p : f.getChildFragmentManager().getFragments()) if (p instanceof YouTubePlayerSupportFragment) players++;
            assertEquals(1, players);
        }
        // At least one YoutubeFragment must exist, otherwise the loop above would pass without
        // checking anything.
        assertTrue(screens > 0);
    }

    @Test
    public void siteRootAndLinkWithoutDataFallBackToTheSplashAndOneWithoutSourceSaysSo() {
        // The site root loads nothing, starts Welcome and finishes the screen.
        assertNull(open("http://www.deeplink-site.example/"));
        assertEquals(Welcome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A VIEW intent with no data at all also falls back to Welcome.
        screen = Robolectric.buildActivity(HandleOutsideSourceActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(Welcome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // This short link has no s parameter: nothing is loaded and an error toast is shown.
        assertNull(open("http://www.sharefeed.example/pv/x1/p"));
        assertEquals("Something want wrong.", ShadowToast.getTextOfLatestToast());
    }
}
