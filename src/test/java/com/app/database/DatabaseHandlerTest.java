/*
 * Exercises DatabaseHandler on the Robolectric application's database. Albums, bookmarks, likes
 * and notifications are written through the handler and read back through its query methods, so
 * each test checks one write path against the readers that must agree with it. One test first
 * builds the database file with an older two-table schema, then opens the handler on a worker
 * thread with every network disconnected. Notification rows are then expected to work, so opening
 * the handler must bring that old file up to the current tables.
 */
package com.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.notifications.NotificationItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private Context context;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets its own handler on the application context, so tests share no handler
        // state.
        db = new DatabaseHandler(context);
    }

    private static JSONObject feed(String id, String mediaType) throws Exception {
        return new JSONObject().put("id", id).put("title", "Title " + id).put("imageURL", "http://img/" + id)
                .put("thumbURL", "http://thumb/" + id).put("mediaType", mediaType);
    }

    @Test
    public void albumsAreKeyedByTheirNormalisedTagAndAllComesFirst() {
        // The name has surrounding spaces and mixed case, yet the later lookups by "MY TRIP" and
        // "my trip" must find it, so the stored key ignores both. A positive return is the new row
        // id.
        assertTrue(db.insertAlbum(" My Trip ") > 0);
        // Inserted after the other album, yet expected first from getAllAlbums, so the ordering
        // puts "All" ahead regardless of insertion order.
        db.insertAlbum("All");
        assertTrue(db.albumExists("MY TRIP"));
        assertEquals("All", db.getAllAlbums().get(0).getTitle());
        // List.contains compares with equals, so the names come back trimmed and upper-cased.
        assertTrue(db.getAllAlbumNames().contains("MY TRIP"));
        // Two albums exist, so excluding "my trip" leaves only "All".
        assertEquals(1, db.getAlbumsExcept("my trip").size());

        db.deleteAlbum("My Trip");
        assertFalse(db.albumExists("my trip"));
    }

    @Test
    public void bookmarksAreFilteredByAlbumAndMoved() throws Exception {
        // The last argument is 1 only for the video bookmark. The assertions below show that
        // getBookmarkedFeeds with 1 returns saved videos only.
        assertTrue(db.insertBookmarkedFeed(context, feed("1", "photo"), "photo", "US", "travel", 0));
        assertTrue(db.insertBookmarkedFeed(context, feed("2", "video"), "video", "US", "all", 1));
        // A repeated id is refused with false even under another album tag, and the first row is
        // kept.
        assertFalse("same id twice", db.insertBookmarkedFeed(context, feed("1", "photo"), "photo", "US", "all", 0));

        assertTrue(db.isBookmarked("1"));
        assertEquals(1, db.getBookmarkedFeeds("travel", 0).size());
        // Feed 1 is tagged "travel" yet comes back for "all", so "all" is not matched as a plain
        // tag. Feed 2 was inserted with flag 1 and is not the first result under flag 0.
        assertEquals("1", db.getBookmarkedFeeds("all", 0).get(0).get_id());
        assertEquals("saved videos only", "2", db.getBookmarkedFeeds("all", 1).get(0).get_id());

        db.moveBookmarkToAlbum("1", "food");
        assertEquals("food", db.getBookmarkAlbumTag("1"));
        // Moving to "trash" is expected to put the bookmark back under "all" rather than store
        // "trash" as its tag.
        db.moveBookmarkToAlbum("1", "trash");
        assertEquals("all", db.getBookmarkAlbumTag("1"));

        db.deleteBookmarkedFeed(context, "1");
        assertFalse(db.isBookmarked("1"));
    }

    @Test
    public void renamingAnAlbumKeepsItsBookmarks() throws Exception {
        long id = db.insertAlbum("Trip");
        db.insertBookmarkedFeed(context, feed("1", "photo"), "photo", "US", "trip", 0);
        // updateAlbum takes the new name and the album's row id as a string. The expected tag
        // "road_trip" is the name lower-cased with its space turned into an underscore. The
        // bookmark stored under the old tag "trip" follows the rename.
        db.updateAlbum("Road Trip", String.valueOf(id));
        assertEquals("road_trip", db.getBookmarkAlbumTag("1"));
        assertEquals(1, db.getBookmarkedFeeds("road_trip", 0).size());
    }

    @Test
    public void likeStatusFollowsInsertUpdateAndDelete() throws Exception {
        // -1 means the feed has no like row at all.
        assertEquals(-1, db.getLikeStatus("7"));
        db.insertLikeFeed(context, feed("7", "link"), 1);
        assertEquals(1, db.getLikeStatus("7"));
        // A second insert for the same id does not overwrite: the status stays 1. Only
        // updateLikeFeed changes an existing vote.
        db.insertLikeFeed(context, feed("7", "link"), 0);
        assertEquals("a second insert leaves the row", 1, db.getLikeStatus("7"));
        db.updateLikeFeed(context, "7", 0);
        assertEquals(0, db.getLikeStatus("7"));
        // Deleting returns true when the row was removed, and the status falls back to -1.
        assertTrue(db.deleteLikeFeed(context, "7"));
        assertEquals(-1, db.getLikeStatus("7"));
    }

    @Test
    public void anOldDatabaseOpenedOfflineOffTheMainThreadGetsEveryLaterTable() throws Throwable {
        // Creates the handler's database file at version 2 with only the two older tables. Opening
        // and closing it here means the file exists before DatabaseHandler opens it, so the
        // handler must run its upgrade.
        new SQLiteOpenHelper(context, "trendisDBManager", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase old) {
                old.execSQL("CREATE TABLE sharepad_albums (_id INTEGER PRIMARY KEY, albumName TEXT, albumTag TEXT)");
                old.execSQL("CREATE TABLE bookmarked_feeds (_id TEXT PRIMARY KEY, albumTag TEXT, feedItem TEXT, mediaType TEXT, country TEXT)");
            }

            // Never reached: the file is new here, so only onCreate runs.
            @Override
            public void onUpgrade(SQLiteDatabase old, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
        // Every network type the manager reports is set disconnected, so the upgrade below runs
        // with no connection available.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));

        // A one-element array carries any throwable out of the anonymous Runnable, since a
        // captured local must be effectively final.
        final Throwable[] failed = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening on a separate thread covers an open path that runs off the test
                    // thread. Anything it throws is kept for the test thread to rethrow.
                    new DatabaseHandler(context).getWritableDatabase().close();
                } catch (Throwable t) {
                    failed[0] = t;
                }
            }
        });
        worker.start();
        // join() completes before failed[0] is read, which also makes the worker's write to it
        // visible here.
        worker.join();
        if (failed[0] != null) throw failed[0];

        // The old schema had no notifications table, so this insert and count succeed only if
        // opening the handler created it.
        db.insertNotificationFeed(feed("n1", "photo"), "photo", 0, 0, false);
        assertEquals(1, db.getUnreadNotificationCount());
    }

    @Test
    public void notificationsAreReadDeletedAndAged() throws Exception {
        db.insertNotificationFeed(feed("n1", "photo"), "photo", 0, 0, false);
        db.insertNotificationFeed(feed("n2", "video"), "video", 0, 0, false);
        db.insertNotificationFeed(feed("n3", "audio"), "audio", 0, 0, false);
        // Three notifications exist but only two count as unread: the audio one is left out.
        assertEquals("only photo, video and link count", 2, db.getUnreadNotificationCount());

        db.markNotificationAsRead("n1", 1);
        assertEquals(1, db.getUnreadNotificationCount());
        // After this, getAllNotifications returns only n1 and n3, so a row marked deleted is
        // excluded from that list.
        db.markNotificationAsDeleted("n2", 1);
        List<NotificationItem> all = db.getAllNotifications();
        assertEquals(2, all.size());
        for (NotificationItem item : all) assertNotEquals("n2", item.getJsonObject().getString("id"));

        SQLiteDatabase raw = db.getWritableDatabase();
        // Raw SQL backdates n1's created_at to a timestamp far in the past, since the handler
        // offers no method to set it.
        raw.execSQL("UPDATE notifications_feeds SET created_at = ? WHERE _id = ?", new Object[]{"2000-01-01 10:00:00", "n1"});
        raw.close();
        // Returns true when rows were removed. Only the backdated n1 goes, leaving n3.
        assertTrue(db.deleteOldNotifications());
        assertEquals(1, db.getAllNotifications().size());
    }
}
