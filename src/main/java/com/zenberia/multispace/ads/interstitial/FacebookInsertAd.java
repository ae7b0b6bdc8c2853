/*
 * Wraps a Facebook Audience Network interstitial so that the ad framework can preload, check and
 * show it. preload starts at most one load at a time and arms a 25 s timeout on the main looper.
 * On success it caches the ad with its load time, and success or error cancels the timer. The
 * timeout clears the loading flag, marks timedOut and reports failure. isReady and show use the
 * cached ad only while it is under 55 minutes old, and a show consumes it. The banner and view
 * methods do little: showBanner returns true once for a BANNER instance, and the others are empty.
 */
package com.zenberia.multispace.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenberia.framework.utils.LogHelper;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.util.statistics.FirebaseReporter;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.TimeUnit;

public class FacebookInsertAd extends BaseInterstitialAd {
    /**
     * This value is in seconds and is multiplied by 1000 when the timeout is posted.
     */
    private static final int loadTimeoutSeconds = 25;

    /**
     * Holds at most one ad: onAdLoaded sets it and showCachedAd clears it.
     */
    private CachedInterstitial cachedAd;
    /**
     * Blocks a second preload while one is pending; onAdLoaded, onError and the timeout each clear
     * it.
     */
    boolean loading = false;
    /**
     * The timeout sets this flag so that a later onError for the same load does not log a second
     * failure event.
     */
    boolean timedOut = false;
    /**
     * Makes showBanner succeed only on its first call for this instance.
     */
    private boolean bannerLoaded = false;
    private boolean shown = false;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread called
     * preload.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One task instance is reused for every preload; each preload replaces its callback before
     * posting it.
     */
    private LoadTimeoutTask timeoutTask = new LoadTimeoutHandler(this);

    public FacebookInsertAd(AdConfig.AdType adType, String posId, String scene) {
        super(adType, posId, scene, 1);
    }


    @Override
    public boolean isNativeAd() {
        return false;
    }


    /**
     * Shows the cached ad and drops the reference so the same ad is never shown twice. A stale ad
     * is left in place and makes this return false. The show_cache state is reported only for the
     * main insert scene.
     */
    private boolean showCachedAd() {
        if (cachedAd != null && cachedAd.isFresh()) {
            cachedAd.getAd().show();
            cachedAd = null;
            StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("fb_main_insert_show"), adId, false);
            LogHelper.Logger.d("AdMgr", buildEventName("fb_main_insert_show"));

            if (scene.equals(AdConfig.AdScenes.mainInsertScene)) {
                FirebaseReporter.getInstance().logMainInsertState("show_cache");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return cachedAd != null && cachedAd.isFresh();
    }


    @Override
    public boolean show(Context context) {
        // An instance built for BANNER always refuses to show.
        if (adType != AdConfig.AdType.INSERT) {
            return false;
        }
        boolean shown = showCachedAd();
        if (shown) {
            // Only a successful show records the load time.
            recordLoadTime();
            return true;
        }
        return false;
    }

    /**
     * Callbacks reach this class only through preload and showBanner.
     */
    @Override
    public void setListener(Context context, AdMgr.InterstitialCallback callback) {

    }

    @Override
    public void preload(Context context, AdMgr.InterstitialCallback callback) {
        if (adType != AdConfig.AdType.INSERT) {
            return;
        }

        // A call made while a load is pending returns without using its callback, so only the
        // caller that started the load is notified.
        if (loading) {
            return;
        }
        // A fresh cached ad ends the call early, and the callback is not invoked.
        if (cachedAd != null && cachedAd.isFresh()) {
            return;
        }
        loading = true;
        // Resetting timedOut lets errors from this new load be logged.
        timedOut = false;
        LogHelper.Logger.d("AdMgr", buildEventName("fb_main_insert_loading"));
        StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("fb_main_insert_loading"), adId, false);

        // A new InterstitialAd is built for each load using adId from the base class.
        final InterstitialAd interstitialAd = new InterstitialAd(context, adId);


        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogHelper.Logger.d("AdMgr", "onInterstitialDismissed");
            }


            @Override
            public void onAdLoaded(Ad ad) {


                // Cancelling the timeout stops it from reporting failure for a load that
                // succeeded.
                loading = false;
                mainHandler.removeCallbacks(timeoutTask);
                // A stale ad that this one replaces is released.
                if (cachedAd != null) {
                    cachedAd.getAd().destroy();
                }
                cachedAd = new CachedInterstitial(interstitialAd);

                LogHelper.Logger.d("AdMgr", buildEventName("fb_main_insert_done"));
                StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("fb_main_insert_done"), adId, false);

                AdMgr.notifySuccess(callback);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;

                mainHandler.removeCallbacks(timeoutTask);

                // Only the failed ad is destroyed; the cache is left as it was, which is null or
                // stale because preload got past its checks.
                interstitialAd.destroy();

                // When the timeout has already logged this failure with code 999, only the
                // callback notification still happens.
                if (!timedOut) {
                    StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("fb_main_insert_failed"), String.valueOf(adError.getErrorCode()), false);
                    LogHelper.Logger.e("AdMgr", buildEventName("fb_main_insert_failed") + " Error code:" + adError.getErrorCode() + " Error:" + adError.getErrorMessage() + " posId=" + adId);
                }

                AdMgr.notifyFailed(callback);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogHelper.Logger.d("AdMgr", buildEventName("fb_main_insert_click"));
                StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("fb_main_insert_click"), adId, false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();

        // The callback is stored on the shared task before it is posted, so the timeout reports to
        // this preload's caller.
        timeoutTask.setCallback(callback);
        // 25 × 1000 gives a 25 000 ms delay.
        mainHandler.postDelayed(timeoutTask, loadTimeoutSeconds * 1000);
    }

    @Override
    public synchronized boolean showBanner(Context context, ViewGroup adPosition, AdMgr.BannerCallback callback) {
        // Synchronized so that two threads cannot both see bannerLoaded as false. It returns true
        // only on the first call on a BANNER instance and adds nothing to adPosition.
        if (adType != AdConfig.AdType.BANNER) {
            return false;
        }

        if (bannerLoaded) {
            return false;
        }
        bannerLoaded = true;

        return true;
    }

    @Override
    public void removeBanner(Context context, View banner) {

    }

    @Override
    public void setBannerVisible(Context context, boolean visible) {

    }

    @Override
    public boolean bindView(Context context, View contentView, boolean reset, AdMgr.SimpleAdCallback listener) {
        return false;
    }

    @Override
    public void destroy() {

    }

    /**
     * Holds the callback for the timeout; its own run method does nothing, and LoadTimeoutHandler
     * supplies the behavior.
     */
    class LoadTimeoutTask implements Runnable {

        AdMgr.InterstitialCallback callback;
        AdMgr.BannerCallback adPosition;

        public void setAdPosition(AdMgr.BannerCallback adPosition) {
            this.adPosition = adPosition;
        }

        public void setCallback(AdMgr.InterstitialCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
        }
    }

    // Reports a failed preload when the ad does not load in time.
    class LoadTimeoutHandler extends LoadTimeoutTask {
        /**
         * The outer instance whose loading and timedOut flags the timeout updates.
         */
        final FacebookInsertAd owner;

        LoadTimeoutHandler(FacebookInsertAd owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.loading = false;
            owner.timedOut = true;

            // Drops any other pending post of this same task from the handler.
            owner.mainHandler.removeCallbacks(this);

            AdMgr.notifyFailed(callback);
            // Timeouts are reported with error code 999, which matches the internet timeout log
            // below.
            StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("fb_main_insert_failed"), String.valueOf(999), false);
            LogHelper.Logger.d("AdMgr",
                    buildEventName("fb_main_insert_failed") + " Error code: 999 internet timeout!");
        }
    }

    /**
     * Pairs a loaded ad with its load timestamp so its freshness can be checked.
     */
    private static class CachedInterstitial {
        InterstitialAd ad;
        long loadedAt;

        public CachedInterstitial(InterstitialAd ad) {
            this.ad = ad;
            // The timestamp comes from the wall clock, so a change to the device clock shifts when
            // the ad counts as fresh.
            this.loadedAt = System.currentTimeMillis();
        }

        /**
         * An ad loaded at time t stays fresh until t + 55 min (3 300 000 ms). From then on,
         * isReady and show treat it as absent.
         */
        public boolean isFresh() {
            return (System.currentTimeMillis() - loadedAt) < TimeUnit.MINUTES.toMillis(55);
        }

        public InterstitialAd getAd() {
            return ad;
        }

        public void destroyAd() {
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
        }
    }
}
