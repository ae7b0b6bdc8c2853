/*
 * Tests the feedback screen against a FeedbackServer that the test starts itself. Before each
 * test, the server's url is committed into the hider_prefs feedback_url setting, so the activity
 * sends to it; after each test the server is stopped. send builds the screen, checks the submit
 * button starts disabled, types the text and clicks submit. Sending finishes on a background
 * thread, so results are awaited with HiderPhone.waitFor.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.seltatra.hide.HiderPhone;
import com.seltatra.hide.net.feedback.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback goes to the feedback server that the test starts and points the setting at.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer();
        // commit writes synchronously, so the url is stored before any activity is built in the
        // test.
        app.getSharedPreferences("hider_prefs", Context.MODE_PRIVATE).edit().putString("feedback_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private FeedbackActivity send(String text) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With no text typed the submit button is disabled.
        assertFalse(feedback.submitButton.isEnabled());
        feedback.contentEdit.setText(text);
        feedback.submitButton.performClick();
        return feedback;
    }

    @Test
    public void sentFeedbackReachesTheServerAndTheScreenCloses() throws Exception {
        FeedbackActivity feedback = send("The lock works well");
        // The send completes off the main thread; waitFor idles the looper until the screen
        // finishes.
        HiderPhone.waitFor(feedback::isFinishing);
        assertEquals("feedback sent", ShadowToast.getTextOfLatestToast());
        assertEquals("The lock works well", server.received.get(0).get("content"));
        // Besides the content, each request carries a channel field with this fixed value, read
        // here from the server's first record.
        assertEquals("google_dualapplite", server.received.get(0).get("channel"));
    }

    @Test
    public void anAnswerOtherThan200ShowsTheFailureAndBringsTheButtonBack() throws Exception {
        // A single space enables the button, yet the server records nothing.
        FeedbackActivity feedback = send(" ");
        // The button is disabled while the send is under way; the failure re-enables it, which is
        // the condition waited on.
        assertFalse(feedback.submitButton.isEnabled());
        HiderPhone.waitFor(feedback.submitButton::isEnabled);
        assertEquals("send feedback failed", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void withNoNetworkNothingIsSent() {
        // A null active network makes the screen refuse before sending: the toast is shown at once
        // and the button stays enabled, so no waiting is needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FeedbackActivity feedback = send("hello");
        assertEquals("send feedback failed,no network", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.submitButton.isEnabled());
        assertTrue(server.received.isEmpty());
    }
}
