package com.app.deep_link_handle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.fragments_native.YoutubeFragment;
import com.app.local_log.LocalLog;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;
import com.app.trendis.Welcome;
import com.google.firebase.crash.FirebaseCrash;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Activity started by a deep-link intent. The toolbar home button starts MainDrawerActivity and
 * finishes this one. So does back, once no custom view is open and the WebView has no history
 * left.
 */
public class HandleOutsideSourceActivity extends AppCompatActivity
{
        /**
         * Display type set in onCreate, either "Photo" or "video". onPageFinished compares it
         * case-insensitively to choose a white or black WebView background.
         */
        private String contentType;
        private WebView webView;
        private FrameLayout customViewContainer;
        /**
         * Fullscreen view handed over by onShowCustomView. It is non-null from the moment
         * onShowCustomView stores it until onHideCustomView clears it, and isCustomViewShowing and
         * onKeyDown rely on that.
         */
        private View customView;
        /**
         * Callback the WebView supplied with the current custom view. onHideCustomView calls it so
         * the WebView learns the view was dismissed.
         */
        private WebChromeClient.CustomViewCallback customViewCallback;
        /**
         * contentLayout has its top margin set to zero before most loads. youtubeContainer is the
         * view that showSourceView swaps with the WebView for YouTube links.
         */
        private RelativeLayout contentLayout, youtubeContainer;
        private MyWebChromeClient chromeClient;
        private ProgressBar progressBar;
        /**
         * Set only for story links that are loaded directly. While it is true, onPageFinished
         * leaves the progress bar and background untouched.
         */
        private boolean storyPage=false;


        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(com.app.trendis.R.layout.activity_handle_outside_source);

                // Looks up and configures the views before the intent is handled, because
                // loadSource and both client classes use these fields.
                initViews();

                Toolbar toolbar = (Toolbar) findViewById(com.app.trendis.R.id.toolbar);
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null)
                {
                        getSupportActionBar().setHomeButtonEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        // The toolbar and status bar colours are applied only when a support
                        // action bar exists.
                        toolbar.setBackgroundColor(getApplicationContext().getResources().getColor(com.app.trendis.R.color.black_light));
                        setStatusBarColor(getApplicationContext().getResources().getColor(com.app.trendis.R.color.black_status_bar));
                }

                // Only VIEW intents are handled. Any other action shows a toast and leaves the
                // activity open with nothing loaded.
                if (getIntent().getAction().equals(Intent.ACTION_VIEW))
                {

                        Uri data = getIntent().getData();
                        if (data != null)
                        {

                                String fullUrl = String.valueOf(data);

                                // The bare site root carries no post. Like a missing data URI, it
                                // sends the user to the Welcome screen and finishes this activity.
                                if (fullUrl != null && !fullUrl.equalsIgnoreCase("http://www.deeplink-site.example/"))
                                {
                                        // If parsing fails, url stays "" and link_type stays null.
                                        // A null link_type skips the switch below, so nothing is
                                        // loaded.
                                        String url = "", link_type = null;
                                        try
                                        {
                                                // Two link formats are accepted. One carries an
                                                // "AppData" query parameter holding a JSON object;
                                                // the other puts the type code in the path and the
                                                // target in an "s" query parameter.
                                                if (fullUrl.contains("AppData"))
                                                {
                                                        try
                                                        {
                                                                URL parsedUrl = new URL(fullUrl);
                                                                UrlQuerySanitizer us = new UrlQuerySanitizer();
                                                                // DQUOTE_OK lets double quotes pass through the
                                                                // sanitizer, so the AppData value can still be
                                                                // parsed as JSON.
                                                                us.registerParameter("AppData", new UrlQuerySanitizer.IllegalCharacterValueSanitizer(UrlQuerySanitizer.IllegalCharacterValueSanitizer.DQUOTE_OK));
                                                                us.parseUrl(parsedUrl.toString());
                                                                String encShareData = us.getValue("AppData");
                                                                // Key "s" holds the target URL and "c" the type
                                                                // code. If "s" is present but "c" is missing, a
                                                                // JSONException is logged below: url is set but
                                                                // link_type stays null, so nothing loads.
                                                                JSONObject objSharData = new JSONObject(encShareData);
                                                                try
                                                                {
                                                                        url = objSharData.getString("s");
                                                                        link_type = objSharData.getString("c").toLowerCase();
                                                                        try
                                                                        {
                                                                                // Strips any double quotes left in the code, so a
                                                                                // quoted code still matches a case label in the
                                                                                // switch.
                                                                                link_type = link_type.replace("\"", "");
                                                                        }
                                                                        catch (Exception e)
                                                                        {

                                                                        }
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                        LocalLog.writeLog("HandleOutsideSource","",e);
                                                                }
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                                LocalLog.writeLog("HandleOutsideSource","",ex);
                                                        }

                                                }
                                                else
                                                {
                                                        // Story links skip type detection entirely. The page
                                                        // loads as is on a white background with the content
                                                        // margin removed, and storyPage stops onPageFinished
                                                        // from restyling it. link_type stays null, so the
                                                        // switch below does nothing.
                                                        if (fullUrl.startsWith("http://www.deeplink-site.example/story/")){
                                                                storyPage = true;
                                                                // onCreate already runs on the UI thread, so
                                                                // runOnUiThread applies this margin change at once.
                                                                runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                                ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                                                                                contentLayout.requestLayout();
                                                                        }
                                                                });
                                                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                                                                webView.loadUrl(fullUrl);
                                                        }else {
                                                                URL parsedUrl = new URL(fullUrl);

                                                                String urlPath = parsedUrl.getPath();
                                                                if (urlPath != null) {
                                                                        // Splitting a path that starts with a slash yields
                                                                        // an empty first element, so index 3 is the third
                                                                        // segment: "/a/b/v" gives ["", "a", "b", "v"] and
                                                                        // link_type "v". A path with fewer segments throws
                                                                        // ArrayIndexOutOfBoundsException; the outer catch
                                                                        // logs it and link_type stays null.
                                                                        String[] array = urlPath.split("/");
                                                                        link_type = array[3].toLowerCase();

                                                                        try {
                                                                                link_type = link_type.replace("\"", "");
                                                                        } catch (Exception e) {

                                                                        }
                                                                }
                                                                // Parses the query of the full URL. url becomes the
                                                                // "s" value, or null if there is none, and
                                                                // loadSource rejects a null url with a toast.
                                                                UrlQuerySanitizer u = new UrlQuerySanitizer(fullUrl);
                                                                url = u.getValue("s");
                                                        }
                                                }
                                        }
                                        catch (Exception e)
                                        {
                                                LocalLog.writeLog("HandleOutsideSource","",e);
                                        }

                                        // "op" and "p" select "Photo", and "ov" and "v" select
                                        // "video". Only the codes starting with "o" pass
                                        // sharedInApp as true. Any other code is ignored and
                                        // nothing is loaded.
                                        if (link_type != null)
                                        {
                                                switch (link_type)
                                                {
                                                        case "op":
                                                                contentType = "Photo";
                                                                // savedInstanceState is passed through so that,
                                                                // after recreation, loadSource restores the WebView
                                                                // history instead of loading the page again.
                                                                loadSource(url, savedInstanceState, contentType, true);
                                                                break;
                                                        case "ov":
                                                                contentType = "video";
                                                                loadSource(url, savedInstanceState, contentType, true);
                                                                break;
                                                        case "p":
                                                                contentType = "Photo";
                                                                loadSource(url, savedInstanceState, contentType, false);
                                                                break;
                                                        case "v":
                                                                contentType = "video";
                                                                loadSource(url, savedInstanceState, contentType, false);
                                                                break;
                                                }
                                        }

                                }
                                else
                                {
                                        startActivity(new Intent(this, Welcome.class));
                                        finish();
                                }
                        }
                        else
                        {
                                startActivity(new Intent(this, Welcome.class));
                                finish();
                        }

                }
                else
                {
                        Toast.makeText(this, "No data found.", Toast.LENGTH_SHORT).show();
                }

        }

        /**
         * Validates the link, then checks provider keywords in turn: Facebook, Instagram, YouTube,
         * Twitter, Pinterest, and a fallback. Each matched block expands short host forms, may
         * wrap the link for the source-link service, sets the visible view and background, and
         * then loads or restores. An analytics event is logged at the end.
         */
        private void loadSource(String url, Bundle savedInstanceState, String contentType, boolean sharedInApp)
        {
                String source="";
                // A link with no scheme, such as a short "fb/..." form, passes this check. Only an
                // explicit scheme other than http or https, compared case-insensitively, is
                // refused.
                if (url == null || (Uri.parse(url).getScheme() != null && !Uri.parse(url).getScheme().matches("(?i)https?")))
                {
                        Toast.makeText(this, "Something want wrong.", Toast.LENGTH_SHORT).show();
                        return;
                }
                // Matching is by plain substring, so any URL that contains one of these keywords
                // enters this block.
                if (url.contains("facebook") || url.contains("fb") || url.startsWith("https://fb/") || url.startsWith("http://fb/"))
                {
                        source="Facebook";
                        showSourceView(webView);
                        if (url.matches("(https?://)?fb/.*"))
                        {
                                url = url.replaceAll("^(https?://)?fb/", "https://www.facebook.com/");
                        }

                        String facebookUrl = url;
                        // With no Facebook session and content from outside the app, the link is
                        // wrapped for the source-link service. For a video this gives
                        // sourceLinkUrl + "?srclink=" + the percent-encoded link +
                        // "&contenttype=video"; Uri.encode keeps the link's own query from
                        // splitting the outer one.
                        if (!FunctionStack.isFacebookLoggedIn() && !sharedInApp)
                        {
                                facebookUrl = Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(url) + "&contenttype=" + contentType;

                               runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                          contentLayout.requestLayout();
                      }
                  });
                        }

                        if (contentType != null && contentType.equalsIgnoreCase("Photo"))
                        {
                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        else
                        {
                                if (contentType != null && contentType.equalsIgnoreCase("link"))
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                else
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.black));
                                }
                        }

                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                        // When a saved bundle exists, the WebView's saved history is restored
                        // instead of loading again, so the page and its back stack return as they
                        // were.
                        if (savedInstanceState != null)
                        {
                                webView.restoreState(savedInstanceState);
                        }
                        else
                        {
                                webView.loadUrl(facebookUrl);
                        }
                }

                if (url.contains("instagram") || url.contains("ig") || url.startsWith("https://ig/") || url.startsWith("http://ig/"))
                {
                    source="instagram";
                        showSourceView(webView);
                        if (url.matches("(https?://)?ig/.*"))
                        {
                                url = url.replaceAll("^(https?://)?ig/", "https://www.instagram.com/");
                        }
                        // In this block the link is always routed through the source-link service,
                        // whatever the login state or sharedInApp.
                        url = Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(url) + "&contenttype=" + contentType;

                       runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                          contentLayout.requestLayout();
                      }
                  });
                        if (contentType != null && contentType.equalsIgnoreCase("Photo"))
                        {
                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        else
                        {
                                if (contentType != null && contentType.equalsIgnoreCase("link"))
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                else
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.black));
                                }
                        }

                        if (savedInstanceState != null)
                        {
                                webView.restoreState(savedInstanceState);
                        }
                        else
                        {
                                webView.loadUrl(url);
                        }
                }

                else if (url.contains("youtube") || url.contains("yb"))
                {
                        source="Youtube";
                        showSourceView(youtubeContainer);

                        // Expands "yb/" short forms to the YouTube host over https, the same way
                        // the other blocks expand their prefixes.
                        if (url.startsWith("yb/") || url.startsWith("https://yb/") || url.startsWith("http://yb/"))
                        {
                                url = url.replaceAll("^(https?://)?yb/", "https://www.youtube.com/");
                        }

                        try
                        {
                                if (url.startsWith("www.youtube.com/"))
                                {
                                        int firstQueVar = url.indexOf("?");
                                        int secondQueVar = url.indexOf("?", firstQueVar + 1);

                                        url = url.substring(0, firstQueVar) + url.substring(secondQueVar, url.length());
                                        url = url.replaceAll("www.youtube.com/", "https://www.youtube.com/");
                                }
                        }
                        catch (Exception e)
                        {
                                FirebaseCrash.report(e);
                        }

                      runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                          contentLayout.requestLayout();
                      }
                  });
                        // The native player is used only for content from outside the app, and
                        // only when the YouTube app is both installed and enabled. Otherwise the
                        // video page opens in the WebView.
                        if (!sharedInApp && FunctionStack.isPackageInstalled("com.google.android.youtube", this) && FunctionStack.isAppEnabled(this, "com.google.android.youtube"))
                        {
                                // The WebView and progress bar are hidden because the fragment
                                // plays the video instead.
                                webView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                UrlQuerySanitizer u = new UrlQuerySanitizer(url);
                                // The video id comes from the "v" query parameter. If that value
                                // still contains a "?", only the text before it is kept, so
                                // "abc?x" yields "abc". A missing parameter leaves the id null and
                                // shows a toast.
                                String youtubeVideoId = u.getValue("v");
                                int share_ques_index = youtubeVideoId != null ? youtubeVideoId.indexOf("?") : -1;
                                if (share_ques_index != -1)
                                {
                                        youtubeVideoId = youtubeVideoId.substring(0, share_ques_index);
                                }
                                if (youtubeVideoId != null)
                                {
                                        // The player fragment is added to the R.id.main container,
                                        // with the id in its arguments under the key
                                        // "yotubeVideoId".
                                        YoutubeFragment youtubeFragment = new YoutubeFragment();
                                        Bundle b = new Bundle();
                                        b.putString("yotubeVideoId", youtubeVideoId);
                                        youtubeFragment.setArguments(b);
                                        getSupportFragmentManager().beginTransaction().add(R.id.main, youtubeFragment).commit();
                                }
                                else
                                {
                                        Toast.makeText(this, "Unable to found youtube video id", Toast.LENGTH_SHORT).show();
                                }

                        }
                        else
                        {
                                // Rewrites an embed URL as a watch URL before loading it, so a
                                // path ".../embed/abc" becomes ".../watch/abc".
                                String newUrl = url.replace("embed", "watch");

                                // Hides the container that showSourceView made visible above,
                                // because this path plays the video in the WebView.
                                youtubeContainer.setVisibility(View.GONE);
                             progressBar.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.VISIBLE);

                                if (contentType != null && contentType.equalsIgnoreCase("Photo"))
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                else
                                {
                                        if (contentType != null && contentType.equalsIgnoreCase("link"))
                                        {
                                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                                        }
                                        else
                                        {
                                                webView.setBackgroundColor(getResources().getColor(R.color.black));
                                        }
                                }

                                if (savedInstanceState != null)
                                {
                                        webView.restoreState(savedInstanceState);
                                }
                                else
                                {
                                        webView.loadUrl(newUrl);
                                }
                        }
                }

                else if (url.contains("twitter") || url.contains("tw"))
                {
                        source="Twitter";
                        showSourceView(webView);

                        if (url.startsWith("tw/") || url.startsWith("https://tw/") || url.startsWith("http://tw/"))
                        {
                                url = url.replaceAll("^(https?://)?tw/", "https://twitter.com/");
                        }
                        // Links from outside the app are routed through the source-link service;
                        // links shared inside the app load directly.
                        if (!sharedInApp)
                        {
                                url = Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(url) + "&contenttype=" + contentType;
                        }
                      runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                          contentLayout.requestLayout();
                      }
                  });

                        if (contentType != null && contentType.equalsIgnoreCase("Photo"))
                        {
                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        else
                        {
                                if (contentType != null && contentType.equalsIgnoreCase("link"))
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                else
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.black));
                                }
                        }

                        if (savedInstanceState != null)
                        {
                                webView.restoreState(savedInstanceState);
                        }
                        else
                        {
                                webView.loadUrl(url);
                        }
                }
                else if (url.contains("pinterest") || url.contains("pi"))
                {
                        source="Pinterest";
                        showSourceView(webView);

                        if (url.startsWith("pi/") || url.startsWith("https://pi/") || url.startsWith("http://pi/"))
                        {
                                url = url.replaceAll("^(https?://)?pi/", "https://www.pinterest.com/");
                        }

                        // Same rule as the Twitter block: only content from outside the app is
                        // wrapped for the source-link service.
                        if (!sharedInApp)
                        {
                                url = Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(url) + "&contenttype=" + contentType;
                        }
                      runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
                          contentLayout.requestLayout();
                      }
                  });
                        if (contentType != null && contentType.equalsIgnoreCase("Photo"))
                        {
                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        else
                        {
                                if (contentType != null && contentType.equalsIgnoreCase("link"))
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                }
                                else
                                {
                                        webView.setBackgroundColor(getResources().getColor(R.color.black));
                                }
                        }

                        if (savedInstanceState != null)
                        {
                                webView.restoreState(savedInstanceState);
                        }
                        else
                        {
                                webView.loadUrl(url);
                        }
                }
                else
                {
                        // Fallback for links matching no keyword. It uses the same wrapping rule
                        // as Facebook, based on login state and sharedInApp. source stays "" here,
                        // so the analytics event carries an empty source.
                        if (!FunctionStack.isFacebookLoggedIn() && !sharedInApp)
                        {
                                url = Webservices.sourceLinkUrl + "?srclink=" + Uri.encode(url) + "&contenttype=" + contentType;
                        }

                        if (savedInstanceState != null)
                        {
                                webView.restoreState(savedInstanceState);
                        }
                        else
                        {
                                if (url != null)
                                {
                                        webView.loadUrl(url);
                                }
                                else
                                {
                                        Toast.makeText(this, "Something want wrong.", Toast.LENGTH_SHORT).show();
                                }
                        }
                }


                // Logs the deep-link click with the detected source and content type, but only
                // when an analytics instance is available.
                if (FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(HandleOutsideSourceActivity.this) != null)
                {
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(HandleOutsideSourceActivity.this).logClick_deeplinkEvent(source, contentType, "My Trender");
                }
        }

        /**
         * Chooses between the WebView and the YouTube container by comparing the passed view's id
         * with R.id.webView. Any other view selects the YouTube container.
         */
        private void showSourceView(View sourceView)
        {
                if (sourceView.getId() == R.id.webView)
                {
                        webView.setVisibility(View.VISIBLE);
                        youtubeContainer.setVisibility(View.GONE);
                }
                else
                {
                        webView.setVisibility(View.GONE);
                        youtubeContainer.setVisibility(View.VISIBLE);
                }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
                // Saves the WebView's back/forward history into the bundle. loadSource and
                // onRestoreInstanceState read it back on recreation.
                super.onSaveInstanceState(outState);
                webView.saveState(outState);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState)
        {
                super.onRestoreInstanceState(savedInstanceState);
                webView.restoreState(savedInstanceState);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item){

                // The toolbar up button starts MainDrawerActivity and finishes this activity. The
                // event is still passed on to the superclass afterwards.
                if(item.getItemId() == android.R.id.home){
                        startActivity(new Intent(getApplicationContext(),MainDrawerActivity.class));
                        finish();
                }

        return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onResume()
        {
                super.onResume();
                // Resumes the WebView; this pairs with the WebView pause done in onPause.
                webView.onResume();
        }

        @Override
        protected void onPause()
        {
                super.onPause();
                try
                {
                        // WebView.onPause is called through reflection. Each of the four
                        // reflective failures caught below is written to the local log, and the
                        // activity carries on.
                        Class.forName("android.webkit.WebView")
                                .getMethod("onPause", (Class[]) null)
                                .invoke(webView, (Object[]) null);
                }
                catch (ClassNotFoundException cnfe)
                {
                        LocalLog.writeLog("HandleOutsideSource","",cnfe);
                }
                catch (NoSuchMethodException nsme)
                {
                        LocalLog.writeLog("HandleOutsideSource","",nsme);
                }
                catch (InvocationTargetException ite)
                {
                        LocalLog.writeLog("HandleOutsideSource","",ite);
                }
                catch (IllegalAccessException iae)
                {
                        LocalLog.writeLog("HandleOutsideSource","",iae);
                }

        }

        @SuppressLint("SetJavaScriptEnabled")
        private void initViews()
        {
                // Every field looked up here is used later by loadSource, the client classes or
                // the lifecycle methods, which assume the lookups succeeded.
                customViewContainer = (FrameLayout) findViewById(com.app.trendis.R.id.customViewContainer);
                contentLayout = (RelativeLayout) findViewById(R.id.content_handle_outside_source);

                youtubeContainer = (RelativeLayout) findViewById(R.id.relYouTubCon);
                webView = (WebView) findViewById(com.app.trendis.R.id.webView);
                // Turns on JavaScript, automatic window opening, multiple windows and geolocation.
                // Multiple-window support is what makes the WebView call
                // MyWebChromeClient.onCreateWindow for pop-ups.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setGeolocationEnabled(true);


                // The chrome client is kept in a field so hideCustomView can call its
                // onHideCustomView directly.
                chromeClient = new MyWebChromeClient();
                webView.setWebChromeClient(chromeClient);
                webView.setWebViewClient(new MyWebViewClient());
                progressBar = (ProgressBar) findViewById(R.id.progressBarHandleSocialPost);
        }

        /**
         * Enters or leaves fullscreen for custom views. Enabling flips the sticky-immersive flag
         * on KitKat and later and hides the action bar. Disabling sets the layout flags, shows the
         * action bar and gives the WebView a top margin of 78 pixels. Any exception inside is
         * swallowed.
         */
        public void setFullscreen(boolean enabled)
        {
                try
                {


                        int visibility = getWindow().getDecorView().getSystemUiVisibility();
                        if (enabled)
                        {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                        {
                                                // XOR toggles the flag rather than setting it, so
                                                // two calls with true in a row turn it on and then
                                                // off again.
                                                visibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                                        }
                                }
                                getWindow().getDecorView().setSystemUiVisibility(visibility);
                                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null)
                                {
                                        actionBar.hide();
                                }
                        }
                        else
                        {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null)
                                {
                                        actionBar.show();
                                }
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

                                // The value is a raw pixel count in the layout params, so it is
                                // not scaled for screen density.
                                params.topMargin = 78;
                                webView.setLayoutParams(params);
                        }
                }
                catch (Exception e)
                {

                }
        }

        void setStatusBarColor(int statusBarColor)
        {
                // Below Lollipop, the status bar keeps whatever colour the theme gives it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                        Window window = getWindow();
                        // clear FLAG_TRANSLUCENT_STATUS flag:
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // finally change the color
                        window.setStatusBarColor(statusBarColor);
                }
        }

        @Override
        public void onBackPressed()
        {
                // The default back handling runs first; then MainDrawerActivity is started so the
                // user lands there.
                super.onBackPressed();
                startActivity(new Intent(getApplicationContext(), MainDrawerActivity.class));
                finish();
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {

                // Back first closes an open custom view, then steps back through the WebView's
                // history. Only when neither applies does the key reach the superclass, which
                // leads to onBackPressed.
                if ((keyCode == KeyEvent.KEYCODE_BACK))
                {

                        if (isCustomViewShowing())
                        {
                                hideCustomView();
                                return true;
                        }

                        if ((customView == null) && webView.canGoBack())
                        {
                                webView.goBack();
                                return true;
                        }

                }
                return super.onKeyDown(keyCode, event);
        }
        public boolean isCustomViewShowing()
        {
                // True while a view from onShowCustomView is attached and has not yet been hidden.
                return (customView != null);
        }
        public void hideCustomView()
        {
                // Delegates to the chrome client, so the same teardown runs whether the WebView or
                // the back key closes the view.
                chromeClient.onHideCustomView();
        }

        /**
         * Handles pop-up windows, fullscreen video views, the placeholder shown while a video
         * loads, and page-load progress.
         */
        private class MyWebChromeClient extends WebChromeClient
        {
                /**
                 * Inflated on first request and reused on every later request.
                 */
                private View loadingView;

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
                {
                        // Each pop-up gets a throwaway WebView whose client forwards the first URL
                        // it starts loading to the main webView, so the pop-up opens in place. The
                        // transport passes that WebView back through resultMsg, and returning true
                        // tells the WebView a window was created.
                        WebView newWebView = new WebView(getApplicationContext());
                        newWebView.setWebViewClient(new WebViewClient()
                        {

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon)
                                {
                                        webView.loadUrl(url);
                                        super.onPageStarted(view, url, favicon);
                                }
                        });
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();


                        return true;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback)
                {
                        // if a view already exists then immediately terminate the new one
                        setFullscreen(true);
                        // A second view arriving while one is already shown is dismissed at once
                        // through its own callback. By then setFullscreen(true) has already run.
                        if (customView != null)
                        {
                                callback.onCustomViewHidden();
                                return;
                        }
                        // Hides the page WebView, places the custom view in customViewContainer,
                        // and keeps the callback for onHideCustomView.
                        customView = view;
                        webView.setVisibility(View.GONE);
                        customViewContainer.setVisibility(View.VISIBLE);
                        customViewContainer.addView(view);
                        customViewCallback = callback;
                }

                @Override
                public View getVideoLoadingProgressView()
                {

                        if (loadingView == null)
                        {
                                LayoutInflater inflater = LayoutInflater.from(HandleOutsideSourceActivity.this);
                                loadingView = inflater.inflate(R.layout.video_progress, null);
                        }
                        return loadingView;
                }

                @Override
                public void onHideCustomView()
                {
                        super.onHideCustomView();
                        setFullscreen(false);

                        // Returns early when every related field is null, since there is nothing
                        // to undo.
                        if ((customView == null) && (customViewContainer == null) && (webView == null) && (customViewCallback == null))
                        {
                                return;
                        }

                        if (webView != null)
                        {
                                webView.setVisibility(View.VISIBLE);
                        }
                        if (customViewContainer != null)
                        {
                                customViewContainer.setVisibility(View.GONE);
                        }
                        if (customView != null)
                        {
                                customView.setVisibility(View.GONE);
                        }

                        if (customViewContainer != null)
                        {
                                customViewContainer.removeView(customView);
                        }
                        // Tells the WebView the view is gone. Clearing customView afterwards makes
                        // isCustomViewShowing return false and re-enables WebView back navigation
                        // in onKeyDown.
                        customViewCallback.onCustomViewHidden();

                        customView = null;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                        // A value of 100 hides the bar. Any lower value shows it again, so 40 sets
                        // the bar to 40 and keeps it visible.
                        progressBar.setProgress(newProgress);
                        if (newProgress == 100)
                        {
                                progressBar.setVisibility(View.GONE);

                        }
                        else
                        {
                                progressBar.setVisibility(View.VISIBLE);
                        }
                }
        }

        private class MyWebViewClient extends WebViewClient
        {


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                        // The bar is shown for every navigation, including the ones intercepted
                        // below.
                        progressBar.setVisibility(View.VISIBLE);
                        if (url.contains("instagram://"))
                        {
                                if (FunctionStack.isPackageInstalled("com.instagram.android", HandleOutsideSourceActivity.this))
                                {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                }
                                return true;
                        }
                        // All other URLs get the default handling, which loads them in this
                        // WebView.
                        return super.shouldOverrideUrlLoading(view, url);
                }



                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                        // Errors that happen while the device is online are left for the WebView
                        // to display. Only offline errors replace the page with the error page
                        // from the app's assets.
                        if(!FunctionStack.isNetworkConnected(HandleOutsideSourceActivity.this)) {
                                webView.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
                        }
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                        // Story pages keep their own look. Every other page gets the progress bar
                        // hidden and a background chosen by contentType: white for "Photo" or
                        // "link", black otherwise.
                        if (!storyPage) {
                                if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                }

                                if (contentType != null && contentType.equalsIgnoreCase("Photo")) {
                                        webView.setBackgroundColor(getResources().getColor(R.color.white));
                                } else {
                                        if (contentType != null && contentType.equalsIgnoreCase("link")) {
                                                webView.setBackgroundColor(getResources().getColor(R.color.white));
                                        } else {
                                                webView.setBackgroundColor(getResources().getColor(R.color.black));
                                        }
                                }


                                if (url.contains("instagram://") && FunctionStack.isPackageInstalled("com.instagram.android", HandleOutsideSourceActivity.this)) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                }
                        }
                        super.onPageFinished(view, url);
                }
        }
}
