package com.app.trendis;

import android.content.Intent;
import android.os.Looper;

import com.app.app_intro.Welcome2Activity;
import com.app.storage.FunctionStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.FeedServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        server = FeedServer.start(0, "IN");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Lets the splash's background tasks finish and returns the screen it starts. */
    static Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void freshInstallLooksUpTheCountryAndOpensTheWelcomePage() throws Exception {
        Robolectric.buildActivity(Welcome.class).setup();
        Intent next = nextScreen();

        assertEquals(Welcome2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("IN", FunctionStack.getSharedString(RuntimeEnvironment.getApplication(), "SELECTED_COUNTRY"));
    }
}
