/*
 * Tests the hider's ads and its ad-free purchase on the home and splash screens, plus the parsing
 * of ad configs and the ratio frame. configure sets the remote config server's values, moves the
 * clock an hour and re-inits RemoteConfig, so each test runs with its own ad_configs. start builds
 * an activity and idles a second so posted ad and billing callbacks finish. logged searches
 * ShadowLog by exact message. Ad fill, billing and the remote config are shared state, so the
 * @After method resets all of them: otherwise one test's fill or purchase would leak into the
 * next.
 */
package com.seltatra.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.view.View.MeasureSpec;
import android.widget.TextView;


import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.billing.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltatra.ads.commons2.AdRemoteConfigsCommon;
import com.seltatra.ads.commons2.AdsGate;
import com.seltatra.ads.commons2.view.widget.RatioFrameLayout;
import com.seltatra.hide.bean.AdItem;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.ProtectItem;
import com.seltatra.hide.manager.AdCardStore;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.acitivity.SplashActivity;
import com.seltatra.remoteconfig.RemoteConfig;
import org.robolectric.shadows.ShadowSystemClock;
import com.tencent.mmn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lib.core.app.manager.PurchaseManager;

/**
 * The hider's ads and its ad-free purchase, on the ad and billing stand-ins: no ad fills and
 * nothing is owned unless a test's own call says so.
 */
@RunWith(RobolectricTestRunner.class)
public class HiderAdsTest {
    /**
     * Each ad entry reads network->ad kind->unit id. Only the native card entry becomes a
     * home-screen card; the banner entry adds nothing to the footer count.
     */
    private static final String CARD_ADS = "{\"MAIN_BOARD_CARD_AD\":{\"ads\":[\"admob->main_board_native_card_ad->card-unit\","
            + "\"admob->banner_ad->banner-unit\"]}}";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void backToNoFillAndUnpaid() {
        // Resetting fill and billing, then reloading purchases, brings PurchaseManager's owned
        // state back to unpaid before the config is emptied.
        AdLoader.setFill(false);
        InterstitialAd.setFill(false);
        BillingClient.reset();
        PurchaseManager.loadPurchases(app, () -> { }, () -> { });
        // An empty config leaves no ad types, so a following test sees ads only if it configures
        // them itself.
        configure(Collections.emptyMap());
    }

    private static void idle() {
        // idleFor also runs tasks posted with delays up to one second, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The remote config server's values, made current as the splash screen does.
     */
    private void configure(Map<String, String> values) {
        FirebaseRemoteConfig.setServerValues(values);
        // The app's own start has fetched already: the hider's fetch takes new values only an hour on.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // init reads the server values set above; the idle that follows lets its completion run on
        // the main looper.
        RemoteConfig.getInstance().init(app, () -> { });
        idle();
    }

    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> screen) {
        // setup drives the activity through create, start and resume, and the idle then runs work
        // those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    private static boolean logged(String tag, String msg) {
        // Only an exact message match counts; a log line that merely contains msg does not.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adCardsAndTheFooterAdShowUntilTheAppIsAdFreeWhenNoAdLoadsOrShows() {
        // The replace appends a second type: "...banner-unit\"]}}" becomes
        // "...banner-unit\"]},\"OPEN_APP_SPLASH_AD\":{...}}", so both card and app-open ads are
        // configured.
        configure(Map.of("ad_configs", CARD_ADS.replace("}}", "},\"OPEN_APP_SPLASH_AD\":{\"ads\":[\"admob->splash_interstitial_ad->open-unit\"]}}")));
        AdLoader.setFill(true);
        start(MainActivity.class);  // the first home screen loads the store's cards
        // AdCardStore is a singleton, so the card loaded by the first home screen is the very
        // object the second home screen must show.
        AdItem card = AdCardStore.getInstance().getCards().get(0);
        assertEquals("Test Ad", card.getName());
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity home = controller.get();
        List<LauncherItem> items = home.guestAdapter.getItems();
        // Position 0 is always the protection tile; the ad card follows it at position 1 as the
        // same instance.
        assertTrue(items.get(0) instanceof ProtectItem);
        assertSame(card, items.get(1));
        // the footer's ad; the banner unit is no native card
        assertEquals(1, home.nativeAdsList.getAdapter().getItemCount());
        assertEquals("Test Ad", ((TextView) home.nativeAdsList.findViewById(R.id.native_ad_headline)).getText().toString());

        BillingClient.setAvailable(true);
        BillingClient.setPurchase(PurchaseManager.NO_ADS);
        // The purchase is set before loading, so this load marks the app ad-free; the idle lets
        // the load's callbacks finish.
        PurchaseManager.loadPurchases(app, () -> { }, () -> { });
        idle();
        // Interstitials now fill and the log is cleared. Any ad shown from here on, during the
        // resume or the later start, would leave an AdMob log line.
        InterstitialAd.setFill(true);
        ShadowLog.clear();
        // The resume alone removes the existing card and empties the footer, without building a
        // new screen.
        controller.pause().resume();
        assertFalse(home.guestAdapter.getItems().contains(card));
        assertEquals(0, home.nativeAdsList.getAdapter().getItemCount());
        // An ad-free home screen loads no card, footer or app-open ad, and shows none.
        AdCardStore.getInstance().getCards().clear();
        MainActivity adFree = start(MainActivity.class).get();
        assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
        assertEquals(0, adFree.nativeAdsList.getAdapter().getItemCount());
    }

    @Test
    public void anAppOpenAdLoadsOnTheHomeScreenAndShowsAfterTheNextSplash() {
        configure(Map.of("ad_configs", "{\"OPEN_APP_SPLASH_AD\":{\"ads\":[\"admob->splash_interstitial_ad->open-unit\"]}}"));
        start(MainActivity.class);
        // Without fill the splash screen has no loaded app-open ad.
        assertFalse(start(SplashActivity.class).get().adLoaded);

        InterstitialAd.setFill(true);
        // This home screen, started with fill on, is the one that loads the app-open ad the next
        // splash reports as loaded.
        ActivityController<MainActivity> home = start(MainActivity.class);
        // Clearing first lets the next-started check see only what the splash screen starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(start(SplashActivity.class).get().adLoaded);
        // With the ad's answer in too, the splash screen still opens the home screen only once.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // null means the splash started the home screen exactly once, even with the ad's answer
        // also arriving.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(logged("AdMob", "show open-unit"));
        home.pause().resume();
        // The ad is shown when the home screen resumes, not while the splash screen is up.
        assertTrue(logged("AdMob", "show open-unit"));
    }

    @Test
    public void onlyAnOwnedPurchaseMakesTheAppAdFreeAndRemoveAdsStaysUnpaid() {
        // Billing unavailable: the splash screen hears the failure.
        start(SplashActivity.class);
        // Billing starts unavailable after the reset, so the splash screen's purchase load reports
        // failure and the app stays with ads.
        assertTrue(logged(SplashActivity.TAG, "load purchase fail"));
        assertFalse(AdsGate.isAdFree(app));

        BillingClient.setAvailable(true);
        start(SplashActivity.class);
        assertTrue(logged(SplashActivity.TAG, "load purchase succ"));
        MainActivity home = start(MainActivity.class).get();
        // Choosing the no-ads menu item starts a purchase flow; with nothing purchased, billing
        // logs "no purchase" and the app stays with ads.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_no_ads));
        idle();
        assertTrue(logged("Billing", "purchase " + PurchaseManager.NO_ADS + ": no purchase"));
        assertFalse(AdsGate.isAdFree(app));

        BillingClient.setPurchase(PurchaseManager.NO_ADS);
        // No further load is called: setting the purchase on billing and idling is enough for
        // AdsGate to report ad-free.
        idle();
        assertTrue(AdsGate.isAdFree(app));
        // Billing lost: nothing counts as owned.
        BillingClient.setAvailable(false);
        // A new splash screen reloads purchases against unavailable billing, which clears the
        // ad-free state again.
        start(SplashActivity.class);
        assertFalse(AdsGate.isAdFree(app));
    }

    @Test
    public void adConfigsComeFromTheRemoteConfig() {
        AdRemoteConfigsCommon configs = new AdRemoteConfigsCommon();
        ArrayList<Pair<String, String>> none = new ArrayList<>();
        // With no ad_configs entry for the type, getAdPairs hands back the default list itself,
        // not a copy.
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE, none));

        // Of four entries only u1 survives: u2 has an unknown ad kind, u3 an unknown network, and
        // u4 has no arrows at all. splash_count is set to a non-number.
        configure(Map.of("ad_configs", "{\"MAIN_BOARD_CARD_AD\":{\"frequency\":\"3\",\"ads\":["
                + "\"admob->main_board_native_card_ad->u1\",\"admob->unknown->u2\",\"nobody->banner_ad->u3\",\"u4\"]},"
                + "\"OPEN_APP_SPLASH_AD\":{}}", "splash_count", "x"));
        List<Pair<String, String>> pairs = configs.getAdPairs(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE, none);
        // A surviving entry maps its kind to the card-native class name, paired with its unit id.
        assertEquals(List.of(new Pair<>("com.seltatra.ads.admob2.AdAdmobCardNative", "u1")), pairs);
        // A type with no ads list, or none at all, gives the default.
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.OPEN_APP_SPLASH_AD_TYPE, none));
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.OPEN_ALBUM_AD_TYPE, none));
        assertEquals("3", configs.getFrequency(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE));
        // A missing type gives an empty frequency string rather than null.
        assertEquals("", configs.getFrequency(AdRemoteConfigsCommon.OPEN_ALBUM_AD_TYPE));
        // "x" is not an integer, so getIntConfig falls back to the default 7.
        assertEquals(7, configs.getIntConfig("splash_count", 7));
    }

    @Test
    public void aRatioFrameDerivesTheSideThatIsNotExact() {
        RatioFrameLayout frame = new RatioFrameLayout(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.layout_ratio, "1.5").build());
        frame.setPadding(0, 10, 0, 10);
        // With width exactly 300 and ratio 1.5, the content height is 300 / 1.5 = 200, plus 10 +
        // 10 padding, which gives 220.
        frame.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(220, frame.getMeasuredHeight());
        // With height exactly 100, the content is 100 - 20 = 80 high, so the width is 80 * 1.5 =
        // 120 with no side padding, within the 500 at-most bound.
        frame.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        assertEquals(120, frame.getMeasuredWidth());
    }
}
