/*
 * Reads per-placement ad settings stored as JSON strings in SharedPrefs, turns them into
 * PlacementConfig objects memoized in a concurrent map, and records each placement's last show
 * time under the key "<placement>_last_time". saveConfig rewrites the stored JSON with a fixed set
 * of keys and evicts the memoized entry, so the next getPlacementConfig call parses the new
 * values. PlacementConfig then answers time-window questions by comparing the current time with
 * the install time and with the placement's last show time.
 */
package com.zenberia.multispace.ads;

import android.text.TextUtils;

import com.zenberia.multispace.base.AppInstallState;
import com.zenberia.multispace.util.pref.SharedPrefs;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCache {
    private static final int DEFAULT_VALUE = 0;
    /**
     * Holds only configs built from non-empty stored JSON; placements without usable JSON get a
     * fresh default object on every call.
     */
    private static ConcurrentHashMap<String, AdCache.PlacementConfig> configCache = new ConcurrentHashMap();

    public static long getLastShowTime(String placement) {
        String showTimeKey = placement + "_last_time";
        return SharedPrefs.getLong(showTimeKey, 0L);
    }

    public static PlacementConfig getPlacementConfig(String placementKey) {
        PlacementConfig cache = configCache.get(placementKey);
        if (cache != null) {
            return cache;
        } else {
            PlacementConfig config = new PlacementConfig();
            if (TextUtils.equals(placementKey, "key_notification_native")) {
                config.showIntervalMinutes = 0;
            } else {
                config.showIntervalMinutes = DEFAULT_VALUE;
            }
            JSONObject placementObj = readConfigJson(placementKey);

            // Without stored JSON the object keeps field defaults: isShow false, adId null,
            // newUserAvoidDays 0. With JSON that merely lacks "is_show", optBoolean yields true
            // instead.
            if (placementObj != null && placementObj.length() > 0) {
                config.isShow = placementObj.optBoolean("is_show", true);
                config.showIntervalMinutes = placementObj.optInt("show_interval", DEFAULT_VALUE);
                config.newUserAvoidDays = placementObj.optInt("new_user_avoid_time", DEFAULT_VALUE);
                config.adId = placementObj.optString("ad_id");
                // Caching only here means a missing or unparsable entry is re-read from prefs on
                // each call until saveConfig stores one.
                configCache.put(placementKey, config);
            }

            return config;
        }
    }

    public static void saveLastShowTime(String placement, long value) {
        String showTimeKey = placement + "_last_time";
        SharedPrefs.putLong(showTimeKey, value);
    }

    private static JSONObject readConfigJson(String placementKey) {
        String placementString = SharedPrefs.getString(placementKey, null);
        // A missing entry and malformed JSON both come back as null, so the caller treats them
        // alike.
        if (placementString == null) {
            return null;
        }
        try {
            return new JSONObject(placementString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveConfig(String placementKey, JSONObject stringObj) {
        JSONObject placementObj = new JSONObject();
        try {
            // Missing input keys are normalised: optBoolean gives false, optInt gives 0 and
            // optString gives "". A saved config without "is_show" therefore reads back as hidden.
            placementObj.put(AdCache.AdConfigKeys.KEY_IS_SHOW, stringObj.optBoolean(AdCache.AdConfigKeys.KEY_IS_SHOW));
            placementObj.put(AdCache.AdConfigKeys.KEY_SHOW_INTERVAL, stringObj.optInt(AdCache.AdConfigKeys.KEY_SHOW_INTERVAL));
            placementObj.put(AdCache.AdConfigKeys.KEY_NEW_USER_AVOID_TIME, stringObj.optInt(AdCache.AdConfigKeys.KEY_NEW_USER_AVOID_TIME));
            placementObj.put("ad_id", stringObj.optString("ad_id"));
            placementObj.put("new_facebook_ad_id", stringObj.optString("new_facebook_ad_id"));
            SharedPrefs.putString(placementKey, placementObj.toString());

            // Eviction follows the write so the next read reparses the new JSON; if a put throws,
            // the old cached entry stays.
            if (configCache.containsKey(placementKey)) {
                configCache.remove(placementKey);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    interface AdConfigKeys {
        String KEY_IS_SHOW = "is_show";
        String KEY_SHOW_INTERVAL = "show_interval";
        String KEY_NEW_USER_AVOID_TIME = "new_user_avoid_time";
        String KEY_AD_ID = "ad_id";
        String KEY_NEW_FACEBOOK_AD_ID = "new_facebook_ad_id";
    }

    static class PlacementConfig {
        boolean isShow;
        String adId;
        int showIntervalMinutes;
        int newUserAvoidDays;

        PlacementConfig() {
        }

        /**
         * Example: newUserAvoidDays 2 and install 30 hours ago gives 30 h < 48 h, so true. With 0
         * days it is false unless the clock is earlier than the install time.
         */
        public boolean isInNewUserAvoidWindow() {
            long newUserAvoidPeriod = System.currentTimeMillis() - AppInstallState.getInstallTime();
            return newUserAvoidPeriod < TimeUnit.DAYS.toMillis(this.newUserAvoidDays);
        }

        public boolean isInShowInterval(String adKey) {
            // With no saved time the default 0 makes elapsed the full epoch offset, so the result
            // is false. Example: a 30-minute interval with the last show 10 minutes ago gives
            // true.
            long elapsed = System.currentTimeMillis() - AdCache.getLastShowTime(adKey);
            return elapsed < TimeUnit.MINUTES.toMillis(this.showIntervalMinutes);
        }
    }
}
