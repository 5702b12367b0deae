// Stand-in for the Crashlytics kit, which can't be had here: it is not served. Reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
