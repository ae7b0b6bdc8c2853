package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd. No ad server exists here: every
 * loadAd reports onError(AdError.NO_FILL), posted on the main looper, never from inside loadAd.
 * A test's own call {@code InterstitialAd.setFill(true)} makes later loads fill with a plain
 * placeholder ad instead: onAdLoaded is posted the same way, and one show() of that ad then posts
 * onInterstitialDisplayed and onInterstitialDismissed. The switch is static and stays set until
 * the test sets it back to false (the default). A destroyed ad reports nothing more.
 */
public class InterstitialAd implements Ad {

    private static volatile boolean fill;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * context is ignored here, unlike the SDK, which needs it to load an ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static void setFill(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean filled = fill;
        Log.i("AudienceNetwork", "load " + placementId + (filled ? ": placeholder ad" : ": no fill"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            loaded = filled;
            if (listener == null) return;
            if (filled) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Shows a loaded ad once; the user dismisses it at once. False without a loaded ad. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        Log.i("AudienceNetwork", "show " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
