/*
 * Robolectric tests of the Welcome splash screen. Each test seeds stored preferences, the local
 * server or the network state, then runs the splash once or more. It checks which activity the
 * splash starts next and what the splash stored: the country, the locality, the settings master
 * JSON and the selected interests. The ServerRule answers country lookups with IN unless a test
 * stops or replaces it. Any seeding has to happen before launch(), because the splash reads that
 * state while it is being set up.
 */
package com.app.trendis;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.FirstRun;
import com.app.ServerRule;

import com.app.app_intro.PrefManager;
import com.app.app_intro.Welcome2Activity;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.FeedServer;

import static com.app.FirstRun.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Its server reports IN, which is why the fresh-install test expects Indian settings.
     */
    @Rule
    public ServerRule server = new ServerRule("IN");

    private static final String SELECTION = "SETTING_SUBCATEGORY_SELECTION_JSON";

    /**
     * setup() drives the splash through create, start and resume. nextScreen then hands back the
     * Intent the splash started, and the tests read the target class from its component.
     */
    private static Intent launch() throws InterruptedException {
        Robolectric.buildActivity(Welcome.class).setup();
        return ServerRule.nextScreen();
    }

    /**
     * A new helper is built on each call, so every assert reads whatever is stored at that moment.
     */
    private static SettingPreferencesHelper settings() {
        return SettingPreferencesHelper.newInstance(FirstRun.app());
    }

    @Test
    public void freshInstallLooksUpTheCountryAndOpensTheWelcomePage() throws Exception {
        Intent next = launch();

        assertEquals(Welcome2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("IN", FunctionStack.getSharedString(RuntimeEnvironment.getApplication(), "SELECTED_COUNTRY"));
        // The locality is stored as a JSON string, and the country is parsed out of it.
        assertEquals("IN", new JSONObject(pref("DEVICE_LOCALITY")).getString("country"));
        // the Indian settings, with the default interests of that file selected
        assertEquals("cricket", settings().getMasterJSONOject().getJSONArray("sports").getJSONObject(0).getString("subCatId"));
        // With the default interests selected, the helper reports a count of 5.
        assertEquals(5, settings().getSizeForSelectedCategorySize());
        assertTrue(settings().isThisCategoryPreSelected(pref(SELECTION), "sports", "cricket"));
        // the launcher badge is cleared
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", sent.get(0).getAction());
        // The default of -1 makes a broadcast that has no badge_count extra fail, rather than pass
        // as 0.
        assertEquals(0, sent.get(0).getIntExtra("badge_count", -1));
    }

    @Test
    public void aCountryOtherThanIndiaOrTheUsIsStoredAsTheUs() throws Exception {
        // The rule's server is swapped for one that reports FR. Pointing http.proxyPort at the new
        // port sends the app's requests there.
        server.server.stop();
        server.server = FeedServer.start(0, "FR");
        System.setProperty("http.proxyPort", String.valueOf(server.server.port()));

        assertEquals(Welcome2Activity.class.getName(), launch().getComponent().getClassName());
        assertEquals("US", pref("SELECTED_COUNTRY"));
    }

    @Test
    public void withTheServerDownTheCountryIsTheUsAndTheSettingsComeFromTheApp() throws Exception {
        // With the server stopped, the lookup cannot complete. The country falls back to US, and
        // the US settings (first sports entry american_football) are loaded from the app.
        server.server.stop();

        assertEquals(Welcome2Activity.class.getName(), launch().getComponent().getClassName());
        assertEquals("US", pref("SELECTED_COUNTRY"));
        assertEquals("american_football", settings().getMasterJSONOject().getJSONArray("sports").getJSONObject(0).getString("subCatId"));
        assertEquals(5, settings().getSizeForSelectedCategorySize());
    }

    @Test
    public void offlineWithoutACountryTheSplashAsksForAConnectionAndCloses() throws Exception {
        // offline() runs before the build, so the splash sees no connection when it is created.
        offline();
        ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class).setup();

        assertEquals("Please check your internet connection or try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Nothing was loaded, so no master JSON was stored.
        assertNull(settings().getMasterJSONOject());
    }

    @Test
    public void offlineWithAStoredCountryTheSettingsComeFromTheApp() throws Exception {
        // A stored country lets the splash go on while offline, using the Indian settings from the
        // app.
        FunctionStack.setSharedString(FirstRun.app(), "SELECTED_COUNTRY", "IN");
        offline();

        assertEquals(Welcome2Activity.class.getName(), launch().getComponent().getClassName());
        assertEquals("cricket", settings().getMasterJSONOject().getJSONArray("sports").getJSONObject(0).getString("subCatId"));
        assertEquals(5, settings().getSizeForSelectedCategorySize());
    }

    @Test
    public void anOldSelectionIsMigratedInsteadOfTheDefaults() throws Exception {
        FunctionStack.setSharedString(FirstRun.app(), SELECTION, "[{\"category\":\"sports\",\"subCategories\":[\"soccer\",\"golf\"]}]");
        // With this flag set, the next screen is LoginActivity instead of Welcome2Activity.
        new PrefManager(FirstRun.app()).setFirstTimeLaunchWelcome2(true);

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, settings().getSizeForSelectedCategorySize());
        // Only golf and soccer were stored, so golf stays selected, cricket is not added, and the
        // count is 1 rather than the default 5.
        assertTrue(settings().isThisCategoryPreSelected(pref(SELECTION), "sports", "golf"));
        assertFalse(settings().isThisCategoryPreSelected(pref(SELECTION), "sports", "cricket"));
        assertTrue(settings().hasMigrationDone(FirstRun.app()));
    }

    @Test
    public void anOldSelectionThatCannotBeReadGivesTheDefaultsOnce() throws Exception {
        // The stored JSON is cut off, so it cannot be parsed. The defaults (5) are applied, and
        // the migration is still marked done.
        FunctionStack.setSharedString(FirstRun.app(), SELECTION, "[{\"category\":\"sports\",");
        new PrefManager(FirstRun.app()).setFirstTimeLaunchWelcome2(true);

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(5, settings().getSizeForSelectedCategorySize());
        assertTrue(settings().hasMigrationDone(FirstRun.app()));
    }

    @Test
    public void laterLaunchesGoOnByTheStoredState() throws Exception {
        // Launching twice shows that routing depends on stored state: after splashDone the next
        // screen is LoginActivity, and adding a profile name moves it on to MainBottomActivity.
        FirstRun.splashDone();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        FunctionStack.setSharedString(FirstRun.app(), "SP_KEY_FB_PROFILE_NAME", "Ann Lee");
        Intent next = launch();
        assertEquals(MainBottomActivity.class.getName(), next.getComponent().getClassName());
        // the country is not looked up again (the server would say IN)
        assertEquals("US", pref("SELECTED_COUNTRY"));

        // Once an empty preferences object is saved, the next screen is CustomActivity, with a
        // comingFrom extra of welcome.
        settings().saveUserSelectionString("{\"preferences\":[]}");
        next = launch();
        assertEquals(CustomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("welcome", next.getStringExtra("comingFrom"));
    }

    @Test
    public void aLauncherTapOnARunningTaskOnlyClosesTheSplash() throws Exception {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class, tap);
        // A launcher Intent on a splash that is not the task root should only close the splash.
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.setup();

        // settle runs before the checks, so any later lookup or activity start would already show.
        ServerRule.settle(1000);
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No lookup ran, so no country was stored, and pref reads back the string "null".
        assertEquals("null", pref("SELECTED_COUNTRY"));
    }

    /**
     * Each network that ConnectivityManager reports is replaced, through its shadow, with a
     * disconnected NetworkInfo of the same type.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) FirstRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
    }
}
