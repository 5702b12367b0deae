/*
 * Tests the "Trending in ..." notification that NotificationService posts. The test advances the
 * service's ten-minute timer on the main looper. When the service asks MyIntentService for a feed,
 * the test runs that fetch itself, waits for it, and then reads the posted notifications. The
 * local hour the service sees is set by swapping the default time zone, which restoreZone undoes.
 * The user's categories are written to the same preference key that the main screen's tab list
 * uses.
 */
package com.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.app.ServerRule;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.feed_detail.FeedDetailsFbImageVideoActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.MainBottomActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "Trending in ..." notification of NotificationService (with MyIntentService), and the launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class TrendingNotificationTest {

    /**
     * The zone at class load, put back after each test because localTime changes the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Rule
    public ServerRule server = new ServerRule();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Moves the local time to about hour:30 (the service reads the hour in the default time zone). */
    private static void localTime(int hour) {
        // Minutes since midnight UTC.
        int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Java's % keeps the dividend's sign, so adding 1440 and taking % again gives a value in
        // 0..1439.
        int offset = ((hour * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        // Maps the offset into -719..720 minutes, a range of real-looking zones.
        offset = offset > 720 ? offset - 1440 : offset;
        // Example: at 14:10 UTC (850) with hour 18 the target is 1110, the offset 260, and the
        // zone GMT+04:20, giving 18:30 local.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The user's categories, in the form the main screen's tab list stores them. */
    private void categories(String... keys) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : keys) {
            // Each entry maps a "key:category" string to the current date text.
            list.put(new JSONObject().put(key, new Date().toString()));
        }
        FunctionStack.setSharedString(context, "SP_KEY_DATE_FOR_SELECTED_CATEGORIES", list.toString());
    }

    private static Intent nextStartedService(Class<?> service) {
        // Takes started services off the queue until one for the given class turns up. Intents for
        // other services are consumed and lost.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    /** Lets the service's ten-minute timer run out; runs the feed fetch it asks for, if any, and returns its URL. */
    private String tenMinutesLater() throws Exception {
        // idleFor runs everything due within the ten minutes, including the service's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Intent fetch = nextStartedService(MyIntentService.class);
        // null means the service asked for no fetch this round.
        if (fetch == null) return null;
        // onHandleIntent is called directly, so the fetch runs synchronously; the settle that
        // follows gives the reply time to reach the service.
        Robolectric.buildService(MyIntentService.class, fetch).create().get().onHandleIntent(fetch);
        ServerRule.settle(1500);
        // The fetch URL lets tests check which category and media were asked for.
        return fetch.getStringExtra("com.app.services.extra.PARAM2");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> notifiedFeeds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (Notification n : posted()) {
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // The feed JSON sits under one of two extras, depending on which screen the
            // notification opens.
            String json = open.hasExtra("jsonFeedObject") ? open.getStringExtra("jsonFeedObject") : open.getStringExtra("JSONObjectInString");
            ids.add(new JSONObject(json).getString("id"));
        }
        return ids;
    }

    @Test
    public void newUserGetsTheTrendingFeedOfTheirFirstCategoryAtSixPm() throws Exception {
        // A new user: default settings read from the asset, preselected categories, configuration
        // done and a profile name.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        SettingPreferencesHelper settings = SettingPreferencesHelper.newInstance(context);
        settings.saveAppSettingJSONFileString(FunctionStack.readAssetText(context, "default_us.json"));
        settings.createUserPreSelectionPref(settings.getUserAppPrefJSONArray(FunctionStack.getAppVersionName(context)));
        settings.setConfigurationDone(context, true);
        FunctionStack.setSharedString(context, "SP_KEY_FB_PROFILE_NAME", "Test User");
        localTime(18);
        // Starting the main screen starts NotificationService, whose intent is taken on the next
        // line.
        Robolectric.buildActivity(MainBottomActivity.class).setup();
        Robolectric.buildService(NotificationService.class, nextStartedService(NotificationService.class)).create().startCommand(0, 1);

        String url = tenMinutesLater();

        // The URL is the failure message. humor/dailyhumor is the first category of the defaults.
        assertTrue(url, url.contains("api/feeds/top?country=US&media=photo,video,link&category=humor&subcategory=dailyhumor"));
        Notification n = posted().get(0);
        assertEquals("When the coffee finally kicks in on a Monday", shadowOf(n).getContentTitle());
        assertEquals("Trending in dailyhumor", shadowOf(n).getContentText());
        assertNotNull(shadowOf(n).getBigPicture());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FeedDetailsFbImageVideoActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("comesFromNotif", false));
        assertEquals("fb1001", notifiedFeeds().get(0));
    }

    @Test
    public void aVideoIsPreferredAndForPersonalCategoriesAFeedFromTheUsersCountry() throws Exception {
        // A daily quota of 2 lets two rounds post in the same hour.
        FunctionStack.setSharedString(context, "NO_OF_NOTI_IN_DAY", "2");
        localTime(18);
        Robolectric.buildService(NotificationService.class).create();

        categories("american_football:sports");
        tenMinutesLater();
        // The video feed is picked over other media.
        assertEquals("yt2005", notifiedFeeds().get(0));

        categories("travel:Personalise");
        // A Personalise category goes through the search API rather than the top feeds.
        assertTrue(tenMinutesLater().contains("api/search?"));
        assertTrue(notifiedFeeds().contains("web5003"));
    }

    @Test
    public void onlyInItsHourAndWithinTheDailyQuota() throws Exception {
        categories("dailyhumor:humor", "american_football:sports");
        // 10:30 is outside the notification hour, so no fetch is asked for.
        localTime(10);
        Robolectric.buildService(NotificationService.class).create();
        assertNull(tenMinutesLater());

        localTime(18);
        assertNotNull(tenMinutesLater());
        // Here no quota is stored. After one posted notification, a second round in the same hour
        // asks for nothing and only one notification exists.
        assertNull(tenMinutesLater());
        assertEquals(1, posted().size());
    }

    @Test
    public void aFeedWithoutPictureOrAFailedFetchPostsNothing() throws Exception {
        FunctionStack.setSharedString(context, "NO_OF_NOTI_IN_DAY", "2");
        localTime(18);
        Robolectric.buildService(NotificationService.class).create();

        categories("health:lifestyle");
        // The fetch happens, but a feed without a picture is not posted.
        assertNotNull(tenMinutesLater());

        categories("dailyhumor:humor");
        // Pointing the proxy at port 1 makes the fetch fail.
        System.setProperty("http.proxyPort", "1");
        assertNotNull(tenMinutesLater());
        assertTrue(posted().isEmpty());
    }
}
