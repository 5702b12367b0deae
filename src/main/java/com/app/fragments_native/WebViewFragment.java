/*
 * Shows the linked page in a full WebView and offers a lite-view button whose clicks the host
 * handles through FragmentCommunicator. newInstance stores the link in the arguments and the
 * communicator in a field. onCreate reads the link, and onCreateView sets up the WebView, loads
 * the link and wires the button. A shared boolean, IS_LITE_USED_BEFORE, decides whether
 * onViewCreated reveals the button and hint after five seconds. A button click or a touch on the
 * page sets the flag, and a touch or a finished page load hides the button and hint.
 */
package com.app.fragments_native;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.storage.FunctionStack;
import com.app.trendis.R;

public class WebViewFragment extends Fragment implements Handler.Callback, View.OnTouchListener {
    private static final String TAG = "WebViewFragment";
    private static final String ARG_LINK_WEB_URL = "linkWebUrl";

    private String linkWebUrl;
    private ProgressBar progressBar;
    private TextView txtMessage;
    private Button buttonSmartView;
    private WebView webView;
    private Context mContext;

    /**
     * Message code that onTouch sends and handleMessage acts on. The handler is bound to the
     * looper of the thread that constructs the fragment.
     */
    private static final int CLICK_ON_WEBVIEW = 1;
    private final Handler handler = new Handler(this);

    /*
     * Notifies the host of lite button clicks
     * */
    private FragmentCommunicator fragmentCommunicator = null;

    public interface FragmentCommunicator {
        void liteButtonClicked();
    }

    // newInstance constructor for creating fragment with arguments
    public static WebViewFragment newInstance(FragmentCommunicator fragmentCommunicator, String linkWebUrl) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK_WEB_URL, linkWebUrl);
        webViewFragment.setArguments(args);

        // Set communicator
        webViewFragment.fragmentCommunicator = fragmentCommunicator;

        return webViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            linkWebUrl = getArguments().getString(ARG_LINK_WEB_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_feed_detail, container, false);

        buttonSmartView = (Button) view.findViewById(R.id.buttonSmartView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.setOnTouchListener(this);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSetting.setBuiltInZoomControls(true); // allow pinch to zooom
        webSetting.setDisplayZoomControls(false); // disable the default zoom controls on the page

        webSetting.setJavaScriptCanOpenWindowsAutomatically ( true );
        // No chrome client creates new windows, so a link or script that targets one opens in
        // this WebView.
        webSetting.setSupportMultipleWindows ( false );
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setPluginState( WebSettings.PluginState.ON );

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebViewClient(new MyWebViewClient());

        // Later navigations stay in this WebView through MyWebViewClient, which shows the progress
        // bar for each one.
        webView.loadUrl(linkWebUrl);

        buttonSmartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Notify the host that the lite button was clicked
                if (fragmentCommunicator != null)
                    fragmentCommunicator.liteButtonClicked();

                // Storing the flag means onViewCreated will not reveal the button again on later
                // screens.
                if (mContext != null)
                    FunctionStack.setSharedBoolean(mContext, "IS_LITE_USED_BEFORE", true);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean b_isLiteUsedBefore = FunctionStack.getSharedBoolean(getActivity(), "IS_LITE_USED_BEFORE");

        // Show the lite button after a delay if it was never used
        if (!b_isLiteUsedBefore) {
            // The runnable runs five seconds later however far the page has loaded. If the page
            // finished earlier, the button and hint still appear at that point and stay until the
            // next touch or page finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonSmartView.setVisibility(View.VISIBLE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
            }, 5000);
        }
    }

    /**
     * Intercept onTouch event for webview
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN on the WebView counts, and each one queues a message half a second
        // later. Returning false lets the WebView still handle the touch for scrolling and links.
        if (view.getId() == R.id.webView && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // the web view was touched
            handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Hides the button and hint and records the flag, so touching the page counts the same as
        // using the lite view. Repeated messages just repeat this.
        switch (message.what) {
            case CLICK_ON_WEBVIEW:
                buttonSmartView.setVisibility(View.GONE);
                txtMessage.setVisibility(View.GONE);
                if (mContext != null)
                    FunctionStack.setSharedBoolean(mContext, "IS_LITE_USED_BEFORE", true);
                return true;
        }
        return false;
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Each navigation is loaded in this WebView, and returning true stops the system from also
         * handling it. The progress bar stays until onPageFinished. Older platform versions call
         * this String form and newer ones the request form.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(request.getUrl() + "");
            return true;
        }

        /**
         * The bundled error page replaces the content only while offline; an error while online
         * leaves the WebView unchanged.
         */
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            try {
                FragmentActivity mActivity = getActivity();
                if (mActivity != null && !FunctionStack.isNetworkConnected(mActivity)) // Offline
                {
                    webView.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Any finished page, error page included, hides the spinner, the button and the hint.
         */
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            buttonSmartView.setVisibility(View.GONE);
            txtMessage.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
