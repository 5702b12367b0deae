/*
 * Drives the bottom-tab main activity, opened through the MainScreen helper as a new US user with
 * a stub server. It checks tab switching with its status bar colours, back presses through the tab
 * history to an exit prompt, the saved tab's floating album menu, and the timing of the rate-us
 * prompt. Each test starts with the activity built and settled, its controller kept for lifecycle
 * steps and its bottom navigation in hand.
 */
package com.app.trendis;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.app.ServerRule;
import com.app.Taps;
import com.app.custom_classes.AppRater;
import com.app.database.DatabaseHandler;
import com.app.fragments_native.RateUsFragment;
import com.app.services.NotificationService;
import com.app.sharepad.SavedFragment;
import com.app.storage.FunctionStack;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its four tabs, back history, album menu and rate-us prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainBottomTabsTest {

    /**
     * A stub server for each test. Albums created here are stored under albums/dev1.
     */
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainBottomActivity> screen;
    private MainBottomActivity main;
    private AHBottomNavigation nav;

    @Before
    public void openMainScreen() throws Exception {
        // Sets up what the splash would leave, such as the country, settings, interests and
        // profile name, before the activity opens.
        MainScreen.newUser("US");
        // The controller is kept so a test can pause and resume the activity later.
        screen = MainScreen.open();
        main = screen.get();
        nav = main.findViewById(R.id.bottom_navigation);
    }

    private void assertTab(int tab, int statusBarColour) {
        // The current pager page must match the tab, and the window's status bar must have the
        // colour resource given.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(ContextCompat.getColor(main, statusBarColour), main.getWindow().getStatusBarColor());
    }

    @Test
    public void tabsSwitchWithTheirStatusBarColoursAndBackWalksTheHistoryToTheExitPrompt() throws Exception {
        // Opening the main screen starts the notification service.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        nav.setCurrentItem(1);
        assertTab(1, R.color.ColorStatusBarRED);
        nav.setCurrentItem(2);
        // The saved tab, index 2, turns the status bar black and shows the floating album menu.
        assertTab(2, R.color.black);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabDeleteMenu).getVisibility());
        nav.setCurrentItem(3);
        assertTab(3, R.color.ColorStatusBarRED);
        // The album menu shows only on the saved tab.
        assertEquals(View.GONE, main.findViewById(R.id.fabDeleteMenu).getVisibility());

        // Back returns to the tab visited before, from 3 to 2.
        main.onBackPressed();
        assertTab(2, R.color.black);
        main.onBackPressed();
        // After these presses the pager is back on tab 0 and the exit prompt is showing.
        main.onBackPressed();
        ServerRule.settle(200);
        assertTab(0, R.color.ColorStatusBarRED);
        // The exit prompt is an AppCompat dialog, so it is read with ShadowDialog rather than
        // ShadowAlertDialog.
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.settle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void albumMenuOnTheSavedTabCreatesAndDeletesAlbums() throws Exception {
        nav.setCurrentItem(2);
        FloatingActionsMenu menu = main.findViewById(R.id.fabDeleteMenu);
        // Expanding the menu also shows the fabRedBack view.
        menu.expand();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabRedBack).getVisibility());
        main.findViewById(R.id.fabCreatAlbum).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.edit1)).setText("Trips");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits and then lays the screen out, so the album tab and its rows get created.
        MainScreen.settle(main, 800);
        // Creating an album collapses the menu.
        assertFalse(menu.isExpanded());
        assertTrue(new DatabaseHandler(main).albumExists("Trips"));
        // With no profile id stored, the album is filed under the device id dev1, with its name
        // lowered to trips.
        assertTrue(server.server.stored("albums/dev1").containsKey("trips"));

        SavedFragment saved = null;
        // Finds the saved tab's fragment among the activity's fragments, so its album tabs and
        // rows can be read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedFragment) saved = (SavedFragment) f;
        }
        // A feed saved on another tab meanwhile shows in "All" on coming back.
        JSONObject feed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/feeds.json")), "UTF-8")).getJSONObject(15);
        // Saved straight into the database while the saved tab is in the background.
        new DatabaseHandler(main).insertBookmarkedFeed(main, feed, "photo", "US", "all", 0);
        nav.setCurrentItem(0);
        // Leaving the saved tab and coming back makes it reload from the database.
        nav.setCurrentItem(2);
        MainScreen.settle(main, 300);
        assertNotNull(Taps.text(saved.getView(), "Red carpet looks from the awards night"));

        TabLayout albums = saved.getView().findViewById(R.id.tabs);
        // Album tab titles are compared without case.
        for (int i = 0; i < albums.getTabCount(); i++) {
            if ("Trips".equalsIgnoreCase(String.valueOf(albums.getTabAt(i).getText()))) albums.getTabAt(i).select();
        }
        menu.expand();
        main.findViewById(R.id.fabDeleteAlbum).performClick();
        // Confirms the delete that the delete button asked about.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.settle(800);
        assertFalse(new DatabaseHandler(main).albumExists("Trips"));
        // The album left both the local database and the server.
        assertFalse(server.server.stored("albums/dev1").containsKey("trips"));
    }

    private int rateUsShown() {
        // Counts the rate-us fragments attached, so a second prompt would show as 2.
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RateUsFragment) n++;
        }
        return n;
    }

    @Test
    public void rateUsIsOfferedOnceAMinuteAfterOpening() throws Exception {
        // Ten seconds after opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The user opens a feed and comes back within the minute.
        screen.pause().stop().start().resume();
        // Seventy more seconds, 80 in all since opening, with a pause and resume in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(1, rateUsShown());
        // The prompt sets RATE_US_DONE once it has been shown.
        assertTrue(FunctionStack.getSharedBoolean(main, "RATE_US_DONE"));
        // Further launches with RATE_US_DONE set don't add a second prompt.
        for (int i = 0; i < 10; i++) AppRater.app_launched(main);
        assertEquals(1, rateUsShown());

        RateUsFragment rate = (RateUsFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // Rate now opens the app's Play Store page by its market URI.
        rate.getView().findViewById(R.id.btnRateNow).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.app.trendis", store.getDataString());
    }
}
