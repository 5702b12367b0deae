package com.app;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.app.app_intro.PrefManager;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.storage.FunctionStack;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the first-start tests: the state a finished splash leaves, and finding a control in a list row. */
public class FirstRun {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String pref(String key) {
        return FunctionStack.getSharedString(app(), key);
    }

    /** What the splash leaves on a first run in the US once the welcome page was seen: settings and default interests. */
    public static void splashDone() {
        Context c = app();
        // The device id is fixed to "dev1" because InterestsTest looks up what the server stored
        // under "dev1" and checks the posted deviceId against it.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        FunctionStack.setSharedString(c, "SELECTED_COUNTRY", "US");
        SettingPreferencesHelper s = SettingPreferencesHelper.newInstance(c);
        s.saveAppSettingJSONFileString(FunctionStack.readAssetText(c, "default_us.json"));
        // The settings JSON must be saved first. Ids the saved settings do not list are left out
        // of the pre-selection, so with the steps swapped no default interests would be chosen.
        s.createUserPreSelectionPref(s.getUserAppPrefJSONArray(FunctionStack.getAppVersionName(c)));
        s.setConfigurationDone(c, true);
        new PrefManager(c).setFirstTimeLaunchWelcome2(true);
    }

    /** Lays the screen out at phone size, so lists create their rows. */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // The 4000 px height is taller than a phone, so the list lays out rows further down and
        // inRow can find them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The view with this id in the list row that shows the text. */
    public static View inRow(View root, String text, int id) {
        // The text must be shown, and some ancestor of it must hold the id. The walk stops at the
        // nearest such ancestor, so the control in that text's own row is the one returned.
        View v = Taps.text(root, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }
}
