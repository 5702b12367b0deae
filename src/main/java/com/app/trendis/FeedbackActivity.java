/*
 * Shows FeedbackFragment in the feedback container under a titled action bar whose up arrow closes
 * the screen.
 */
package com.app.trendis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.fragments_native.FeedbackFragment;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.title_feedback);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after a recreation the restored fragment and what was typed into
        // it are kept instead of being swapped for a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feedback_container, FeedbackFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
