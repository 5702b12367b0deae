/*
 * Opens the drawer activity under Robolectric with a stub server. It checks that the screen shows
 * the feed, that each menu entry starts its screen with the expected extras, that the settings
 * screen writes what other parts read, and that signing out ends the server session and clears the
 * user's local data. Setup fixes device id dev1, country US and no SDK token. open builds the
 * activity and waits for loading, and choose fires a menu entry and returns the next started
 * intent. signIn stores user u6's token, id and name in preferences and the SDK, then sends one
 * request so the server records a session for that token.
 */
package com.app.trendis;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.Taps;
import com.app.app_intro.IntroActivity;
import com.app.copyright.CopyrightScrollableActivity;
import com.app.database.DatabaseHandler;
import com.app.filter.AppFilterNew;
import com.app.fragments_native.RateUsFragment;
import com.app.login.LoginActivity;
import com.app.search.SearchActivity;
import com.app.services.NotificationService;
import com.app.sharepad.BookmarkActivity;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer screen reached from deep links: its feed, its menu entries, signing in and out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DrawerScreenTest {

    @Rule
    public ServerRule server = new ServerRule();
    private Context context;
    private MainDrawerActivity drawer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // The feed the drawer loads depends on the selected country, here US.
        FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
        AccessToken.setCurrentAccessToken(null);
    }

    private void open() throws Exception {
        drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // A longer wait than for other screens, so the feed's rows exist before they are looked
        // up.
        ServerRule.settle(1500);
    }

    private Menu menu() {
        return ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
    }

    private Intent choose(int item) {
        // Runs the item's handler as a tap on it would.
        menu().performIdentifierAction(item, 0);
        // Null when the entry started no activity.
        return shadowOf(drawer).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void itShowsTheFeedAndItsEntriesOpenTheirScreens() throws Exception {
        open();
        // The container shows a feed title from the stub server, so the feed loaded.
        assertNotNull(Taps.text(drawer.findViewById(R.id.frame_container), "Official trailer: The Long Harbor"));

        assertEquals(BookmarkActivity.class.getName(), screen(choose(R.id.nav_bookmarks)));
        Intent filter = choose(R.id.nav_filter);
        assertEquals(AppFilterNew.class.getName(), screen(filter));
        // The default is true, so a false result means the extra was set to false.
        assertFalse(filter.getBooleanExtra("isComingFromSearch", true));
        assertEquals(VideoAndNotifiSettingActivity.class.getName(), screen(choose(R.id.nav_settings)));
        Intent interest = choose(R.id.nav_interest);
        assertEquals(CustomActivity.class.getName(), screen(interest));
        assertEquals("mytrender_settings", interest.getStringExtra("comingFrom"));
        assertEquals(FeedbackActivity.class.getName(), screen(choose(R.id.nav_feedback)));
        assertEquals(CopyrightScrollableActivity.class.getName(), screen(choose(R.id.nav_copyright)));
        assertEquals(IntroActivity.class.getName(), screen(choose(R.id.nav_help)));
        // Search is reached by its visible text rather than by a menu id.
        Taps.tap(drawer, context.getString(R.string.my_search));
        assertEquals(SearchActivity.class.getName(), screen(shadowOf(drawer).getNextStartedActivity()));

        // Invite opens a choice of targets. "Other apps" starts an intent whose text is the invite
        // message.
        choose(R.id.nav_invite_friend);
        Taps.tap(drawer, "Other apps");
        assertEquals(context.getString(R.string.message_invite_friends), shadowOf(drawer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.nav_rate_us);
        ServerRule.settle(100);
        // Rate us shows a dialog fragment under the tag "dialog" instead of starting a screen.
        assertTrue(drawer.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RateUsFragment);

        // Signed out, only the sign-in entry shows.
        assertFalse(menu().findItem(R.id.nav_sign_out).isVisible());
        Intent login = choose(R.id.nav_sign_in);
        assertEquals(LoginActivity.class.getName(), screen(login));
        // Login started from this screen is marked as coming from the main screen.
        assertTrue(login.getBooleanExtra("isComesFromMainScreen", false));
    }

    @Test
    public void theSettingsScreenSetsWhatTheAppReads() {
        VideoAndNotifiSettingActivity settings = Robolectric.buildActivity(VideoAndNotifiSettingActivity.class).setup().get();
        RadioGroup perDay = (RadioGroup) settings.findViewById(R.id.radioGroupNotiPerDay);
        // The third radio button, index 2, sets three notifications a day, which the notification
        // service reads back as 3.
        perDay.getChildAt(2).performClick();
        settings.findViewById(R.id.switchLikeSound).performClick();

        // A new service instance reads the saved choice, so the setting reaches code outside the
        // screen.
        assertEquals(3, Robolectric.buildService(NotificationService.class).get().getNumberOfNotiDay());
        assertTrue(FunctionStack.getSharedBoolean(context, "LIKE_SOUND"));
        // Only the like sound was switched on, and the dislike sound stays off.
        assertFalse(FunctionStack.getSharedBoolean(context, "DISLIKE_SOUND"));
    }

    @After
    public void signOutOfFacebook() {
        // the SDK keeps the token in a static, which outlives a test
        AccessToken.setCurrentAccessToken(null);
    }

    private void signIn() throws Exception {
        FunctionStack.setSharedString(context, "SP_KEY_FB_ACCESS_TOKEN", "token-66");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_ID", "u6");
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_NAME", "Ravi Menon");
        // An SDK token for u6 matches the token stored in preferences.
        AccessToken.setCurrentAccessToken(new AccessToken("token-66", "000000000000000", "u6", null, null, null, null, null, null));
        // One request with an empty body, so the server records a session for token-66 before
        // sign-out has to end it.
        new StartAsyncWebservice(context, null, true).execute(Webservices.getLikeUrl(), "{}").get();
    }

    @Test
    public void signingOutEndsTheSessionAndClearsTheUsersData() throws Exception {
        signIn();
        new DatabaseHandler(context).insertAlbum("Trip");
        open();
        // The drawer header shows the stored profile name.
        assertEquals("Ravi Menon", ((TextView) ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtViewUserName)).getText().toString());
        assertFalse(menu().findItem(R.id.nav_sign_in).isVisible());

        choose(R.id.nav_sign_out);
        assertEquals("User Logged Out successfully.", Taps.toast("User Logged Out successfully."));
        // Sign-out removed the session from the server.
        assertFalse(server.server.stored("sessions").containsKey("token-66"));
        // The stored token is cleared to an empty string.
        assertEquals("", FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN"));
        assertNull(AccessToken.getCurrentAccessToken());
        // Signing out also drops the user's albums from the local database.
        assertTrue(new DatabaseHandler(context).getAllAlbumNames().isEmpty());
        Intent login = shadowOf(drawer).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(login));
        // Unlike the drawer's own sign-in entry, this login is not marked as coming from the main
        // screen.
        assertFalse(login.getBooleanExtra("isComesFromMainScreen", true));
        // The drawer finishes, so back does not return to it.
        assertTrue(drawer.isFinishing());
    }
}
