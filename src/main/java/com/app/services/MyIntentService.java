/*
 * Downloads the body at a URL on the IntentService worker thread, one intent at a time, and
 * answers the caller's Messenger once per handled intent, putting the body under the "PARAM2" key,
 * or null when the fetch failed. startFetchFeed packs the Messenger and the URL into an intent,
 * which onHandleIntent unpacks.
 */
package com.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a feed URL off the main thread and hands the reply body back through the caller's
 * Messenger, under "PARAM2" (null when the fetch failed).
 */
public class MyIntentService extends IntentService {

    private static final String ACTION_FETCH_FEED = "com.app.services.action.FOO";
    private static final String EXTRA_MESSENGER = "com.app.services.extra.PARAM1";
    private static final String EXTRA_URL = "com.app.services.extra.PARAM2";

    public MyIntentService() {
        super("MyIntentService");
    }

    public static void startFetchFeed(Context context, Messenger messenger, String url) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_FETCH_FEED);
        intent.putExtra(EXTRA_MESSENGER, messenger);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no action or another action are ignored, and no reply is sent for them.
        if (intent != null && ACTION_FETCH_FEED.equals(intent.getAction())) {
            Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            handleFetchFeed(messenger, intent.getStringExtra(EXTRA_URL));
        }
    }

    private void handleFetchFeed(Messenger messenger, String url) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Accept", "application/json");
            // Only 2xx codes are read: 200 / 100 = 2 passes, while 304 or 404 leave result null.
            if (conn.getResponseCode() / 100 == 2) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so a multi-line body comes back joined into
                    // one line.
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a lost connection, leaves result null; the finally
            // block still disconnects.
            Log.e("MyIntentService", url + " - " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The reply is sent after the fetch whatever its outcome; a failure to send is only
        // logged.
        try {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("PARAM2", result);
            message.setData(bundle);
            messenger.send(message);
        } catch (Exception e) {
            Log.e("MyIntentService", e.toString());
        }
    }
}
