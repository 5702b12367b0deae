/*
 * Tests the first-start path and the help slides, with a ServerRule server running for each test.
 * The first test starts Welcome from empty preferences and follows the intents nextScreen returns:
 * Welcome to Welcome2Activity, Get Started to LoginActivity, then a second Welcome run in the same
 * test goes straight to sign-in. The second test seeds what FirstRun.splashDone leaves, opens the
 * fourth tab of MainBottomActivity, taps its Help row and pages through IntroActivity.
 */
package com.app.app_intro;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.app.FirstRun;
import com.app.ServerRule;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.R;
import com.app.trendis.Welcome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theWelcomePageShowsOnceThenTheAppGoesOn() throws Exception {
        // No splashDone here, so Welcome starts from empty preferences; nextScreen idles the main
        // looper and polls for up to about 10 s.
        Robolectric.buildActivity(Welcome.class).setup();
        Intent next = ServerRule.nextScreen();
        assertEquals(Welcome2Activity.class.getName(), next.getComponent().getClassName());

        Welcome2Activity welcome2 = Robolectric.buildActivity(Welcome2Activity.class, next).setup().get();
        welcome2.findViewById(R.id.btnGetStarted).performClick();
        // the default interests are already chosen, so sign-in comes next
        next = ServerRule.nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true the assertion fails when the extra is missing, so it proves the
        // extra is present and false.
        assertFalse(next.getBooleanExtra("isComesFromMainScreen", true));
        assertTrue(welcome2.isFinishing());

        // Preferences written by the first pass remain within the test, which is why this run goes
        // to LoginActivity without showing Welcome2Activity.
        Robolectric.buildActivity(Welcome.class).setup();
        assertEquals(LoginActivity.class.getName(), ServerRule.nextScreen().getComponent().getClassName());
    }

    @Test
    public void theHelpEntryOfTheSettingsTabShowsTheSlides() throws Exception {
        FirstRun.splashDone();
        // Stored before MainBottomActivity is built, so the value is already in shared preferences
        // when its setup runs.
        FunctionStack.setSharedString(FirstRun.app(), "SP_KEY_FB_PROFILE_NAME", "Ann Lee");
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        // Idles for 500 ms so the main screen's background loading can post its results before the
        // tab is switched.
        ServerRule.settle(500);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Layout must come first: inRow finds the row through Taps.text, which only sees rows the
        // list has created.
        FirstRun.layout(main);
        // inRow climbs from the "Help" label until an ancestor holds R.id.linSettingMain and
        // clicks that view.
        FirstRun.inRow(main.getWindow().getDecorView(), "Help", R.id.linSettingMain).performClick();
        Intent help = ServerRule.nextScreen();
        assertEquals(IntroActivity.class.getName(), help.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, help).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button next = intro.findViewById(R.id.btn_next);
        // Clicks one to three move the pager from page 0 to page 3, checked after each; the button
        // then reads "Got it", and one more click finishes the activity.
        for (int i = 1; i < 4; i++) {
            next.performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals("Got it", next.getText().toString());
        next.performClick();
        assertTrue(intro.isFinishing());

        // A fresh IntroActivity from the same intent shows that Skip finishes it from the first
        // page, without paging.
        intro = Robolectric.buildActivity(IntroActivity.class, help).setup().get();
        intro.findViewById(R.id.btn_skip).performClick();
        assertTrue(intro.isFinishing());
    }
}
