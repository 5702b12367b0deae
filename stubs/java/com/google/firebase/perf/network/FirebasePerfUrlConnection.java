// Stand-in for Firebase Performance's URL instrumentation, which can't be had here: it is not served. Measures nothing.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {
    /**
     * Returns the connection itself, unwrapped.
     */
    public static Object instrument(Object connection) {
        return connection;
    }

    // As on Android, where URLConnection.getContent() of a type with no content handler is the input stream.
    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
}
