/*
 * Plays a video URL taken from the fragment arguments in a WebView by loading the app's share page
 * with that link as a query parameter. onCreate reads the URL before onCreateView builds the
 * query.
 */
package com.app.fragments_native;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.storage.Webservices;
import com.app.trendis.R;

/**
 * The direct video ("videoUrl" argument, an .mp4 or .m3u8 link) on top of
 * NewFeedDeatilVideoActivity, played in the app's share page as FeedDetailFragment does.
 */
public class NewFacebookFragment extends Fragment {
    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments videoUrl stays null.
        if (getArguments() != null)
            videoUrl = getArguments().getString("videoUrl");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_new_facebook, container, false);
        webView.setBackgroundColor(getResources().getColor(R.color.black));
        // A plain WebViewClient keeps navigation inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String fbAppId = getResources().getString(R.string.facebook_app_id);
        // The link is percent-encoded so that its own ? and & cannot split the share page's query.
        webView.loadUrl(Webservices.shareUrl + "?srclink=" + Uri.encode(videoUrl) + "&contenttype=video&appid=" + fbAppId + "&w=50&h=600");
        return webView;
    }
}
