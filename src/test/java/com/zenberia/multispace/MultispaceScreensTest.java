/*
 * Drives the feedback, web page, rating prompt, free-trial and clean-recommendation screens under
 * Robolectric by building each activity, clicking its views or sending broadcasts, then checking
 * started intents, toasts, dialogs and saved preferences. Helpers register mail-capable apps in
 * the shadow package manager, open a feedback screen with text typed in, and advance the main
 * looper by simulated time so delayed work runs. Phone supplies installed apps and the queue of
 * started activities. Each nextStarted call removes one intent from that queue, so the assertions
 * read intents in the order the screens started them.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.feedback.FeedbackActivity;
import com.zenberia.multispace.subscription.SubscriptionPrefs;
import com.zenberia.multispace.ui.activity.FiveStarActivity;
import com.zenberia.multispace.ui.activity.FreeTrialActivity;
import com.zenberia.multispace.ui.activity.ShortCutInsertCleanRecommendActivity;
import com.zenberia.multispace.ui.activity.WebActivity;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.ui.widget.HintView;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.va.VappLoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, web pages, the rating prompt and the two screens that nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class MultispaceScreensTest {

    /**
     * 38 characters long, inside the 20 to 1000 range the feedback checks accept, so it passes
     * every text rule.
     */
    private static final String TEXT = "The clone of my chat app starts slowly";

    /**
     * Moves the main looper clock forward by ms and runs every task due by then; idle(0) runs only
     * what is already queued.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An app that can write mail. */
    private static void mailApp(String pkg) {
        // Gives the package a compose activity that answers SENDTO with a mailto scheme. Calling
        // this for a second package gives two matches, which is what makes the feedback screen
        // show a chooser.
        ComponentName compose = new ComponentName(pkg, pkg + ".Compose");
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(compose);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(compose, filter);
    }

    /**
     * setup takes the screen through create, start and resume before the editor is filled. The
     * contact field keeps whatever the screen put there, such as a saved contact.
     */
    private static FeedbackActivity feedback(String text) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editor)).setText(text);
        return screen;
    }

    /**
     * Sets the text again before each click so one screen can be reused for several attempts, as
     * the length test does.
     */
    private static void send(FeedbackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.editor)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void feedbackLeavesThroughTheOnlyMailAppOrTheOneChosenWithTheKeptContact() {
        FeedbackActivity first = feedback(TEXT);
        ((EditText) first.findViewById(R.id.editor_contact)).setText("me@example.org");
        // No mail app matches yet, so the send can only finish the screen. The contact is still
        // saved, and the next screen reads it back.
        send(first, TEXT);
        assertTrue(first.isFinishing());  // no mail app
        assertEquals("me@example.org", AppPrefs.getFeedbackContact());

        // With exactly one matching app the intent is addressed straight to that package, with no
        // chooser.
        mailApp("com.example.mailer");
        FeedbackActivity second = feedback(TEXT);
        assertEquals("me@example.org", ((EditText) second.findViewById(R.id.editor_contact)).getText().toString());
        send(second, TEXT);
        Intent mail = Phone.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("com.example.mailer", mail.getPackage());
        // The body is the feedback text, a blank line, then the contact.
        assertEquals(TEXT + "\n\nme@example.org", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Two matching apps now, so the send shows a dialog with one row per app instead of
        // starting anything.
        mailApp("com.example.other");
        send(feedback(TEXT), TEXT);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // The rows sit in the first child of the dialog's content view. The test expects row 1 to
        // start the second app registered.
        ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("com.example.other", Phone.nextStarted().getPackage());
    }

    @Test
    public void feedbackNeedsTheNetworkAndTwentyToAThousandCharacters() {
        // A mail app exists, so each refusal comes from the text or network checks and not from a
        // missing mail app.
        mailApp("com.example.mailer");
        FeedbackActivity screen = feedback("");
        // Blank input counts as empty. "Starts slowly" has 13 characters, 7 short of 20, hence the
        // 7 passed to feedback_lack_words. 1001 characters is one past the 1000 limit.
        String[] texts = {"   ", "Starts slowly", "x".repeat(1001)};
        // Refusal i is the toast expected for text i.
        String[] refusals = {screen.getString(R.string.empty_feedback), screen.getString(R.string.feedback_lack_words, 7),
                screen.getString(R.string.feedback_limit_words)};
        for (int i = 0; i < texts.length; i++) {
            send(screen, texts[i]);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // A null active network makes the screen see no connection, so even a valid text is
        // refused.
        shadowOf(Phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(screen, TEXT);
        assertEquals(screen.getString(R.string.network_send_error), ShadowToast.getTextOfLatestToast());
        // The queue was never drained after the loop, so null shows that none of the four attempts
        // started anything.
        assertNull(Phone.nextStarted());
    }

    @Test
    public void backWithUnsentFeedbackAsksFirstAndTheFacebookLinkOpens() {
        FeedbackActivity screen = feedback(TEXT);
        screen.findViewById(R.id.tv_facebook_join).performClick();
        assertTrue(Phone.nextStarted().getDataString().startsWith("https://www.facebook.com/"));
        // The editor still holds text, so back opens a confirmation instead of finishing at once.
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted before isFinishing is read.
        idle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWebPageShowsLoadingThenThePageOrAfterTenSecondsARetry() {
        Intent open = WebActivity.createIntent(WebActivity.URL_POLICY, "Privacy policy");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        HintView hint = page.findViewById(R.id.hint);
        // The URL comes from the intent and loads during setup.
        assertEquals(WebActivity.URL_POLICY, shadowOf(web).getLastLoadedUrl());
        // Child 0 of the HintView is the loading view.
        assertEquals(View.VISIBLE, hint.getChildAt(0).getVisibility());  // loading
        // No real page loads here, so the test reports the finish itself. Idling 10 seconds
        // afterwards shows the timeout does not bring the hint back once the page has finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, WebActivity.URL_POLICY);
        idle(10000);
        assertEquals(View.GONE, hint.getVisibility());

        WebActivity slow = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        HintView slowHint = slow.findViewById(R.id.hint);
        // This page never finishes, so after 10 seconds child 1 shows the error text and child 2
        // becomes the retry button.
        idle(10000);
        assertEquals(slow.getString(R.string.network_loading_error), ((TextView) slowHint.getChildAt(1)).getText().toString());
        TextView retry = (TextView) slowHint.getChildAt(2);
        assertEquals(slow.getString(R.string.re_load), retry.getText().toString());
        WebView slowWeb = slow.findViewById(R.id.webview);
        shadowOf(slowWeb).getWebViewClient().onReceivedError(slowWeb, -2, "offline", WebActivity.URL_POLICY);
        // Retry shows the loading view again, and a later finish hides the whole hint.
        retry.performClick();
        assertEquals(View.VISIBLE, slowHint.getChildAt(0).getVisibility());
        shadowOf(slowWeb).getWebViewClient().onPageFinished(slowWeb, WebActivity.URL_POLICY);
        assertEquals(View.GONE, slowHint.getVisibility());

        // An empty URL makes the screen finish without loading anything.
        WebActivity empty = Robolectric.buildActivity(WebActivity.class, WebActivity.createIntent("", "")).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aCloneClosedAfterTenVisitsBringsTheRatingPromptAndFiveStarsOpenTheStore() throws Exception {
        // The store package and ten visits meet the visit and store conditions that the prompt
        // check tests further down.
        Phone.install("com.android.vending", "Play Store", 1);
        for (int i = 0; i < 10; i++) AppPrefs.incrementEnterAppCount();
        MainActivity main = MultispaceMenusTest.home();
        DragGridView grid = main.findViewById(R.id.drag_grid_view);
        // Cell 0 is the Chat clone. Its tip shows while the launch is prepared.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(main.getString(R.string.app_installing, "Chat"), ((TextView) main.findViewById(R.id.tv_open_tips)).getText().toString());
        // The launch happens after background work, so this polls with real sleeps instead of
        // idling once.
        Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
        assertEquals(VappLoadingActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        // The finish broadcast, limited to this app's package, stands for the clone closing. About
        // 300 ms later the rating prompt is started.
        Phone.app().sendBroadcast(new Intent("com.tencent.mmn.app.FINISH_ACTIVITY").setPackage(Phone.app().getPackageName()));
        idle(300);
        Intent prompt = Phone.nextStarted();
        assertEquals(FiveStarActivity.class.getName(), prompt.getComponent().getClassName());
        idle(5000);  // AdMgr, which outlives this test, lets the next finish through again

        // The prompt is built from the exact intent that was started.
        FiveStarActivity five = Robolectric.buildActivity(FiveStarActivity.class, prompt).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertFalse(rating.findViewById(R.id.dialog_positive).isEnabled());  // no star yet
        ((RatingBar) rating.findViewById(R.id.dialog_rating)).setRating(5);
        // Five stars send the user to the store details page for the app's package, record the
        // rating as submitted and close the prompt.
        rating.findViewById(R.id.dialog_positive).performClick();
        assertTrue(Phone.nextStarted().getDataString().startsWith("market://details?id=com.tencent.mmn&"));
        assertTrue(AppPrefs.isFiveStarSubmit());
        assertTrue(five.isFinishing());
    }

    @Test
    public void aLowRatingLeadsToFeedbackAndTheHomeKeyClosesThePrompt() {
        FiveStarActivity five = Robolectric.buildActivity(FiveStarActivity.class).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating)).setRating(2);
        TextView submit = rating.findViewById(R.id.dialog_positive);
        assertEquals(five.getString(R.string.feedback_title), submit.getText().toString());
        submit.performClick();
        assertEquals(FeedbackActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        // Going to feedback does not count as submitting a rating.
        assertFalse(AppPrefs.isFiveStarSubmit());
        assertTrue(five.isFinishing());

        FiveStarActivity again = Robolectric.buildActivity(FiveStarActivity.class).setup().get();
        // The system-dialog broadcast with reason homekey closes the prompt once idling delivers
        // it.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(200);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theRatingPromptWaitsForTenVisitsTheIntervalThePlayStoreAndNoRatingYet() {
        // Nine visits is one short of ten.
        for (int i = 0; i < 9; i++) AppPrefs.incrementEnterAppCount();
        Phone.install("com.android.vending", "Play Store", 1);
        assertFalse(FiveStarActivity.shouldShowRatingPrompt());
        AppPrefs.incrementEnterAppCount();
        assertTrue(FiveStarActivity.shouldShowRatingPrompt());
        // Marks the prompt as shown just now, so the interval starts again.
        AppPrefs.setLastShowFiveStarTime();
        assertFalse(FiveStarActivity.shouldShowRatingPrompt());  // 7 days by default
        AppPrefs.setFiveStarIntervalDay(2);
        // Moving the saved time back a full two days through the raw key meets a two-day interval.
        SharedPrefs.put("key_last_show_five_star_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        assertTrue(FiveStarActivity.shouldShowRatingPrompt());
        // A submitted rating blocks the prompt whatever the counts are.
        AppPrefs.setFiveStarSubmit(true);
        assertFalse(FiveStarActivity.shouldShowRatingPrompt());
        AppPrefs.setFiveStarSubmit(false);
        // Without the store package installed there is nowhere to rate, so the prompt stays off.
        shadowOf(Phone.app().getPackageManager()).removePackage("com.android.vending");
        assertFalse(FiveStarActivity.shouldShowRatingPrompt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text measuring
    public void theFreeTrialScreenShowsItsOfferAndItsCloseButtonEndsIt() {
        // One close-ads event is recorded before the screen opens. Showing the offer resets it to
        // 0 and raises the free-trial count to 1.
        SubscriptionPrefs.incrementCloseAdsCount();
        FreeTrialActivity trial = Robolectric.buildActivity(FreeTrialActivity.class).setup().get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(trial.getString(R.string.subscribe), ((TextView) offer.findViewById(R.id.dialog_positive)).getText().toString());
        TextView message = offer.findViewById(R.id.dialog_message);
        // A layout no taller than the view means no line of the message is cut off.
        assertTrue(message.getLayout().getHeight() <= message.getHeight());  // the whole text shows
        assertEquals(1, SubscriptionPrefs.getFreeTrialCount());
        assertEquals(0, SubscriptionPrefs.getCloseAdsCount());
        offer.findViewById(R.id.dialog_close).performClick();
        assertFalse(offer.isShowing());
        assertTrue(trial.isFinishing());
    }

    @Test
    public void theCleanRecommendationShowsItsPictureAndOpensTheRecommendedApp() throws Exception {
        assertTrue(Robolectric.buildActivity(ShortCutInsertCleanRecommendActivity.class).setup().get().isFinishing());  // no picture yet
        Phone.install("com.example.clean", "Clean", 1);
        File picture = new File(Phone.app().getFilesDir(), "popup.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 60 PNG that the popup loads as its background.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image path and the JSON naming the package are stored under the same key, and the
        // popup reads both.
        AppPrefs.setRcmdCustomImgPath("icon_popup_shortcut", picture.getPath());
        AppPrefs.setRcmdCustomJsonData("icon_popup_shortcut", "{\"package_name\":\"com.example.clean\"}");
        ShortCutInsertCleanRecommendActivity popup = Robolectric.buildActivity(ShortCutInsertCleanRecommendActivity.class).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) popup.findViewById(R.id.iv_bg)).getDrawable()).getBitmap());
        popup.findViewById(R.id.btn_ad).performClick();
        // The button launches the recommended package's launcher activity, the .Main that
        // Phone.install registered.
        assertEquals(new ComponentName("com.example.clean", "com.example.clean.Main"), Phone.nextStarted().getComponent());
        assertTrue(popup.isFinishing());
    }
}
