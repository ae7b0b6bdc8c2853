/*
 * Stand-in for the hider's native-ad manager (README, "Stand-ins"): no ad network serves the hider
 * in this build, so every load ends with no fill and the ads list stays empty.
 */
package com.seltatra.hide.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seltatra.ads.commons2.adapter.AdsAdapter;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public static AdsAdapter createAdapter(Context context) {
        return new AdsAdapter(context);
    }

    /**
     * An ad network would attach to the activity here; there is none.
     */
    public void register(Activity activity) {
    }

    public void loadAd(Context context, String placement, AdsAdapter adapter) {
        Log.i("NativeAdManager", "native ad " + placement + ": no fill");
    }
}
