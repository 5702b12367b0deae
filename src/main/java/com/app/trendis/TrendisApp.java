package com.app.trendis;

import android.app.Application;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

/**
 * The application: the app folder on external storage and one Volley queue for the app.
 */
public class TrendisApp extends Application {

    // The app folder, under three names (logs, images and the splash use it); ends with "/".
    public static String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Trendis/";
    /**
     * These copy the string once. Reassigning one of the three names later does not change the
     * other two.
     */
    public static String storagePath = appDirectory;
    public static String appFolderPath = appDirectory;

    public static long feedGerId;
    public static long currentGenTime;

    private static TrendisApp mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        // Facebook events, login and share need the SDK set up first.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized TrendisApp getInstance() {
        return mInstance;
    }

    /**
     * The queue is built on first use from the application context, so it is not tied to any
     * activity.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }
}
