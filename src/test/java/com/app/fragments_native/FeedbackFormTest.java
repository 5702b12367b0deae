/*
 * Drives the feedback screen under Robolectric. Each test fills the subject, email and message
 * fields, clicks send, then checks what the stub server stored under "feedback", the latest toast,
 * and the field errors and contents. setUp builds a fresh activity before each test, and one test
 * stops the ServerRule server to make the request fail.
 */
package com.app.fragments_native;

import android.net.ConnectivityManager;
import android.widget.EditText;

import com.app.ServerRule;
import com.app.trendis.FeedbackActivity;
import com.app.trendis.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The feedback form: its checks, and the feedback posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

    @Rule
    public ServerRule server = new ServerRule();
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity screen;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so its views exist. The
        // controller is kept so a test can later pause, stop and destroy this same activity.
        controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        screen = controller.get();
    }

    private EditText field(int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Fills all three fields and clicks send, then waits in up to 100 steps of settle(100) while
     * the button is disabled. When validation rejects the form, the button never goes off and the
     * loop ends at once.
     */
    private void send(String subject, String email, String message) throws Exception {
        field(R.id.editTextName).setText(subject);
        field(R.id.editTextAutoEmail).setText(email);
        field(R.id.editFeedBack).setText(message);
        screen.findViewById(R.id.btnSendFeedback).performClick();
        // the button stays off while the feedback is on its way
        for (int i = 0; i < 100 && !screen.findViewById(R.id.btnSendFeedback).isEnabled(); i++) ServerRule.settle(100);
    }

    @Test
    public void feedbackIsPostedAndTheFormCleared() throws Exception {
        send("Videos", "reader@example.com", "Please add more cricket videos.");

        // The first post is read back under the key "1". A size of 1 shows that one click sent
        // exactly one post.
        Map<String, String> stored = server.server.stored("feedback");
        assertEquals(1, stored.size());
        JSONObject posted = new JSONObject(stored.get("1"));
        assertEquals("Videos", posted.getString("subject"));
        assertEquals("reader@example.com", posted.getString("email"));
        assertEquals("Please add more cricket videos.", posted.getString("message"));
        assertEquals("AndroidApp", posted.getString("source"));
        assertTrue(posted.has("appVersion"));
        assertEquals("Thanks for submitting you valuable feedback's.", ShadowToast.getTextOfLatestToast());
        // After the thanks toast, the subject and message are emptied. The email field is not
        // checked.
        assertEquals("", field(R.id.editTextName).getText().toString());
        assertEquals("", field(R.id.editFeedBack).getText().toString());
    }

    @Test
    public void eachFieldIsCheckedInTurnAndNothingIsSent() throws Exception {
        // Each call fills the field the previous call failed on, so the errors come in the order
        // subject, email, email format, message. The subject error clears once the subject is
        // filled. "reader@mail" is rejected as an invalid address.
        send("", "reader@example.com", "Hi");
        assertEquals("Subject missing!", field(R.id.editTextName).getError());
        assertEquals("Please enter text before send.", ShadowToast.getTextOfLatestToast());
        send("Videos", "", "Hi");
        assertNull(field(R.id.editTextName).getError());
        assertEquals("Email missing!", field(R.id.editTextAutoEmail).getError());
        send("Videos", "reader@mail", "Hi");
        assertEquals("Invalid Email", field(R.id.editTextAutoEmail).getError());
        send("Videos", "reader@example.com", "");
        assertEquals("Feedback's missing!", field(R.id.editFeedBack).getError());
        assertTrue(server.server.stored("feedback").isEmpty());
    }

    @Test
    public void offlineOrWithoutTheServerNoThanksAreGiven() throws Exception {
        // With no active network nothing is sent: no toast is shown and the form keeps its text.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        send("Videos", "reader@example.com", "Hi");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Videos", field(R.id.editTextName).getText().toString());

        // With the network back but the server stopped, the request fails. No thanks are shown,
        // the button comes back on and the message is kept.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        server.server.stop();
        send("Videos", "reader@example.com", "Hi");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btnSendFeedback).isEnabled());
        assertEquals("Hi", field(R.id.editFeedBack).getText().toString());
    }

    @Test
    public void theFeedbackStillGoesWhenTheUserLeavesWhileItIsSent() throws Exception {
        field(R.id.editTextName).setText("Videos");
        field(R.id.editTextAutoEmail).setText("reader@example.com");
        field(R.id.editFeedBack).setText("Please add more cricket videos.");
        screen.findViewById(R.id.btnSendFeedback).performClick();
        // The activity is destroyed right after the click, while the post is still under way.
        controller.pause().stop().destroy();
        // Polls with real sleeps, up to 100 of 100 ms, until the post is stored. The extra settle
        // lets late callbacks run before checking that the destroyed screen showed no toast.
        for (int i = 0; i < 100 && server.server.stored("feedback").isEmpty(); i++) Thread.sleep(100);
        ServerRule.settle(500);
        assertEquals(1, server.server.stored("feedback").size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
