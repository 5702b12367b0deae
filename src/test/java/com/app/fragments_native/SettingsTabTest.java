/*
 * Tests the settings page of the main activity. open selects bottom-navigation item 3 and then
 * climbs from the read-count view to the page root under the ViewPager, so Taps finds entries by
 * title only within that page. setUp fixes the device id, stores the country "US" and clears any
 * Facebook token. signIn writes the stored Facebook preferences and a current AccessToken, and it
 * must run before open because the tab reads sign-in state when built. Tests check the started
 * intents, fragments tagged "dialog", shared preferences and the stub server's "sessions" store.
 */
package com.app.fragments_native;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.Taps;
import com.app.app_intro.IntroActivity;
import com.app.copyright.CopyrightScrollableActivity;
import com.app.database.DatabaseHandler;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.CustomActivity;
import com.app.trendis.FeedbackActivity;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.NotificationsActivity;
import com.app.trendis.R;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.AccessToken;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the main screen: its entries, the country picker and signing in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SettingsTabTest {

    @Rule
    public ServerRule server = new ServerRule();
    private Context context;
    private ActivityController<MainBottomActivity> controller;
    private MainBottomActivity main;
    private View tab;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Pins Settings.Secure.ANDROID_ID to "dev1" before any screen reads it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
        // Also cleared at the start, so a token left by earlier code cannot make the tab show as
        // signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void signOutOfFacebook() {
        // the SDK keeps the token in a static, which outlives a test
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Only writes state. A screen already open keeps showing its old state, which is why the last
     * test calls open again after signIn.
     */
    private void signIn() throws Exception {
        FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "token-77");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u7");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_NAME", "Asha Rao");
        AccessToken.setCurrentAccessToken(new AccessToken("token-77", "000000000000000", "u7", null, null, null, null, null, null));
    }

    /**
     * Builds a new activity on each call and reassigns main and tab. settle(300) lets the page
     * switch finish before the views are looked up. The loop stops at the view whose parent is the
     * ViewPager, so tab is the settings page itself, not the whole pager.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainBottomActivity.class).setup();
        main = controller.get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        ServerRule.settle(300);
        tab = main.findViewById(R.id.textViewRead);
        while (!(tab.getParent() instanceof ViewPager)) tab = (View) tab.getParent();
    }

    /**
     * Taps the view showing the title and takes the next started activity from the shadow's queue.
     * The result is null when the tap started nothing.
     */
    private Intent tapEntry(String title) {
        Taps.tap(tab, title);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theEntriesOpenTheirScreensAndShowTheCounts() throws Exception {
        // Stores two notification feeds (entries 0 and 2 of the stub file), bumps "Read" once and
        // "Shared" twice before open. The tab then shows 1 read, 2 shared and 2 notifications.
        JSONArray feeds = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8"));
        DatabaseHandler db = new DatabaseHandler(context);
        db.insertNotificationFeed(feeds.getJSONObject(0), "photo", 0, 0, false);
        db.insertNotificationFeed(feeds.getJSONObject(2), "video", 0, 0, false);
        FunctionStack.incrementCount(context, "Read");
        FunctionStack.incrementCount(context, "Shared");
        FunctionStack.incrementCount(context, "Shared");
        open();

        assertEquals("1", ((TextView) tab.findViewById(R.id.textViewRead)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.textViewShared)).getText().toString());
        // The notification count has no fixed title of its own, so it is found through the parent
        // of the "Notifications" label.
        assertEquals("2", ((TextView) ((View) Taps.text(tab, "Notifications").getParent()).findViewById(R.id.textNotiCount)).getText().toString());

        Intent interest = tapEntry("Interest");
        assertEquals(CustomActivity.class.getName(), interest.getComponent().getClassName());
        assertEquals("MyTrenderNew", interest.getStringExtra("comingFrom"));
        assertEquals(FeedbackActivity.class.getName(), tapEntry("Feedback/Report").getComponent().getClassName());
        assertEquals(NotificationsActivity.class.getName(), tapEntry("Notifications").getComponent().getClassName());
        assertEquals(CopyrightScrollableActivity.class.getName(), tapEntry("Copyrights").getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), tapEntry("Help").getComponent().getClassName());
        // Tapping Help sets IsFirstTimeLaunch back to true in the "trendis-intro" preferences, as
        // well as starting the intro.
        assertTrue(context.getSharedPreferences("trendis-intro", 0).getBoolean("IsFirstTimeLaunch", false));

        // The invite entry's own return value is ignored. "Other apps" is looked up from the whole
        // activity, since it is not part of the tab, and it starts a plain send intent carrying
        // the invite text.
        tapEntry("Invite Friends");
        Taps.tap(main, "Other apps");
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(context.getString(R.string.message_invite_friends), invite.getStringExtra(Intent.EXTRA_TEXT));

        // The Rate Us dialog is added as a fragment, so a short settle runs before it is looked up
        // by tag.
        tapEntry("Rate Us");
        ServerRule.settle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RateUsFragment);
    }

    @Test
    public void theCountryPickerStoresTheChosenCountry() throws Exception {
        open();
        tapEntry("Country");
        ServerRule.settle(100);
        // The country picker is shown under the same "dialog" tag. Choosing an entry stores its
        // code ("IN") and removes the dialog.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
        Taps.tap(main, "India(IN)");
        assertEquals("IN", FunctionStack.getSharedString(context, "SELECTED_COUNTRY"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void signingOutEndsTheSessionOnTheServerAndClearsTheUsersData() throws Exception {
        signIn();
        // Makes a request carrying the stored token, and blocks on get() until it finishes, so the
        // server records session token-77 for profile u7 before sign-out is tried. The album
        // inserted next lets the test check that sign-out wipes local data.
        new StartAsyncWebservice(context, null, true).execute(Webservices.getLikeUrl(), "{}").get();
        assertEquals("u7", server.server.stored("sessions").get("token-77"));
        DatabaseHandler db = new DatabaseHandler(context);
        db.insertAlbum("Trip");
        open();
        assertEquals("Asha Rao", ((TextView) tab.findViewById(R.id.txtViewUserName)).getText().toString());
        // A signed-in tab shows the user's name and no Sign In entry.
        assertNull(Taps.text(tab, "Sign In"));

        // A successful sign-out removes the server session, empties both stored Facebook values to
        // "", clears the SDK token and the albums, and starts login with isComesFromMainScreen
        // false. It then finishes the main activity.
        Taps.tap(tab, "Sign Out");
        assertEquals("User Logged Out successfully.", Taps.toast("User Logged Out successfully."));
        assertFalse(server.server.stored("sessions").containsKey("token-77"));
        assertEquals("", FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN"));
        assertEquals("", FunctionStack.getSharedString(context, "SP_KEY_FB_PROFILE_ID"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(db.getAllAlbumNames().isEmpty());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("isComesFromMainScreen", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void signingOutEndsWhenTheUserLeavesTheScreenMeanwhile() throws Exception {
        signIn();
        open();
        // The label itself may not take clicks, so the loop climbs to the first clickable
        // ancestor, which is the row that handles the tap.
        View signOut = Taps.text(tab, "Sign Out");
        while (!signOut.isClickable()) signOut = (View) signOut.getParent();
        signOut.performClick();
        // Destroying the screen right after the click must not stop sign-out. The loop waits, up
        // to 100 steps of settle(100), for the token to be emptied, and the login start is still
        // recorded on the old activity.
        controller.pause().stop().destroy();
        for (int i = 0; i < 100 && !FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN").isEmpty(); i++) ServerRule.settle(100);
        assertEquals("", FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOpensLoginAndSignOutNeedsTheNetworkAndTheServer() throws Exception {
        open();
        // Opened from the tab's Sign In entry, login gets isComesFromMainScreen true, unlike the
        // false sent after sign-out.
        Intent login = tapEntry("Sign In");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isComesFromMainScreen", false));

        signIn();
        open();
        // Sign-out checks the network first: offline it only shows the no-internet toast.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        Taps.tap(tab, "Sign Out");
        assertEquals(context.getString(R.string.message_internet_not_available), ShadowToast.getTextOfLatestToast());

        shadowOf(main.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        // With the server stopped, the failure toast appears and nothing local changes: the token
        // stays stored and the activity keeps running.
        server.server.stop();
        Taps.tap(tab, "Sign Out");
        assertEquals("Process could not be completed.", Taps.toast("Process could not be completed."));
        assertEquals("token-77", FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN"));
        assertFalse(main.isFinishing());
    }
}
