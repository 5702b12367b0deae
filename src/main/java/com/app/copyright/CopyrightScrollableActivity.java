/*
 * Static screen: the layout holds the text, the title comes from a string resource, and the up
 * arrow finishes the activity.
 */
package com.app.copyright;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.trendis.R;

/**
 * Copyright notice and the open-source licences of the libraries, as scrolling text.
 */
public class CopyrightScrollableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright_scrollable);
        setTitle(R.string.title_copyright);
        // There is no action bar when the theme omits one, so the up arrow is enabled only when
        // one exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
