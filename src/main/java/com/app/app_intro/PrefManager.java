package com.app.app_intro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-launch flags of the intro slides and of Welcome2Activity. Welcome opens Welcome2Activity
 * while its flag is still false.
 */
public class PrefManager {
    private static final String PREF_NAME = "trendis-intro";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_FIRST_TIME_LAUNCH_WELCOME2 = "IsFirstTimeLaunchWelcome2";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply writes in the background, but reads in this process see the new value at once.
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public void setFirstTimeLaunchWelcome2(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH_WELCOME2, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunchWelcome2() {
        // An unset flag reads as false, so a fresh install shows Welcome2Activity.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH_WELCOME2, false);
    }

    /**
     * Makes the intro and Welcome2Activity show again.
     */
    public void resetIntro() {
        // Both flags change in one edit.
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, true).putBoolean(IS_FIRST_TIME_LAUNCH_WELCOME2, false).apply();
    }
}
