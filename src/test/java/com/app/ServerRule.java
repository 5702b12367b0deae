package com.app;

import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.server.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in for a test and points the app at it through the proxy setting. */
public class ServerRule extends ExternalResource {

    private final String country;
    public FeedServer server;

    public ServerRule() {
        this("US");
    }

    public ServerRule(String country) {
        this.country = country;
    }

    @Override
    protected void before() throws Throwable {
        server = FeedServer.start(0, country);
        // The proxy is set only after the start, because the port is read back from the server
        // rather than chosen here.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        // The properties are cleared so that later tests do not send requests to a stopped server.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until background work has posted its results, for up to 10 s. */
    public static void settle(long millis) throws InterruptedException {
        // This always idles for the whole span, even when nothing is pending, one pass every 50
        // ms. With millis of 0 or less it idles not at all.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets background work finish and returns the next activity the app starts, or null. */
    public static Intent nextScreen() throws InterruptedException {
        // There are 100 tries with 100 ms sleeps, so about 10 s plus idle time. The first started
        // activity is returned at once.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }
}
