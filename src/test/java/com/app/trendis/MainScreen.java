package com.app.trendis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.ServerRule;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.fragments_native.PlaceholderFragment;
import com.app.storage.FunctionStack;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main screen as a new user reaches it from the splash. */
public class MainScreen {

    /** A display tall enough to lay out a whole feed page. */
    public static final String TALL = "w400dp-h4000dp";

    /** The state the splash leaves: country, settings file, default interests, signed-in name. */
    public static void newUser(String country) throws Exception {
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's files.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private. get(null) reads it because it is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context c = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        FunctionStack.setSharedString(c, "SELECTED_COUNTRY", country);
        SettingPreferencesHelper s = SettingPreferencesHelper.newInstance(c);
        // For "US" the asset read is "default_us.json".
        s.saveAppSettingJSONFileString(FunctionStack.readAssetText(c, "default_" + country.toLowerCase() + ".json"));
        s.createUserPreSelectionPref(s.getUserAppPrefJSONArray(FunctionStack.getAppVersionName(c)));
        // Marks configuration as done, as the splash would.
        s.setConfigurationDone(c, true);
        FunctionStack.setSharedString(c, "SP_KEY_FB_PROFILE_NAME", "Test User");
    }

    public static ActivityController<MainBottomActivity> open() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainBottomActivity> main = Robolectric.buildActivity(MainBottomActivity.class).setup();
        settle(main.get(), 1500);
        return main;
    }

    /** Lets replies arrive, then lays the screen out so lists create their rows. */
    public static void settle(Activity a, long millis) throws InterruptedException {
        ServerRule.settle(millis);
        layout(a);
    }

    public static void layout(Activity a) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // Two passes with a settle between, so rows added during the first layout are laid out
        // too.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            ServerRule.settle(100);
        }
    }

    /** The feed page of one tab, by the sub-category (or keyword) it loads. */
    public static PlaceholderFragment page(Activity a, String subCategory) {
        for (Fragment f : ((MainBottomActivity) a).getSupportFragmentManager().getFragments()) {
            if (f.isAdded()) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof PlaceholderFragment && subCategory.equals(p.getArguments().getString("subCategory"))) {
                        return (PlaceholderFragment) p;
                    }
                }
            }
        }
        return null;
    }

    public static RecyclerView rows(PlaceholderFragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The card showing this title, or null. */
    public static View card(PlaceholderFragment page, String title) {
        RecyclerView rv = rows(page);
        // Only rows laid out as children are searched. A card scrolled off screen is not found and
        // gives null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.textFeedTittle);
            if (t != null && title.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            // Every known network is marked disconnected, not just the default one.
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Presses a dialog's button, for either AlertDialog class. */
    public static void press(Dialog d, int which) {
        // The two AlertDialog classes share no getButton, so each is cast separately.
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        }
    }
}
