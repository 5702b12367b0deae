/*
 * Tests CustomActivity, the interest picker, by tapping its rows and buttons while a ServerRule
 * server records what the app posts. Each test starts from FirstRun.splashDone's default
 * interests, opens the screen with a comingFrom extra, lays it out so rows exist, and taps Follow
 * buttons found by their row label. Results are read in three places: the selection JSON in shared
 * preferences through chosen, the server's "preferences" store for device dev1 through posted, and
 * the next screen or the result code. With "welcome" the screen goes on to LoginActivity; started
 * from the settings tab, it returns a result code to MainBottomActivity.
 */
package com.app.categories;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.app.FirstRun;
import com.app.ServerRule;
import com.app.Taps;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.CustomActivity;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static com.app.FirstRun.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterestsTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Shared by open, tapFollow and done, so open or an explicit assignment must run first in each
     * test.
     */
    private CustomActivity screen;

    @Before
    public void defaultInterests() {
        FirstRun.splashDone();
    }

    private CustomActivity open(String comingFrom) {
        screen = Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("comingFrom", comingFrom)).setup().get();
        // The 4000-pixel-tall layout makes the list create more rows than a 1920-pixel screen
        // would hold, so rows further down can be found by label.
        FirstRun.layout(screen);
        return screen;
    }

    private void tapFollow(String subCategory) {
        // The row is found by its visible label, e.g. "Soccer", and its btnFollow is clicked; if
        // the label is not shown, Taps.text returns null and inRow throws NullPointerException.
        FirstRun.inRow(screen.getWindow().getDecorView(), subCategory, R.id.btnFollow).performClick();
    }

    private void done() {
        screen.findViewById(R.id.btnCustomeDone).performClick();
    }

    /**
     * Asks by ids such as "soccer", not by the row labels the taps use; the answer comes from the
     * stored selection JSON, so it reflects what the screen saved, not what it shows.
     */
    private static boolean chosen(String category, String subCategory) {
        return SettingPreferencesHelper.newInstance(FirstRun.app()).isThisCategoryPreSelected(pref("SETTING_SUBCATEGORY_SELECTION_JSON"), category, subCategory);
    }

    /** What the server keeps for the device (no one signed in): the posted preferences. */
    private JSONObject posted() throws Exception {
        // The post runs in the background, so 500 ms of looper idling comes first;
        // stored("preferences") maps device ids to the posted body, and dev1 is the ANDROID_ID
        // splashDone sets.
        ServerRule.settle(500);
        return new JSONObject(server.server.stored("preferences").get("dev1"));
    }

    @Test
    public void followingAndUnfollowingThenDoneSavesPostsAndGoesOnToSignIn() throws Exception {
        open("welcome");
        tapFollow("Soccer");
        assertEquals("Following", ((android.widget.Button) FirstRun.inRow(screen.getWindow().getDecorView(), "Soccer", R.id.btnFollow)).getText().toString());
        // The asserts below show Funny was among the defaults and this tap unfollows it:
        // afterwards soccer is added, american_football stays and dailyhumor is gone.
        tapFollow("Funny");
        done();

        assertTrue(chosen("sports", "soccer"));
        assertTrue(chosen("sports", "american_football"));
        assertFalse(chosen("humor", "dailyhumor"));
        String sent = posted().getJSONArray("preferences").toString();
        // The posted array is the failure message, so a failed check prints what was sent.
        assertTrue(sent, sent.contains("soccer") && !sent.contains("dailyhumor"));
        // posted() settles another 500 ms and parses again; the device id sent equals the
        // ANDROID_ID from splashDone.
        assertEquals("dev1", posted().getString("deviceId"));

        Intent next = ServerRule.nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromTheSettingsTabDoneReturnsTheCodeTheMainScreenSwitchesOn() throws Exception {
        FunctionStack.setSharedString(FirstRun.app(), "SP_KEY_FB_PROFILE_NAME", "Ann Lee");
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        ServerRule.settle(500);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        tabs.setCurrentItem(3);
        FirstRun.layout(main);
        FirstRun.inRow(main.getWindow().getDecorView(), "Interest", R.id.linSettingMain).performClick();
        // The Interest row starts CustomActivity for a result, so the request is taken from main's
        // for-result queue rather than through nextScreen.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomActivity.class.getName(), request.intent.getComponent().getClassName());

        // Reusing the request's intent gives the screen whatever extras main put in it.
        screen = Robolectric.buildActivity(CustomActivity.class, request.intent).setup().get();
        FirstRun.layout(screen);
        tapFollow("Golf");
        done();
        assertTrue(screen.isFinishing());
        // Done on this path returns 124, and golf is saved before the screen finishes.
        assertEquals(124, shadowOf(screen).getResultCode());
        assertTrue(chosen("sports", "golf"));

        // Delivers the code and result intent to main as Android would; the current tab moving
        // from 3 to 0 is the switch the test name refers to.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(0, tabs.getCurrentItem());

        // Back saves too, and returns 125, which the main screen handles the same way
        open("MyTrenderNew");
        tapFollow("Tennis");
        screen.onBackPressed();
        assertEquals(125, shadowOf(screen).getResultCode());
        assertTrue(chosen("sports", "tennis"));
    }

    @Test
    public void fewerThanTwoFollowedAreRefused() throws Exception {
        // Replaces the defaults with exactly two followed subcategories, golf and tennis, so the
        // tap on Golf below unfollows it and leaves one.
        SettingPreferencesHelper.newInstance(FirstRun.app()).saveUserSelectionString(
                "{\"preferences\":[{\"category\":\"sports\",\"subCategories\":[\"golf\",\"tennis\"]}]}");
        open("welcome");
        tapFollow("Golf");
        done();

        // Done with a single subcategory followed shows this toast and keeps the screen open.
        assertEquals("Please follow 2 or more category!!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Golf is still in the stored selection, so the refused Done did not rewrite it.
        assertTrue(chosen("sports", "golf"));
        ServerRule.settle(300);
        // 300 ms of idling gives any post time to arrive; an empty store shows nothing was sent.
        assertTrue(server.server.stored("preferences").isEmpty());
    }

    /**
     * Counts log lines Robolectric captured under the FirebaseAnalytics tag; the test only
     * compares counts before and after a pause, so the absolute number does not matter.
     */
    private static int analyticsEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").size();
    }

    @Test
    public void aPauseAfterDoneOrWithTooFewSendsAndSaysNothingMore() throws Exception {
        // The controller is kept so the pause can be driven after Done, which performClick alone
        // cannot do.
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("comingFrom", "welcome")).setup();
        screen = controller.get();
        FirstRun.layout(screen);
        // Golf is not among the defaults, so this tap follows it and Done goes through.
        tapFollow("Golf");
        done();
        ServerRule.settle(500);   // the posts of the taps and Done are through
        // Read only after the settle, so the comparison covers what the pause itself logs.
        int events = analyticsEvents();
        controller.pause();
        assertEquals(events, analyticsEvents());

        // Second half: golf and tennis seeded, the Golf tap leaves one followed, and then the
        // screen is paused without Done.
        SettingPreferencesHelper.newInstance(FirstRun.app()).saveUserSelectionString(
                "{\"preferences\":[{\"category\":\"sports\",\"subCategories\":[\"golf\",\"tennis\"]}]}");
        controller = Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("comingFrom", "welcome")).setup();
        screen = controller.get();
        FirstRun.layout(screen);
        tapFollow("Golf");
        // Clears toasts from setup and the tap, so the zero below counts only what the pause
        // shows.
        ShadowToast.reset();
        controller.pause();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void personalKeywordsRefuseEmptyAndRepeatedOnesAndSelectedOnesAreSent() throws Exception {
        open("welcome");
        screen.findViewById(R.id.btnCateName).performClick();
        EditText field = screen.findViewById(R.id.editTextPCateName);
        assertEquals(View.VISIBLE, field.getVisibility());

        // keyword sets the text and fires IME_ACTION_DONE as the keyboard's done key would,
        // reaching the field's editor-action handling.
        keyword(field, "");
        assertEquals("Please enter keyword first", ShadowToast.getTextOfLatestToast());
        keyword(field, "Cricket");
        assertEquals("Entered keyword already exist in your list.", ShadowToast.getTextOfLatestToast());
        keyword(field, "Mars");
        keyword(field, "Moon");
        ShadowToast.reset();
        // "MARS" is refused after "Mars" was added, so the repeat check ignores case.
        keyword(field, "MARS");
        assertEquals("Entered keyword already exist in your list.", ShadowToast.getTextOfLatestToast());
        // a chip tapped again is no longer selected
        Taps.text(screen.getWindow().getDecorView(), "Moon").performClick();
        // With Mars still selected and Moon tapped off, the stored string and the posted
        // personalized array both hold only "Mars", so only selected keywords are kept and sent.
        done();

        assertEquals("Mars", pref("PERSONALIZED_CATEGORIES"));
        assertEquals("[\"Mars\"]", posted().getJSONArray("personalized").toString());
    }

    @Test
    public void offlineDoneKeepsTheChoiceOnTheDeviceAndGoesOn() throws Exception {
        // Marks every network type DISCONNECTED in the shadow ConnectivityManager, so the app's
        // connectivity check finds no connection.
        ConnectivityManager cm = (ConnectivityManager) FirstRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        open("welcome");
        tapFollow("Golf");
        done();

        // Offline, Done shows this toast yet still saves golf locally, posts nothing and goes on
        // to LoginActivity.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(chosen("sports", "golf"));
        ServerRule.settle(300);
        assertTrue(server.server.stored("preferences").isEmpty());
        assertEquals(LoginActivity.class.getName(), ServerRule.nextScreen().getComponent().getClassName());
    }

    private static void keyword(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
