/*
 * Runs on the UI thread to install a freshly loaded native ad into the AdvanceNativeAd that
 * requested it. It then reports that unit as loaded.
 */
package com.seltatra.fads.admob;

import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class LoadedRunnable implements Runnable {
    public LoadedRunnable(NativeAdLoadedListener listener, UnifiedNativeAd unifiedNativeAd) {
        this.listener = listener;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    @Override
    public void run() {
        Log.d(AdvanceNativeAd.getTag(), "onUnifiedNativeAdLoaded");
        // The ad this one replaces is released first.
        if (listener.nativeAd.unifiedNativeAd != null) {
            listener.nativeAd.unifiedNativeAd.destroy();
        }
        listener.nativeAd.unifiedNativeAd = unifiedNativeAd;
        // The swap happens first, so a show triggered from this callback renders the new ad.
        listener.config.listener.onAdLoaded(listener.nativeAd);
    }

    public final NativeAdLoadedListener listener;
    public final UnifiedNativeAd unifiedNativeAd;
}
