/*
 * Drives search both in the search tab of the bottom navigation and in SearchActivity. It types a
 * query, presses the keyboard's search key, waits until the progress bar hides, and counts the
 * adapter's items. The filter test opens AppFilterNew from the search screen, picks photo and
 * India, and resumes the search screen to check the narrowed results. The last test covers the
 * blank-query toast, the no-result text and the error toast when the server is stopped.
 */
package com.app.search;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.ServerRule;
import com.app.Taps;
import com.app.filter.AppFilterNew;
import com.app.storage.FunctionStack;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.R;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search: a query loads the matching feeds of the selected country; the search filter narrows the media and country. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SearchScreensTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Each test starts with a fixed device id and US as the selected country.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        FunctionStack.setSharedString(RuntimeEnvironment.getApplication(), "SELECTED_COUNTRY", "US");
    }

    /** Types the query into the search field of root and presses the keyboard's search key. */
    private static void search(View root, String query) throws Exception {
        EditText field = (EditText) root.findViewById(R.id.editSearch);
        field.setText(query);
        // Passing IME_ACTION_SEARCH runs the field's editor action handling, as the keyboard key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(root);
    }

    /** Lets the search request finish (its progress bar goes), for up to 10 s. */
    private static void loaded(View root) throws Exception {
        // The first wait lets the request start. The loop then polls up to 100 times 100 ms while
        // the bar shows, and exits at once if it never appears.
        ServerRule.settle(100);
        for (int i = 0; i < 100 && root.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) ServerRule.settle(100);
    }

    private static int rows(View root) {
        // Counts the adapter's items rather than laid-out children, so rows off screen are counted
        // too.
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void theSearchTabListsTheFeedsMatchingAQuery() throws Exception {
        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        View tab = main.findViewById(R.id.editSearch);
        while (!(tab.getParent() instanceof ViewPager)) tab = (View) tab.getParent();

        search(tab, "humor");
        // Four humor feeds match for a US reader.
        assertEquals(4, rows(tab));
        assertNotNull(Taps.text(tab, "Office prank: the invisible desk"));
        // an India-only item is not shown to a US reader
        assertNull(Taps.text(tab, "Auto driver's dance at the signal goes viral"));
        assertEquals(View.GONE, tab.findViewById(R.id.textNoResult).getVisibility());
    }

    @Test
    public void theSearchFilterKeepsTheChosenMediaAndSearchesAgain() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        Activity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        search(root, "humor");
        assertEquals(4, rows(root));

        // The filter icon starts AppFilterNew with isComingFromSearch set.
        screen.findViewById(R.id.imgSearchFilter).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isComingFromSearch", false));
        // Pausing and stopping mimics the filter screen covering the search. Restarting and
        // resuming later makes the search run again with the new filter.
        controller.pause().stop();
        AppFilterNew filter = Robolectric.buildActivity(AppFilterNew.class, open).setup().get();
        filter.findViewById(R.id.cardViewPhoto).performClick();
        filter.findViewById(R.id.cardViewIndia).performClick();
        filter.findViewById(R.id.btnApply).performClick();
        assertTrue(filter.isFinishing());
        // The chosen media is stored as the search types.
        assertEquals("photo", FunctionStack.getSearchTypes(filter));

        controller.restart().resume();
        loaded(root);
        // photo posts of India only: the US-only strip goes too
        assertEquals(2, rows(root));
        assertNull(Taps.text(root, "Office prank: the invisible desk"));
        assertNull(Taps.text(root, "Sunday strip: the cat who filed the taxes"));
        // The country picked in the filter narrows only the search; the stored selected country
        // stays US.
        assertEquals("US", FunctionStack.getSharedString(filter, "SELECTED_COUNTRY"));
    }

    @Test
    public void anEmptyQueryNoMatchAndNoServerAreReported() throws Exception {
        Activity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // A query of spaces counts as empty.
        search(root, "  ");
        assertEquals("Please enter keyword first", ShadowToast.getTextOfLatestToast());

        // No feed matches this query, so the list is empty and the no-result text shows.
        search(root, "zebra crossing");
        assertEquals(0, rows(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.textNoResult).getVisibility());

        // With the server stopped, the search shows the error toast and still hides the progress
        // bar.
        server.server.stop();
        search(root, "humor");
        assertEquals("Process could not be completed.", Taps.toast("Process could not be completed."));
        assertEquals(View.GONE, root.findViewById(R.id.progressBar).getVisibility());
    }
}
