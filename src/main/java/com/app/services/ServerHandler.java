package com.app.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON POST for the background tasks (likes, feedback); one shared instance.
 */
public class ServerHandler {

    private static ServerHandler serverHandler;

    /**
     * Created on first use; synchronized so that two threads calling at the same moment cannot
     * each build an instance.
     */
    public static synchronized ServerHandler getServerHandlerInstance() {
        if (serverHandler == null) {
            serverHandler = new ServerHandler();
        }
        return serverHandler;
    }

    /**
     * POSTs jsonBody with the session headers and returns the reply body. An error status, or the
     * server not reached, throws IOException; the callers then keep a null result.
     */
    public String postToServer(String url, String jsonBody, String deviceLocality, String accessToken, String userId) throws IOException {
        // openConnection does not connect yet, so every request property below can still be set.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("sessionid", accessToken);
            conn.setRequestProperty("sessionUID", userId);
            conn.setRequestProperty("DEVICE_LOCALITY", deviceLocality);
            // Opening the output stream sends the request line and headers. Properties set after
            // this point would throw IllegalStateException.
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(jsonBody);
            writer.close();

            // getInputStream throws for a 4xx/5xx status.
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a reply spread over several lines comes back
                // joined into one line.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } finally {
            // Runs after a return and after a throw alike.
            conn.disconnect();
        }
    }
}
