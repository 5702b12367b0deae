/*
 * Tests the feed cards on the "highlight" page of the main activity, which the MainScreen helpers
 * build for a new user in the US against the ServerRule stub server. tap clicks a view and returns
 * the next started screen. shown waits and then looks up a live fragment of a given type in the
 * page's fragment manager, and sheet reaches the views inside a dialog's window. rotate recreates
 * the activity and must refresh main and top, because the old references point at the destroyed
 * instances. Assertions cover the intents' extras, the local DatabaseHandler and server stores
 * keyed by the device "dev1".
 */
package com.app.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.feed_detail.SmartFeedViewActivity;
import com.app.fragments_native.BottomOptionsFragment;
import com.app.fragments_native.BottomSheetBookmarkFragment;
import com.app.fragments_native.FeedItem;
import com.app.fragments_native.PlaceholderFragment;
import com.app.fragments_native.ShareDialogFragment;
import com.app.login.LoginActivity;
import com.app.model.BaseItem;
import com.app.model.PicItem;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.MainScreen;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/** The feed cards of the main screen: what they show, open, like, bookmark and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MainScreen.TALL)
public class FeedCardTest {

    private static final String PHOTO = "Red carpet looks from the awards night"; // Instagram photo ig3003

    @Rule
    public ServerRule server = new ServerRule();
    private ActivityController<MainBottomActivity> controller;
    private MainBottomActivity main;
    private PlaceholderFragment top;

    @Before
    public void openMainScreen() throws Exception {
        // The user is set up before the activity is built, so the page loads feeds for country
        // "US".
        MainScreen.newUser("US");
        controller = MainScreen.open();
        main = controller.get();
        top = MainScreen.page(main, "highlight");
    }

    private Intent tap(View v) throws InterruptedException {
        v.performClick();
        return ServerRule.nextScreen();
    }

    /**
     * Fragment transactions started by a click are committed later, so the method settles for 300
     * ms first. It skips fragments that are listed but not added, and returns null when none
     * match; the rotation test relies on that null.
     */
    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        ServerRule.settle(300);
        FragmentManager fm = top.getFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /**
     * Dialog and bottom-sheet fragments lay out their views in the dialog's own window, outside
     * the activity's view tree, so lookups start from that window's decor view.
     */
    private View sheet(DialogFragment f) {
        return f.getDialog().getWindow().getDecorView();
    }

    @Test
    public void cardShowsItsFeedOpensTheDetailForItsTypeAndSourceAndLikes() throws Exception {
        View card = MainScreen.card(top, PHOTO);
        // The date is shown as relative time, and the stub like count is shown in shortened form.
        assertTrue(((TextView) card.findViewById(R.id.txtTextDate)).getText().toString().endsWith("ago"));
        assertNotNull(((ImageView) card.findViewById(R.id.imgSocialIcon)).getDrawable());
        assertEquals("5.4k", ((TextView) card.findViewById(R.id.textViewLikeCount)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.feedMainImage).getVisibility());

        // For this photo, tapping the image opens the photo and video detail screen with the whole
        // feed JSON in "jsonFeedObject".
        Intent photo = tap(card.findViewById(R.id.feedMainImage));
        assertEquals(FeedDetailsFbImageVideoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("ig3003", new JSONObject(photo.getStringExtra("jsonFeedObject")).getString("id"));

        // The same row reused for a Pinterest photo: its own detail screen and picture, not the last one's.
        RecyclerView rows = MainScreen.rows(top);
        // Rebinds the photo card's holder to the adapter position of another card, as the list
        // does when it recycles a row. After that, taps must use the newly bound feed, pi5005: its
        // detail screen, its JSON under "JSONObjectInString" and a different photo URL.
        RecyclerView.ViewHolder holder = rows.getChildViewHolder(card);
        rows.getAdapter().bindViewHolder(holder, rows.getChildAdapterPosition(MainScreen.card(top, "Start where you are")));
        Intent pinterest = tap(card.findViewById(R.id.textFeedTittle));
        assertEquals(FeedDetailActivity.class.getName(), pinterest.getComponent().getClassName());
        assertEquals("pi5005", new JSONObject(pinterest.getStringExtra("JSONObjectInString")).getString("id"));
        assertNotEquals(photo.getStringExtra("photourl"), pinterest.getStringExtra("photourl"));

        // Two quick clicks on the like footer still leave "1" stored for this device under the key
        // made of source and feed id.
        View footer = MainScreen.card(top, "Stump-cam view of a diving catch").findViewById(R.id.LinActionFooter);
        footer.performClick();
        footer.performClick();
        ServerRule.settle(800);
        assertEquals("1", server.server.stored("likes/Facebook_fb2002").get("dev1"));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        MainScreen.settle(main, 1000);
        PlaceholderFragment news = MainScreen.page(main, "dailynews");
        Intent link = tap(MainScreen.card(news, "City council approves new bike lanes").findViewById(R.id.LinTopHeader));
        assertEquals(SmartFeedViewActivity.class.getName(), link.getComponent().getClassName());
    }

    @Test
    public void aFreshCardForAFeedWithoutAnImageUrlShowsItsText() throws Exception {
        JSONArray feeds = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8"));
        JSONObject feed = feeds.getJSONObject(15);   // ig3003, the photo
        // Without imageURL the card has no picture to show.
        feed.remove("imageURL");
        FeedItem item = new FeedItem();
        item.set_id("ig3003");
        item.setType("photo");
        item.setJsonObject(feed);
        RecyclerView rows = MainScreen.rows(top);
        // A holder created directly from the adapter has never been bound, so this checks a fresh
        // card rather than a recycled one. The image is hidden and the description text is shown
        // instead.
        PicViewHolder card = (PicViewHolder) rows.getAdapter().createViewHolder(rows, BaseItem.VIEW_TYPE_PICTURE);
        card.onBind(0, new PicItem("ig3003", null, item));
        assertEquals(View.GONE, card.feedMainImage.getVisibility());
        assertEquals(feed.getString("description"), ((TextView) card.itemView.findViewById(R.id.txtTwittDesc)).getText().toString());
    }

    @Test
    public void bookmarkGoesIntoANewAlbumAndIsRemovedFromTheMoreMenu() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        // The bookmark button opens a sheet whose create-album entry shows an alert dialog for the
        // name. Confirming "Trips" saves the album locally and on the server, where the test finds
        // it under the lowercase key "trips".
        MainScreen.card(top, PHOTO).findViewById(R.id.LinFeedBookmark).performClick();
        BottomSheetBookmarkFragment pick = shown(BottomSheetBookmarkFragment.class);
        sheet(pick).findViewById(R.id.textCreateAlbum).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.edit1)).setText("Trips");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.settle(500);
        assertTrue(db.albumExists("Trips"));
        assertTrue(server.server.stored("albums/dev1").containsKey("trips"));

        // The spinner lists the new album in upper case. The loop selects the entry matching
        // "TRIPS", and if none matches the selection stays unchanged.
        Spinner albums = sheet(pick).findViewById(R.id.spinAlbums);
        for (int i = 0; i < albums.getCount(); i++) {
            if ("TRIPS".equals(albums.getItemAtPosition(i))) albums.setSelection(i);
        }
        ServerRule.settle(200);
        sheet(pick).findViewById(R.id.btnCreateBookmark).performClick();
        ServerRule.settle(800);
        assertEquals("Bookmark created successfully!!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isBookmarked("ig3003"));
        assertTrue(server.server.stored("bookmarks/dev1").containsKey("ig3003"));

        // The bookmark entry of the more-options sheet removes an existing bookmark both locally
        // and on the server.
        MainScreen.card(top, PHOTO).findViewById(R.id.imageMoreMenu).performClick();
        sheet(shown(BottomOptionsFragment.class)).findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1000);
        assertFalse(db.isBookmarked("ig3003"));
        assertFalse(server.server.stored("bookmarks/dev1").containsKey("ig3003"));
    }

    @Test
    public void bookmarkRemovalKeepsTheLocalCopyWhenTheServerFailsOrIsOffline() throws Exception {
        DatabaseHandler db = new DatabaseHandler(main);
        // The bookmark exists only in the local database, and the server is stopped before
        // removal, so the request fails. The failure toast appears and the local row is kept.
        db.insertBookmarkedFeed(main, new JSONObject().put("id", "ig3003").put("title", PHOTO), "photo", "US", "all", 0);
        server.server.stop();
        MainScreen.card(top, PHOTO).findViewById(R.id.imageMoreMenu).performClick();
        sheet(shown(BottomOptionsFragment.class)).findViewById(R.id.LinFeedBookmark).performClick();
        ServerRule.settle(1500);
        assertEquals("Process could not be completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isBookmarked("ig3003"));

        Context app = RuntimeEnvironment.getApplication();
        // Offline, the no-internet toast is already there without any settle, and the bookmark is
        // kept.
        MainScreen.offline();
        MainScreen.card(top, PHOTO).findViewById(R.id.imageMoreMenu).performClick();
        sheet(shown(BottomOptionsFragment.class)).findViewById(R.id.LinFeedBookmark).performClick();
        assertEquals(app.getString(R.string.message_internet_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(db.isBookmarked("ig3003"));
    }

    /**
     * recreate() destroys the activity and builds a new one, as on rotation. The fields are
     * reassigned after a long settle so the later lookups reach the new page.
     */
    private void rotate() throws InterruptedException {
        controller.recreate();
        main = controller.get();
        MainScreen.settle(main, 1500);
        top = MainScreen.page(main, "highlight");
    }

    @Test
    public void theOptionsSheetOfACardOutlivesARotationAndTheShareSheetCloses() throws Exception {
        MainScreen.card(top, PHOTO).findViewById(R.id.imageMoreMenu).performClick();
        shown(BottomOptionsFragment.class);
        rotate();
        sheet(shown(BottomOptionsFragment.class)).findViewById(R.id.LinFeedShare).performClick();
        assertNotNull(shown(ShareDialogFragment.class));
        rotate();
        assertNull(shown(ShareDialogFragment.class));   // rebuilt without its feed, it closes
    }

    /**
     * Opens the card's options, then its share sheet, and taps the given target. It returns the
     * screen that tap started.
     */
    private Intent share(String title, int target) throws InterruptedException {
        MainScreen.card(top, title).findViewById(R.id.imageMoreMenu).performClick();
        sheet(shown(BottomOptionsFragment.class)).findViewById(R.id.LinFeedShare).performClick();
        return tap(sheet(shown(ShareDialogFragment.class)).findViewById(target));
    }

    @Test
    public void moreMenuSharesToEachTarget() throws Exception {
        // The Facebook target starts login, with isComesFromMainScreen true, instead of sharing.
        Intent fb = share(PHOTO, R.id.imageViewFacebook);
        assertEquals(LoginActivity.class.getName(), fb.getComponent().getClassName());
        assertTrue(fb.getBooleanExtra("isComesFromMainScreen", false));

        Intent twitter = share(PHOTO, R.id.imageViewTwitter);
        assertEquals(ShareActivity.class.getName(), twitter.getComponent().getClassName());
        assertTrue(twitter.getStringExtra("weblink").startsWith("https://twitter.com/share?url="));

        Intent whatsapp = share(PHOTO, R.id.imageViewWhatsApp);
        // The WhatsApp and email targets attach the picture as a content URI from the app's file
        // provider.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.app.trendis.myfileprovider/"));

        Intent email = share(PHOTO, R.id.imageViewEmail);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.app.trendis.myfileprovider/"));

        Intent more = share(PHOTO, R.id.imgShareMore);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // The share link starts with the feed id, here ig3003. getQueryParameter decodes the
        // Twitter weblink's url parameter, so equality shows the link was passed on whole.
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.sharefeed.example/pv/ig3003/"));
        // the link shared on Twitter is the same one, whole
        assertEquals(more.getStringExtra(Intent.EXTRA_TEXT), Uri.parse(twitter.getStringExtra("weblink")).getQueryParameter("url"));
    }
}
