/*
 * Runs the POST on a background thread, taking the session id, user id and locality headers from
 * stored preferences through FunctionStack, and hands the outcome to the listener on the main
 * thread. doInBackground records success in a field that onPostExecute reads, so that field
 * carries the outcome from one thread to the other. execute must be given the URL first and then
 * the body.
 */
package com.app.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url, jsonBody) POSTs the body with the session headers. The listener, if any, gets the
 * reply body and true on a 2xx answer; otherwise "500" (server error status) or "404" (any other
 * status, or the server not reached) and false. The result is never null. A silent task logs
 * nothing.
 */
public class StartAsyncWebservice extends AsyncTask<String, Void, String> {

    public interface GetWSResonseListener {
        void onRemoteCallComplete(String result, boolean isSuccess);
    }

    private final Context context;
    private final GetWSResonseListener listener;
    private final boolean silent;
    /**
     * Starts false and becomes true only after a 2xx body has been read in full; a task runs once,
     * so it is never reset.
     */
    private boolean isSuccess;

    public StartAsyncWebservice(Context context, GetWSResonseListener listener, boolean silent) {
        this.context = context;
        this.listener = listener;
        this.silent = silent;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("sessionid", FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN"));
            conn.setRequestProperty("sessionUID", FunctionStack.getProfileId(context));
            conn.setRequestProperty("DEVICE_LOCALITY", FunctionStack.getSharedString(context, "DEVICE_LOCALITY"));
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(params[1]);
            writer.close();

            // getResponseCode sends the request and reads the status without throwing on 4xx/5xx,
            // unlike getInputStream, so error statuses reach the branch below.
            int code = conn.getResponseCode();
            if (!silent) Log.e("StartAsyncWebservice", code + " - " + params[0]);
            // Integer division gives the status class: 204/100 = 2 goes on to read the body, 302
            // returns "404", 503 returns "500".
            if (code / 100 != 2) {
                return code >= 500 ? "500" : "404";
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            isSuccess = true;
            return sb.toString();
        } catch (IOException e) {
            if (!silent) Log.e("StartAsyncWebservice", params[0] + " - " + e);
            return "404";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onRemoteCallComplete(result, isSuccess);
        }
    }
}
