/*
 * Reads ad settings from the remote config string "ad_configs" and turns them into values the ad
 * code uses. That value is a JSON object keyed by the ad type constants below; each entry holds an
 * "ads" array of "provider->placement->unitId" strings and an optional "frequency" string.
 * getAdPairs maps provider and placement through PROVIDER_AD_CLASSES to a class name paired with
 * the unit id. getIntConfig and getFrequency read single values. Each reader falls back to its
 * default on missing or unparseable input.
 */
package com.seltatra.ads.commons2;

import android.text.TextUtils;
import android.util.Pair;

import com.seltatra.remoteconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRemoteConfigsCommon {
    public static final String TAG = "AdRemoteConfigsCommon";
    public static final String AD_CONFIGS_KEY = "ad_configs";
    public static final String OPEN_APP_SPLASH_AD_TYPE = "OPEN_APP_SPLASH_AD";
    public static final String RESUME_APP_SPLASH_AD_TYPE = "RESUME_APP_SPLASH_AD";
    public static final String MAIN_BOARD_CARD_AD_TYPE = "MAIN_BOARD_CARD_AD";
    public static final String GALLERY_MAIN_BOARD_BANNER_AD_TYPE = "GALLERY_MAIN_BOARD_BANNER_AD";
    public static final String OPEN_ALBUM_AD_TYPE = "OPEN_ALBUM_AD";
    public static final String IMPORT_APP_INTERSTITIAL_AD_CONFIG_TYPE = "IMPORT_APP_INTERSTITIAL_AD_CONFIG";
    public static final String MAIN_BOARD_BANNER_AD_TYPE = "MAIN_BOARD_BANNER_AD";
    public static final String OPEN_GUEST_APP_AD_TYPE = "OPEN_GUEST_APP_AD";
    public static final String IMPORT_VIDEO_PHOTO_AD_TYPE = "IMPORT_VIDEO_PHOTO_AD";
    public static final String ADS_KEY = "ads";
    public static final String FREQUENCY_KEY = "frequency";


    /**
     * Provider name, then placement key, to ad class name. A remote entry whose provider or
     * placement is not listed here is dropped. Two admob placements share the interstitial class.
     */
    public static final HashMap<String, HashMap<String, String>> PROVIDER_AD_CLASSES = new HashMap<String, HashMap<String, String>>() {{
        put("admob", new HashMap<String, String>() {
            {
                put("splash_native_ad", "com.seltatra.ads.admob2.AdAdmobNativeInterstitial");
                put("timed_close_native_interstitial_ad", "com.seltatra.ads.admob2.AdAdmobNativeInterstitialV2");
                put("splash_interstitial_ad", "com.seltatra.ads.admob2.AdAdmobInterstitial");
                put("main_board_native_card_ad", "com.seltatra.ads.admob2.AdAdmobCardNative");
                put("banner_ad", "com.seltatra.ads.admob2.AdAdmobBanner");
                put("open_guest_app_interstitial_ad", "com.seltatra.ads.admob2.AdAdmobInterstitial");
            }
        });
        put("facebook", new HashMap<String, String>() {{
            put("splash_interstitial_ad", "com.seltatra.ads.facebook.AdFacebookInterstitial");
        }});
        put("inmobi", new HashMap<String, String>() {{
            put("splash_interstitial_ad", "com.seltatra.ads.inmobi2.AdInmobiInterstitial");
        }});
    }};

    /**
     * Reads any config key as a string and parses it: "5" gives 5, while "" or "abc" gives
     * defValue because the parse error is swallowed.
     */
    public int getIntConfig(String key, int defValue) {
        try {
            String paramVal = RemoteConfig.getInstance().getConfig().getString(key, "");
            if (paramVal != null && !TextUtils.isEmpty(paramVal)) {
                return Integer.valueOf(paramVal);
            }
        } catch (Throwable e) {
            // ignored
        }
        return defValue;
    }

    /**
     * Once the config type is present, the returned list is built only from valid entries and may
     * be empty. defaultVal is returned only when the config is absent, the type is missing, or the
     * JSON (including a missing "ads" array) fails to parse. For example, "admob->banner_ad->X"
     * becomes the pair (AdAdmobBanner class name, "X").
     */
    public ArrayList<Pair<String, String>> getAdPairs(String configType, ArrayList<Pair<String, String>> defaultVal) {
        try {
            String paramVal = RemoteConfig.getInstance().getConfig().getString(AD_CONFIGS_KEY, "");
            JSONObject adConfigObj = null;
            if (paramVal != null && !TextUtils.isEmpty(paramVal)) {
                JSONObject jsonObject = new JSONObject(paramVal);
                if (jsonObject.has(configType)) {
                    adConfigObj = jsonObject.getJSONObject(configType);
                }
            }
            if (adConfigObj != null) {
                ArrayList<Pair<String, String>> adPairs = new ArrayList<>();
                JSONArray adsJson = adConfigObj.getJSONArray(ADS_KEY);
                for (int i = 0; i < adsJson.length(); i++) {
                    String adKey = adsJson.getString(i);
                    // Entries that do not split into exactly three parts are skipped, including a
                    // unit id that itself contains "->".
                    String[] arr = adKey.split("->");
                    if (arr.length == 3) {
                        String adType = arr[0];
                        String adPlacement = arr[1];
                        String adUnitId = arr[2];

                        if (PROVIDER_AD_CLASSES.containsKey(adType) &&
                                PROVIDER_AD_CLASSES.get(adType).containsKey(adPlacement)) {
                            adPairs.add(new Pair<>(PROVIDER_AD_CLASSES.get(adType).get(adPlacement), adUnitId));
                        }
                    }
                }
                // Returned even when every entry was skipped, so callers get an empty list here,
                // not defaultVal.
                return adPairs;
            }
        } catch (Exception e) {
            // ignored
        }
        return defaultVal;
    }

    public String getFrequency(String configType) {
        try {
            String paramVal = RemoteConfig.getInstance().getConfig().getString(AD_CONFIGS_KEY, "");
            JSONObject adConfigObj = null;
            if (paramVal != null && !TextUtils.isEmpty(paramVal)) {
                // Unlike getAdPairs, this throws when configType is absent; the catch then yields
                // "".
                adConfigObj = new JSONObject(paramVal).getJSONObject(configType);
            }
            if (adConfigObj != null && adConfigObj.has(FREQUENCY_KEY)) {
                return adConfigObj.getString(FREQUENCY_KEY);
            }
        } catch (Exception e) {
            // ignored
        }
        // An empty string means no frequency is configured or the config could not be read.
        return "";
    }
}
