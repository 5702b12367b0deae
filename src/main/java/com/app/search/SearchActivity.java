package com.app.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.trendis.R;

/**
 * Search as a screen of its own (from the drawer): hosts SearchFragmentNew with a back button.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // On recreation the fragment manager restores the fragment itself. Replacing it again
        // would drop its state.
        if (savedInstanceState == null) {
            // false shows the back button, and the empty text runs no query at start.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.searchContainer, SearchFragmentNew.newInstance(false, "", this))
                    .commit();
        }
    }
}
