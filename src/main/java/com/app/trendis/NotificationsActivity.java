/*
 * Loads the stored notifications from DatabaseHandler into a list read both by the swipe callback
 * and by the empty-state check, and builds the adapter from that list. A left swipe removes the
 * row through the adapter and offers an undo that puts the same item back at the same position.
 * The swipe callback moves only each row's foreground view, so what lies behind it shows while the
 * row slides.
 */
package com.app.trendis;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.app.database.DatabaseHandler;
import com.app.notifications.CartListAdapter;
import com.app.notifications.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored notifications, newest first. Swiping a row left deletes it, with an undo on the snackbar.
 */
public class NotificationsActivity extends AppCompatActivity {

    private List<NotificationItem> items;
    private CartListAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.title_notifications);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View rootView = findViewById(R.id.notifications_root);
        emptyView = (TextView) findViewById(R.id.txtNoNotifications);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerNotifications);

        items = new DatabaseHandler(this).getAllNotifications();
        // A null result becomes an empty list, so the screen shows the empty text rather than
        // failing on isEmpty.
        if (items == null)
            items = new ArrayList<>();
        adapter = new CartListAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        updateEmptyView();

        // Drag flags 0 turn off moving; only left swipes are recognised.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position and item are taken before removal, because the undo needs both to
                // put the row back where it was.
                final int position = viewHolder.getAdapterPosition();
                final NotificationItem item = items.get(position);
                adapter.removeItem(position);
                // Removing the last row shows the empty text at once; an undo hides it again.
                updateEmptyView();
                Snackbar.make(rootView, R.string.notification_removed, Snackbar.LENGTH_LONG)
                        .setAction(R.string.undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.restoreItem(item, position);
                                updateEmptyView();
                            }
                        }).show();
            }

            // Only the row's foreground slides; the red "Delete" background stays in place.
            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder vh, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                getDefaultUIUtil().onDraw(c, rv, ((CartListAdapter.MyViewHolder) vh).foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
                // Resets only the foreground view, since onChildDraw moved only that view.
                getDefaultUIUtil().clearView(((CartListAdapter.MyViewHolder) vh).foregroundView);
            }
        }).attachToRecyclerView(recyclerView);
    }

    /**
     * Called after every removal and restore, so the empty text follows the list's size.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
