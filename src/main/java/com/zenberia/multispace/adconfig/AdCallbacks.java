/*
 * Parses server responses for several ad placements and for global ad settings, and stores the
 * results in app preferences, the ad cache and placement-id storage. Each nested class is a
 * RemoteCallback: buildParams supplies an empty request body, getName returns the class's
 * PLACEMENT_NAME, and handleResult acts only when the request succeeded, a body exists and its
 * "errno" reads as 0. The interstitial and splash handlers cache the whole "data" object under a
 * fixed key and save its two id fields as placement ids, and three of them also store a per-scene
 * "priority". The banner and global handlers write preferences instead. The resume, main and
 * splash cache keys are the same ones AdConfigManager.saveConfigs writes from remote config, so
 * whichever source runs later wins.
 */
package com.zenberia.multispace.adconfig;

import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.ads.AdCache;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdShowChecker;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.remote.RemoteCallback;

import org.json.JSONObject;

/**
 * The callbacks are static nested classes, so each can be created on its own without an
 * AdCallbacks instance.
 */
public class AdCallbacks {

    /**
     * Unlike the other interstitial handlers, this one stores no priority and reports failures
     * through Logger, tagged with its placement name.
     */
    public static class HoutaiInterstitialCallback implements RemoteCallback {
        /**
         * Returned by getName and also used as the log tag in the catch block below; the string is
         * used exactly as written.
         */
        public static final String PLACEMENT_NAME = "getGuojiAdHoutaiChaping";

        @Override
        public JSONObject buildParams() {
            // The request carries no fields; a fresh object is built on each call.
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            // A failed request or a null body skips every write but still returns true.
            if (ok && json != null) {
                // optInt returns 0 when "errno" is missing or not numeric, so a body without that
                // field is treated as success.
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        // An empty "data" object writes nothing, so the values stored earlier for
                        // this placement stay in place.
                        if (data != null && data.length() > 0) {
                            AdCache.saveConfig("key_background_insert", data);
                            // optString returns "" for a missing key, so a response without
                            // "ad_id" passes an empty string here rather than skipping the call.
                            AdShowChecker.savePlacementId("ads_id_background_insert", data.optString("ad_id"));
                            AdShowChecker.savePlacementId("ads_id_background_insert_fb", data.optString("new_facebook_ad_id"));
                        }
                    } catch (Throwable e) {
                        // Any throwable from the writes above is caught, so the result is still
                        // true.
                        Logger.error(PLACEMENT_NAME, e);
                    }
                }
            }
            // The return value is the same whether or not anything was stored.
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    /**
     * Follows the same steps as HoutaiInterstitialCallback, with its own cache and id keys, and
     * prints failures to standard error instead of Logger.
     */
    public static class ShortcutInterstitialCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdShortcutChaping";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            AdCache.saveConfig("key_shortcut_insert", data);
                            AdShowChecker.savePlacementId("ads_id_shortcut_exit", data.optString("ad_id"));
                            AdShowChecker.savePlacementId("ads_id_shortcut_insert_fb", data.optString("new_facebook_ad_id"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    public static class SplashCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdKaiping";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // Priority is stored under the scene constant before the config is
                            // cached; a missing "priority" stores "".
                            AppPrefs.setSourcePriority(AdConfig.AdScenes.vappSplashInsertScene, data.optString("priority"));
                            AdCache.saveConfig("key_vapp_splash_insert", data);
                            AdShowChecker.savePlacementId("ads_id_vapp_splash_insert", data.optString("ad_id"));
                            AdShowChecker.savePlacementId("ads_id_vapp_splash_insert_fb", data.optString("new_facebook_ad_id"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    /**
     * Same steps as SplashCallback; its scene, cache key and id keys match the resume branch of
     * AdConfigManager.saveConfigs.
     */
    public static class ResumeInterstitialCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdHfzjmChaping";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // If "priority" is absent, "" is stored for the resume scene and
                            // replaces any earlier priority.
                            AppPrefs.setSourcePriority(AdConfig.AdScenes.resumeInsertScene, data.optString("priority"));
                            AdCache.saveConfig("key_resume_insert", data);
                            AdShowChecker.savePlacementId("ads_id_resume_insert", data.optString("ad_id"));
                            AdShowChecker.savePlacementId("ads_id_resume_insert_fb", data.optString("new_facebook_ad_id"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    /**
     * Same steps as SplashCallback; its keys match the main-insert branch of
     * AdConfigManager.saveConfigs.
     */
    public static class MainInterstitialCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdChaping";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // Written first, so the priority is updated even if a later write in
                            // this block throws.
                            AppPrefs.setSourcePriority(AdConfig.AdScenes.mainInsertScene, data.optString("priority"));
                            AdCache.saveConfig("key_main_insert", data);
                            AdShowChecker.savePlacementId("ads_id_main_insert", data.optString("ad_id"));
                            AdShowChecker.savePlacementId("ads_id_main_insert_fb", data.optString("new_facebook_ad_id"));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    public static class BannerCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdBanner";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        /**
         * Has no try/catch and no empty-data check, so an empty "data" object still reaches the
         * enable write below.
         */
        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // optBoolean returns false for a missing or non-boolean "is_show", so such
                        // a response turns the main banner off.
                        AppPrefs.setMainBannerEnable(data.optBoolean("is_show"));
                        if (data.optBoolean("is_show")) {
                            // Only the exact value "google" writes a source (2); any other value,
                            // including a missing one read as "", leaves the stored source
                            // untouched.
                            if (data.optString("source").equals("google")) {
                                AppPrefs.setMainBannerSource(2);
                            }
                            // The banner id is saved only while the banner is enabled. A disabled
                            // response keeps the last saved id.
                            AdShowChecker.savePlacementId("ads_id_main_banner", data.optString("ad_id"));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }

    public static class GlobalConfigCallback implements RemoteCallback {
        public static final String PLACEMENT_NAME = "getGuojiAdGlobalConfig";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean handleResult(boolean ok, JSONObject json) {
            if (ok && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // Missing keys read as 0 through optInt and overwrite the stored values
                        // with 0. This preference is also written by AdConfigManager.saveConfigs
                        // from a field named "new_user_avoid_time".
                        AppPrefs.setNewUserAdAvoidTime(data.optInt("new_user_guanggao_pingbi"));
                        AppPrefs.setFiveStarIntervalDay(data.optInt("vote_days"));
                        AppPrefs.setInsertAdInterval(data.optInt("insert_ad_intervals"));
                    }
                    // Runs for every errno-0 response, even when "data" is missing or empty, so
                    // the request time is recorded without any setting changing.
                    AppPrefs.setLastHttpReqTime(System.currentTimeMillis());
                }
            }
            return true;
        }

        @Override
        public String getName() {
            return PLACEMENT_NAME;
        }
    }
}
