/*
 * Loads native ads and turns each one that fills into a card in an AdsAdapter. The single shared
 * instance hands the list screen's work to AdCardStore through register. loadAd supplies a
 * listener that inflates a card and appends it to the adapter. load walks the config's ad pairs,
 * keeps only the AdMob native card class, and starts one AdLoader per unit. Each load runs on its
 * own, so cards arrive in the order their ads fill, not in config order.
 */
package com.seltatra.hide.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.commons2.AdRemoteConfigsCommon;
import com.seltatra.ads.commons2.AdsGate;
import com.seltatra.ads.commons2.adapter.AdsAdapter;
import com.seltatra.hide.util.LogUtils;
import com.tencent.mmn.R;

import java.util.ArrayList;

/**
 * Loads the hider's native ads through AdMob. The ad units come from the remote ad configs
 * (AdRemoteConfigsCommon): each AdMob native card unit of a config type gets one load, and each ad
 * that fills becomes a card. While no unit is configured, or the app is ad-free, nothing loads.
 */
public class NativeAdManager {
    /**
     * The tag is the class's simple name, "NativeAdManager".
     */
    public static final String TAG = LogUtils.getTag(NativeAdManager.class);
    /**
     * The ad class the remote ad configs name for AdMob's native cards.
     */
    private static final String ADMOB_CARD_NATIVE =
            AdRemoteConfigsCommon.PROVIDER_AD_CLASSES.get("admob").get("main_board_native_card_ad");
    /**
     * Built when the class loads, so every getInstance call returns this same object.
     */
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new adapter, so each screen owns its own list of ad views.
     */
    public static AdsAdapter createAdapter(Context context) {
        return new AdsAdapter(context);
    }

    /**
     * The screen that shows the ad cards of the home list has them loaded into AdCardStore.
     */
    public void register(Activity activity) {
        AdCardStore.getInstance().load(activity);
    }

    /**
     * Loads the native ads of a config type (the home board's cards when placement is null) into
     * the adapter, one card view each.
     */
    public void loadAd(Context context, String placement, AdsAdapter adapter) {
        load(context, placement, ad -> {
            // A null parent with attachToRoot false leaves the card unattached; the adapter places
            // it when it binds it.
            View card = LayoutInflater.from(context).inflate(R.layout.item_hider_native_ad, null, false);
            ((TextView) card.findViewById(R.id.native_ad_headline)).setText(ad.getHeadline());
            ((TextView) card.findViewById(R.id.native_ad_body)).setText(ad.getBody());
            adapter.adViews.add(card);
            // Only the appended position is announced: the third card, for example, makes size 3
            // and notifies position 2.
            adapter.notifyItemInserted(adapter.adViews.size() - 1);
        });
    }

    /**
     * onLoaded hears each ad that fills, on the main thread.
     */
    void load(Context context, String placement, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
        if (AdsGate.isAdFree(context)) {
            return;
        }
        // A null placement falls back to the main board card type; any other value is used as the
        // config type as it stands.
        String configType = placement == null ? AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE : placement;
        // Each pair's first value is compared with the ad class and its second is used as the unit
        // id; getAdPairs gets a fresh empty list to fill.
        for (Pair<String, String> pair : new AdRemoteConfigsCommon().getAdPairs(configType, new ArrayList<>())) {
            // Units of other ad classes are skipped, so only AdMob native cards load here.
            if (!ADMOB_CARD_NATIVE.equals(pair.first)) {
                continue;
            }
            final String unitId = pair.second;
            new AdLoader.Builder(context, unitId)
                    .forUnifiedNativeAd(onLoaded)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failure is only logged: there is no retry, and no card is added
                            // for that unit.
                            LogUtils.info(TAG, "native ad " + unitId + " not loaded, error " + errorCode);
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }
}
