package com.app.trendis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the web share page given in the "weblink" extra (Twitter's share page) inside the app.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * There is no back handling here, so back closes the activity rather than stepping back in the
     * page history.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the share page's own links (sign in, post) in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // The caller must put the page URL in the "weblink" extra.
        webView.loadUrl(getIntent().getStringExtra("weblink"));
    }
}
