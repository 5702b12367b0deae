/*
 * Opens AppFilterNew under Robolectric with chosen media flags and a selected country in shared
 * preferences, taps its cards, and reads the result back through FunctionStack. shownSelected
 * treats a card as selected when its background is R.color.filter_card_red. Apply saves the choice
 * and finishes the screen, while closing through the outer layout finishes without saving. Opened
 * from search, the filter writes to separate search keys instead of the feed ones.
 */
package com.app.filter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;

import com.app.storage.FunctionStack;
import com.app.trendis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The feed filter: media types and country are kept on Apply, and one media type always stays. */
@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {

    private Context context;
    private AppFilterNew filter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // US is the country already chosen in every test.
        FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
    }

    /**
     * Stores the three media flags before the activity is built, so the cards start in that state.
     */
    private void open(boolean photo, boolean video, boolean link) {
        FunctionStack.setSharedBoolean(context, "photo", photo);
        FunctionStack.setSharedBoolean(context, "video", video);
        FunctionStack.setSharedBoolean(context, "link", link);
        Intent intent = new Intent(context, AppFilterNew.class).putExtra("isComingFromSearch", false);
        filter = Robolectric.buildActivity(AppFilterNew.class, intent).setup().get();
    }

    private boolean shownSelected(int card) {
        // getDefaultColor reads the colour of the card's colour state list for the default state.
        return ((CardView) filter.findViewById(card)).getCardBackgroundColor().getDefaultColor()
                == context.getResources().getColor(R.color.filter_card_red);
    }

    @Test
    public void theChosenMediaTypesAndCountryAreKeptOnApply() {
        open(true, true, true);
        assertTrue(shownSelected(R.id.cardViewUS));
        assertFalse(shownSelected(R.id.cardViewIndia));

        // Country cards act as a single choice, so picking India deselects US, while each media
        // card toggles on its own.
        filter.findViewById(R.id.cardViewVideo).performClick();
        filter.findViewById(R.id.cardViewIndia).performClick();
        assertFalse(shownSelected(R.id.cardViewVideo));
        assertTrue(shownSelected(R.id.cardViewIndia));
        assertFalse(shownSelected(R.id.cardViewUS));
        filter.findViewById(R.id.btnApply).performClick();

        assertTrue(filter.isFinishing());
        // The feed types are the selected ones joined by commas; with video removed, "photo,link"
        // remains.
        assertEquals("photo,link", FunctionStack.getFeedTypes(context));
        assertEquals("IN", FunctionStack.getSharedString(context, "SELECTED_COUNTRY"));
    }

    @Test
    public void theSearchCountryIsShownAndKeptWhenOnlyTheMediaChange() {
        // Search keeps its country in one flag per country, such as "IN_SEARCH" and "US_SEARCH",
        // and not in SELECTED_COUNTRY. Reopening must show India from the first Apply.
        Intent search = new Intent(context, AppFilterNew.class).putExtra("isComingFromSearch", true);
        filter = Robolectric.buildActivity(AppFilterNew.class, search).setup().get();
        filter.findViewById(R.id.cardViewIndia).performClick();
        filter.findViewById(R.id.btnApply).performClick();

        filter = Robolectric.buildActivity(AppFilterNew.class, search).setup().get();
        assertTrue(shownSelected(R.id.cardViewIndia));
        filter.findViewById(R.id.cardViewVideo).performClick();
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals("video", FunctionStack.getSearchTypes(context));
        assertTrue(FunctionStack.getSharedBoolean(context, "IN_SEARCH"));
        assertFalse(FunctionStack.getSharedBoolean(context, "US_SEARCH"));
    }

    @Test
    public void theLastMediaTypeStaysAndClosingWithoutApplyKeepsTheOldChoice() {
        open(true, false, false);
        // Photo is the only media type chosen, so tapping it leaves it selected.
        filter.findViewById(R.id.cardViewPhoto).performClick();
        assertTrue(shownSelected(R.id.cardViewPhoto));
        filter.findViewById(R.id.cardViewArticle).performClick();
        filter.findViewById(R.id.cardViewUS).performClick();
        // Tapping the outer layout closes the filter without Apply, so the taps made since it
        // opened are not saved.
        filter.findViewById(R.id.relFilterUiContaner).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("photo", FunctionStack.getFeedTypes(context));
        assertEquals("US", FunctionStack.getSharedString(context, "SELECTED_COUNTRY"));
    }
}
