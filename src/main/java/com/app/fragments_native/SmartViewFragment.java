/*
 * Shows a reader view of a web article. newInstance puts the link, title, posted date, description
 * and image link in the arguments, onCreate copies them into fields, and onCreateView sets up the
 * WebView and starts a background fetch. FetchWebTextAsyncTask downloads the page with boilerpipe
 * and marks its article text. On the main thread it then builds a styled HTML page from the
 * extracted text and title, or from the passed description and image when too little text came
 * back. When the fetch or page building fails, getLoacalHtmlString builds a page from the
 * arguments alone, and every variable value placed in either page first goes through encodeHtml.
 */
package com.app.fragments_native;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.storage.FunctionStack;
import com.app.trendis.R;

import de.l3s.boilerpipe.BoilerpipeExtractor;
import de.l3s.boilerpipe.document.TextDocument;
import de.l3s.boilerpipe.extractors.CommonExtractors;
import de.l3s.boilerpipe.sax.BoilerpipeSAXInput;
import de.l3s.boilerpipe.sax.HTMLDocument;
import de.l3s.boilerpipe.sax.HTMLFetcher;
import de.l3s.boilerpipe.sax.HTMLHighlighter;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmartViewFragment extends Fragment {
    private static final String TAG = "SmartViewFragment";
    /**
     * Bundle keys used by both newInstance and onCreate; changing a key on one side only leaves
     * the matching field null.
     */
    private static final String ARG_LINK_WEB_URL = "linkWebUrl";
    private static final String ARG_PAGE_TITLE = "pageTitle";
    private static final String ARG_POSTED_DATE = "pagePostedDate";
    private static final String ARG_PAGE_DESC = "pageDescription";
    private static final String ARG_IMAGE_URL = "imageUrl";

    /**
     * A null link makes LoadWebData show a toast instead of starting a fetch.
     */
    private String linkWebUrl = null;
    private String pageTitle, pagePostedDate, pageDescription, imageUrl;
    private WebView webViewSmart;
    private ProgressBar progressBarSmart;
    /**
     * Set in onAttach, which runs before onCreateView, and never cleared in this class; it is
     * checked for null before toasts and network checks.
     */
    private Context mContext;

    private TextView textMessage;

    /**
     * Every value goes into the arguments bundle, so a fragment the system re-creates keeps them.
     * A null value stays null and later appears on the page as the text null once encoded.
     */
    public static SmartViewFragment newInstance(String postDate, String title,
                                                String linkWebUrl, String desc,
                                                String imageUrl)
    {
        SmartViewFragment smartViewFragment = new SmartViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINK_WEB_URL, linkWebUrl);
        args.putString(ARG_PAGE_TITLE, title);
        args.putString(ARG_POSTED_DATE, postDate);
        args.putString(ARG_PAGE_DESC, desc);
        args.putString(ARG_IMAGE_URL, imageUrl);
        smartViewFragment.setArguments(args);
        return smartViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all five fields stay null, so no fetch starts and only a toast is
        // shown.
        if (getArguments() != null) {
            linkWebUrl = getArguments().getString(ARG_LINK_WEB_URL);
            pageTitle = getArguments().getString(ARG_PAGE_TITLE);
            pagePostedDate = getArguments().getString(ARG_POSTED_DATE);
            pageDescription = getArguments().getString(ARG_PAGE_DESC);
            imageUrl = getArguments().getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.smart_view_layout, container, false);
        webViewSmart = (WebView) view.findViewById(R.id.webViewSmart);
        progressBarSmart = (ProgressBar) view.findViewById(R.id.progressBarSmart);
        textMessage = (TextView) view.findViewById(R.id.textMessage);

        // JavaScript, automatic images and plugins are enabled and the cache is cleared. The
        // content itself comes later from loadDataWithBaseURL, not from loading the link.
        WebSettings webSetting = webViewSmart.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webViewSmart.clearCache(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setPluginState( WebSettings.PluginState.ON );
        webViewSmart.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The client hides the progress bar when a page finishes and swaps in a bundled error page
        // on errors while offline.
        webViewSmart.setWebViewClient(new MyWebViewClient());

        // Runs on every onCreateView, so each rebuild of the view fetches the article again.
        LoadWebData();
        return view;
    }

    /**
     * Starts fetching the article text of the url for the smart view
     */
    private void LoadWebData()
    {
        // AsyncTask.execute has to be called on the main thread, which onCreateView provides. Any
        // exception while starting the task is only printed to standard output.
        try {
            if (linkWebUrl != null) {
                new FetchWebTextAsyncTask().execute(linkWebUrl);
            } else if(mContext != null) {
                Toast.makeText(mContext, "URL String empty.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            System.out.println("Some error occured.");
        }
    }

    /**
     * Both onReceivedError forms act the same: newer platform versions call the request form and
     * older ones the int form. An error while online leaves the WebView as it is.
     */
    private class MyWebViewClient extends WebViewClient {
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            try {
                if (mContext != null && !FunctionStack.isNetworkConnected(mContext)) // Offline
                {
                    webViewSmart.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
                }
            } catch (Exception e) {
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                if (mContext != null && !FunctionStack.isNetworkConnected(mContext)) // Offline
                {
                    webViewSmart.loadUrl("file:///android_asset/trendiserrorpage_without_tryagain.html");
                }
            } catch (Exception e) {
            }
        }

        /**
         * Runs for both the generated page and the bundled error page, so the spinner shown in
         * onPreExecute is hidden in either case.
         */
        public void onPageFinished(WebView view, String url) {
            progressBarSmart.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    /**
     * The fetch and extraction run off the main thread, while onPreExecute and onPostExecute
     * change the views on the main thread.
     */
    private class FetchWebTextAsyncTask extends AsyncTask<String, String, TextDocument> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarSmart.setVisibility(View.VISIBLE);
        }

        @Override
        protected TextDocument doInBackground(String... urls) {
            // Only the first URL is read; LoadWebData always passes exactly one.
            String urlString = urls[0];

            TextDocument text = null;
            try {
                // Any failure while fetching or parsing is caught and printed, which leaves text
                // null so that onPostExecute falls back to the local page.
                final HTMLDocument doc = HTMLFetcher.fetch(new URL(urlString));
                final BoilerpipeExtractor extractor = CommonExtractors.ARTICLE_EXTRACTOR;
                HTMLHighlighter hh = HTMLHighlighter.newExtractingInstance();
                hh.setOutputHighlightOnly(true);
                TextDocument td = new BoilerpipeSAXInput(doc.toInputSource()).getTextDocument();
                // text is assigned before process runs, so if extraction throws, the parsed but
                // unmarked document is still returned and shown.
                text = td;
                // ARTICLE_EXTRACTOR marks in place which text blocks are article content, and
                // getContent later returns only those blocks.
                extractor.process(td);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return text;
        }

        @Override
        protected void onPostExecute(TextDocument result) {
            super.onPostExecute(result);
            progressBarSmart.setVisibility(View.GONE);
            if (result != null) // Show Fetched Content
            {
                try {
                    textMessage.setVisibility(View.GONE);

                    // With no image argument the marker NA is passed. getImageUrl maps it back to
                    // the field, which is null here, so encodeHtml produces the text null as the
                    // image source.
                    String passedImageUrl = "NA";
                    if (imageUrl != null) {
                        passedImageUrl = imageUrl;
                    }
                    String bodyHtml, title;
                    String imageStr = encodeHtml(getImageUrl(passedImageUrl));
                    String result_text = result.getContent();
                    // Extracted text of 50 characters or fewer counts as a failed extraction. For
                    // example, a 30-character result is replaced by the image and description from
                    // the arguments, while 51 or more characters are shown as escaped text.
                    if(result_text.length() > 50){
                        bodyHtml = encodeHtml(result.getContent());
                    }else{
                        bodyHtml   = "<div>\n"
                                +"<span><img src=\""+ imageStr +"\" /></span>\n"
                                +"<span>"+encodeHtml(pageDescription)+"</span>\n"
                                +"</div>";
                    }

                    // The posted date is formatted here; a value that cannot be parsed is shown as
                    // given.
                    String date = encodeHtml(getPageDate(pagePostedDate));
                    String title_text = result.getTitle();
                    // A missing title, or one equal to the word null in any case, falls back to
                    // the title argument.
                    if(title_text == null || title_text.equalsIgnoreCase("null")){
                        title = encodeHtml(pageTitle);
                    }else{
                        title = encodeHtml(title_text);
                    }

                    // The page shows the title, date, image and body in that order. The same style
                    // block appears again in getLoacalHtmlString, so a style change belongs in
                    // both.
                    String dataString = "<!Doctype html>\n"+
                            "<html>\n"+
                            "<head>\n"+
                            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> \n"+
                            "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n"+
                            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">\n"+
                            "</head>\n"+
                            "<style>\n" +
                            "body{    \n" +
                            "    font-family: 'SkyTextReg',sans-serif;\n" +
                            "}\n" +
                            "figure{margin: 0 auto;}"+
                            "img,iframe,video{\n" +
                            "    text-align:center;"+
                            "    width:95vw;\n" +
                            "}"+
                            ".article__long_title{\n" +
                            "    font-size: 1.5em;\n" +
                            "    font-weight: normal;\n" +
                            "    line-height: 1.15em;\n" +
                            "}\n" +
                            ".article__header-date-time {\n" +
                            "    color: #999;\n" +
                            "}\n"+
                            ".article__body p {\n" +
                            "    margin: 0 0 1.25em 0;\n" +
                            "    line-height: 1.5em;\n" +
                            "    color: inherit;\n" +
                            "    font-family: 'SkyTextReg',sans-serif;\n" +
                            "    font-weight: normal;\n" +
                            "    color: inherit;\n" +
                            "}\n"+
                            "</style>\n"+
                            "<body style='margin-bottom:50px'>\n"+
                            "    <h4></h4>\n"+
                            "    <span class=\"article__long_title\">" + title
                            + "</span>\n" + "    <p class=\"article__header-date-time\">Date: " + date
                            + "</p>\n" + "          <hr/>\n"
                            + "<span><img src=\""+ imageStr +"\" /></span>\n"
                                +"          <div class=\"article__body\">\n"+
                            "              <p>\n"+
                            bodyHtml
                            +"              </p>\n"+
                            "          </div>\n"+
                            "  </body>\n"+
                            "</html>";

                    // With a null base URL and a null MIME type the string loads as HTML from
                    // about:blank, so relative links in the text do not resolve against the
                    // article's site.
                    webViewSmart.loadDataWithBaseURL(null, dataString, null, "utf-8", null);

                } catch (Exception e) {
                    // Any exception while building the full page shows the page built from the
                    // arguments instead.
                    webViewSmart.loadDataWithBaseURL(null, getLoacalHtmlString(), null, "utf-8", null);
                    Log.i(TAG, "While handle reponse");
                }

            } else { // Load Local HTML
                // A null result means the fetch or parse failed, so the page built from the
                // arguments is shown.
                textMessage.setVisibility(View.GONE);
                webViewSmart.loadDataWithBaseURL(null, getLoacalHtmlString(), null, "utf-8", null);
            }

        }
    }

    /**
     * Builds a page from the arguments alone, with a fixed site name as the title and the
     * description next to the image. It uses the imageUrl field directly and writes the date
     * without the Date: prefix used on the full page.
     */
    private String getLoacalHtmlString() {
        String image = encodeHtml(imageUrl);
        // Passing null makes getPageDate use the posted-date argument and try its three patterns
        // in turn.
        String date = encodeHtml(getPageDate(null));

        String dataString = "<!Doctype html>\n"+
                "<html>\n"+
                "<head>\n"+
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/> \n"+
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n"+
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">\n"+
                "</head>\n"+
                "<style>\n" +
                "body{    \n" +
                "    font-family: 'SkyTextReg',sans-serif;\n" +
                "}\n" +
                "figure{margin: 0 auto;}"+
                "img,iframe,video{\n" +
                "    text-align:center;"+
                "    width:95vw;\n" +
                "}"+
                ".article__long_title{\n" +
                "    font-size: 1.5em;\n" +
                "    font-weight: normal;\n" +
                "    line-height: 1.15em;\n" +
                "}\n" +
                ".article__header-date-time {\n" +
                "    color: #999;\n" +
                "}\n"+
                ".article__body p {\n" +
                "    margin: 0 0 1.25em 0;\n" +
                "    line-height: 1.5em;\n" +
                "    color: inherit;\n" +
                "    font-family: 'SkyTextReg',sans-serif;\n" +
                "    font-weight: normal;\n" +
                "    color: inherit;\n" +
                "}\n"+
                "</style>\n"+
                "<body style='margin-bottom:50px'>\n"+
                "    <h4></h4>\n"+
                "    <span class=\"article__long_title\">bollywood.bhaskar.com</span>\n"+
                "    <p class=\"article__header-date-time\">"+date+"</p>\n"+
                "          <hr/>\n"+
                "          <div class=\"article__body\">\n"+
                "              <p>\n"+
                "<div>\n"+
                "  <span><img src=\""+image+"\" /></span>\n"+
                "  <span> "+encodeHtml(pageDescription)+" </span>\n"+
                "</div>"+
                "              </p>\n"+
                "          </div>\n"+
                "  </body>\n"+
                "</html>";


        return dataString;
    }

    /**
     * String.valueOf turns null into the text null before escaping, so callers never get null
     * back. htmlEncode escapes angle brackets, ampersands and both quote characters.
     */
    private static String encodeHtml(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Maps null, or the text null or NA in any case, to the imageUrl field and returns any other
     * value as given. The only caller passes either the field itself or NA, so the result is
     * always the field.
     */
    private String getImageUrl(String passedImageUrl) {
        if(passedImageUrl == null || passedImageUrl.equalsIgnoreCase("null") || passedImageUrl.equalsIgnoreCase("NA")){
            return imageUrl;
        }else{
            return passedImageUrl;
        }
    }

    /**
     * The parameter shadows the field. A real argument is parsed only with the millisecond
     * pattern, while an absent one (null, or the text null or NA) falls back to the field and is
     * tried against three patterns. In both branches a failed parse leaves result holding the raw
     * string, and a successful parse replaces it with a medium date in the default locale.
     */
    private String getPageDate(String pagePostedDate) {
        String result = pagePostedDate;

        if(pagePostedDate == null || pagePostedDate.equalsIgnoreCase("null") || pagePostedDate.equalsIgnoreCase("NA")){
            // Fall back to the posted date from the arguments, trying several formats
            result = this.pagePostedDate;
            try {

                Date date = null;
                String dateInput = this.pagePostedDate;
                try {
                    // The quoted Z is matched as a plain letter, so the time is read in the
                    // default time zone rather than as UTC.
                    date = new SimpleDateFormat(
                            "yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.US).parse(dateInput);
                } catch (Exception ee) {
                    try {
                        date = new SimpleDateFormat(
                                "yyyyy-MM-dd\'T\'HH:mm:ssZ", Locale.US).parse(dateInput);
                    } catch (Exception eee) {

                        // This last pattern is not caught here; if it fails, the outer catch logs
                        // the error and result keeps the raw field value.
                        date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(dateInput);

                    }
                }

                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                result = df.format(date);
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }
        }else{
            try {
                // Uses the same pattern as the first fallback. A value ending in .000Z formats as
                // a medium date, while a value without milliseconds fails and is returned
                // unchanged.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                Date currentDate = format.parse(pagePostedDate);
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                result = dateFormat.format(currentDate);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }

        return result;
    }
}
