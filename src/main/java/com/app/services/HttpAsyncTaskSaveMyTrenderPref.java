package com.app.services;

import android.os.AsyncTask;

import com.app.local_log.LocalLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url) POSTs the user's category preferences with the session headers. The result is the
 * reply body, or "500" (server error status) / "404" (any other status, or the server not
 * reached); failures are written to the local log, as the caller does for its own errors.
 */
public class HttpAsyncTaskSaveMyTrenderPref extends AsyncTask<String, Void, String> {

    private static final String TAG = "HttpAsyncTaskSaveMyTrenderPref";
    private final String deviceLocality;
    private final String userId;
    private final String accessToken;
    private final JSONObject pref;

    public HttpAsyncTaskSaveMyTrenderPref(String deviceLocality, String userId, String accessToken, JSONObject pref) {
        this.deviceLocality = deviceLocality;
        this.userId = userId;
        this.accessToken = accessToken;
        this.pref = pref;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("sessionid", accessToken);
            conn.setRequestProperty("sessionUID", userId);
            conn.setRequestProperty("DEVICE_LOCALITY", deviceLocality);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(String.valueOf(pref));
            writer.close();

            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                LocalLog.writeLog(TAG, "save preferences: " + code, null);
                return code >= 500 ? "500" : "404";
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            LocalLog.writeLog(TAG, "save preferences", e);
            return "404";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
