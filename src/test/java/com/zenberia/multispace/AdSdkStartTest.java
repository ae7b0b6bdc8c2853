/*
 * Checks the ad SDK start and a cached interstitial's life. The SDKs must stay unstarted until
 * initSdk is called, a MoPub load must fail until that SDK's start report is delivered on the main
 * looper, and an AdMob interstitial must show once and expire. recordingInto turns load callbacks
 * into strings the tests assert on. The static fill switch on InterstitialAd decides whether AdMob
 * loads succeed and is turned off in finally, so later tests see no fill.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.ads.interstitial.AdMobInterstitial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The ad SDKs' start and the cached ad's life. Instrumenting the ad wrappers lets their clock be
 * the phone's, which a test moves on; it also gives these tests their own process (sandbox), where
 * nothing has started the SDKs yet; the tests that need that run before the one that starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenberia.multispace.ads.interstitial")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdSdkStartTest {

    /** A callback that adds each result to results. */
    static AdMgr.InterstitialCallback recordingInto(List<String> results) {
        // Results are appended in callback order, so index 0 is the first outcome reported.
        return new AdMgr.InterstitialCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };
    }

    @Test
    public void aHomeScreenLeftBeforeTheSdksStartDoesNotStartThem() {
        Phone.firstRunDone();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen is destroyed before any looper time passes, so work it delayed runs only
        // after it is gone; the SDKs must still be unstarted a second later.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AdMgr.getInstance().isInitialized());
    }

    @Test
    public void theSdksStartAndMoPubLoadsWaitForItsListener() {
        AdMgr ads = AdMgr.getInstance();
        // This holds only because no test sorted earlier by name has called initSdk.
        assertFalse(ads.isInitialized());
        ads.initSdk(Phone.app());
        assertTrue(ads.isInitialized());
        List<String> results = new ArrayList<>();
        // Provider 1003 answers at once, before any main-looper work has run.
        ads.getProvider("1003").loadInsertAd(Phone.app(), AdConfig.AdScenes.resumeInsertScene, recordingInto(results));
        assertEquals("failed", results.get(0));  // MoPub has not reported its start yet
        // Running the queued main-looper work delivers MoPub's start report, after which
        // isMoPubInitialized is true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isMoPubInitialized());
    }

    @Test
    public void aLoadedAdShowsOnceAndExpiresAfter55Minutes() {
        // Fill is a static switch shared by every test in this sandbox, hence the reset in
        // finally.
        InterstitialAd.setFill(true);
        try {
            AdMobInterstitial ad = new AdMobInterstitial(AdConfig.AdType.INSERT, "admob-unit", AdConfig.AdScenes.mainInsertScene);
            List<String> results = new ArrayList<>();
            ad.preload(Phone.app(), recordingInto(results));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("success", results.get(0));
            // A show consumes the ad: isReady turns false and a second show returns false until
            // another preload.
            assertTrue(ad.show(Phone.app()));
            assertFalse(ad.isReady());
            assertFalse(ad.show(Phone.app()));

            ad.preload(Phone.app(), recordingInto(results));
            // The ad is still ready 54 minutes after the second preload; one more minute makes 55
            // and it has expired, so the lifetime ends after 54 minutes and by 55.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(54));
            assertTrue(ad.isReady());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertFalse(ad.isReady());
            // An expired ad is refused rather than shown.
            assertFalse(ad.show(Phone.app()));
        } finally {
            InterstitialAd.setFill(false);
        }
    }
}
