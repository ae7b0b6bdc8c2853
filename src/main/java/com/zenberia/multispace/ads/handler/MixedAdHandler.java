/*
 * Runs the same scene-based ad flow on AdMobInterstitial objects. The three insert scenes start
 * mapped to AdMobIds values, which putUnitId can override. Each method resolves the scene's unit
 * id, bails out on a missing one, and delegates to the cached ad from getAd. Ready insert ads are
 * shown through a handler activity with the code "1001". This handler never displays banners.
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
import com.zenberia.multispace.ads.AdConfig.AdMobIds;
import com.zenberia.multispace.ads.interstitial.AdMobInterstitial;
import com.zenberia.multispace.ads.interstitial.BaseInterstitialAd;

import java.util.HashMap;

public class MixedAdHandler extends AbstractAdHandler {

    /**
     * A scene missing from this table makes loads fail and readiness checks return false.
     */
    private HashMap<String, String> unitIds = new HashMap<>();

    public MixedAdHandler() {
        // The main insert scene is mapped to mainBannerUnitId, so its insert ad and any banner
        // request for that scene share one cached AdMobInterstitial.
        unitIds.put(AdScenes.mainInsertScene, AdMobIds.mainBannerUnitId);
        unitIds.put(AdScenes.resumeInsertScene, AdMobIds.mainInsertUnitId);
        unitIds.put(AdScenes.vappSplashInsertScene, AdMobIds.backgroundInsertUnitId);
    }

    @Override
    public void loadInsertAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback) {
        String unitId = unitIds.get(scene);
        // Covers both an unmapped scene and an empty id; the callback is told of the failure.
        if (TextUtils.isEmpty(unitId)) {
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        BaseInterstitialAd insertAd = getAd(unitId, AdType.INSERT, scene);
        // preload runs on the cached instance, so a later isInsertReady for the same scene sees
        // the result of this load.
        insertAd.preload(context, loadAdCallback);
    }

    @Override
    public synchronized void putUnitId(String scene, Object o) {
        // A null or empty id is skipped, so the scene keeps its current mapping; any non-String
        // argument fails the cast.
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
        // Nothing is shown, and nothing reported, while the ad is still loading.
        if (insertAd.isReady()) {
            if (AdScenes.mainInsertScene.equals(scene)) {
                MainInsertAdHandlerActivity.launch(scene, unitId, "1001");
            } else {
                InsertAdHandlerActivity.launch(scene, unitId, "1001");
            }
        }
    }

    @Override
    public synchronized BaseInterstitialAd getAd(String unitId, AdType adType, String scene) {
        BaseInterstitialAd baseInterstitialAd = adInstances.get(unitId);
        if (baseInterstitialAd == null) {
            baseInterstitialAd = new AdMobInterstitial(adType, unitId, scene);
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
        // Banner readiness comes from isNativeAd, not isReady.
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
        // Registers the callback on the ad via setListener rather than starting a preload.
        ad.setListener(context, loadAdCallback);
    }

    @Override
    public BaseInterstitialAd createBannerAd(AdType adType, String scene) {
        return null;
    }

    @Override
    public boolean showBannerAd(Context context, String scene, ViewGroup viewGroup, AdMgr.BannerCallback bannerAdCallback) {
        return false;
    }
}
