/*
 * Wraps one AdMob interstitial slot. preload() builds an InterstitialAd and loads it, and on
 * success stores it in a timestamped CachedAd; show() displays that cached ad once and then drops
 * it. isReady(), preload() and showCachedAd() all read the shared cachedAd field, and all treat an
 * ad 55 minutes or older as absent, so the next preload replaces a stale ad. The loading flag
 * blocks a second request while one is running, and both result callbacks clear it. Statistics
 * events carry the scene suffix from buildEventName().
 */
package com.zenberia.multispace.ads.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenberia.framework.utils.LogHelper.Logger;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.util.statistics.FirebaseReporter;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

public class AdMobInterstitial extends BaseInterstitialAd {
    public static final int MAX_CACHED_ADS = 10;
    private boolean loading = false;
    private boolean bannerLoaded = false;
    private CachedAd cachedAd;

    public AdMobInterstitial(AdConfig.AdType adType, String adId, String scene) {
        // Passes 2 as the cache size. Only getCacheSize() reports it, since this class keeps a
        // single cachedAd.
        super(adType, adId, scene, 2);
    }

    public boolean showCachedAd() {
        // A null or expired cache returns false without touching the SDK, and nothing is shown.
        if (cachedAd != null && cachedAd.isValid()) {
            cachedAd.getInterstitial().show();
            // Cleared right after show() so the same ad cannot be shown twice. isReady() then
            // returns false until preload() stores a new one.
            cachedAd = null;
            StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("admob_insert_show"), adId, false);
            Logger.d("AdMgr", buildEventName("admob_insert_show"));
            // Only the main insert scene also reports a show_cache state to Firebase.
            if (scene.equals(AdConfig.AdScenes.mainInsertScene)) {
                FirebaseReporter.getInstance().logMainInsertState("show_cache");
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        return cachedAd != null && cachedAd.isValid();
    }

    @Override
    public boolean isNativeAd() {
        return false;
    }

    @Override
    public boolean show(Context context) {
        // Non-INSERT slots never show, which matches preload(): it never loads for them, so their
        // cache stays empty.
        if (adType != AdConfig.AdType.INSERT) {
            return false;
        }
        if (showCachedAd()) {
            // The insert-ad time in AppPrefs is written only after a successful show, never on
            // load.
            recordLoadTime();
            return true;
        }
        return false;
    }

    @Override
    public boolean bindView(Context context, View adLayoutView, boolean stateOk, AdMgr.SimpleAdCallback callback) {
        return false;
    }

    @Override
    public void setListener(Context context, AdMgr.InterstitialCallback callback) {

    }

    @Override
    public synchronized boolean showBanner(Context context, ViewGroup adLayoutView, AdMgr.BannerCallback callback) {
        // Returns true only for a BANNER slot while bannerLoaded is false. No view is added and
        // the callback is never invoked, unlike the base version, which reports failure.
        if (adType != AdConfig.AdType.BANNER) {
            return false;
        }
        if (bannerLoaded) {
            return false;
        }
        return true;
    }


    @Override
    public void destroy() {

    }

    @Override
    public void removeBanner(Context context, View adLayoutView) {

    }

    @Override
    public void setBannerVisible(Context context, boolean visible) {

    }

    @Override
    public synchronized void preload(Context context, final AdMgr.InterstitialCallback callback) {
        if (adType != AdConfig.AdType.INSERT) {
            return;
        }
        // A call made while a load is running returns silently, so its callback is not notified;
        // only the callback captured by the running request gets a result.
        if (loading) {
            return;
        }
        // A still-valid cached ad counts as success at once, with no new request.
        if (cachedAd != null && cachedAd.isValid()) {
            AdMgr.notifySuccess(callback);
            return;
        }
        // Set before the asynchronous load starts. onAdLoaded and onAdFailedToLoad both clear it,
        // so a later preload can try again.
        loading = true;
        Logger.d("AdMgr", buildEventName("admob_insert_loading"));
        StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("admob_insert_loading"), adId, false);

        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adId);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                // Wrapping stamps the current time, which starts the 55-minute validity window.
                cachedAd = new CachedAd(interstitial);
                loading = false;

                StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("admob_insert_done"), adId, false);
                Logger.d("AdMgr", buildEventName("admob_insert_done"));

                AdMgr.notifySuccess(callback);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;

                // The failure event records the error code where the other events record the ad
                // unit id.
                StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("admob_insert_failed"), String.valueOf(errorCode), false);
                Logger.w("AdMgr", buildEventName("admob_insert_failed") + " ErrorCode=" + errorCode);

                AdMgr.notifyFailed(callback);
            }

            @Override
            public void onAdClosed() {
                Logger.d("AdMgr", "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("admob_insert_click"), adId, false);
            }

        });

        // A default request with no extra options. loadAd returns at once, and the listener above
        // reports the outcome.
        AdRequest req = new AdRequest.Builder().build();
        interstitial.loadAd(req);
    }

    /**
     * 广告缓存
     */
    private static class CachedAd {
        InterstitialAd interstitial;
        long createdAt;

        public CachedAd(InterstitialAd interstitial) {
            this.interstitial = interstitial;
            this.createdAt = System.currentTimeMillis();
        }

        public boolean isValid() {
            // The comparison is strict against 3,300,000 ms: an ad cached at t=0 is valid at
            // 3,299,999 ms and expired at exactly 3,300,000 ms.
            return System.currentTimeMillis() - createdAt < TimeUnit.MINUTES.toMillis(55);
        }

        public InterstitialAd getInterstitial() {
            return interstitial;
        }
    }
}
