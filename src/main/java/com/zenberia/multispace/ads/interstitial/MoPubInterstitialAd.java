/*
 * Manages one MoPub interstitial slot for INSERT scenes. preload() creates a MoPubInterstitial
 * bound to an Activity and loads it, and on success wraps it in a CachedInterstitial that show()
 * displays once and then forgets. A cached ad counts only while it is under 55 minutes old and the
 * SDK still reports it ready. The native ad object passes from the loader to the cache, and it is
 * destroyed in one of four places: destroy(), a replacing load, a load failure, or dismissal after
 * showing. The loading flag keeps requests from overlapping.
 */
package com.zenberia.multispace.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenberia.framework.utils.LogHelper.Logger;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.concurrent.TimeUnit;

public class MoPubInterstitialAd extends BaseInterstitialAd {

    private boolean loading = false;
    private CachedInterstitial cachedAd;
    private long lastLoadTime;
    private boolean pendingShow;

    public MoPubInterstitialAd(AdConfig.AdType adType, String adId, String scene) {
        // Cache size 3 is only reported through getCacheSize(). This class holds one cached ad.
        super(adType, adId, scene, 3);
        lastLoadTime = 0L;
        pendingShow = false;
    }

    /**
     * Shows at most once. The reference is dropped after show(); the shown ad is destroyed when it
     * is dismissed.
     */
    public boolean showCachedAd() {
        // isValid() also asks the SDK whether the ad is ready, so a fresh ad that the SDK no
        // longer reports as ready is not shown.
        if (cachedAd != null && cachedAd.isValid()) {
            cachedAd.getInterstitial().show();
            cachedAd = null;
            StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("mopub_main_insert_show"), adId, false);
            Logger.d("AdMgr", buildEventName("mopub_main_insert_show"));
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
        if (adType != AdConfig.AdType.INSERT) {
            return false;
        }
        if (showCachedAd()) {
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
    public void destroy() {
        // Nothing to release when no ad is cached. An ad that was already shown has left the cache
        // and is destroyed by its dismissal callback.
        if (cachedAd == null) {
            return;
        }
        Logger.w("AdMgr", "Destroy AD at scene=" + scene + " AdID=" + adId);
        cachedAd.release();
        cachedAd = null;
    }

    @Override
    public void removeBanner(Context context, View adLayoutView) {

    }

    @Override
    public void setBannerVisible(Context context, boolean visible) {

    }

    @Override
    public void preload(Context context, final AdMgr.InterstitialCallback callback) {
        // A non-INSERT slot and a load that is still running both return here without notifying
        // the callback.
        if (adType != AdConfig.AdType.INSERT || loading) {
            Logger.d("AdMgr", "preLoad mopub 已经在加载");
            return;
        }
        // A valid cached ad also returns without notifying the callback. The ad stays cached for
        // show().
        if (cachedAd != null && cachedAd.isValid()) {
            Logger.d("AdMgr", "preLoad mopub 已经有加载完成没显示");
            return;
        }

        // The context must be a BaseActivity. It is cast here to check getDestroyed() and cast to
        // Activity for the MoPubInterstitial constructor, so any other Context type throws
        // ClassCastException.
        if (context == null || ((BaseActivity)context).getDestroyed()) {
            Logger.d("AdMgr", "preLoad mopub activity is null");
            return;
        }

        // Set only after every early exit, so a call that is turned away never leaves the slot
        // marked as loading. Both result callbacks clear it.
        loading = true;
        StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("mopub_main_insert_loading"), adId, false);
        Logger.d("AdMgr", buildEventName("mopub_main_insert_loading"));

        // The listener uses this final local rather than the callback argument, so each callback
        // acts on the instance created by this call.
        final MoPubInterstitial loadingAd = new MoPubInterstitial((Activity)context, adId);
        loadingAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // cachedAd takes ownership of the loaded instance, and destroy() later releases
                // it. An expired ad that it replaces is released here.
                if (cachedAd != null) {
                    cachedAd.release();
                }
                // Creating the wrapper stamps the time that starts the 55-minute window.
                cachedAd = new CachedInterstitial(loadingAd);
                loading = false;

                StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("mopub_main_insert_done"), adId, false);
                Logger.d("AdMgr", buildEventName("mopub_main_insert_done"));

                AdMgr.notifySuccess(callback);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // A failed instance never reaches the cache, so it is destroyed here.
                loadingAd.destroy();
                loading = false;

                // With a null code the statistics event is skipped, but the callback below is
                // still notified.
                if (errorCode != null) {
                    StatisticsManager.getInstance().sendStatisticsWithParam("ad_preload_result", buildEventName("mopub_main_insert_failed"), String.valueOf(errorCode), false);
                }

                // Joins the error name and numeric code with no separator. A null code gives an
                // empty message.
                String errMsg = errorCode != null ? errorCode.toString() + errorCode.getIntCode() : "";
                Logger.d("AdMgr", buildEventName("mopub_main_insert_failed") + " errMsg=" + errMsg);
            
                AdMgr.notifyFailed(callback);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Logger.d("AdMgr", "===MoPub onInterstitialShown====");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                StatisticsManager.getInstance().sendStatisticsWithParam("ad_result", buildEventName("mopub_main_insert_click"), adId, false);
                Logger.d("AdMgr", buildEventName("mopub_main_insert_click"));
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Logger.d("AdMgr", "===MoPub onInterstitialDismissed====");
                // A shown ad is not cached any more, so it is released here.
                loadingAd.destroy();
            }
        });
        loadingAd.load();
    }

    private static class CachedInterstitial {
        MoPubInterstitial interstitial;
        long createdAt;

        public CachedInterstitial(MoPubInterstitial interstitial) {
            this.interstitial = interstitial;
            this.createdAt = System.currentTimeMillis();
        }

        public boolean isValid() {
            // Both conditions must hold: less than 3,300,000 ms since wrapping (a strict
            // comparison), and the SDK still reports the ad ready.
            return System.currentTimeMillis() - createdAt < TimeUnit.MINUTES.toMillis(55)
                    && interstitial.isReady();
        }

        public MoPubInterstitial getInterstitial() {
            return interstitial;
        }

        public void release() {
            // The null check and reset mean a second release() does nothing instead of destroying
            // twice.
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
        }
    }
}
