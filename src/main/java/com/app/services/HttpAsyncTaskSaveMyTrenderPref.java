package com.app.services;

import android.os.AsyncTask;

import com.app.local_log.LocalLog;

import org.json.JSONObject;

import java.io.IOException;

/**
 * execute(url) POSTs the user's category preferences with the session headers through
 * ServerHandler. The result is the reply body, or "404" when the call fails (an error status, or
 * the server not reached); failures are written to the local log, as the caller does for its own
 * errors.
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
        try {
            // Only urls[0] is used. A null pref is sent as the text "null".
            return ServerHandler.getServerHandlerInstance().postToServer(urls[0], String.valueOf(pref), deviceLocality, accessToken, userId);
        } catch (IOException e) {
            LocalLog.writeLog(TAG, "save preferences", e);
            // Gives a failed connection the same result as an error status, so callers check a
            // single value.
            return "404";
        }
    }
}
