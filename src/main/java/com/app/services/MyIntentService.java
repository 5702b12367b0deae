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

    private static final String ACTION_FOO = "com.app.services.action.FOO";
    private static final String EXTRA_PARAM1 = "com.app.services.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.app.services.extra.PARAM2";

    public MyIntentService() {
        super("MyIntentService");
    }

    public static void startActionFoo(Context context, Messenger messenger, String url) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, messenger);
        intent.putExtra(EXTRA_PARAM2, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_FOO.equals(intent.getAction())) {
            Messenger messenger = intent.getParcelableExtra(EXTRA_PARAM1);
            handleActionFoo(messenger, intent.getStringExtra(EXTRA_PARAM2));
        }
    }

    private void handleActionFoo(Messenger messenger, String url) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Accept", "application/json");
            if (conn.getResponseCode() / 100 == 2) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
            }
        } catch (Exception e) {
            Log.e("MyIntentService", url + " - " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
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
