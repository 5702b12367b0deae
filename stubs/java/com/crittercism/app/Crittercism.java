// Stand-in for Crittercism (crash reporting), which can't be had here: it is not served. Reports nothing.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static void initialize(Context context, String appId) {
    }
}
