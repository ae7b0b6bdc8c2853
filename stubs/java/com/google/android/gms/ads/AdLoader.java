package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the AdMob SDK's AdLoader, which loads native ads. No ad server exists here: every
 * loadAd reports onAdFailedToLoad(ERROR_CODE_NO_FILL) to the AdListener, posted on the main
 * looper, never from inside loadAd. A test's own call {@code AdLoader.setFill(true)} makes later
 * loads fill with a plain placeholder ad instead, handed to the native-ad listener the same way.
 * The switch is static and stays set until the test sets it back to false (the default).
 */
public class AdLoader {

    private static volatile boolean fill;
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        listener = builder.listener;
    }

    public static void setFill(boolean fill) {
        AdLoader.fill = fill;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = fill;
        Log.i("AdMob", "load native " + adUnitId + (filled ? ": placeholder ad" : ": no fill"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                if (nativeListener != null) {
                    nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test Ad", "A placeholder native ad"));
                }
            } else if (listener != null) {
                listener.onAdFailedToLoad(InterstitialAd.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
