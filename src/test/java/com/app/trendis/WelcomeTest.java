package com.app.trendis;

import android.content.Intent;

import com.app.ServerRule;

import com.app.app_intro.Welcome2Activity;
import com.app.storage.FunctionStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Rule
    public ServerRule server = new ServerRule("IN");

    @Test
    public void freshInstallLooksUpTheCountryAndOpensTheWelcomePage() throws Exception {
        Robolectric.buildActivity(Welcome.class).setup();
        Intent next = ServerRule.nextScreen();

        assertEquals(Welcome2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("IN", FunctionStack.getSharedString(RuntimeEnvironment.getApplication(), "SELECTED_COUNTRY"));
    }
}
