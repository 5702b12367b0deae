/*
 * Shows a single feed item inside a WebView. onCreate reads the video URL, source link, feed type
 * and media type from the arguments. onCreateView configures the WebView and loads the URL that
 * buildShareUrl picks for that feed type. The per-network builders either return a link directly
 * or wrap it in a request to Webservices.shareUrl, and they set contentType, which the WebView
 * client later reuses to rebuild pendingUrl. The inner chrome client shows full-screen video in
 * customViewContainer and sends pop-up windows back into the main WebView, while the inner WebView
 * client opens Instagram or Facebook links in their apps and starts LoginActivity when a Facebook
 * login page finishes loading.
 */
package com.app.feed_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.app.custom_classes.LikeServerCallComplete;
import com.app.local_log.LocalLog;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Implements LikeServerCallComplete only to record in serverCallCompleted that the callback has
 * fired.
 */
@SuppressWarnings("ResourceType")
public class FeedDetailFragment extends Fragment implements LikeServerCallComplete {

    /**
     * Host activity, used as the Context for screen measurements, package checks, new WebViews,
     * dialogs and the login intent; newInstance sets it and onAttach sets it again.
     */
    private Activity activity;
    private RelativeLayout mainLayout;
    private WebView webView;
    private myWebChromeClient chromeClient;
    /**
     * sourceLink is the feed item's original link from the arguments; pendingUrl is the page to
     * load after the login flow, filled when the Facebook app is missing or after a successful
     * login.
     */
    private String sourceLink, pendingUrl;
    /**
     * Only the video branches of the builders set it, so it stays null for other media types.
     */
    private String contentType;//WHICH IDENTIFIES THE CONTENT IS VIDEO OR NOT
    /**
     * A new Bundle is created in each onPause and read back in onResume; it lives only in this
     * instance and is not written to the saved-instance state.
     */
    private Bundle savedState;
    private String feedType;//WHICH IDENTIFIES THE CONTENT IS FB/TWITTER/YT
    private boolean serverCallCompleted;
    private String mediaType;//TO KNOW THER TYPE OF THE FEED LIKE VIDEO/ IMAGE
    /**
     * Starts true; onPause copies it into savedState and onResume restores it from there.
     */
    private boolean comesFromNotif = true;
    /**
     * Progress marker that is updated before each Log.e call, so the log shows how far view setup
     * or a chrome-client callback got.
     */
    private String debugStep = "step 1";
    /**
     * Public no-argument constructor that lets the framework recreate the fragment; its data then
     * comes only from getArguments in onCreate.
     */
    public FeedDetailFragment(){}

    /**
     * Creates the fragment without arguments, so the caller still has to supply videoUrl,
     * sourceLink, feedType and mediaType through setArguments; with feedType or mediaType missing,
     * buildShareUrl returns null.
     */
    public static FeedDetailFragment newInstance(Activity activity) {
        FeedDetailFragment fragment = new FeedDetailFragment();
        // onAttach sets the host activity again, also for a fragment the system recreates through
        // the no-argument constructor.
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be attached to an Activity host; any other Context
        // throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its initial value: videoUrl stays an empty string
        // and the other three stay null.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("videoUrl");
            sourceLink = getArguments().getString("sourceLink");
            feedType = getArguments().getString("feedType");
            mediaType = getArguments().getString("mediaType");

        }
    }

    @SuppressLint("AddJavascriptInterface")
    @SuppressWarnings("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated outside the try block, so if WebView setup throws, the layout is
        // still returned and the exception only reaches the log.
        View v = inflater.inflate(R.layout.fragment_feed_detail, container, false);
        try {

            // bindViews has to run before loadUrl, because onProgressChanged in the chrome client
            // uses progressBar without a null check.
            bindViews(v);
            debugStep = "step 10";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            webView = (WebView) v.findViewById(R.id.webView);
            mainLayout =  (RelativeLayout) v.findViewById(R.id.mainRelMain);
            debugStep = "step 16";
            Log.e(logTag, "reached in FeedDetail page "+debugStep);
            // The custom WebViewClient keeps navigation inside this WebView, since both of its
            // overrides return false, and it handles app links and the login page.
            webView.setWebViewClient(new myWebViewClient());
            webView.setBackgroundColor(getResources().getColor(R.color.black));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
            chromeClient = new myWebChromeClient();
            // The chrome client is kept in a field so that hideCustomView calls onHideCustomView
            // on the same instance that holds the full-screen state.
            webView.setWebChromeClient(chromeClient);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Letting scripts open windows routes pop-ups to onCreateWindow, which forwards them
            // into this WebView.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportZoom(false);
            // buildShareUrl can return null, for example when the media type is anything other
            // than "video".
            webView.loadUrl(buildShareUrl());
        }catch (Exception e){
            debugStep = "step 23";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            Log.e(logTag, e.getMessage()+ e);
        }
        return v;
    }

    //TO BUILD APPROPRIATE SHARE URL BASED ON THE FEED TYPE
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private String buildShareUrl() {
        String requestURlToLoad = null;
        try {
            // Unknown feed types fall back to the Facebook builder; a null feedType makes the
            // switch throw NullPointerException, and the catch below turns that into a null
            // result.
            switch (feedType) {
                case "Facebook":
                    requestURlToLoad = buildFacebookUrl(mediaType, sourceLink);
                    break;
                case "Twitter":
                    requestURlToLoad = buildTwitterUrl(mediaType, sourceLink);
                    break;
                case "Youtube":
                    requestURlToLoad = buildYoutubeUrl(mediaType, sourceLink);
                    break;
                case "Reddit":
                    requestURlToLoad = buildRedditUrl(mediaType, sourceLink);
                    break;
                case "Pinterest":
                    requestURlToLoad = buildPinterestUrl(mediaType, sourceLink);
                    break;

                default:
                    requestURlToLoad = buildFacebookUrl(mediaType, sourceLink);
                    break;
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }
        return requestURlToLoad;
    }

    //BUILD PINTEREST URL TO FETCH APPROPRIATE SHARE URL
    private String buildPinterestUrl(String mediaItemType, String sourcelink) {
        // Only the "video" case builds a URL and any other media type returns null; a null
        // mediaItemType throws from the switch, and buildShareUrl catches it.
        switch (mediaItemType) {
            case "video":
                boolean isYoutubeLink;
                try {
                    // A link counts as YouTube when videoUrl contains either "youtu.be/" or
                    // "youtube.com/", so both the short form and the full host take the YouTube
                    // path.
                    if (videoUrl != null && videoUrl.contains("youtu.be/")) {
                        isYoutubeLink = true;
                    } else if (videoUrl != null && videoUrl.contains("youtube.com/")) {
                        isYoutubeLink = true;
                    } else {
                        isYoutubeLink = false;
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                    isYoutubeLink = false;
                }

                contentType = "video";
                // For a non-YouTube video, an active Facebook session loads the source link
                // itself; otherwise the raw videoUrl is loaded directly, without going through the
                // share service.
                if (!isYoutubeLink) {
                    if (FunctionStack.isFacebookLoggedIn()) {
                        return sourcelink;
                    }
                    return videoUrl;
                } else {
                    // YouTube videos go to buildYoutubeUrl with videoUrl rather than the source
                    // link.
                    return buildYoutubeUrl(mediaItemType, videoUrl);
                }
        }
        return null;
    }

    //BUILD REDDIT URL TO FETCH APPROPRIATE SHARE URL
    private String buildRedditUrl(String mediaItemType, String sourcelink) {
        // Makes the same decision as buildPinterestUrl: YouTube links go through the share
        // service, and other videos load sourcelink when a Facebook session exists or videoUrl
        // when it does not.
        switch (mediaItemType) {
            case "video":
                boolean isYoutubeLink;
                try {
                    if (videoUrl != null && videoUrl.contains("youtu.be/")) {
                        isYoutubeLink = true;
                    } else if (videoUrl != null && videoUrl.contains("youtube.com/")) {
                        isYoutubeLink = true;
                    } else {
                        isYoutubeLink = false;
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                    isYoutubeLink = false;
                }

                contentType = "video";
                if (!isYoutubeLink) {
                    if (FunctionStack.isFacebookLoggedIn()) {
                        return sourcelink;
                    }
                    return videoUrl;
                }
                else {
                    return buildYoutubeUrl(mediaItemType, videoUrl);
                }
        }
        return null;
    }

    //BUILD FACEBOOK URL TO FETCH APPROPRIATE SHARE URL
    private String buildFacebookUrl(String mediaType, String sourceLink) {
        // Differs from the Pinterest and Reddit builders only when there is no Facebook session:
        // the source link is wrapped in a share-service request instead of loading videoUrl.
        switch (mediaType) {
            case "video":
                boolean isYoutubeLink;
                // Any exception while checking the link is written to LocalLog, and the link is
                // then treated as non-YouTube.
                try {
                    if (videoUrl != null && videoUrl.contains("youtu.be/")) {
                        isYoutubeLink = true;
                    } else if (videoUrl != null && videoUrl.contains("youtube.com/")) {
                        isYoutubeLink = true;
                    } else {
                        isYoutubeLink = false;
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, "While handling Facebook feed click", e);
                    isYoutubeLink = false;
                }

                contentType = "video";
                if (!isYoutubeLink) {
                    if (FunctionStack.isFacebookLoggedIn()) {
                        return sourceLink;
                    }
                    String fbAppId = getResources().getString(R.string.facebook_app_id);
                    // For example:
                    // shareUrl?srclink=<encoded link>&contenttype=video&appid=<id>&w=50&h=600.
                    return Webservices.shareUrl + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + contentType + "&appid=" + fbAppId + getSizeParams();
                } else {
                    return buildYoutubeUrl(mediaType, videoUrl);
                }
        }
        return null;
    }

    //BUILD TWITTER URL TO FETCH APPROPRIATE SHARE URL
    private String buildTwitterUrl(String mediaType, String sourceLink) {
        // Twitter videos always go through the share service, whatever the login state or host;
        // mediaType, which is "video" here, is passed as the contenttype value.
        switch (mediaType) {
            case "video":
                contentType = "video";
                String fbAppId = getResources().getString(R.string.facebook_app_id);
                return Webservices.shareUrl + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + mediaType + "&appid=" + fbAppId + getSizeParams();

        }
        return null;
    }

    //GETTING LAYOUT PARAMS FOR SHARE URL
    private String getSizeParams() {
        // Returns the same fixed width and height parameters on every call; an exception while
        // measuring the screen is only logged, and the same string is still returned.
        try{
            int deviceWidth = FunctionStack.getScreenWidth(activity);
            int deviceheight = FunctionStack.getScreenHeight(activity);

            int defaultWidth = FunctionStack.dpToPx(240f, activity);
            int finalWidth = 0;
            // finalWidth is defaultWidth times deviceWidth / defaultWidth, which is the screen
            // width after rounding; for example, 1080 / 720 gives 1.5, and 720 × 1.5 gives 1080.
            if (!(deviceheight == 0 && deviceWidth == 0)) {
                float myRatio = (float) deviceWidth / (float) defaultWidth;
                finalWidth = Math.round(((float) defaultWidth * myRatio));
            }
        }catch (Exception e){
            Log.e(logTag,e.getMessage());
        }
        return "&w=50&h=600";
    }


    //BUILDING URL FOR YOUTUBE
    private String buildYoutubeUrl(String mediaType, String sourceLink) {
        // String.replace changes every "embed" into "watch", so a link such as
        // youtube.com/embed/ID is sent to the share service as youtube.com/watch/ID.
        switch (mediaType) {
            case "video":
                sourceLink = sourceLink.replace("embed", "watch");
                String fbAppId = getResources().getString(R.string.facebook_app_id);
                return Webservices.shareUrl + "?srclink=" + Uri.encode(sourceLink) + "&contenttype=" + mediaType + "&appid=" + fbAppId + getSizeParams();
        }
        return null;
    }

    /**
     * Full-screen video state shared by the chrome client and hasCustomView: customView is
     * non-null exactly while a video is shown, and customViewCallback is the callback to notify
     * when it is hidden.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Chrome client that drives the progress bar, forwards new windows, and swaps the WebView for
     * customViewContainer during full-screen video.
     */
    class myWebChromeClient extends WebChromeClient {
        /**
         * Inflated on the first request and reused on every later one.
         */
        private View loadingView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 hides the bar and any other value shows it, so a load that starts after
            // completion makes it appear again.
            progressBar.setProgress(newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            else
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            debugStep = "step 26";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            // The temporary WebView never shows content: once it starts loading a page, its client
            // loads that same URL in the fragment's main WebView.
            WebView newWebView = new WebView(activity);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    webView.loadUrl(url);
                    super.onPageStarted(view, url, favicon);
                }
            });
            // Putting the new WebView into the transport and sending the message lets the pending
            // window request go ahead; returning true tells WebView that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            debugStep = "step 27";
            Log.e(logTag, "reached in FeedDetail page" + debugStep);
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // Only calls the default implementation; the container handling lives in the
            // two-argument overload below.
            super.onShowCustomView(view, requestedOrientation, callback);

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already shown, a second request is refused at once through its
            // callback, so at most one custom view is held.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // Hides the page and shows the container holding the video view; onHideCustomView
            // reverses these steps.
            webView.setVisibility(View.GONE);

            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            // Stored so that onHideCustomView can tell WebView when the video view has been
            // removed.
            customViewCallback = callback;
            debugStep = "step 28";
            Log.e(logTag, "reached in FeedDetail page"+debugStep);
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                loadingView = inflater.inflate(R.layout.video_progress, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            // Calls super first; when no custom view is shown it returns early, so calling it a
            // second time changes nothing.
            super.onHideCustomView();
            if (customView == null)
                return;

            // Restores the page, removes the video view from the container and notifies the stored
            // callback, then clears customView so hasCustomView becomes false.
            webView.setVisibility(View.VISIBLE);

            customViewContainer.setVisibility(View.GONE);

            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();

            customView = null;
            debugStep = "step 29";
            Log.e(logTag, "reached in FeedDetail page"+debugStep);
        }
    }

    final String videoType = "video";
    /**
     * Starts as an empty string so the contains checks in the builders do not meet null before
     * arguments are read; onCreate replaces it with the argument, which may be null.
     */
    private String videoUrl = "";
    /**
     * Tag used for all Log and LocalLog output in this class.
     */
    String logTag = "FeedApp-toggleHideyBar";
    private ProgressBar progressBar;
    /**
     * Carried across pause and resume through savedState.
     */
    private boolean cameFromSearch;


    /**
     * Binds the progress bar and the full-screen container; both have to be set before the chrome
     * client's callbacks use them.
     */
    void bindViews(View v) {
        debugStep = "step 24";
        Log.e(logTag,"reached in FeedDetail page"+debugStep);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarHandleSocialPost);
        customViewContainer = (FrameLayout) v.findViewById(R.id.customViewContainer);

    }

    /**
     * Lets the host ask whether hideCustomView has a full-screen view to close.
     */
    public boolean hasCustomView() {
        return customView != null;
    }

    /**
     * Needs onCreateView to have run first, since chromeClient is created there.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }


    @SuppressWarnings("ResourceType")
    @Override
    public void onPause() {
        super.onPause();
        savedState = new Bundle();
        try {
            // Calls WebView.onPause through reflection; each reflection failure, including an
            // exception thrown inside onPause, is only written to LocalLog.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
            LocalLog.writeLog(logTag, "", cnfe);
        } catch (NoSuchMethodException nsme) {
            LocalLog.writeLog(logTag, "", nsme);
        } catch (InvocationTargetException ite) {
            LocalLog.writeLog(logTag, "", ite);
        } catch (IllegalAccessException ie) {
            LocalLog.writeLog(logTag, "", ie);
        }
        if (savedState != null) {
            // Stores the two flags in the Bundle that onResume reads from.
            savedState.putBoolean("isComeFromSerchActivity", cameFromSearch);
            savedState.putBoolean("comesFromNotif",comesFromNotif);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is still null if onCreateView has not run, hence the check.
        if (webView != null)
            webView.onResume();
        // savedState is null until the first onPause, so on the first resume the flags keep their
        // initial values.
        if (savedState != null) {
            cameFromSearch = savedState.getBoolean("isComeFromSerchActivity");
            comesFromNotif =savedState.getBoolean("comesFromNotif");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes any full-screen video, so the page is showing again when the
        // fragment comes back.
        if (hasCustomView())
            hideCustomView();
    }


    @Override
    public void onServerCallCompleted() {
        serverCallCompleted = true;
    }

    /**
     * WebViewClient that lets the WebView load every URL itself while opening matching links in
     * the Instagram or Facebook apps and reacting to the Facebook login page.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This request-based overload handles app links only on Lollipop and later; in every
            // case it returns false, so the WebView still loads the URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = String.valueOf(request.getUrl());
                progressBar.setVisibility(View.VISIBLE);
                if (url.contains("instagram://")) {
                    if (isInstagramInstalled()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
                if (url.contains("com.facebook.katana")) {
                    if (FunctionStack.isPackageInstalled("com.facebook.katana", activity)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + sourceLink)));
                    } else {
                        String fbAppId = getResources().getString(R.string.facebook_app_id);
                        pendingUrl=Webservices.shareUrl+"?srclink="+Uri.encode(sourceLink) + "&contenttype=" + contentType + "&appid=" + fbAppId + getSizeParams();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older string overload only shows the progress bar, guarded against a null
            // progressBar.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a lost connection replaces the page with the bundled offline error page; other
            // load errors leave the current page in place.
            if (!FunctionStack.isNetworkConnected(activity))
                webView.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any exception, such as a null mediaType, is swallowed; this also skips the login and
            // Instagram checks below, but super is still called.
            try {
                progressBar.setVisibility(View.GONE);
                // Photos get a white page but keep a black layout, links get white for both, and
                // every other media type gets black for both.
                if (mediaType.equalsIgnoreCase("Photo")) {
                    webView.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (mediaType.equalsIgnoreCase("link")) {
                    webView.setBackgroundColor(getResources().getColor(R.color.white));
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }else{
                    webView.setBackgroundColor(getResources().getColor(R.color.black));
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
                }
                // When the Facebook mobile login page finishes loading, the WebView switches to
                // pendingUrl and LoginActivity opens on top; onActivityResult decides what loads
                // after it returns.
                if (url.startsWith("https://m.facebook.com/login.php?")) {
                    webView.loadUrl(pendingUrl);
                    startLoginActivity();
                }
                // Instagram links are also handled for pages that finish loading, except the
                // close-window page.
                if (!url.contains("http://www.feedapp.example/closeWindow.html?#_=_")) {
                    if (url.contains("instagram://")) {
                        if (isInstagramInstalled()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }

                }
            } catch (Exception e) {
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * The extras tell LoginActivity it was opened from the feed detail screen; request code 444 is
     * the one onActivityResult checks, and REORDER_TO_FRONT brings an existing LoginActivity
     * forward instead of starting another.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isComesFromMainScreen", false);
        intent.putExtra("isComesFromFeedDetail",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 444);
    }

    /**
     * Asks the package manager for the Instagram package; NameNotFoundException means it is not
     * installed.
     */
    private boolean isInstagramInstalled() {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request with code 444 is handled; a null Intent or missing extras leaves
        // the page as it is.
        if (requestCode != 0)
            if (444 == requestCode) {
                if (data == null) return;
                try {
                    Bundle result = data.getExtras();
                    if (result != null) {
                        String action = data.getExtras().getString("action");
                        // The "skip" action, compared without case, loads the share-service page
                        // saved in pendingUrl; for "login", an active Facebook session loads the
                        // source link and moves the layout up with a negative top margin, while no
                        // session resets the margin to zero.
                        if (action != null && action.equalsIgnoreCase("skip")) {
                            webView.loadUrl(pendingUrl);
                        } else if (action != null && action.equalsIgnoreCase("login")) {
                            if (FunctionStack.isFacebookLoggedIn()) {
                                try {
                                    pendingUrl = sourceLink;
                                    // The cast expects margin layout params from the parent
                                    // layout; any exception in this branch is only logged.
                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
                                    layoutParams.topMargin = -109;
                                    mainLayout.invalidate();
                                    mainLayout.requestLayout();
                                    webView.loadUrl(pendingUrl);
                                } catch (Exception e) {
                                    Log.e(logTag,""+e.getMessage());
                                }
                            } else {
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
                                layoutParams.topMargin = 0;
                                mainLayout.requestLayout();
                            }
                        }
                    }
                } catch (Exception e) {
                    LocalLog.writeLog(logTag, " onActivityResult :", e);
                }
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 200 is the storage permission request, which the explanation dialog below
        // can send again.
        if (requestCode == 200) {
            // Exactly one granted result shows a toast; otherwise, on Marshmallow and later, the
            // rationale check decides between the app-settings dialog and an explanation dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(activity, "Permission Granted", Toast.LENGTH_LONG).show();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When no rationale should be shown, the app-settings dialog opens unless the
                // shared "Dialog" flag is already true.
                if (!shouldShowRequestPermissionRationale(FunctionStack.storagePermission)) {
                    if (!FunctionStack.getSharedBoolean(activity,"Dialog"))
                        FunctionStack.showAppSettingsDialog(activity);
                } else
                    new AlertDialog.Builder(activity).setTitle("Permission Denied.")
                            .setMessage("Please allow the storage permission to FeedApp.\n" +
                                    "because without permission FeedApp can't access the SDcard.")
                            .setNegativeButton("Request again", new DialogInterface.OnClickListener() {
                                // Requests the storage permission again with the same code 200, so
                                // the answer comes back into this method.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{FunctionStack.storagePermission}, 200);
                                    }
                                }
                            }).create().show();
            }
        }
    }
}
