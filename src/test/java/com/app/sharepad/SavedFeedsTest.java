/*
 * Drives the saved-feeds screen under Robolectric against the stub server from ServerRule. It
 * checks that albums show as tabs, and that creating, deleting and moving into them changes both
 * the local database and what the server stored for user u8. Every test starts from setUp's state:
 * device id dev1, a stored token and profile id u8 with no SDK token, an album Trip, and a photo
 * and a video from the stub feeds file saved in the all album. Helpers open the activity, read the
 * tab titles, drive the create and delete dialogs and find rows on the album page now on screen.
 * Tests then compare toasts, started intents, database state and the server's stored entries.
 */
package com.app.sharepad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.ServerRule;
import com.app.Taps;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The saved feeds screen: albums as tabs, album create / delete, and a saved feed's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SavedFeedsTest {

    /**
     * Gives each test its own stub server. server.server.stored(name) exposes what the server kept
     * under a name such as albums/u8, bookmarks/u8, favorites/u8 or sessions.
     */
    @Rule
    public ServerRule server = new ServerRule();
    private Context context;
    private DatabaseHandler db;
    private JSONArray feeds;
    /**
     * The photo and the video from the stub file. Later asserts find them by the ids fb1001 and
     * yt1003.
     */
    private JSONObject photo, video;
    private BookmarkActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Pins the device id so every run reports the same one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // The stored token and profile id make the app act for user u8, so its server entries land
        // under albums/u8 and the session token-88 is owned by u8.
        FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "token-88");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u8");
        // The SDK keeps its token in a static that outlives a test, so it is cleared and only the
        // stored preferences name the user.
        AccessToken.setCurrentAccessToken(null);
        feeds = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8"));
        photo = feeds.getJSONObject(0);
        // Index 2 of the file is the video feed that the move, remove and email checks use.
        video = feeds.getJSONObject(2);
        db = new DatabaseHandler(context);
        // Seeded before the screen opens, so it starts with the tabs All and Trip and with both
        // feeds in the all album.
        db.insertAlbum("Trip");
        db.insertBookmarkedFeed(context, photo, "photo", "US", "all", 0);
        db.insertBookmarkedFeed(context, video, "video", "US", "all", 0);
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and tabs exist
        // on return.
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        // Waits so that loading started by opening finishes before any tab or row is read.
        ServerRule.settle(300);
    }

    private TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }

    private String tabTitles() {
        StringBuilder b = new StringBuilder();
        // Joins the titles with commas. For example, tabs All and Trip give "All,Trip", the form
        // the asserts compare.
        for (int i = 0; i < tabs().getTabCount(); i++) b.append(i > 0 ? "," : "").append(tabs().getTabAt(i).getText());
        return b.toString();
    }

    private AlertDialog createAlbum(String name) {
        // The add button opens the name dialog, which the lines below fill in and confirm.
        activity.findViewById(R.id.imgAddAlbum).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted on the main looper so the new tab and its toast exist before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void deleteSelectedAlbum() throws Exception {
        activity.findViewById(R.id.imageMenu).performClick();
        ServerRule.settle(100);
        // Picks the delete entry by its text in the menu that the tap above opened.
        Taps.tap(activity, context.getString(R.string.menu_delete_album));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms only when a dialog is showing. For the All album the app answers with a toast
        // instead, and getLatestAlertDialog can still return an earlier dialog, such as the name
        // dialog.
        if (confirm != null && confirm.isShowing()) confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void albumsAreTabsAndAreCreatedAndDeletedHereAndOnTheServer() throws Exception {
        open();
        // All comes first, then the seeded Trip.
        assertEquals("All,Trip", tabTitles());

        createAlbum("Road Trip");
        assertEquals("Album created successfully!!", Taps.toast("Album created successfully!!"));
        assertEquals("All,Trip,Road Trip", tabTitles());
        // The server files the album under a key made from its name, so Road Trip becomes
        // road_trip, with the name kept in its JSON body.
        assertTrue(server.server.stored("albums/u8").get("road_trip").contains("\"albumName\":\"Road Trip\""));
        // the session headers name the token as the session and the user as its owner
        assertEquals("u8", server.server.stored("sessions").get("token-88"));

        // Index 2 is the Road Trip tab just added after All and Trip.
        tabs().getTabAt(2).select();
        deleteSelectedAlbum();
        assertEquals("Album deleted successfully!!", Taps.toast("Album deleted successfully!!"));
        assertEquals("All,Trip", tabTitles());
        assertFalse(db.albumExists("Road Trip"));
        // The delete reached the server too, not only the local tabs and database.
        assertFalse(server.server.stored("albums/u8").containsKey("road_trip"));
    }

    @Test
    public void blankAndExistingNamesAndTheAllAlbumAreRefused() throws Exception {
        open();
        // An empty name and a name of spaces are both refused.
        createAlbum("");
        assertEquals("Album name couldn't be blank.", ShadowToast.getTextOfLatestToast());
        createAlbum("   ");
        assertEquals("Album name couldn't be blank.", ShadowToast.getTextOfLatestToast());
        // " trip " is refused as a duplicate of Trip, so the check ignores surrounding spaces and
        // letter case.
        createAlbum(" trip ");
        assertEquals("Album already exists.", ShadowToast.getTextOfLatestToast());
        // Waits so that any request a refused name might have sent would have landed before
        // checking that nothing changed.
        ServerRule.settle(300);
        assertEquals("All,Trip", tabTitles());
        assertEquals(2, db.getAllAlbumNames().size());

        // No tab was chosen, so the delete targets All. It is refused with a toast and the server
        // store stays empty.
        deleteSelectedAlbum();
        assertEquals("You can't delete album All", ShadowToast.getTextOfLatestToast());
        assertTrue(db.albumExists("All"));
        assertTrue(server.server.stored("albums/u8").isEmpty());
    }

    @Test
    public void offlineADeletedAlbumGoesHereOnly() throws Exception {
        open();
        // Marks the default network inactive so the app sees no connection.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(false);
        tabs().getTabAt(1).select();
        deleteSelectedAlbum();
        ServerRule.settle(300);
        assertEquals(context.getString(R.string.message_internet_not_available), ShadowToast.getTextOfLatestToast());
        // Offline, Trip still leaves the tabs and the database, and only the server call is
        // replaced by the no-internet toast.
        assertEquals("All", tabTitles());
        assertFalse(db.albumExists("Trip"));
    }

    @Test
    public void shownBeforeItsViewIsMadeTheScreenStillListsTheFeeds() throws Exception {
        open();
        SavedFragment saved = SavedFragment.newInstance("sharepad", activity, activity);
        saved.setUserVisibleHint(true);   // as a parent pager does before the page's view exists
        // Lets whatever the early hint posted run while the fragment still has no view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // commitNow attaches the fragment at once, so its view is made only after the hint was
        // set.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.bookmark_container, saved).commitNow();
        ServerRule.settle(300);
        // The photo's row exists, so the feeds still load when the hint came before the view.
        assertNotNull(row(photo.getString("title")));
    }

    /** The album page on screen (the pager keeps its neighbours too). */
    private View page() {
        // The saved fragment holds a pager of album pages. The page whose user-visible hint is set
        // is the one on screen, and null is returned if none has it.
        SavedFragment saved = (SavedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bookmark_container);
        for (android.support.v4.app.Fragment f : saved.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) return f.getView();
        }
        return null;
    }

    private View row(String title) {
        return Taps.row(page(), title);
    }

    /** Picks the album in the move dialog and waits for the toast that should follow. */
    private void choose(String album, String toast) throws Exception {
        // Read before any tap, so it is the move dialog that the caller's click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null album presses OK with nothing chosen, which the app answers with a "didn't
        // select" toast.
        if (album != null) Taps.tap(activity, album);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(toast, Taps.toast(toast));
    }

    @Test
    public void aSavedFeedIsOpenedSharedMovedAndRemoved() throws Exception {
        String videoKey = "Youtube_yt1003";
        // Posts the video as a bookmark straight to the server, so the later remove has a server
        // entry to delete.
        new StartAsyncWebservice(context, null, true).execute(Webservices.getBookmarkUrl(false), video.toString()).get();
        assertTrue(server.server.stored("bookmarks/u8").containsKey("yt1003"));
        open();
        String title = photo.getString("title");

        // Tapping the photo's title opens the Facebook image and video detail screen, with the
        // feed's JSON passed as the extra jsonFeedObject.
        row(title).findViewById(R.id.textFeedTittle).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailsFbImageVideoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("fb1001", new JSONObject(detail.getStringExtra("jsonFeedObject")).getString("id"));

        // The share button opens an in-row panel, and its more button then sends an ACTION_SEND
        // intent whose text carries the feed id.
        row(title).findViewById(R.id.LinFeedShare).performClick();
        assertEquals(View.VISIBLE, row(title).findViewById(R.id.relLayShare).getVisibility());
        row(title).findViewById(R.id.imgShareMore).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("fb1001"));

        row(title).findViewById(R.id.LinFeedMove).performClick();
        // The move dialog lists albums in upper case while the tag is stored in lower case, so
        // Trip shows as TRIP and is saved as trip.
        choose("TRIP", "Feed item moved to 'TRIP' album");
        assertEquals("trip", db.getBookmarkAlbumTag("fb1001"));
        // The server's favorites key joins source and id, Facebook_fb1001, and the body carries
        // the new album tag.
        assertTrue(server.server.stored("favorites/u8").get("Facebook_fb1001").contains("\"albumName\":\"trip\""));
        // The row stays on the All tab after the move, since that tab still lists a feed tagged
        // trip.
        assertNotNull(row(title));
        tabs().getTabAt(1).select();
        // Waits for the Trip page to load its rows before looking one up.
        ServerRule.settle(300);
        row(title).findViewById(R.id.LinFeedMove).performClick();
        choose("ALL", "Feed item moved to 'ALL' album");
        assertEquals("all", db.getBookmarkAlbumTag("fb1001"));
        // Moved back to all, the feed leaves the Trip page.
        assertNull(Taps.text(page(), title));

        tabs().getTabAt(0).select();
        ServerRule.settle(300);
        // The bookmark button on a saved row removes the save after the confirm dialog's OK below.
        row(video.getString("title")).findViewById(R.id.LinFeedBookmark).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times, 100 ms apart, until the server drops yt1003, so the asserts below
        // don't race the delete request.
        for (int i = 0; i < 100 && server.server.stored("bookmarks/u8").containsKey("yt1003"); i++) ServerRule.settle(100);
        assertFalse(db.isBookmarked("yt1003"));
        assertNull(Taps.text(page(), video.getString("title")));
        assertFalse(server.server.stored("bookmarks/u8").containsKey("yt1003"));
    }

    @Test
    public void aTextTweetAShortYouTubeLinkAndARowBeingUpdatedAreHandled() throws Exception {
        // put() changes the parsed object in place. An imageURL of "NA" makes this entry a feed
        // without a picture.
        JSONObject tweet = feeds.getJSONObject(8).put("imageURL", "NA");
        // A short youtu.be link has no "v=" query to take a video id from.
        JSONObject shortLink = feeds.getJSONObject(5).put("sourceLink", "https://youtu.be/cr1cketLast");
        db.insertBookmarkedFeed(context, tweet, "photo", "US", "all", 0);
        db.insertBookmarkedFeed(context, shortLink, "video", "US", "all", 0);
        // Installs a package under the YouTube app's name, so code that looks for it finds it
        // present.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(context.getPackageManager()).installPackage(youTube);
        open();

        // a tweet without a picture opens its share panel, and a YouTube link without "v=" its detail page
        row(tweet.getString("title")).findViewById(R.id.LinFeedShare).performClick();
        assertEquals(View.VISIBLE, row(tweet.getString("title")).findViewById(R.id.relLayShare).getVisibility());

        row(shortLink.getString("title")).findViewById(R.id.textFeedTittle).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the email target sends the video's link, and nothing after it
        row(video.getString("title")).findViewById(R.id.imageViewEmail).performClick();
        // The extra text holds the video id yt1003, taken from its link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("yt1003"));

        // a tap while the list is being updated is dropped
        ((RecyclerView) page().findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        // The title tap comes right after notifyDataSetChanged, while the list is still being
        // updated.
        row(photo.getString("title")).findViewById(R.id.textFeedTittle).performClick();
        // No screen starts, since the tap is dropped.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRowReboundBeforeItsPictureArrivesKeepsThePlaceholder() throws Exception {
        // saved long ago, so they are the last rows, below the screen: the tweet has no picture,
        // and the other picture has not been loaded yet
        db.insertBookmarkedFeed(context, feeds.getJSONObject(8).put("imageURL", "NA").put("createdDateTime", "2001-01-01"), "photo", "US", "all", 0);
        db.insertBookmarkedFeed(context, feeds.getJSONObject(1).put("imageURL", "http://www.feedapp.example/images/late.png")
                .put("createdDateTime", "2000-01-01"), "photo", "US", "all", 0);
        open();
        // The list on the album page now on screen, which holds the seeded rows.
        RecyclerView list = page().findViewById(R.id.recycler_view);
        // Index of the last row. The two rows seeded above, dated 2000 and 2001, are the oldest
        // and so sit at the end.
        int last = list.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Binds the holder of row 0 to the two seeded rows one after the other, before any picture
        // for them can arrive.
        list.getAdapter().bindViewHolder(holder, last);
        list.getAdapter().bindViewHolder(holder, last - 1);
        // Long enough for a late image load to land on the holder if it were going to.
        ServerRule.settle(1500);
        ImageView image = holder.itemView.findViewById(R.id.feedMainImage);
        // The image is still the app_background placeholder, so the earlier binding's picture did
        // not reach the rebound row.
        assertEquals(R.drawable.app_background, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moveNeedsAChoiceTrashDeletesAndAFailedRequestChangesNothing() throws Exception {
        open();
        String title = photo.getString("title");
        row(title).findViewById(R.id.LinFeedMove).performClick();
        // OK with no album chosen only shows a toast.
        choose(null, "You didn't select album.");

        row(video.getString("title")).findViewById(R.id.LinFeedMove).performClick();
        // Choosing TRASH in the move dialog deletes the saved feed rather than moving it.
        choose("TRASH", "Feed item deleted successfully!");
        assertFalse(db.isBookmarked("yt1003"));

        // With the stub server stopped, the move request fails.
        server.server.stop();
        row(title).findViewById(R.id.LinFeedMove).performClick();
        choose("TRIP", "Process could not be completed.");
        // A failed move leaves the photo's album tag at all.
        assertEquals("all", db.getBookmarkAlbumTag("fb1001"));
    }
}
