package com.app.custom_classes;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.app.fragments_native.RateUsFragment;
import com.app.storage.FunctionStack;

/**
 * Counts launches and offers the rate-us dialog once the app has been opened LAUNCHES_UNTIL_PROMPT
 * times over at least DAYS_UNTIL_PROMPT days. Shares the RATE_US_DONE flag with
 * MainBottomActivity's timed prompt, so the dialog is offered once.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        // Once the dialog has been offered, launches are no longer counted.
        if (FunctionStack.getSharedBoolean(context, "RATE_US_DONE"))
            return;
        // The count is saved before the checks, so the prompting launch counts too.
        long launchCount = FunctionStack.getSharedLong(context, "APP_RATER_LAUNCH_COUNT") + 1;
        FunctionStack.setSharedLong(context, "APP_RATER_LAUNCH_COUNT", launchCount);
        long firstLaunch = FunctionStack.getSharedLong(context, "APP_RATER_FIRST_LAUNCH");
        // 0 means not yet recorded, so the first counted launch starts the wait.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            FunctionStack.setSharedLong(context, "APP_RATER_FIRST_LAUNCH", firstLaunch);
        }
        // 24L keeps the product in long: 3 days is 259,200,000 ms.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000
                && context instanceof FragmentActivity) {
            RateUsFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
            // Set whether the dialog is rated or dismissed, so it is offered only once.
            FunctionStack.setSharedBoolean(context, "RATE_US_DONE", true);
        }
    }
}
