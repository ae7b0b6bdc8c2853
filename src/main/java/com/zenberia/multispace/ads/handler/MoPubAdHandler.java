/*
 * Runs the scene-based ad flow on MoPubInterstitialAd objects with unit ids fixed at construction,
 * because putUnitId does nothing here. Loading needs two things from AdMgr: a finished SDK
 * initialization and a live activity registered for the scene. The resume scene shows its ad in
 * place, while the other scenes launch a handler activity with the code "1003". destroyAd tears
 * down a cached ad, and the banner methods are all inert.
 */
package com.zenberia.multispace.ads.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.ads.InsertAdHandlerActivity;
import com.zenberia.multispace.ads.MainInsertAdHandlerActivity;
import com.zenberia.multispace.ads.AdConfig.AdScenes;
import com.zenberia.multispace.ads.AdConfig.AdType;
import com.zenberia.multispace.ads.AdConfig.AppKeys;
import com.zenberia.multispace.ads.interstitial.BaseInterstitialAd;
import com.zenberia.multispace.ads.interstitial.MoPubInterstitialAd;
import com.zenberia.multispace.base.BaseActivity;

import java.util.HashMap;

public class MoPubAdHandler extends AbstractAdHandler {

    /**
     * Filled only by the constructor; mainBannerScene is mapped too, but only the insert methods
     * ever look ids up.
     */
    private HashMap<String, String> unitIds = new HashMap<>();

    public MoPubAdHandler() {
        unitIds.put(AdScenes.mainInsertScene, AppKeys.tertiaryKey);
        unitIds.put(AdScenes.resumeInsertScene, AppKeys.secondaryKey);
        unitIds.put(AdScenes.vappSplashInsertScene, AppKeys.primaryKey);
        unitIds.put(AdScenes.mainBannerScene, AppKeys.blankKey);
    }

    @Override
    public void loadInsertAd(final Context context, final String scene, AdMgr.InterstitialCallback loadAdCallback) {
        // Loads are refused until AdMgr reports MoPub initialization as finished; the callback is
        // told of the failure rather than waiting.
        if (!AdMgr.getInstance().isMoPubInitialized()) {
            Logger.w("AdMgr", "MoPub initialize Sdk not finish");
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        // MoPub interstitials are loaded against a live activity
        BaseActivity activity = AdMgr.getInstance().getActivity(scene);
        // A null or destroyed activity cannot host the load, so the stale entry for this unit id
        // and scene is dropped from AdMgr before reporting failure.
        if (activity == null || activity.getDestroyed()) {
            AdMgr.getInstance().removeActivity(unitId, scene);
            AdMgr.notifyFailed(loadAdCallback);
            return;
        }
        BaseInterstitialAd ad = getAd(unitId, AdType.INSERT, scene);
        // The preload receives the scene's activity, not the passed-in context.
        ad.preload(activity, loadAdCallback);
    }

    @Override
    public void putUnitId(String scene, Object o) {

    }

    @Override
    public void showInsertAd(Context context, String scene) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        // Both getAd calls return the same cached instance, so the readiness check and the show
        // act on one object.
        if (getAd(unitId, AdType.INSERT, scene).isReady()) {
            // The resume scene shows directly in the given context; the main scene and all others
            // go through their handler activities.
            if (AdScenes.resumeInsertScene.equals(scene)) {
                BaseInterstitialAd ad = getAd(unitId, AdType.INSERT, scene);
                ad.show(context);
            } else if (TextUtils.equals(scene, AdScenes.mainInsertScene)) {
                MainInsertAdHandlerActivity.launch(scene, unitId, "1003");
            } else {
                InsertAdHandlerActivity.launch(scene, unitId, "1003");
            }
        }
    }

    @Override
    public BaseInterstitialAd createBannerAd(AdType adType, String scene) {
        return null;
    }

    @Override
    public BaseInterstitialAd getAd(String unitId, AdType adType, String scene) {
        BaseInterstitialAd baseInterstitialAd = adInstances.get(unitId);
        if (baseInterstitialAd == null) {
            baseInterstitialAd = new MoPubInterstitialAd(adType, unitId, scene);
            adInstances.put(unitId, baseInterstitialAd);
        }
        return baseInterstitialAd;
    }

    @Override
    public boolean isInsertReady(String scene) {
        String unitId = unitIds.get(scene);
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        BaseInterstitialAd ad = getAd(unitId, AdType.INSERT, scene);
        return ad.isReady();
    }

    public void destroyAd(String unitId, AdType adType, String scene) {
        // The cast holds because this handler's getAd creates only MoPubInterstitialAd objects.
        // The lookup always passes INSERT; as the cache is keyed by unit id alone, the type only
        // matters if the id is not cached yet, in which case a fresh instance is created and then
        // destroyed.
        MoPubInterstitialAd ad = (MoPubInterstitialAd) getAd(unitId, AdType.INSERT, scene);
        Logger.d("AdMgr", "++++++++destroyAd posId=" + unitId + " scene=" + scene);
        ad.destroy();
    }

    @Override
    public void loadBannerAd(Context context, String scene, AdMgr.InterstitialCallback loadAdCallback) {

    }

    @Override
    public boolean isBannerReady(String scene) {
        return false;
    }

    @Override
    public boolean showBannerAd(Context context, String scene, ViewGroup viewGroup, AdMgr.BannerCallback bannerAdCallback) {
        return false;
    }
}
