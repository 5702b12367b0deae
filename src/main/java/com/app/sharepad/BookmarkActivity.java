/*
 * Hosts a SavedFragment in the bookmark container and acts as its communicator, so any event the
 * fragment reports is answered by refreshing that same fragment; the up arrow finishes the screen.
 */
package com.app.sharepad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.app.trendis.R;

/**
 * The saved feeds (albums as tabs), opened from the drawer.
 */
public class BookmarkActivity extends AppCompatActivity implements SavedFragment.FragmentCommunicator {

    private SavedFragment savedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_bookmarks);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A new fragment is made on each onCreate and replaces whatever the container holds; this
        // activity is passed in both activity arguments.
        savedFragment = SavedFragment.newInstance("sharepad", this, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.bookmark_container, savedFragment).commit();
    }

    @Override
    public void onFragmentEvent(String event) {
        // The event text is not read: every event reloads the fragment's content.
        savedFragment.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
