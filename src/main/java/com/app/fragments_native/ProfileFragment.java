/*
 * Builds a settings and profile screen: a collapsing header with the stored user name, picture and
 * three counters, and a list of menu rows that prepareAlbums fills and the inner adapter shows.
 * Each row carries a tag string, and a tap on the row is routed by that tag to a screen, a dialog,
 * or the sign-in/sign-out flow in gorForFBLogin. Sign-out runs HttpAsyncTaskLogout, which calls
 * POSTLoginLogoutMigrate off the main thread. If the status is neither 404 nor 500, it logs out of
 * the Facebook SDK, wipes the stored account data and reopens login. mContext, the host activity,
 * is set by newInstance or onAttach and is shared by the adapter and the task. onResume rebuilds
 * the list and refreshes the header each time the screen comes back.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.app_intro.IntroActivity;
import com.app.app_intro.PrefManager;
import com.app.copyright.CopyrightScrollableActivity;
import com.app.custom_classes.Album;
import com.app.custom_classes.CountryEntity;
import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.GlideApp;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.database.DatabaseHandler;
import com.app.login.LoginActivity;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.CustomActivity;
import com.app.trendis.FeedbackActivity;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.NotificationsActivity;
import com.app.trendis.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to displayed User Profile count like fb profile
 * and its user related task.
 */
public class ProfileFragment extends Fragment implements DialogFragment.DialogCommunicator {

    private static final String TAG = "ProfileFragment :";
    /**
     * Static, so it holds whatever the latest newInstance call read from shared preferences, for
     * every instance; POSTLoginLogoutMigrate sends it as a request header.
     */
    private static String DEVICE_LOCALITY ;
    private List<Album> albumList;
    private AlbumsAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView imgProfilePic;
    /**
     * Host activity, used for intents, preferences, toasts and the database; it must be an
     * Activity because ClearRequiredDataOnLogOut calls finish on it after logout.
     */
    private Activity mContext;
    private View view;
    private TextView txtViewUserName, textViewRead, textViewWatched, textViewShared;
    /**
     * Request code for the interest screen, started from the host activity rather than the
     * fragment, so the result is delivered to that activity.
     */
    public static final int SETTING_REQUEST_CODE = 124;

    /**
     * Sets mContext directly; when the system recreates the fragment through its empty constructor
     * this is skipped, and onAttach supplies mContext instead.
     */
    public static ProfileFragment newInstance(MainDrawerActivity context){
        ProfileFragment fragment = new ProfileFragment();
        fragment.mContext = context;
        DEVICE_LOCALITY = FunctionStack.getSharedString(context, "DEVICE_LOCALITY");
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initCollapsingToolbar finds its views through it, so this
        // assignment must come before that call.
        view = inflater.inflate(R.layout.activity_scrolling, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        initCollapsingToolbar();

        txtViewUserName = view.findViewById(R.id.txtViewUserName);
        textViewRead = view.findViewById(R.id.textViewRead);
        textViewWatched = view.findViewById(R.id.textViewWatched);
        textViewShared = view.findViewById(R.id.textViewShared);
        imgProfilePic = view.findViewById(R.id.imgProfilePic);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter keeps this same list object, so prepareAlbums can refill it in place and
        // only needs notifyDataSetChanged; the activity is passed as both context and activity.
        albumList = new ArrayList<>();
        adapter = new AlbumsAdapter(mContext, mContext, albumList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // A failure loading the header backdrop is only printed, so the inflated view is still
        // returned.
        try {
            ImageView collapsingBackground = view.findViewById (R.id.backdrop);
            GlideApp.with (this).
                    load (R.drawable.profile_social_back).
                    into (collapsingBackground);
        } catch (Exception e){
            e.printStackTrace ();
        }
        return  view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // These steps run on every resume, so the row list, name, picture and counters reflect
        // changes made in screens opened from here, such as a sign-in.
        deleteOldNotifications ();
        prepareAlbums ();
        setProfileTitel ();
        setProfilePic ();
        // Counts are read from stored values under the keys Watched, Shared and Read and shown as
        // plain decimal text.
        textViewWatched.setText (String.valueOf (FunctionStack.getCount (mContext, "Watched")));
        textViewShared.setText (String.valueOf (FunctionStack.getCount (mContext, "Shared")));
        textViewRead.setText (String.valueOf (FunctionStack.getCount (mContext, "Read")));
    }
    private void deleteOldNotifications() {
        try {
            // Both outcomes only log; any exception is dropped so onResume carries on with the
            // remaining refresh steps.
            boolean isDeleted = new DatabaseHandler (getActivity ()).deleteOldNotifications();
            if(isDeleted){
                Log.i ("deleteOldNotifications", "3 Day's old data successfully deleted!!");
            } else {
                Log.i ("deleteOldNotifications", "No old data found for notifications");
            }
        }catch (Exception ex){
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint (isVisibleToUser);
        // This can be called before onCreateView has built the adapter, hence the null check; only
        // the notifications badge is refreshed, not the whole list.
        if(adapter!=null && isVisibleToUser) {
            adapter.updatedNotificationCont();
        }
    }
    @Override
    public void onAttach(Context context) {
        // Fills mContext only when newInstance did not; the cast throws ClassCastException if the
        // host is not an Activity.
        super.onAttach (context);
        if (mContext==null) {
            mContext = (Activity) context;
        }
    }

    /**
     * Shows the app name as the collapsing title only when the bar is fully collapsed, and a blank
     * title otherwise.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = view.findViewById (R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        final AppBarLayout appBarLayout =  view.findViewById (R.id.appbar);
        appBarLayout.setExpanded(true);
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Read lazily on the first callback, when the layout is done and the total range is
            // known, then reused for every later offset.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the range when collapsed.
                // Example: range 300 and offset -300 sum to 0, so the name is shown; a later
                // offset of -120 sums to 180, and because isShow is true the title is blanked
                // again.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    /**
     * Adding only limited number of items to initiallize screen
     */
    private void prepareAlbums() {
        // onResume calls this repeatedly, so the list is emptied first; without it every resume
        // would append a second copy of each row.
        albumList.clear ();
        recyclerView.removeAllViews ();
        // Index 0 serves both Sign In and Sign Out; the Country row uses a drawable that is not in
        // this array.
        int[] icons = new int[]{
                R.drawable.ic_red_user,
                R.drawable.ic_red_custom_cate,
                R.drawable.ic_red_feedback_like,
                R.drawable.ic_notifications_none_black_24dp,
                R.drawable.ic_red_help_new,
                R.drawable.ic_red_invitation,
                R.drawable.ic_red_rate_us,
                R.drawable.ic_red_whats_new
        };
        // Sign In is added first only when logged out and Sign Out last only when logged in, so,
        // if both checks agree, the list has nine rows: the eight fixed ones plus one of these.
        if(!FunctionStack.isFacebookLoggedIn()) {
            // The second argument is the row tag that the adapter's click switch matches, so a tag
            // here must equal a case label there or the tap does nothing.
            Album album = new Album ("Sign In", "sign_in", icons [0]);
            albumList.add (album);
        }
        Album album = new Album ("Interest", "category", icons [1]);
        albumList.add(album);
        album = new Album ("Feedback/Report", "feedback_report", icons [2]);
        albumList.add(album);
        album = new Album ("Notifications", "notifications", icons [3]);
        albumList.add(album);
        album = new Album ("Help", "help", icons [4]);
        albumList.add(album);
        album = new Album ("Invite Friends", "invite_friends", icons [5]);
        albumList.add(album);
        album = new Album ("Rate Us", "rate_us", icons [6]);
        albumList.add(album);
        album = new Album ("Country", "country", R.drawable.ic_red_settings);
        albumList.add(album);
        album = new Album ("Copyrights", "copyrights", icons [7]);
        albumList.add(album);

        if(FunctionStack.isFacebookLoggedIn()){
            album = new Album ("Sign Out", "sign_out", icons [0]);
            albumList.add(album);
        }

        adapter.notifyDataSetChanged ();
    }

    private void RedirectToNotificationScreen() {
        Intent intent = new Intent (mContext, NotificationsActivity.class);
        startActivity (intent);
    }
    private void SubmitFeedback() {
        Intent intent = new Intent (mContext, FeedbackActivity.class);
        startActivity (intent);
    }

    /**
     * Serves both the Sign In and Sign Out rows and decides by the stored access token rather than
     * by the row. The literal text null or a length of four or less counts as no session and opens
     * login; an empty string, length 0, is one such case. Otherwise the logout request is started.
     * When offline, only a toast is shown.
     */
    void gorForFBLogin(){
        if(FunctionStack.isNetworkConnected (mContext)) {
            String accessToken = FunctionStack.getSharedString(mContext, "SP_KEY_FB_ACCESS_TOKEN");
            if (accessToken.equalsIgnoreCase("null") || accessToken.length() <= 4) {
                RedirectToLogin();
            } else {
                // make here async task to call the logout
                String deviceId = FunctionStack.getAndroidId(mContext);
                // The task holds this fragment weakly; the analytics events below are logged as
                // soon as the request is started, before its status is known.
                HttpAsyncTaskLogout task = new HttpAsyncTaskLogout (this, deviceId);
                task.execute (Webservices.getLogoutUrl(false));

                //FirebaseAnalytics
                if (FirebaseAnalytics.getInstance (mContext) != null) {
                    Bundle params = new Bundle ();
                    params.putString ("login_action", "logout");
                    FirebaseAnalytics.getInstance (mContext).logEvent ("login_event", params);
                }
                FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(mContext).logLogin_eventEvent("logout", "Success");
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * THis is HttpTask called when user perform sign out and removed all the stored data
     * then responce status comes in the success then this AsynTask call the storage clean funciton
     * ClearRequiredDataOnLogOut.
     */
    private static class HttpAsyncTaskLogout extends AsyncTask<String, Void, Integer> {
        /**
         * Stored in doInBackground so that onPostExecute can check whether the request was a
         * logout.
         */
        private String url = "";
        private String deviceId = null;
        private final WeakReference<ProfileFragment> myRefforFragment;

        HttpAsyncTaskLogout(ProfileFragment fragment, String deviceId) {
            this.deviceId = deviceId;
            this.myRefforFragment = new WeakReference<>(fragment);
        }
        @Override
        protected Integer doInBackground(String... urls) {
            url = urls[0];
            // The fragment is held weakly so the task does not keep it alive. Once it has been
            // collected nothing is sent, and onPostExecute gets null and does nothing.
            ProfileFragment fragment = myRefforFragment.get();
            if (fragment == null) return null;
            // Built from the stored profile id, name and token; a failed put is only printed and
            // the request still goes out.
            JSONObject persondinfo = new JSONObject();
            try {
                persondinfo.put ("userId", FunctionStack.getSharedString(fragment.mContext, "SP_KEY_FB_PROFILE_ID"));
                persondinfo.put ("name", FunctionStack.getSharedString(fragment.mContext, "SP_KEY_FB_PROFILE_NAME"));
                persondinfo.put ("accessToken", FunctionStack.getSharedString(fragment.mContext, "SP_KEY_FB_ACCESS_TOKEN"));
            } catch (JSONException e) {
                e.printStackTrace ();
            }
            // The result is the HTTP status, or 404 when no response was received, as
            // POSTLoginLogoutMigrate starts from that value.
            return fragment.POSTLoginLogoutMigrate (deviceId, urls [0], persondinfo);
        }
        @Override
        protected void onPostExecute(Integer codeObject) {
            ProfileFragment fragment = myRefforFragment.get();
            // A null result means the fragment was already gone; only 404 and 500 take the failure
            // branch, and any other status, for example 200 or 401, goes down the success branch.
            if (codeObject == null || fragment == null) return;
            int code = codeObject;
            if (code == 404 || code == 500) {
                Toast.makeText (fragment.mContext, "Process could not be completed.", Toast.LENGTH_SHORT).show ();
            } else {
                Log.e (ConstantStack.LOG_TAG, TAG + "SUCCESS RESULT-" + codeObject);
                // Clearing happens only for a URL containing logout; for any other URL success is
                // just logged.
                if (url.contains ("logout")) {
                    LoginManager.getInstance().logOut();
                    // Must come after logOut so that the following title and picture refresh sees
                    // the signed-out state; ClearRequiredDataOnLogOut also finishes the host
                    // activity.
                    fragment.ClearRequiredDataOnLogOut(fragment.mContext);
                    fragment.setProfileTitel ();
                    fragment.setProfilePic ();
                    Toast.makeText(fragment.mContext, "User Logged Out successfully.", Toast.LENGTH_SHORT).show ();
                    return;
                }
            }
        }
    }

    /**
     * Sends the stored session details as headers and returns only the status code; the response
     * body is read and logged but not returned. URLs containing logout or migrate? use GET, and
     * all others use POST. No body is written in either case. It performs network I/O on the
     * calling thread, so it must be called off the main thread. status starts at 404, so a bad URL
     * or failed connection also reports 404.
     */
    public Integer POSTLoginLogoutMigrate(String deviceId, String urlPath, JSONObject params) {
        HttpURLConnection conn = null;
        int status = 404;
        String resultMessage = "";
        StringBuilder response = new StringBuilder ();
        String accessToken = null, userId = null;
        try {
            try {
                accessToken = params.getString ("accessToken");
                userId = params.getString ("userId");
            } catch (JSONException e) {
                e.printStackTrace ();
            }

                URL url = new URL (urlPath);
                // Wraps the connection so Firebase Performance records the request timing.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument (url.openConnection ());
                conn.setDoInput (true);
                conn.setRequestProperty ("Content-Type", "application/json");
                conn.setRequestProperty ("Accept", "application/json");
                conn.setRequestProperty ("sessionid", accessToken);
                conn.setRequestProperty ("sessionUID", userId);
                conn.setRequestProperty ("sessionUID", userId);
                conn.setRequestProperty ("deviceid", deviceId);
                conn.setRequestProperty ("DEVICE_LOCALITY", DEVICE_LOCALITY);
                if (urlPath.contains ("logout") || urlPath.contains ("migrate?")) {
                    conn.setDoOutput (false);
                    conn.setRequestMethod ("GET");
                } else {
                    conn.setDoOutput (true);
                    conn.setRequestMethod ("POST");
                }
                conn.connect ();

                // the request body holds the access token, so it is not logged
                Log.e (ConstantStack.LOG_TAG, TAG + conn.getRequestMethod () + "-" + urlPath);
                status = conn.getResponseCode ();
                resultMessage = conn.getResponseMessage ();
                Log.e (ConstantStack.LOG_TAG, TAG + "code-responseMsg => " + status + " - " + resultMessage);
                // For 404 and 500 the body is not read, and the status text is put in the buffer
                // instead.
                if (status == 404 || status == 500) {
                        response.append(String.valueOf(status));
                } else {
                    try {
                            // For other statuses of 400 and above, getInputStream throws
                            // IOException; the outer catch takes it, and the real status, already
                            // read, is still returned.
                            InputStream in = conn.getInputStream ();
                            BufferedReader reader = new BufferedReader (new InputStreamReader (in));
                            String line;
                            while ((line = reader.readLine ()) != null) {
                                response.append (line);
                            }
                            resultMessage = response.toString ();
                            Log.e (ConstantStack.LOG_TAG, TAG + "resultMessage-" + resultMessage);
                    } catch (NullPointerException e) {
                            e.printStackTrace ();
                    }
                }
        } catch (IOException e) {
            e.printStackTrace ();
        }
        finally {
            // Runs on success and on failure, so the connection is always released.
            if (conn!= null) {
                conn.disconnect();
            }
        }
        return status;
    }
    /**
     * Opens login with isComesFromMainScreen true and request code 989, unlike the post-logout
     * launch, which passes false and finishes the host.
     */
    private void RedirectToLogin() {
        Intent intent = new Intent (mContext, LoginActivity.class);
        intent.putExtra ("isComesFromMainScreen",true);
        startActivityForResult (intent, 989);
    }

    /**
     * THis function use to clear the stored required data on LogOut.
     */
    public void ClearRequiredDataOnLogOut(Context context) {
        if (mContext != null) {
            FunctionStack.setSharedString (context, "SP_KEY_FB_ACCESS_TOKEN", "");
            FunctionStack.setSharedString (context, "SP_KEY_FB_PROFILE_ID", "");
            FunctionStack.setSharedString (context, "SP_KEY_FB_PROFILE_NAME", "");
            FunctionStack.setSharedString (context, "SP_KEY_FB_ACCESS_TOKEN", "");
            FunctionStack.setSharedString (context, "SP_KEY_FB_PROFILE_PIC", "");

            SettingPreferencesHelper.newInstance (context).saveUserSelectionString ("");
            FunctionStack.setSharedString (context, ConstantStack.PREF_KEY_USER_DATA, "");
            FunctionStack.setSharedString (context, "SP_KEY_FB_AGE", "30");
            FunctionStack.setSharedString (context, "SP_KEY_FB_GENDER", "F");
            FunctionStack.storeSharedLong (context, "lastSynchTime", 0L);
            DatabaseHandler databaseHandler = new DatabaseHandler (context);
            databaseHandler.deleteAllAlbums();
            databaseHandler.deleteAllBookmarks();

            // After clearing, login opens with isComesFromMainScreen set to false and the host
            // activity finishes, so Back does not return to the signed-in screen. Started from the
            // activity, as the fragment may have been detached while the request ran.
            Intent i = new Intent (mContext, LoginActivity.class);
            i.putExtra ("isComesFromMainScreen",false);
            mContext.startActivity (i);
            mContext.finish ();
        } else {
            Toast.makeText (context, "Unable to proceed this operation!!", Toast.LENGTH_SHORT).show ();
        }

    }
    /**
     * set user name to the profile gmail or fb user
     */
    private void setProfileTitel() {
        // When not logged in the name text is left as it is; a stored value of the literal text
        // null is shown as blank.
        if (FunctionStack.isFacebookLoggedIn ()) {
            String profileName = FunctionStack.getSharedString (mContext, "SP_KEY_FB_PROFILE_NAME");
            if (profileName != null && !profileName.equalsIgnoreCase ("null")) {
                txtViewUserName.setText (profileName);
            } else {
                txtViewUserName.setText ("");
            }
        }
    }
    /**
     * set user profile image to the profile image of gmail or fbaccount
     */
    private void setProfilePic() {
        try {
            String profilePic = FunctionStack.getSharedString (mContext, "SP_KEY_FB_PROFILE_PIC");
            // A null, empty or literal null URL falls back to the app logo; otherwise Glide loads
            // the picture with a circular crop. Any exception is logged, so onResume and
            // onPostExecute continue.
            if(profilePic != null && !profilePic.equalsIgnoreCase ("null") && !profilePic.equalsIgnoreCase ("")) {
                Glide.with (this).load(profilePic).
                        apply (RequestOptions.circleCropTransform ()).
                        into (imgProfilePic);
            }else {
                imgProfilePic.setImageDrawable (getResources ().getDrawable (R.drawable.ic_t_logo));
            }
        } catch (Exception e) {
            Log.e (TAG, e.toString ());
        }

    }

    @Override
    public void onDialogDismiss(CountryEntity countryItem) {
    }

    /**
     * This is recylerview adapter which show the profile items as a list.
     */
    class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

        private Context mContext;
        private List<Album> albumList;
        private Activity activity;
        /**
         * Badge view of the notifications row from its latest bind, so updatedNotificationCont can
         * refresh it without a rebind; it stays null until that row has been bound once.
         */
        private TextView textNotiCount;

        /**
         * Looks up the row's views once per holder so binds can reuse them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title, titleTag, textNotiCount;
            ImageView thumbnail, overflow;
            private final LinearLayout linSettingMain;

            MyViewHolder(View view) {
                super (view);
                linSettingMain = view.findViewById (R.id.linSettingMain);
                title = view.findViewById (R.id.title);
                titleTag = view.findViewById (R.id.titleTag);
                textNotiCount = view.findViewById (R.id.textNotiCount);
                thumbnail = view.findViewById(R.id.thumbnail);
                overflow = view.findViewById(R.id.overflow);
            }
        }
        AlbumsAdapter(Context mContext, Activity activity, List<Album> albumList) {
            this.mContext = mContext;
            this.activity = activity;
            this.albumList = albumList;
        }
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from (parent.getContext()).inflate(R.layout.album_card, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            // The tag is written into titleTag and read back from it below; that text decides both
            // the badge and the click action.
            final Album album = albumList.get(position);
            holder.title.setText(album.getName());
            holder.titleTag.setText(album.getItemTag());

            int singleImage = album.getThumbnail ();
            GlideApp.with (mContext).
                    load(singleImage).
                    into (holder.thumbnail);

            final String itemTag = holder.titleTag.getText().toString();
            // The unread count is queried from the database on each bind. Other rows hide the
            // badge, which is needed because holders are recycled, and a holder that once showed
            // the badge would otherwise keep it.
            if (itemTag.equalsIgnoreCase("notifications")) {
                textNotiCount = holder.textNotiCount;
                holder.textNotiCount.setVisibility(View.VISIBLE);
                long count = new DatabaseHandler (mContext).getUnreadNotificationCount ();
                holder.textNotiCount.setText (String.valueOf (count));
            } else {
                holder.textNotiCount.setVisibility (View.GONE);
            }

            // Set on every bind, replacing the listener left by the row this holder showed before.
            holder.linSettingMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A String switch compares with case-sensitive equals, while the badge check
                    // above ignores case; the tags from prepareAlbums are all lowercase, so both
                    // match them, and an unknown tag does nothing.
                    switch (itemTag) {
                        case "category":
                            // activity is the fragment's mContext captured when the adapter was
                            // built; if it is null, the user is asked to restart.
                            if(activity != null) {
                                Intent customIntent = new Intent (mContext, CustomActivity.class);
                                customIntent.putExtra("comingFrom", "MyTrenderNew");
                                activity.startActivityForResult(customIntent, SETTING_REQUEST_CODE);
                            }else {
                                Toast.makeText (mContext, "Something went wrong, Please restart the app!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "feedback_report":
                            SubmitFeedback();
                            break;
                        case "notifications":
                            RedirectToNotificationScreen();
                            break;
                        case "help":
                            RedirectToIntroScreen();
                            break;
                        case "invite_friends": {
                            goForAppInvite ();
                            break;
                        }
                        case "rate_us": {
                            showDialog ();
                            break;
                        }
                        // Both sign rows reach gorForFBLogin, which chooses login or logout from
                        // the stored token, not from which row was tapped.
                        case "sign_out":
                            gorForFBLogin();
                            break;
                        case "sign_in":
                            gorForFBLogin();
                            break;
                        case "country":
                            showCountryDialog();
                            break;
                        case "copyrights": {
                            Intent copyrightLic = new Intent (mContext, CopyrightScrollableActivity.class);
                            // Calls the enclosing fragment's startActivity, which this inner class
                            // can reach because it is not static.
                            startActivity (copyrightLic);
                            break;
                        }
                    }
                }
            });
        }

        /**
         * Does nothing until the notifications row has been bound; it re-queries the unread count
         * each call.
         */
        public void updatedNotificationCont() {
            if (textNotiCount != null) {
                textNotiCount.setVisibility(View.VISIBLE);
                long count = new DatabaseHandler (mContext).getUnreadNotificationCount();
                textNotiCount.setText (String.valueOf (count));
            }
        }

        /**
         * Setting the first-launch flag to true makes the intro run again, which this screen uses
         * as help; any failure is only logged.
         */
        private void RedirectToIntroScreen() {
            try {
                PrefManager prefManager = new PrefManager (mContext);
                prefManager.setFirstTimeLaunch (true);

                Intent intent = new Intent (mContext, IntroActivity.class);
                startActivity (intent);
            } catch (Exception e) {
                Log.e (TAG, e.toString ());
            }
        }

        /**
         * Choice 0 starts the Facebook invite and choice 1 shares plain text through ACTION_SEND;
         * any other index does nothing. If no app handles plain text, a toast is shown.
         */
        void goForAppInvite(){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setTitle(R.string.invite_friends)
                    .setItems(R.array.invite_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0){
                                goforFacebookInvitation();
                            }else if(which == 1){
                                try {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.message_invite_friends));
                                    sendIntent.setType("text/plain");
                                    mContext.startActivity(sendIntent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText( mContext, "Unable handle app.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            builder.show();
        }
        private void goforFacebookInvitation() {
            // When the SDK reports the invite dialog cannot be shown, only a toast is shown.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                        .setPreviewImageUrl("")
                        .build();
                AppInviteDialog.show(activity, content);
            } else {
                Toast.makeText(activity, "It will be supported until February 5, 2018.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses the enclosing fragment's manager; show() adds the dialog through the given
         * transaction with fade animations and commits it under the tag dialog.
         */
        void showDialog() {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations (android.R.anim.fade_in, android.R.anim.fade_out);

            RateUsFragment dialogFragment = RateUsFragment.newInstance();
            dialogFragment.show(ft, "dialog");
        }
        /**
         * Same pattern as showDialog, opening the country dialog under the same tag dialog.
         */
        void showCountryDialog() {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations (android.R.anim.fade_in, android.R.anim.fade_out);

            DialogFragment dialogFragment = DialogFragment.newInstance(null);
            dialogFragment.show(ft, "dialog");
        }

        @Override
        public int getItemCount() {
            // Reads the list shared with the fragment, so the count follows each rebuild in
            // prepareAlbums.
            return albumList.size ();
        }
    }
}
