/*
 * Defines the shared contract for per-network ad handlers. Each handler loads, checks and shows
 * interstitial ("insert") ads and banner ads by scene name, accepts unit-id overrides through
 * putUnitId, and hands out cached ad objects through getAd. Subclasses share the adInstances
 * cache, and the base banner display only reports failure.
 */
package com.zenberia.multispace.ads.handler;

import android.content.Context;
import android.view.ViewGroup;

import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.ads.AdConfig.AdType;
import com.zenberia.multispace.ads.interstitial.BaseInterstitialAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractAdHandler {

    // one ad instance per unit id
    protected Map<String, BaseInterstitialAd> adInstances = new ConcurrentHashMap<>();

    public abstract void loadInsertAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback);

    public abstract void loadBannerAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback);

    public abstract void putUnitId(String scene, Object obj);

    public abstract void showInsertAd(Context context, String scene);

    /**
     * Default for handlers without banner support: notifies the callback's onFailed when one is
     * given and returns false, so callers get a failure signal without an override.
     */
    public boolean showBannerAd(Context context, String scene, ViewGroup rootView, AdMgr.BannerCallback bannerAdCallback) {
        if (bannerAdCallback != null) {
            bannerAdCallback.onFailed();
        }
        return false;
    }

    public abstract boolean isInsertReady(String scene);

    public abstract boolean isBannerReady(String scene);

    public abstract BaseInterstitialAd getAd(String unitId, AdType adType, String scene);

    public abstract BaseInterstitialAd createBannerAd(AdType adType, String scene);
}
