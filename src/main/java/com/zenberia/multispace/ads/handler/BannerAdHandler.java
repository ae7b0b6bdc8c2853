/*
 * Runs the scene-based ad flow on FacebookInsertAd objects. Three insert scenes start mapped to
 * UnsetAdIds values, and putUnitId can replace them at runtime. Every public method first resolves
 * the scene's unit id and stops on a missing or empty one, either notifying failure or returning
 * false. Otherwise it takes the cached ad from getAd and delegates to it. Ready insert ads are
 * shown by launching a handler activity, and banners are drawn straight into the caller's view
 * group.
 */
package com.zenberia.multispace.ads.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.ads.InsertAdHandlerActivity;
import com.zenberia.multispace.ads.MainInsertAdHandlerActivity;
import com.zenberia.multispace.ads.AdConfig.AdScenes;
import com.zenberia.multispace.ads.AdConfig.AdType;
import com.zenberia.multispace.ads.AdConfig.UnsetAdIds;
import com.zenberia.multispace.ads.interstitial.BaseInterstitialAd;
import com.zenberia.multispace.ads.interstitial.FacebookInsertAd;

import java.util.HashMap;

public class BannerAdHandler extends AbstractAdHandler {

    /**
     * Scene-to-unit-id table; a scene absent from it yields null, which every method treats as "no
     * ad available".
     */
    private HashMap<String, String> unitIds = new HashMap<>();

    /**
     * Only these three scenes are mapped up front, so banner calls for any other scene fail until
     * putUnitId registers an id for it.
     */
    public BannerAdHandler() {
        unitIds.put(AdScenes.mainInsertScene, UnsetAdIds.unsetThirdId);
        unitIds.put(AdScenes.resumeInsertScene, UnsetAdIds.unsetSecondId);
        unitIds.put(AdScenes.vappSplashInsertScene, UnsetAdIds.unsetFirstId);
    }

    @Override
    public void loadInsertAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback) {
        String unitId = unitIds.get(scene);
        // TextUtils.isEmpty catches both an unmapped scene (null) and an empty id, so the callback
        // hears of the failure instead of the call hanging.
        if (TextUtils.isEmpty(unitId)) {
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        // getAd creates the ad on first use, so this preload runs on the same object that
        // isInsertReady and showInsertAd later query.
        BaseInterstitialAd insertAd = getAd(unitId, AdType.INSERT, scene);
        insertAd.preload(context, loadAdCallback);
    }

    @Override
    public synchronized void putUnitId(String scene, Object o) {
        String unitId = (String) o;
        if (!TextUtils.isEmpty(unitId)) {
            unitIds.put(scene, unitId);
        }
    }

    @Override
    public boolean isInsertReady(String scene) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        BaseInterstitialAd insertAd = getAd(unitId, AdType.INSERT, scene);
        return insertAd.isReady();
    }

    @Override
    public void showInsertAd(Context context, String scene) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) return;

        BaseInterstitialAd insertAd = getAd(unitId, AdType.INSERT, scene);
        // When the ad is not ready nothing happens and the caller gets no signal; otherwise the
        // main scene uses its own activity and every other scene the generic one, each given
        // scene, unit id and the fixed code "1002".
        if (insertAd.isReady()) {
            if (AdScenes.mainInsertScene.equals(scene)) {
                MainInsertAdHandlerActivity.launch(scene, unitId, "1002");
            } else {
                InsertAdHandlerActivity.launch(scene, unitId, "1002");
            }
        }
    }

    @Override
    public BaseInterstitialAd getAd(String unitId, AdType adType, String scene) {
        // The check-then-put means the first caller's adType decides the object: after
        // loadInsertAd for id X, loadBannerAd for X gets the same INSERT-typed instance back.
        BaseInterstitialAd baseInterstitialAd = adInstances.get(unitId);
        if (baseInterstitialAd == null) {
            baseInterstitialAd = new FacebookInsertAd(adType, unitId, scene);
            adInstances.put(unitId, baseInterstitialAd);
        }
        return baseInterstitialAd;
    }

    @Override
    public boolean isBannerReady(String scene) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        BaseInterstitialAd ad = getAd(unitId, AdType.BANNER, scene);
        // Banner readiness is answered by isNativeAd rather than isReady.
        return ad.isNativeAd();
    }

    @Override
    public void loadBannerAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        BaseInterstitialAd ad = getAd(unitId, AdType.BANNER, scene);
        // Unlike loadInsertAd, this passes the callback to setListener instead of calling preload.
        ad.setListener(context, loadAdCallback);
    }

    @Override
    public boolean showBannerAd(Context context, String scene, ViewGroup rootView, AdMgr.BannerCallback bannerAdCallback) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            if (bannerAdCallback != null) {
                bannerAdCallback.onFailed();
            }
            return false;
        }
        BaseInterstitialAd ad = getAd(unitId, AdType.BANNER, scene);
        return ad.showBanner(context, rootView, bannerAdCallback);
    }

    @Override
    public BaseInterstitialAd createBannerAd(AdType adType, String scene) {
        // Always null here; banner objects come from getAd instead.
        return null;
    }
}
