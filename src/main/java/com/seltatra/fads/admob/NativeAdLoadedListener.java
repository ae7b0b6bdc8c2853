/*
 * Receives native ads from the AdLoader built in AdvanceNativeAd.load and passes each one to the
 * UI thread as a LoadedRunnable. There it replaces the unit's current ad, and the slot listener is
 * notified.
 */
package com.seltatra.fads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import adsdk.core.api.AdSlot;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final AdvanceNativeAd nativeAd;
    /**
     * Must be an Activity, since each loaded ad is posted through a cast to Activity; any other
     * Context makes that cast throw.
     */
    public final Context context;
    public final AdSlot config;

    public NativeAdLoadedListener(AdvanceNativeAd nativeAd, Context context, AdSlot config) {
        this.nativeAd = nativeAd;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
        // Hand the loaded ad over on the UI thread.
        ((Activity) context).runOnUiThread(new LoadedRunnable(this, unifiedNativeAd));
    }
}
