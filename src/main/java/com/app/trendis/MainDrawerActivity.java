/*
 * Hosts the app's main screen: a navigation drawer around one content frame, which starts with a
 * MyTrenderFragment for the saved country. Drawer items go through onNavigationItemSelected to
 * helpers that start other activities, show dialogs or toggle login. The drawer header shows the
 * stored profile name and picture, refreshed in onResume. Logout runs HttpAsyncTaskLogout, which
 * calls sendRequest off the main thread and, on success, clears the stored session and returns to
 * the login screen. Public statics pageNumber, dataVersion, isSyncing and feedTypes are exposed to
 * other classes, and TrendisApp.currentGenTime is loaded in onResume and saved in onPause.
 */
package com.app.trendis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.app_intro.IntroActivity;
import com.app.app_intro.PrefManager;
import com.app.copyright.CopyrightScrollableActivity;
import com.app.custom_classes.AppRater;
import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.database.DatabaseHandler;
import com.app.filter.AppFilterNew;
import com.app.fragments_native.MyTrenderFragment;
import com.app.fragments_native.ProfileFragment;
import com.app.fragments_native.RateUsFragment;
import com.app.login.LoginActivity;
import com.app.search.SearchActivity;
import com.app.sharepad.BookmarkActivity;
import com.app.sharepad.SavedFragment;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.internal.ServerProtocol;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drawer listener and as the callback target for MyTrenderFragment and
 * SavedFragment. currentFragment is assigned only in onCreate, and each callback checks its type
 * before acting on it.
 */
public class MainDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MyTrenderFragment.MyTrenderFragmentInterface, SavedFragment.FragmentCommunicator {

    private TextView userNameView;
    private ImageView profilePicView;
    private Fragment currentFragment;
    private NavigationView navigationView;

    /**
     * Prefix for the log lines in sendRequest and for the error logs in updateProfilePic and
     * openHelp.
     */
    private String tag = MainDrawerActivity.class.getSimpleName();

    /**
     * Public and static so other classes can read and reset the page position; every reload path
     * here sets it to 0 before calling DataSetChanged.
     */
    public static int pageNumber;
    public static int dataVersion;
    public static boolean isSyncing;

    public static String feedTypes;
    /**
     * Read once in onCreate and sent as the DEVICE_LOCALITY header on every sendRequest call.
     */
    private String deviceLocality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_main_drawer);

        deviceLocality = FunctionStack.getSharedString(this.getApplicationContext(), "DEVICE_LOCALITY");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first so the drawer toggle below can attach its icon
        // to it.
        setSupportActionBar(toolbar);

        // Only logs the Facebook SDK's default Graph API version; nothing else reads the value.
        String defaultVersion = ServerProtocol.getDefaultAPIVersion();
        Log.i("defaultVersion", defaultVersion);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The name and picture views live in the drawer's first header view, not in the activity
        // layout.
        View headerview = navigationView.getHeaderView(0);

        userNameView = (TextView) headerview.findViewById(R.id.txtViewUserName);
        profilePicView = (ImageView) headerview.findViewById(R.id.imgProfilePic);

        navigationView.setNavigationItemSelectedListener(this);

        toolbar.setTitle("My Trender");

        String currentCountry = FunctionStack.getSharedString(this.getApplicationContext(), "SELECTED_COUNTRY");
        // Static and shared with other classes, and filled from getFeedTypes. The logout path does
        // not use it; toggleLogin reads getAndroidId into a local deviceId instead.
        feedTypes = FunctionStack.getFeedTypes(this.getApplicationContext());
        // The starting content is the MyTrenderFragment for the saved country; showFragment places
        // it in frame_container.
        currentFragment = MyTrenderFragment.createInstance(this, "mytrender", currentCountry);

        showFragment(currentFragment);
        AppRater.app_launched(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it ask before
        // leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass handler directly, because calling this class's
                            // onBackPressed would show the dialog again.
                            MainDrawerActivity.super.onBackPressed();
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the header and the sign-in and sign-out items match the
        // stored login state after returning from other screens.
        updateUserName();
        updateProfilePic();
        updateAuthMenu();

        // Loaded here and written back in onPause, so the value is kept in shared preferences
        // between visits to this screen.
        TrendisApp.currentGenTime = FunctionStack.getSharedLong(this, "CURRENT_GEN_TIME");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // An item id with no case here only closes the drawer.
        switch (item.getItemId()) {
            case R.id.nav_bookmarks:
                openBookmarks();
                break;
            case R.id.nav_filter:
                openFilter();
                break;
            case R.id.nav_sign_in:
                // Sign in and sign out both call toggleLogin, which chooses login or logout from
                // the stored token, not from the item tapped.
                toggleLogin();
                break;

            case R.id.nav_sign_out:
                toggleLogin();
                break;

            case R.id.nav_settings:
                openSettingActivity();
                break;

            case R.id.nav_interest:
                openCustomActivity();
                break;

            case R.id.nav_rate_us:
                showRateUsDialog();
                break;

            case R.id.nav_invite_friend:
                showInviteDialog();
                break;

            case R.id.nav_feedback:
                openFeedback();
                break;

            case R.id.nav_copyright:
                openCopyright();
                break;

            case R.id.nav_help:
                openHelp();
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled; the drawer closes after every choice.
        return true;
    }

    private void openBookmarks() {
        startActivity(new Intent(this, BookmarkActivity.class));
    }

    private void openFilter() {
        Intent i = new Intent(this, AppFilterNew.class);
        // All three media types are switched on before the filter screen opens, so it starts with
        // photo, video and link search enabled.
        FunctionStack.setSharedBoolean(this.getApplicationContext(), "photo_search", true);
        FunctionStack.setSharedBoolean(this.getApplicationContext(), "video_search", true);
        FunctionStack.setSharedBoolean(this.getApplicationContext(), "link_search", true);
        // false tells AppFilterNew it was opened from the drawer rather than from search.
        i.putExtra("isComingFromSearch", false);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    void showInviteDialog() {
        // Build and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.invite_friends)
                .setItems(R.array.invite_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in invite_options: 0 goes to
                        // Facebook, 1 to the system share sheet, and any other index does nothing.
                        if (which == 0) {
                            inviteViaFacebook();
                        } else if (which == 1) {
                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.message_invite_friends));
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                            } catch (ActivityNotFoundException anf) {
                                Toast.makeText(getApplicationContext(), "Unable handle app.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
        builder.show();
    }

    private void inviteViaFacebook() {
        // When the dialog cannot be shown, the tap does nothing and gives no feedback.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    void showRateUsDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Create and show the dialog.
        DialogFragment newFragment = RateUsFragment.newInstance();
        // show adds the dialog fragment to the given transaction and commits it, so ft needs no
        // separate commit.
        newFragment.show(ft, "dialog");
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in frame_container; the transaction is not added to
        // the back stack, so Back does not return to an earlier fragment.
        ft.replace(R.id.frame_container, fragment);
        ft.commit();
    }

    @Override
    public void onFragmentEvent(String data) {

        // The event data is ignored; the event has an effect only when the hosted fragment is a
        // SavedFragment, which is then refreshed.
        if (currentFragment instanceof SavedFragment)
            ((SavedFragment) currentFragment).refresh();
    }

    @Override
    public void onCustomeFragmentLoaded(boolean isReady) {

    }

    @Override
    public void onButtonActionPerformed(String fragmentTag) {
        try {
            // Resets the shared page counter so MyTrenderFragment reloads from the first page; any
            // exception from the reload is swallowed.
            pageNumber = 0;
            if (currentFragment instanceof MyTrenderFragment)
                ((MyTrenderFragment) currentFragment).DataSetChanged();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Takes a View so it matches the signature of a layout click handler.
     */
    public void goToSearchActivity(View v) {
        startActivity(new Intent(MainDrawerActivity.this, SearchActivity.class));
    }

    void toggleLogin() {
        if (FunctionStack.isNetworkConnected(getApplicationContext())) {
            String authToken = FunctionStack.getSharedString(getApplicationContext(), "SP_KEY_FB_ACCESS_TOKEN");
            // A token counts as present only if it is not the text null and is longer than 4
            // characters. For example, an empty token or "null" opens the login screen instead.
            if (!authToken.equalsIgnoreCase("null") && authToken.length() > 4) {
                String deviceId = FunctionStack.getAndroidId(getApplicationContext());
                // The logout request runs on a background thread; its outcome is handled later in
                // HttpAsyncTaskLogout.handleResult.
                new HttpAsyncTaskLogout(this, deviceId).execute(Webservices.getLogoutUrl(false));

                // Both analytics events are logged as soon as the request starts, before its
                // result is known.
                if (FirebaseAnalytics.getInstance(getApplicationContext()) != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("login_action", "logout");

                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("login_event", bundle);
                }

                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logLogin_eventEvent("logout", "Success");
            } else {
                openLoginScreen();
            }
        } else {
            // Without a network connection, neither login nor logout starts.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the activity only weakly so a pending request does not keep a finished activity alive.
     * Once the activity is gone, the request is not sent, or its result is not acted on.
     */
    private static class HttpAsyncTaskLogout extends AsyncTask<String, String, Integer> {

        /**
         * Weak, so the running task does not keep this activity alive; each phase checks it for
         * null before using the activity.
         */
        private final WeakReference<MainDrawerActivity> activityRef;
        private String deviceId;
        /**
         * Set in the background phase so handleResult can tell a logout URL from other requests.
         */
        private String requestUrl = "";

        HttpAsyncTaskLogout(MainDrawerActivity activity, String deviceId) {
            this.deviceId = deviceId;
            this.activityRef = new WeakReference<>(activity);
        }


        /**
         * Runs on the background thread through doInBackground. If the activity is already gone,
         * it returns 404 without sending anything.
         */
        protected Integer sendLogoutRequest(String... requestUrl) {
            this.requestUrl = requestUrl[0];
            if (activityRef.get() == null)
                return 404;
            JSONObject postObject = new JSONObject();
            try {
                // Each profile value comes from shared preferences; a JSONException is only
                // printed, and the request still goes out.
                postObject.put("userId", FunctionStack.getSharedString(activityRef.get().getApplicationContext(), "SP_KEY_FB_PROFILE_ID"));
                postObject.put("name", FunctionStack.getSharedString(activityRef.get().getApplicationContext(), "SP_KEY_FB_PROFILE_NAME"));
                postObject.put("accessToken", FunctionStack.getSharedString(activityRef.get().getApplicationContext(), "SP_KEY_FB_ACCESS_TOKEN"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // sendRequest returns the HTTP status, or 404 if the connection failed before a status
            // was read.
            return activityRef.get().sendRequest(deviceId, requestUrl[0], postObject);
        }


        protected void handleResult(Integer result) {
            if (activityRef.get() == null)
                return;
            // Only 404 and 500 count as failures; any other status takes the success branch.
            if (result == 404 || result == 500) {
                Toast.makeText(activityRef.get().getApplicationContext(), "Process could not be completed.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e(ConstantStack.LOG_TAG, "SUCCESS RESULT-" + result);

                // Session data is cleared only when the URL contains logout.
                if (requestUrl.contains("logout")) {
                    LoginManager.getInstance().logOut();
                    // Besides clearing stored data, clearUserSession starts LoginActivity and
                    // finishes this activity.
                    activityRef.get().clearUserSession(activityRef.get().getApplicationContext());
                    activityRef.get().updateUserName();
                    activityRef.get().updateProfilePic();
                    Toast.makeText(activityRef.get().getApplicationContext(), "User Logged Out successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return sendLogoutRequest(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the main thread, which the toasts and view updates in
            // handleResult need.
            handleResult(result);
        }
    }



    /**
     * Opens a connection to myurl with session and device headers and returns the HTTP status; the
     * response body is read only to be logged.
     */
    public Integer sendRequest(String deviceId, String myurl, JSONObject jsonObject) {
        InputStream is = null;
        StringBuilder resultMessage = new StringBuilder();
        // Starts at 404 so a failure before the status is read, such as an IOException in connect,
        // is reported as 404.
        int responseCode = 404;

        String sessionId = null;
        String sessionUID = null;

        String response = "";
        HttpURLConnection urlConnection = null;
        try {
            try {
                // getString throws when a key is absent, which leaves that header value null; the
                // exception is only printed.
                sessionId = jsonObject.getString("accessToken");
                sessionUID = jsonObject.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            URL url = new URL(myurl);
            // Wrapped so Firebase Performance Monitoring records the request.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            urlConnection.setRequestProperty("sessionid", sessionId);
            urlConnection.setRequestProperty("sessionUID", sessionUID);
            urlConnection.setRequestProperty("sessionUID", sessionUID);
            urlConnection.setRequestProperty("deviceid", deviceId);

            urlConnection.setRequestProperty("DEVICE_LOCALITY", deviceLocality);

            // A URL containing logout or migrate? is sent as GET with no output; any other URL is
            // sent as POST. For example, a URL ending in logout becomes a GET.
            if (!myurl.contains("logout") && !myurl.contains("migrate?")) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
            } else {
                urlConnection.setDoOutput(false);
                urlConnection.setRequestMethod("GET");
            }
            // The method and every header must be set before connect.
            urlConnection.connect();

            // The request body holds the access token, so it is not logged
            Log.e(ConstantStack.LOG_TAG, tag + urlConnection.getRequestMethod() + "-" + myurl);

            responseCode = urlConnection.getResponseCode();
            String responseMsg = urlConnection.getResponseMessage();

            Log.e(ConstantStack.LOG_TAG, tag + "code-responseMsg => " + responseCode + " - " + responseMsg);

            // For any other status of 400 or above, getInputStream throws IOException; the outer
            // catch prints it, and the status read above is still returned.
            if (responseCode != 404 && responseCode != 500) {
                try {
                    is = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                    while ((response = bufferedReader.readLine()) != null) {
                        resultMessage.append(response);
                    }
                    Log.e(ConstantStack.LOG_TAG, tag + "resultMessage-" + resultMessage);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // For 404 and 500 no body is read, so the logged message is just the code.
                resultMessage.append(String.valueOf(responseCode));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs on success and failure alike, releasing the connection.
                urlConnection.disconnect();
            }
        }

        return responseCode;
    }

    private void openLoginScreen() {
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.putExtra("isComesFromMainScreen", true);
        // 989 is the request code given to the login screen.
        startActivityForResult(i, 989);
    }

    /**
     * Clears every stored Facebook profile value, then resets the primary country, user selection
     * and last sync time. It also deletes local albums and bookmarks, then returns to a fresh
     * login screen.
     */
    public void clearUserSession(Context context) {
        if (getApplicationContext() != null) {
            FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "");
            FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "");
            FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_NAME", "");
            FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "");
            FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_PIC", "");
            SettingPreferencesHelper.newInstance(this).saveUserSelectionString("");
            FunctionStack.setSharedString(context, ConstantStack.KEY_SP_PRIMARY_COUNTRY, "");
            // Age and gender are reset to fixed defaults rather than emptied.
            FunctionStack.setSharedString(context, "SP_KEY_FB_AGE", "30");
            FunctionStack.setSharedString(context, "SP_KEY_FB_GENDER", "F");
            FunctionStack.storeSharedLong(context, "lastSynchTime", 0L);
            DatabaseHandler db = new DatabaseHandler(context);
            db.deleteAllAlbums();
            db.deleteAllBookmarks();
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            // false tells LoginActivity it was opened after logout; openLoginScreen passes true.
            i.putExtra("isComesFromMainScreen", false);
            startActivity(i);
            // This activity is finished, so Back from the login screen does not return to the
            // logged-out main screen.
            finish();
        } else {
            Toast.makeText(context, "Unable to proceed this operation!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateAuthMenu() {
        // Exactly one of the sign-in and sign-out items is visible at a time, chosen by
        // isFacebookLoggedIn.
        if (FunctionStack.isFacebookLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_sign_in).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_sign_out).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_sign_in).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_sign_out).setVisible(false);
        }
    }

    private void updateUserName() {
        // When not logged in, the name view is left as it was.
        if (FunctionStack.isFacebookLoggedIn()) {
            String name = FunctionStack.getSharedString(getApplicationContext(), "SP_KEY_FB_PROFILE_NAME");
            // A real null and the text null both show as an empty name.
            if (name != null && !name.equalsIgnoreCase("null"))
                userNameView.setText(name);
            else
                userNameView.setText("");
        }
    }

    private void updateProfilePic() {
        try {
            String urlProfilePicture = FunctionStack.getSharedString(getApplicationContext(), "SP_KEY_FB_PROFILE_PIC");
            // A null, empty or "null" URL falls back to the launcher icon.
            if (urlProfilePicture != null && !urlProfilePicture.equalsIgnoreCase("null") && !urlProfilePicture.equalsIgnoreCase("")) {
                // Glide loads the picture asynchronously and crops it to a circle.
                Glide.with(this).load(urlProfilePicture).apply(RequestOptions.circleCropTransform()).into(profilePicView);
            } else {
                profilePicView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_round));
            }
        } catch (Exception e) {
            // Any failure while loading or setting the picture is only logged.
            Log.e(tag, e.toString());
        }
    }

    private void openSettingActivity() {
        startActivity(new Intent(getApplicationContext(), VideoAndNotifiSettingActivity.class));
    }

    private void openCopyright() {
        startActivity(new Intent(getApplicationContext(), CopyrightScrollableActivity.class));
    }

    private void openCustomActivity() {
        Intent i = new Intent(getApplicationContext(), CustomActivity.class);
        // The comingFrom extra marks this launch as coming from the drawer's interest item.
        i.putExtra("comingFrom", "mytrender_settings");
        // Uses the request code that ProfileFragment defines for this screen.
        startActivityForResult(i, ProfileFragment.SETTING_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code set by the finished activity. Each branch resets pageNumber
        // and reloads the MyTrenderFragment, swallowing any exception.
        switch (resultCode) {
            case 989:
                if (data != null && data.getExtras() != null) {
                    String value = data.getExtras().getString("comingFrom");
                    // For 989, the reload happens only when the returned extras have comingFrom
                    // equal to mytrender_settings, ignoring letter case.
                    if (value != null && value.equalsIgnoreCase("mytrender_settings")) {
                        try {
                            pageNumber = 0;
                            if (currentFragment instanceof MyTrenderFragment)
                                ((MyTrenderFragment) currentFragment).DataSetChanged();
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }

                break;

            case 125: {
                // 125 reloads whenever data is returned, and 124 below does the same; with no
                // data, neither does anything.
                if (data != null) {
                    try {
                        pageNumber = 0;
                        if (currentFragment instanceof MyTrenderFragment)
                            ((MyTrenderFragment) currentFragment).DataSetChanged();
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
            break;

            case 124:
                try {
                    if (data != null) {
                        pageNumber = 0;
                        if (currentFragment instanceof MyTrenderFragment)
                            ((MyTrenderFragment) currentFragment).DataSetChanged();
                    }
                } catch (Exception e) {
                    // Do nothing
                }
                break;


        }
    }

    private void openHelp() {
        try {
            PrefManager prefManager = new PrefManager(getApplicationContext());
            // Sets the first-launch flag to true again before starting IntroActivity.
            prefManager.setFirstTimeLaunch(true);
            Intent i = new Intent(getApplicationContext(), IntroActivity.class);
            startActivity(i);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }


    private void openFeedback() {
        startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory image cache when this screen is destroyed.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves TrendisApp.currentGenTime, including any change made to it since onResume loaded
        // it.
        FunctionStack.setSharedLong(this, "CURRENT_GEN_TIME", TrendisApp.currentGenTime);
    }
}
