// Stand-in for Fabric (io.fabric.sdk.android), which can't be had here: it is not served. Starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics kit) {
    }
}
