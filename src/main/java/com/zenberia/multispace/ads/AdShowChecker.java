/*
 * Gatekeeps interstitial ads. It pushes stored ad unit IDs into AdConfig static fields and into
 * the providers registered as "1001" and "1002". It decides whether loading or showing is allowed
 * from install age, VIP status, a global interval since the last interstitial, and the
 * per-placement AdCache config. recordInsertShown must run after each show, because both the
 * global and the per-placement interval checks measure from the timestamps it writes.
 */
package com.zenberia.multispace.ads;

import android.text.TextUtils;

import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.base.AppInstallState;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.ads.handler.AbstractAdHandler;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.util.pref.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdShowChecker {

    private static final String LOG_TAG = "AdMgr";

    /**
     * Re-applies persisted IDs through applyAdIdValue, which skips empty values; "ads_id_app" is
     * not in this list and is not restored here.
     */
    public static void preloadAdIds() {
        List<String> sList = new ArrayList<String>();
        sList.add("ads_id_main_insert");
        sList.add("ads_id_resume_insert");
        sList.add("ads_id_vapp_splash_insert");

        sList.add("ads_id_main_insert_fb");
        sList.add("ads_id_vapp_splash_insert_fb");
        sList.add("ads_id_resume_insert_fb");

        for (int i = 0; i < sList.size(); i++) {
            String key = sList.get(i).toString();
            String value = SharedPrefs.getString(key, "");
            applyAdIdValue(key, value);
            Logger.info(LOG_TAG, "key=" + key + " v=" + value);
        }
    }

    public static boolean isNewUserPeriod() {

        // With no stored value the default is 10 minutes after install.
        return (System.currentTimeMillis() - AppInstallState.getInstallTime()) < TimeUnit.MINUTES.toMillis(AppPrefs.getNewUserAdAvoidTime(10));
    }

    public static boolean isCloudRefreshDue() {
        // The comparison is strict: with a 30-minute interval, a last insert 45 minutes ago gives
        // 45 > 30, so true, while exactly 30 minutes gives false.
        return (System.currentTimeMillis() - AppPrefs.getInsertAdTime()) > TimeUnit.MINUTES.toMillis(AppPrefs.getInsertAdInterval());
    }

    public static void recordInsertShown(String placement) {
        // Maps scene names to the AdCache last-time keys; other placements update only the global
        // timestamp below.
        if (AdConfig.AdScenes.mainInsertScene.equals(placement)) {
            AdCache.saveLastShowTime("key_main_insert", System.currentTimeMillis());
        } else if (AdConfig.AdScenes.resumeInsertScene.equals(placement)) {
            AdCache.saveLastShowTime("key_resume_insert", System.currentTimeMillis());
        } else if (AdConfig.AdScenes.vappSplashInsertScene.equals(placement)) {
            AdCache.saveLastShowTime("key_vapp_splash_insert", System.currentTimeMillis());
        }
        // Written for every placement, including unmapped ones, so any recorded show restarts the
        // global interval used by canShowInsertAd.
        AppPrefs.setInsertAdTime(System.currentTimeMillis());
    }

    /**
     * Applies the same checks as canShowInsertAd without the global interval and without logging;
     * placeKey serves as both the config key and the last-show-time key.
     */
    public static boolean isPlacementAllowed(String placeKey) {
        if (isNewUserPeriod()) {
            return false;
        }

        AdCache.PlacementConfig config = AdCache.getPlacementConfig(placeKey);

        if (!config.isShow) {
            return false;
        }

        if (config.isInNewUserAvoidWindow()) {
            return false;
        }

        if (config.isInShowInterval(placeKey)) {
            return false;
        }

        return true;
    }

    /**
     * Persisting before applying lets preloadAdIds restore the same value later.
     */
    public static void savePlacementId(String key, String actualId) {
        SharedPrefs.putString(key, actualId);
        applyAdIdValue(key, actualId);

    }

    public static boolean canLoadAds() {
        if (isNewUserPeriod()) {
            Logger.info(LOG_TAG, "新用户不加载广告");
            return false;
        }
        if (AdManager.getInstance().isVip()) {
            Logger.info(LOG_TAG, "VIP不加载广告");
            return false;
        }
        // The default is false, so loading stays off until a true value is stored.
        if (!AppPrefs.getMainBannerEnable(false)) {
            Logger.info(LOG_TAG, "云控配置为关");
            return false;
        }
        return true;
    }

    public static boolean canShowInsertAd(String placement) {
        if (isNewUserPeriod()) {
            Logger.info(LOG_TAG, "全局配置屏蔽新用户,不显示广告");
            return false;
        }
        // Only "key_background_insert" bypasses the global interval; every other placement must
        // also be past it.
        if (!TextUtils.equals(placement, "key_background_insert") && !isCloudRefreshDue()) {
            Logger.info(LOG_TAG, "全局配置插屏广告间隔时间,不显示广告");
            return false;
        }
        AdCache.PlacementConfig  config = AdCache.getPlacementConfig(placement);
        if (!config.isShow) {
            Logger.info(LOG_TAG, "插屏广告配置不显示广告");
            return false;
        }
        if (config.isInNewUserAvoidWindow()) {
            Logger.info(LOG_TAG, "自身广告屏蔽新用户时间, 不显示广告");
            return false;
        }
        // The per-placement interval only counts shows when placement equals the key
        // recordInsertShown saved under, such as "key_main_insert".
        if (config.isInShowInterval(placement)) {
            Logger.info(LOG_TAG, "自身广告间隔时间之内, 不显示广告");
            return false;
        }
        return true;
    }

    public static void applyAdIdValue(String key, String v) {
        // Null or empty values return early, so earlier IDs stay in place.
        if (TextUtils.isEmpty(v)) {
            return;
        }
        AbstractAdHandler admobProvider = AdMgr.getInstance().getProvider("1001");
        AbstractAdHandler fbProvider = AdMgr.getInstance().getProvider("1002");
        // Each known key sets one AdConfig field and pushes it to the provider for the matching
        // scene. A missing provider only skips the push, not the field update, and unknown keys
        // are ignored.
        switch (key) {
            case "ads_id_app":
                AdConfig.AdMobIds.appUnitId = v;
                break;
            case "ads_id_main_insert":
                AdConfig.AdMobIds.mainBannerUnitId = v;
                if (admobProvider != null) {
                    admobProvider.putUnitId(AdConfig.AdScenes.mainInsertScene, AdConfig.AdMobIds.mainBannerUnitId);
                }
                break;
            case "ads_id_vapp_splash_insert":
                AdConfig.AdMobIds.backgroundInsertUnitId = v;
                if (admobProvider != null) {
                    admobProvider.putUnitId(AdConfig.AdScenes.vappSplashInsertScene, AdConfig.AdMobIds.backgroundInsertUnitId);
                }
                break;
            case "ads_id_resume_insert":
                AdConfig.AdMobIds.mainInsertUnitId = v;
                if (admobProvider != null) {
                    admobProvider.putUnitId(AdConfig.AdScenes.resumeInsertScene, AdConfig.AdMobIds.mainInsertUnitId);
                }

                break;
            case "ads_id_main_insert_fb":
                AdConfig.UnsetAdIds.unsetThirdId = v;
                if (fbProvider != null) {
                    fbProvider.putUnitId(AdConfig.AdScenes.mainInsertScene, AdConfig.UnsetAdIds.unsetThirdId);
                }
                break;

            case "ads_id_resume_insert_fb":
                AdConfig.UnsetAdIds.unsetSecondId = v;
                if (fbProvider != null) {
                    fbProvider.putUnitId(AdConfig.AdScenes.resumeInsertScene, AdConfig.UnsetAdIds.unsetSecondId);
                }
                break;

            case "ads_id_vapp_splash_insert_fb":
                AdConfig.UnsetAdIds.unsetFirstId = v;
                if (fbProvider != null) {
                    fbProvider.putUnitId(AdConfig.AdScenes.vappSplashInsertScene, AdConfig.UnsetAdIds.unsetFirstId);
                }
                break;
        }
    }
}
