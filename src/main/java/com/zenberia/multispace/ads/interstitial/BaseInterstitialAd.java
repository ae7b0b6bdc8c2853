/*
 * Common base for one ad slot defined by its type, unit id, scene and cache size. Subclasses
 * implement loading, readiness and display, and this class supplies shared helpers:
 * buildEventName() tags statistics events with the scene, and recordLoadTime() stores the current
 * time in AppPrefs.
 */
package com.zenberia.multispace.ads.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.config.AppPrefs;

public abstract class BaseInterstitialAd {
    protected String adId;
    protected AdConfig.AdType adType;
    protected String scene;
    /**
     * The only constructor overwrites this initializer, so the value always comes from the
     * subclass.
     */
    protected int cacheSize = 2;

    public BaseInterstitialAd(AdConfig.AdType adType, String adId, String scene, int cacheSize) {
        this.adId = adId;
        this.adType = adType;
        this.scene = scene;
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * Both subclasses call this right after a successful show, so the stored time marks the last
     * display rather than a load.
     */
    protected void recordLoadTime() {
        AppPrefs.setInsertAdTime(System.currentTimeMillis());
    }

    public String buildEventName(String event) {
        // Three underscores separate event and scene, e.g. event admob_insert_show with scene main
        // gives admob_insert_show___main.
        return event + "___" + scene;
    }

    public abstract boolean show(Context context);

    public abstract boolean bindView(Context context, View adLayoutView, boolean stateOk, AdMgr.SimpleAdCallback callback);

    public abstract void setListener(Context context, AdMgr.InterstitialCallback callback);


    /**
     * Default for slots without banner support: it reports failure through the callback when one
     * is given, and returns false.
     */
    public boolean showBanner(Context context, ViewGroup adLayoutView, AdMgr.BannerCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
        return false;
    }

    public abstract void destroy();

    public abstract void removeBanner(Context context, View adLayoutView);

    public abstract boolean isReady();

    public abstract void preload(Context context, AdMgr.InterstitialCallback callback);

    public abstract boolean isNativeAd();

    public abstract void setBannerVisible(Context context, boolean visible);


}
