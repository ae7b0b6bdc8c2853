/*
 * Static accessors over SharedPrefs that keep the app's settings, counters and timestamps across
 * launches: ad show counts and timing, rating-prompt state, update data, first-run flags and
 * per-package recommendation data. Each getter and setter pair shares one private key constant,
 * and every getter hands SharedPrefs a default value. Some keys are built at call time by joining
 * a caller's string to a fixed prefix or suffix. Counters are read through their getter, changed,
 * then written back. One flag lives only in a static field instead of in storage.
 */
package com.zenberia.multispace.config;

import com.zenberia.multispace.util.pref.SharedPrefs;

import java.util.HashMap;

public class AppPrefs {
    private static final String splashInitFlagKey = "key_splash_init_flag";
    /**
     * Unlike most keys here these are public; nothing in this class reads them, so only code
     * outside it uses them.
     */
    public static final String shortcutInsertKey = "key_shortcut_insert";
    private static final String shortcutInsertAdShowCountKey = "key_shortcut_insert_ad_show_count";
    private static final String shortcutCleanAdShowCountKey = "key_shortcut_clean_ad_show_count";

    private static final String mainBannerAdShowCountKey = "key_main_banner_ad_show_count";

    /**
     * Appended to an ad type to form that type's priority key, e.g. "banner" gives
     * "banner_source_priority_suffix".
     */
    private static final String sourcePrioritySuffix = "_source_priority_suffix";
    private static final String localDelRecommendAppsKey = "local_del_recommend_apps";

    /**
     * Prefixes joined with a package name, so each package gets its own JSON-data and image-path
     * entries.
     */
    private static final String rcmdCustomJsonDataPrefixKey = "key_rcmd_custom_json_data_prefix";
    private static final String rcmdCustomImgPathPrefixKey = "key_rcmd_custom_img_path_prefix";

    public static final String resumeInsertKey = "key_resume_insert";

    public static final String backgroundInsertKey = "key_background_insert";

    public static final String vappSplashInsertKey = "key_vapp_splash_insert";

    public static final String notificationNativeKey = "key_notification_native";

    public static final String mainInsertKey = "key_main_insert";

    public static final String mainNativeKey = "key_main_native";

    private static final String httpReqCacheTimeKey = "key_http_req_cache_time";
    private static final String lastHttpReqTimeKey = "key_last_http_req_time";

    private static final String lastHttpReqTimeAdproxyKey = "key_last_http_req_time_adproxy";
    private static final String lastShowFiveStarTimeKey = "key_last_show_five_star_time";
    private static final String fiveStarIntervalDayKey = "key_five_star_interval_day";
    private static final String fiveStarSubmitKey = "key_five_start_sumbit";
    private static final String feedbackContactKey = "key_feedback_contact";

    private static final String showPrivacyPolicyKey = "key_show_privacy_policy";
    private static final String enterAppCountKey = "key_enter_app_count";
    private static final String mainBannerEnableKey = "key_main_banner_enable";
    private static final String mainBannerSourceKey = "key_main_banner_source";
    private static final String firstOpenShowGuideKey = "key_first_open_show_guide";

    private static final String currentAdProxyPkgnameKey = "key_current_ad_proxy_pkgname";

    private static final String appwallBannerEnableKey = "key_appwall_banner_enable";

    private static final String experiencedDualKey = "key_experienced_dual";
    private static final String firstOpenShowAddFlagKey = "key_first_open_show_add_flag";

    private static final String adProxyConfigDataKey = "key_ad_proxy_config_data";

    private static final String lastPopUpdateTimeKey = "key_last_pop_update_time";
    private static final String insertAdIntervalKey = "key_insert_ad_interval";
    private static final String insertAdTimeKey = "key_insert_ad_time";
    private static final String newUserAdAvoidTimeKey = "key_new_user_ad_avoid_time";

    private static final String updateDataKey = "key_update_data";

    public static final String lastTimeSuffix = "_last_time";

    private static final String updateWhatsappVersionKey = "key_update_whatsapp_version";

    /**
     * Reads the version as a long first; if that read throws, such as when the stored value is not
     * a long, it re-reads with an int default and widens the result. Both reads pass -1 as the
     * default, and if the second read also throws, the exception leaves this method.
     */
    public static long getUpdateWhatsappVersion() {
        long retValue = 0;
        try {
            retValue = SharedPrefs.get(updateWhatsappVersionKey, -1L);
        } catch (Throwable t) {
            t.printStackTrace();
            // Falls back to reading the value as an int
            retValue = SharedPrefs.get(updateWhatsappVersionKey, -1);
        }
        return retValue;
    }

    public static String getUpdateData() {
        return SharedPrefs.get(updateDataKey, "");
    }

    /**
     * The insert-ad time is a long and the interval an int; both are stored exactly as callers
     * pass them, with 0 as the default.
     */
    public static long getInsertAdTime() {
        return SharedPrefs.get(insertAdTimeKey, 0L);
    }

    /**
     * The caller picks the default, which is handed straight to SharedPrefs.
     */
    public static int getNewUserAdAvoidTime(int defValue) {
        return SharedPrefs.get(newUserAdAvoidTimeKey, defValue);
    }

    public static int getInsertAdInterval() {
        return SharedPrefs.get(insertAdIntervalKey, 0);
    }

    public static long getLastPopUpdateTime() {
        return SharedPrefs.get(lastPopUpdateTimeKey, 0L);
    }

    /**
     * The cast selects the String overload of SharedPrefs.get, which a bare null would not pick
     * unambiguously; unlike the other string getters here, both ad-proxy getters default to null
     * instead of "".
     */
    public static String getAdProxyConfigData() {
        return SharedPrefs.get(adProxyConfigDataKey, (String) null);
    }

    public static String getCurrentAdProxyPkgname() {
        return SharedPrefs.get(currentAdProxyPkgnameKey, (String) null);
    }

    public static void setInsertAdInterval(int insertAdInterval) {
        SharedPrefs.put(insertAdIntervalKey, insertAdInterval);
    }

    public static void setInsertAdTime(long insertAdTime) {
        SharedPrefs.put(insertAdTimeKey, insertAdTime);
    }

    /**
     * Stamps the current wall-clock time in milliseconds instead of taking a value, unlike
     * setLastHttpReqTime.
     */
    public static void setLastPopUpdateTime() {
        SharedPrefs.put(lastPopUpdateTimeKey, System.currentTimeMillis());
    }

    public static void setUpdateData(String updateData) {
        SharedPrefs.putString(updateDataKey, updateData);
    }

    public static void setShowPrivacyPolicy(boolean flag) {
        SharedPrefs.put(showPrivacyPolicyKey, flag);
    }

    /**
     * Also called by incrementEnterAppCount on every entry.
     */
    public static void setExperienced(boolean isExperienced) {
        SharedPrefs.put(experiencedDualKey, isExperienced);
    }

    public static void setAdProxyConfigData(String data) {
        SharedPrefs.putString(adProxyConfigDataKey, data);
    }

    public static void setAppwallBannerEnable(boolean flag) {
        SharedPrefs.put(appwallBannerEnableKey, flag);
    }

    public static void setLastHttpReqTimeAdproxy(long value) {
        SharedPrefs.put(lastHttpReqTimeAdproxyKey, value);
    }

    public static void setCurrentAdProxyPkgname(String value) {
        SharedPrefs.putString(currentAdProxyPkgnameKey, value);
    }

    /**
     * Stored with putMap and read back by the one-argument SharedPrefs.get in
     * getLocalDelRecommendApps.
     */
    public static void setLocalDelRecommendApps(HashMap<String, String> localDelRecommendApps) {
        SharedPrefs.putMap(localDelRecommendAppsKey, localDelRecommendApps);
    }

    public static void setSourcePriority(String adType, String value) {
        SharedPrefs.putString(adType + sourcePrioritySuffix, value);
    }

    /**
     * apkName here and pkgName in the getters are joined to the same prefix, so passing the same
     * package string to both reaches the same entry.
     */
    public static void setRcmdCustomJsonData(String apkName, String value) {
        SharedPrefs.putString(rcmdCustomJsonDataPrefixKey + apkName, value);
    }

    public static void setRcmdCustomImgPath(String apkName, String value) {
        SharedPrefs.putString(rcmdCustomImgPathPrefixKey + apkName, value);
    }

    /**
     * Caller-named boolean flag; only true is ever written and no method here clears it, so
     * isFlagForKey stays true once this has run for that key.
     */
    public static void setFlagForKey(String flagKey) {
        SharedPrefs.put(flagKey, true);
    }

    /**
     * Held only in the static field and never written to SharedPrefs, so it starts false whenever
     * the class is loaded.
     */
    public static void setPendingFlag(boolean flag) {
        pendingFlag = flag;
    }

    public static void setLastShowFiveStarTime() {
        SharedPrefs.put(lastShowFiveStarTimeKey, System.currentTimeMillis());
    }

    /**
     * Non-positive intervals are raised to 1, so 0 or -3 stores 1; getFiveStarIntervalDay passes 7
     * as its default.
     */
    public static void setFiveStarIntervalDay(int days) {
        if (days <= 0) {
            days = 1;
        }
        SharedPrefs.put(fiveStarIntervalDayKey, days);
    }

    public static void setFiveStarSubmit(boolean flag) {
        SharedPrefs.put(fiveStarSubmitKey, flag);
    }

    public static void setFeedbackContact(String contact) {
        SharedPrefs.putString(feedbackContactKey, contact);
    }

    /**
     * Wraps to 0 at Integer.MAX_VALUE instead of overflowing to Integer.MIN_VALUE: 5 becomes 6,
     * MAX_VALUE becomes 0. The two other show counters below follow the same rule.
     */
    public static void incrementShortcutCleanAdShowCount() {
        int showCount = getShortcutCleanAdShowCount();
        if (showCount >= Integer.MAX_VALUE) {
            showCount = 0;
        } else {
            showCount++;
        }
        SharedPrefs.put(shortcutCleanAdShowCountKey, showCount);
    }

    public static void incrementMainBannerAdShowCount() {
        int showCount = getMainBannerAdShowCount();
        if (showCount >= Integer.MAX_VALUE) {
            showCount = 0;
        } else {
            showCount++;
        }
        SharedPrefs.put(mainBannerAdShowCountKey, showCount);
    }

    public static void incrementShortcutInsertAdShowCount() {
        int showCount = getShortcutInsertAdShowCount();
        if (showCount >= Integer.MAX_VALUE) {
            showCount = 0;
        } else {
            showCount++;
        }
        SharedPrefs.put(shortcutInsertAdShowCountKey, showCount);
    }

    private static boolean pendingFlag;

    public static void markSplashInit() {
        SharedPrefs.put(splashInitFlagKey, true);
    }

    public static void markFirstOpenShowGuide() {
        SharedPrefs.put(firstOpenShowGuideKey, true);
    }

    public static void markFirstOpenShowAddFlag() {
        SharedPrefs.put(firstOpenShowAddFlagKey, true);
    }

    /**
     * Saturates at 10: a stored 9 becomes 10, and a stored 10 becomes 11 and is clamped back to
     * 10, so counts above ten are not told apart.
     */
    public static void incrementEnterAppCount() {
        int enterAppCount = getEnterAppCount() + 1;
        if (enterAppCount > 10) {
            enterAppCount = 10;
        }
        SharedPrefs.put(enterAppCountKey, enterAppCount);

        // Every entry also marks the user experienced, so isExperienced returns true after the
        // first call.
        setExperienced(true);
    }

    public static void setMainBannerSource(int source) {
        SharedPrefs.put(mainBannerSourceKey, source);
    }

    public static void setHttpReqCacheTime(int time) {
        SharedPrefs.put(httpReqCacheTimeKey, time);
    }

    public static void setMainBannerEnable(boolean enable) {
        SharedPrefs.put(mainBannerEnableKey, enable);
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }

    public static boolean isFirstOpenShowAddFlag() {
        return SharedPrefs.get(firstOpenShowAddFlagKey, false);
    }

    /**
     * The caller chooses the default handed to SharedPrefs; getMainBannerEnable and
     * getMainBannerSource work the same way.
     */
    public static boolean isAppwallBannerEnable(boolean defEnable) {
        return SharedPrefs.get(appwallBannerEnableKey, defEnable);
    }

    public static boolean isFirstOpenShowGuide() {
        return SharedPrefs.get(firstOpenShowGuideKey, false);
    }

    public static boolean isFiveStarSubmit() {
        return SharedPrefs.get(fiveStarSubmitKey, false);
    }

    public static boolean isExperienced() {
        return SharedPrefs.get(experiencedDualKey, false);
    }

    public static boolean isShowPrivacyPolicy() {
        return SharedPrefs.get(showPrivacyPolicyKey, false);
    }

    public static boolean isSplashInit() {
        return SharedPrefs.get(splashInitFlagKey, false);
    }

    /**
     * Reads a flag written by setFlagForKey, passing false as the default for keys never set.
     */
    public static boolean isFlagForKey(String flagKey) {
        return SharedPrefs.get(flagKey, false);
    }

    public static boolean getMainBannerEnable(boolean defEnable) {
        return SharedPrefs.get(mainBannerEnableKey, defEnable);
    }

    /**
     * The 7-day default applies only through this getter; the setter never stores a value below 1.
     */
    public static int getFiveStarIntervalDay() {
        return SharedPrefs.get(fiveStarIntervalDayKey, 7);
    }

    /**
     * Never exceeds 10 once written through incrementEnterAppCount.
     */
    public static int getEnterAppCount() {
        return SharedPrefs.get(enterAppCountKey, 0);
    }

    public static int getHttpReqCacheTime() {
        return SharedPrefs.get(httpReqCacheTimeKey, 0);
    }

    public static int getShortcutInsertAdShowCount() {
        return SharedPrefs.get(shortcutInsertAdShowCountKey, 0);
    }

    public static int getShortcutCleanAdShowCount() {
        return SharedPrefs.get(shortcutCleanAdShowCountKey, 0);
    }

    public static int getMainBannerSource(int defSource) {
        return SharedPrefs.get(mainBannerSourceKey, defSource);
    }

    public static int getMainBannerAdShowCount() {
        return SharedPrefs.get(mainBannerAdShowCountKey, 0);
    }

    public static void setNewUserAdAvoidTime(int time) {
        SharedPrefs.put(newUserAdAvoidTimeKey, time);
    }

    /**
     * Builds the same adType-plus-suffix key as setSourcePriority, with an empty string as the
     * default.
     */
    public static String getSourcePriority(String adType) {
        return SharedPrefs.get(adType + sourcePrioritySuffix, "");
    }

    public static HashMap<String, String> getLocalDelRecommendApps() {
        return SharedPrefs.get(localDelRecommendAppsKey);
    }

    /**
     * Uses the same prefix-plus-package key as setRcmdCustomImgPath; both recommendation getters
     * default to an empty string.
     */
    public static String getRcmdCustomImgPath(String pkgName) {
        return SharedPrefs.get(rcmdCustomImgPathPrefixKey + pkgName, "");
    }

    public static String getRcmdCustomJsonData(String pkgName) {
        return SharedPrefs.get(rcmdCustomJsonDataPrefixKey + pkgName, "");
    }

    public static String getFeedbackContact() {
        return SharedPrefs.get(feedbackContactKey, "");
    }

    /**
     * Both request times default to 0 and are written with caller-supplied values, so callers
     * decide which clock the stored number comes from.
     */
    public static long getLastHttpReqTime() {
        return SharedPrefs.get(lastHttpReqTimeKey, 0L);
    }

    public static long getLastShowFiveStarTime() {
        return SharedPrefs.get(lastShowFiveStarTimeKey, 0L);
    }

    public static long getLastHttpReqTimeAdproxy() {
        return SharedPrefs.get(lastHttpReqTimeAdproxyKey, 0L);
    }

    public static void setLastHttpReqTime(long value) {
        SharedPrefs.put(lastHttpReqTimeKey, value);
    }

    /**
     * Writes a long, which is the type the first read in getUpdateWhatsappVersion expects.
     */
    public static void setUpdateWhatsappVersion(long version) {
        SharedPrefs.put(updateWhatsappVersionKey, version);
    }
}
