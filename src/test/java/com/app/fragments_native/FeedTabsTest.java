/*
 * Drives MainBottomActivity through the MainScreen helpers to check its feed tabs. The tab titles
 * follow the saved personal interests, and each tab's page loads its items from the ServerRule
 * server for the selected country. Pages fall back to cached items, an empty message or the
 * offline bar. Pages are found by feed key, such as "highlight" or "dailyhumor", not by tab title.
 * select picks a tab and waits through MainScreen.settle, titles reads the tab labels in order,
 * and count gives the item count of a page's list adapter.
 */
package com.app.fragments_native;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.storage.FunctionStack;
import com.app.trendis.CustomActivity;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.MainScreen;
import com.app.trendis.R;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The feed tabs of the main screen: one per interest, each loading its feed from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MainScreen.TALL)
public class FeedTabsTest {

    @Rule
    public ServerRule server = new ServerRule();
    /**
     * The application context under Robolectric, used for preferences and the interests helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static List<String> titles(MainBottomActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private static void select(MainBottomActivity main, int tab) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        MainScreen.settle(main, 1000);
    }

    private static int count(PlaceholderFragment page) {
        return MainScreen.rows(page).getAdapter().getItemCount();
    }

    @Test
    public void tabsFollowTheInterestsAndEachLoadsItsFeedForTheCountry() throws Exception {
        MainScreen.newUser("US");
        // A saved interest becomes a keyword tab right after Top 10 and ahead of the category
        // tabs, as the next assert shows.
        SettingPreferencesHelper.newInstance(app).savePersonalCategory(new ArrayList<>(Arrays.asList("health")));
        MainBottomActivity main = MainScreen.open().get();
        assertEquals(Arrays.asList("Top 10", "health", "Funny", "American Football", "Movies", "Daily News", "Travel"), titles(main));
        // Top 10 shows ten items.
        assertEquals(10, count(MainScreen.page(main, "highlight")));

        // The keyword tab searches; its one hit has no picture, so it is a text card.
        select(main, 1);
        // The keyword tab's hit has no picture, so its card hides the image and shows the text in
        // txtTwittDesc.
        View text = MainScreen.card(MainScreen.page(main, "health"), "Sleep and memory: what a new study found");
        assertEquals(View.GONE, text.findViewById(R.id.feedMainImage).getVisibility());
        assertTrue(((TextView) text.findViewById(R.id.txtTwittDesc)).getText().toString().startsWith("Adults who slept"));

        // Funny in the US: the one US item, not the Indian ones.
        select(main, 2);
        PlaceholderFragment funny = MainScreen.page(main, "dailyhumor");
        // Only one of the funny items is for the US.
        assertEquals(1, count(funny));
        assertNotNull(MainScreen.card(funny, "When the coffee finally kicks in on a Monday"));

        // The last tab is a feed too: the bottom bar stays.
        select(main, 6);
        assertNotNull(MainScreen.card(MainScreen.page(main, "travel"), "Five quiet beaches for the off-season"));
        // A translation of 0 means the bottom bar is not hidden.
        assertEquals(0f, main.findViewById(R.id.bottom_navigation).getTranslationY(), 0f);

        // Back on the main tab after the country changed (settings), the shown page reloads for it.
        AHBottomNavigation nav = main.findViewById(R.id.bottom_navigation);
        select(main, 0);
        // Switching to another bottom item and back after the country changed makes the main tab
        // reload, so the Indian highlights appear.
        nav.setCurrentItem(3);
        FunctionStack.setSharedString(app, "SELECTED_COUNTRY", "IN");
        nav.setCurrentItem(0);
        MainScreen.settle(main, 1500);
        assertNotNull(MainScreen.card(MainScreen.page(main, "highlight"), "Stump-cam view of a diving catch"));
        assertNotNull(MainScreen.card(MainScreen.page(main, "highlight"), "Last-over finish: full highlights"));
    }

    @Test
    public void theTabsComeBackAfterARotation() throws Exception {
        MainScreen.newUser("US");
        ActivityController<MainBottomActivity> controller = MainScreen.open();
        // recreate destroys and rebuilds the activity as a rotation would. With no interest saved,
        // the rebuilt tabs are the six category tabs.
        controller.recreate();
        MainBottomActivity main = controller.get();
        MainScreen.settle(main, 1500);
        assertEquals(Arrays.asList("Top 10", "Funny", "American Football", "Movies", "Daily News", "Travel"), titles(main));
        select(main, 1);
        assertEquals(1, count(MainScreen.page(main, "dailyhumor")));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void keywordTabPagesOnWhenScrolledAndTopTenGoesOnToTheNextTab() throws Exception {
        MainScreen.newUser("US");
        SettingPreferencesHelper.newInstance(app).savePersonalCategory(new ArrayList<>(Arrays.asList("the")));
        MainBottomActivity main = MainScreen.open().get();
        RecyclerView top = MainScreen.rows(MainScreen.page(main, "highlight"));
        // Ten large scrolls reach the end of Top 10, which moves the selection on to the next tab.
        for (int i = 0; i < 10; i++) {
            top.scrollBy(0, 2000);
            MainScreen.settle(main, 100);
        }
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());

        MainScreen.settle(main, 1000);
        PlaceholderFragment the = MainScreen.page(main, "the");
        assertEquals(10, count(the));
        // Scrolls until the second page arrives, at most ten times, so a missing page fails the
        // assert below instead of looping.
        for (int i = 0; i < 10 && count(the) == 10; i++) {
            MainScreen.rows(the).scrollBy(0, 2000);
            MainScreen.settle(main, 300);
        }
        assertEquals(18, count(the)); // both pages of the 18 US hits
    }

    @Test
    public void addYourInterestOpensTheInterestsAndTheTabsFollowTheNewSelection() throws Exception {
        MainScreen.newUser("US");
        MainBottomActivity main = MainScreen.open().get();
        main.findViewById(R.id.imgAddYourInterest).performClick();
        // The interests screen is started for a result, with "MyTrenderNew" as its comingFrom
        // extra.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("MyTrenderNew", started.intent.getStringExtra("comingFrom"));

        CustomActivity interests = Robolectric.buildActivity(CustomActivity.class, started.intent).setup().get();
        MainScreen.layout(interests);
        RecyclerView rows = interests.findViewById(R.id.recycler_view);
        // Only laid-out rows are children, so Health has to be among the rows shown at this size.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.textSubcateName);
            if (name != null && "Health".contentEquals(name.getText())) rows.getChildAt(i).findViewById(R.id.btnFollow).performClick();
        }
        interests.findViewById(R.id.btnCustomeDone).performClick();
        // Passes the interests screen's result to the main screen by hand, because the two
        // activities were built separately.
        shadowOf(main).receiveResult(started.intent, shadowOf(interests).getResultCode(), shadowOf(interests).getResultIntent());
        MainScreen.settle(main, 500);
        assertTrue(titles(main).contains("Health"));
    }

    @Test
    public void pagesShowWhatTheyCanWithNoHitsNoServerOrNoNetwork() throws Exception {
        MainScreen.newUser("US");
        // A keyword with no hits shows the empty message on its page.
        SettingPreferencesHelper.newInstance(app).savePersonalCategory(new ArrayList<>(Arrays.asList("zzzz")));
        MainBottomActivity main = MainScreen.open().get();
        select(main, 1);
        assertEquals(View.VISIBLE, MainScreen.page(main, "zzzz").getView().findViewById(R.id.textEmptyFeed).getVisibility());
        select(main, 2);
        assertEquals(1, count(MainScreen.page(main, "dailyhumor")));

        // The server down: a page not seen before says there is nothing to show.
        server.server.stop();
        main = MainScreen.open().get();
        select(main, 4);
        assertEquals(View.VISIBLE, MainScreen.page(main, "movies").getView().findViewById(R.id.textEmptyFeed).getVisibility());

        // Offline, a page seen before comes from the cache; one never seen stays empty with the offline bar.
        MainScreen.offline();
        main = MainScreen.open().get();
        // The highlight and funny pages were loaded earlier in this test, so they come from the
        // cache with their earlier counts.
        assertEquals(10, count(MainScreen.page(main, "highlight")));
        select(main, 2);
        assertEquals(1, count(MainScreen.page(main, "dailyhumor")));
        select(main, 3);
        // American Football was never opened, so it stays empty and the snackbar says the phone is
        // offline.
        assertEquals(0, count(MainScreen.page(main, "american_football")));
        TextView bar = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("You are offline!", bar.getText().toString());
    }
}
