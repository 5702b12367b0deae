/*
 * Tests the Notifications screen over feeds that arrived as pushes through
 * MyFirebaseMessagingService and were stored in the database. Rows are found by title in the
 * RecyclerView. Unread is shown as a bold title in the unread colour, and the tests compare this
 * with the read status stored in DatabaseHandler. Swipes call the ItemTouchHelper callback
 * directly, and undo clicks the snackbar action. open must run first: it sets screen and list,
 * which every other helper uses.
 */
package com.app.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.app.FCM.MyFirebaseMessagingService;
import com.app.ServerRule;
import com.app.database.DatabaseHandler;
import com.app.feed_detail.FeedDetailActivity;
import com.app.feed_detail.YouTubeVideoActivity;
import com.app.trendis.NotificationsActivity;
import com.app.trendis.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.app.FCM.PushMessageTest.feed;
import static com.app.FCM.PushMessageTest.installYoutube;
import static com.app.FCM.PushMessageTest.push;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Notifications screen (NotificationsActivity with CartListAdapter) over pushes that arrived. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    @Rule
    public ServerRule server = new ServerRule();
    private Context context;
    private NotificationsActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    // Pushes a second apart (the stored time has whole seconds), so the list, newest first, is in reverse.
    private void open(String... pushedIds) throws Exception {
        // One service instance receives all the pushes of a test.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (String id : pushedIds) {
            // A later id equal to the first one also skips the wait.
            Thread.sleep(id.equals(pushedIds[0]) ? 0 : 1001);
            push(service, feed(id));
        }
        screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.recyclerNotifications);
        layout();
    }

    // Lays the rows out and lets the row animations end.
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 1080 by 1920 specs let every row be laid out as a child, because row() only sees
        // laid-out children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Advancing the clock one second lets the item animations finish before the rows are
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Matches on the feed's title. It returns null when no laid-out row shows it, which is how the
     * swipe test sees a removed row.
     */
    private View row(String feedId) throws Exception {
        String title = feed(feedId).getString("title");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textArticleTitle);
            if (title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private boolean shownUnread(String feedId) throws Exception {
        TextView title = (TextView) row(feedId).findViewById(R.id.textArticleTitle);
        // Bold means unread. The assert also requires the title colour to be the unread colour
        // exactly when the title is bold.
        boolean bold = title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
        assertEquals(bold, title.getCurrentTextColor() == ContextCompat.getColor(context, R.color.feed_unread_title));
        return bold;
    }

    private void tap(String feedId) throws Exception {
        row(feedId).findViewById(R.id.view_foreground).performClick();
        layout();
    }

    private void swipe(String feedId) throws Exception {
        // mCallback is private, so it is read by reflection. ItemTouchHelper is attached as an
        // item decoration, which is how it is found on the list.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.getChildViewHolder(row(feedId)), ItemTouchHelper.LEFT);
            }
        }
        layout();
    }

    /**
     * Returns -1 when no stored notification has the id, meaning it was deleted; 1 is read and 0
     * unread.
     */
    private int storedRead(String feedId) throws Exception {
        for (NotificationItem item : new DatabaseHandler(context).getAllNotifications()) {
            if (item.getJsonObject().getString("id").equals(feedId)) return item.getReadStatus();
        }
        return -1;
    }

    @Test
    public void storedPushesAreListedUnreadAndATapOpensThatFeedAndMarksItRead() throws Exception {
        open("fb1001", "yt1003", "web2003");
        assertEquals(3, list.getChildCount());
        // web2003 was pushed last, so it sits first in the newest-first list.
        assertEquals(0, list.getChildAdapterPosition(row("web2003")));
        assertTrue(shownUnread("fb1001") && shownUnread("yt1003") && shownUnread("web2003"));

        tap("yt1003");

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yt1003", new JSONObject(next.getStringExtra("JSONObjectInString")).getString("id"));
        assertEquals("gags", next.getStringExtra("SubCategoryName"));
        assertEquals(1, storedRead("yt1003"));
        assertEquals(0, storedRead("fb1001"));
        assertFalse(shownUnread("yt1003"));
        assertTrue(shownUnread("fb1001"));
    }

    @Test
    public void swipeDeletesUndoRestoresAndRowsKeepTheirOwnTapAfterwards() throws Exception {
        // fb1001 is pushed last, so it is the top row and is swiped first.
        open("web2003", "fb1001");
        TextView empty = (TextView) screen.findViewById(R.id.txtNoNotifications);

        swipe("fb1001");
        assertNull(row("fb1001"));
        // The swipe removes the stored notification at once, before the snackbar is dismissed.
        assertEquals(-1, storedRead("fb1001"));
        // After the removal the remaining row must still open and mark its own feed.
        tap("web2003");
        assertEquals(1, storedRead("web2003"));
        assertFalse(shownUnread("web2003"));

        swipe("web2003");
        // An empty list shows the "no notifications" text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Undo through the snackbar's action button.
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        layout();
        assertEquals(View.GONE, empty.getVisibility());
        // The restored row keeps its read status.
        assertFalse(shownUnread("web2003"));
        // Only web2003 comes back; fb1001 stays deleted.
        assertEquals(1, new DatabaseHandler(context).getAllNotifications().size());
    }

    @Test
    public void youtubeVideoOpensThePlayerWhenTheYoutubeAppIsThere() throws Exception {
        installYoutube(context);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A short youtu.be link, from which no video id is taken.
        push(service, feed("yt2001").put("sourceLink", "https://youtu.be/cr1cketLast"));
        push(service, feed("fb2002").put("source", "https://www.youtube.com/watch?v=f0ldPhone03"));
        open("yt1003");

        // a watch link, a Facebook video whose source is a watch link, and a short link (no id: the detail)
        String[][] cases = {{"yt1003", "pr4nkDesk03"}, {"fb2002", "f0ldPhone03"}, {"yt2001", null}};
        for (String[] c : cases) {
            tap(c[0]);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The feed id is the failure message, so a failing case names itself.
            assertEquals(c[0], (c[1] != null ? YouTubeVideoActivity.class : FeedDetailActivity.class).getName(), next.getComponent().getClassName());
            assertEquals(c[1], next.getStringExtra("yotubeVideoId"));
        }
    }
}
