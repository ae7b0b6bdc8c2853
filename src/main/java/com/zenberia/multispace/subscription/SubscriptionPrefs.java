/*
 * Reads and writes subscription and ad settings as static accessors over SharedPrefs, all in the
 * "pay_config" file. Each getter supplies its own default when a key is missing. The show list is
 * stored as one comma-joined string and split again on read, and the close-ads counter cycles
 * through a fixed range.
 */
package com.zenberia.multispace.subscription;

import android.text.TextUtils;

import com.zenberia.multispace.util.pref.SharedPrefs;

public class SubscriptionPrefs {
    private static final String PREF_FILE = "pay_config";
    private static final String KEY_RECOMMEND = "key_subscribe_not_ad_recommend";
    private static final String KEY_FREE_TRIAL_MAX = "key_show_free_trial_max_count";
    private static final String KEY_CLOSE_ADS_COUNT = "key_close_ads_count";
    private static final String KEY_NOT_AD = "key_subscribe_not_ad";
    private static final String KEY_SHOW_ID_LIST = "key_subscribe_show_id_list";
    private static final String KEY_SUBSCRIBE_ENABLED = "key_subscribe_not_ad_enable";
    private static final String KEY_FREE_TRIAL_COUNT = "key_show_free_trial_count";

    /**
     * Defaults: up to 500 free trials, the six-month id as the recommended product, and all four
     * month counts shown.
     */
    private static final int DEFAULT_TRIAL_MAX = 500;
    private static final String DEFAULT_RECOMMEND_ID = SubscriptionCatalog.ID_SIX_MONTH;
    private static final String DEFAULT_SHOW_IDS = "1,3,6,12";

    public static final int MAX_CLOSE_ADS_COUNT = 5;

    public static void setSubscribeNotAd(String id) {
        SharedPrefs.putString(KEY_NOT_AD, id, PREF_FILE);
    }

    /**
     * Returns null until setSubscribeNotAd has stored an id; SubscriptionCatalog reads this once
     * when it is built.
     */
    public static String getSubscribeNotAd() {
        return SharedPrefs.getString(KEY_NOT_AD, null, PREF_FILE);
    }

    public static void setSubscribeNotAdEnabled(boolean enable) {
        SharedPrefs.putBoolean(KEY_SUBSCRIBE_ENABLED, enable, PREF_FILE);
    }

    public static boolean isSubscribeNotAdEnabled() {
        // Defaults to true when the key has never been written.
        return SharedPrefs.getBoolean(KEY_SUBSCRIBE_ENABLED, true, PREF_FILE);
    }

    public static void setFreeTrialMaxCount(int count) {
        SharedPrefs.putInt(KEY_FREE_TRIAL_MAX, count, PREF_FILE);
    }

    public static int getFreeTrialMaxCount() {
        return SharedPrefs.getInt(KEY_FREE_TRIAL_MAX, DEFAULT_TRIAL_MAX, PREF_FILE);
    }

    /**
     * Takes a month count, not an id, and stores the mapped id; "6" stores the six-month id, and a
     * non-number stores "".
     */
    public static void setRecommendId(String months) {
        SharedPrefs.putString(KEY_RECOMMEND, SubscriptionCatalog.getInstance().getIdByMonths(months), PREF_FILE);
    }

    public static String getRecommendId() {
        return SharedPrefs.getString(KEY_RECOMMEND, DEFAULT_RECOMMEND_ID, PREF_FILE);
    }

    /**
     * "1,3,6,12" becomes {"1","3","6","12"}, the month counts getIdByMonths accepts. A stored
     * empty string returns null.
     */
    public static String[] getShowIdList() {
        String ids = SharedPrefs.getString(KEY_SHOW_ID_LIST, DEFAULT_SHOW_IDS, PREF_FILE);
        if (TextUtils.isEmpty(ids)) return null;

        String[] split = ids.split(",");

        return split == null ? null : split;
    }

    /**
     * {"1","3"} is stored as "1,3", and null leaves the stored value unchanged. An empty array
     * stores "", which getShowIdList then reads as null.
     */
    public static void setShowIdList(String[] ids) {
        if (ids == null) return;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);

            if (i != ids.length - 1)
                sb.append(",");
        }

        SharedPrefs.putString(KEY_SHOW_ID_LIST, sb.toString(), PREF_FILE);
    }

    /**
     * The stored value cycles 1 through 5: a count of 4 becomes 5, and 5 wraps to 0 and is stored
     * as 1.
     */
    public static void incrementCloseAdsCount() {
        int count = getCloseAdsCount();
        if (count >= MAX_CLOSE_ADS_COUNT) {
            count = 0;
        }
        SharedPrefs.putInt(KEY_CLOSE_ADS_COUNT, ++count, PREF_FILE);
    }

    public static int getCloseAdsCount() {
        return SharedPrefs.getInt(KEY_CLOSE_ADS_COUNT, 0, PREF_FILE);
    }

    /**
     * Resets to 0, a value incrementCloseAdsCount never writes.
     */
    public static void clearCloseAdsCount() {
        SharedPrefs.putInt(KEY_CLOSE_ADS_COUNT, 0, PREF_FILE);
    }

    public static void setFreeTrialCount(int count) {
        SharedPrefs.putInt(KEY_FREE_TRIAL_COUNT, count, PREF_FILE);
    }

    public static int  getFreeTrialCount() {
        return SharedPrefs.getInt(KEY_FREE_TRIAL_COUNT, 0, PREF_FILE);
    }
}
