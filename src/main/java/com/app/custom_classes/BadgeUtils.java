/*
 * Resets the launcher badge by broadcasting a count of zero together with this package and the
 * class name of its launch activity.
 */
package com.app.custom_classes;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge, through the badge broadcast that launchers supporting it listen to.
 */
public class BadgeUtils {

    public static void resetBadgeCount(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent or component there is no class name to send, so nothing is
        // broadcast.
        if (launchIntent == null || launchIntent.getComponent() == null)
            return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
