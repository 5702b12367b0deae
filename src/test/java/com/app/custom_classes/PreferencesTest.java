/*
 * Unit tests of SettingPreferencesHelper, FunctionStack's shared strings and FeedCacheSharedPref
 * on Robolectric's application context, with no server. SETTINGS is a small settings document: a
 * master map from categories to subcategory ids and a preferenceMigration map. Tests save it,
 * build a selection from flat id arrays, and read back grouped counts, membership, migrated ids,
 * personal keywords and cached feed pages and suggestions.
 */
package com.app.custom_classes;

import android.content.Context;

import com.app.storage.FunctionStack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * master puts cricket and football under sports and memes under humor; preferenceMigration,
     * under trendis_a_v2, maps soccer to football.
     */
    private static final String SETTINGS = "{\"master\":{\"sports\":[{\"subCatId\":\"cricket\"},{\"subCatId\":\"football\"}],"
            + "\"humor\":[{\"subCatId\":\"memes\"}]},"
            + "\"preferenceMigration\":{\"trendis_a_v2\":{\"soccer\":\"football\"}}}";

    @Test
    public void sharedStringsDefaultToTheTextNull() {
        // An unset key comes back as the four-letter text "null", not Java null, so callers must
        // compare against that string.
        assertEquals("null", FunctionStack.getSharedString(context, "SELECTED_COUNTRY"));
        FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "IN");
        assertEquals("IN", FunctionStack.getSharedString(context, "SELECTED_COUNTRY"));
    }

    @Test
    public void selectionIsGroupedByMasterCategoryAndMigrated() throws Exception {
        SettingPreferencesHelper settings = SettingPreferencesHelper.newInstance(context);
        settings.saveAppSettingJSONFileString(SETTINGS);
        // No selection has been built yet, so the count starts at zero.
        assertEquals(0, settings.getSizeForSelectedCategorySize());

        // Three flat ids are grouped through master into two categories: sports gets cricket and
        // football, humor gets memes; the size counts categories, 2, not ids, 3.
        settings.createUserPreSelectionPref(new JSONArray(Arrays.asList("cricket", "memes", "football")));
        JSONArray prefs = new JSONObject(settings.userSelectedPref()).getJSONArray("preferences");
        assertEquals(2, settings.getSizeForSelectedCategorySize());
        for (int i = 0; i < prefs.length(); i++) {
            JSONObject p = prefs.getJSONObject(i);
            assertEquals(p.getString("category").equals("sports") ? 2 : 1, p.getJSONArray("subCategories").length());
        }
        // With first argument "2", ["soccer","memes"] becomes ["football","memes"]: soccer is
        // replaced through the migration map and memes passes unchanged.
        assertEquals("[\"football\",\"memes\"]", settings.getNewConfigueString("2", "[\"soccer\",\"memes\"]"));
    }

    @Test
    public void idsTheSettingsDoNotListAreLeftOutOfTheSelection() throws Exception {
        SettingPreferencesHelper settings = SettingPreferencesHelper.newInstance(context);
        // With no settings saved there is no master to place cricket in, so nothing is kept.
        settings.createUserPreSelectionPref(new JSONArray(Arrays.asList("cricket")));   // before any settings are saved
        assertEquals(0, settings.getSizeForSelectedCategorySize());

        settings.saveAppSettingJSONFileString(SETTINGS);
        // curling is not in master and is dropped: cricket goes under sports and memes under
        // humor, 2 categories from 3 ids.
        settings.createUserPreSelectionPref(new JSONArray(Arrays.asList("cricket", "curling", "memes")));
        assertEquals(2, settings.getSizeForSelectedCategorySize());
        assertTrue(settings.isThisCategoryPreSelected(settings.userSelectedPref(), "sports", "cricket"));
        assertTrue(settings.isThisCategoryPreSelected(settings.userSelectedPref(), "humor", "memes"));
    }

    @Test
    public void personalKeywordsRoundTrip() {
        SettingPreferencesHelper settings = SettingPreferencesHelper.newInstance(context);
        assertTrue(settings.getPersonalCategoryForMyTrender().isEmpty());
        // Keywords are stored joined by commas, "cats,space"; the list form keeps their order, so
        // index 1 is "space".
        settings.savePersonalCategory(new ArrayList<>(Arrays.asList("cats", "space")));
        assertEquals("cats,space", settings.getSavedPersonalCategory());
        assertEquals("space", settings.getPersonalCategoryForMyTrender().get(1).name);
    }

    @Test
    public void cachedPagesAreReadBackOnlyForTheirGenerationTime() throws Exception {
        FeedCacheSharedPref cache = FeedCacheSharedPref.getInstance(context);
        JSONArray page = new JSONArray("[{\"id\":\"1\"}]");
        // Stores the page under tab "Top", region US, category sports, three flags, page 0 and
        // generation time 42.
        cache.addFeed("Top", "US", "sports", true, true, false, 0, page, 42L);

        assertEquals("1", cache.getFeed("Top", "US", "sports", true, true, false, 0, false, 42L).getJSONObject(0).getString("id"));
        // Only the second flag differs here, and the lookup misses, so that flag is part of the
        // key.
        assertNull("other media", cache.getFeed("Top", "US", "sports", true, false, false, 0, false, 42L));
        // Asking for generation 43 while 42 is stored returns null.
        assertNull("newer generation", cache.getFeed("Top", "US", "sports", true, true, false, 0, false, 43L));
        // A key built with time 0 still finds the entry stored with 42, so the time is not in the
        // key; only getFeed compares it.
        assertNotNull(cache.getFeedUsingKey(cache.getCacheKey("Top", "US", "sports", true, true, false, 0, false, 0L)));
    }

    @Test
    public void aSuggestedCategoryIsReadBackForItsRegionAndCategory() {
        FeedCacheSharedPref cache = FeedCacheSharedPref.getInstance(context);
        cache.addSuggestedCategoryInCache("US", "sports", "golf");
        // A suggestion just added is not yet stale.
        assertFalse(cache.isFeedStaleForSuggestedCategory("US", "sports"));
        assertTrue(cache.getSuggestedCategory("US", "sports").contains("golf"));
        // The same category under region IN has no entry, so the region is part of the lookup.
        assertNull(cache.getSuggestedCategory("IN", "sports"));
    }
}
