package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's InterstitialAd. No ad server exists here: every loadAd reports
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper, never from inside loadAd.
 * A test's own call {@code InterstitialAd.setFill(true)} makes later loads fill with a plain
 * placeholder ad instead: onAdLoaded is posted the same way, and one show() of that ad then posts
 * onAdClosed. The switch is static and stays set until the test sets it back to false (the default).
 */
public class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;
    private static volatile boolean fill;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    /**
     * The context is ignored here, while the AdMob SDK's InterstitialAd keeps it to load and show
     * the ad.
     */
    public InterstitialAd(Context context) {
    }

    public static void setFill(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = fill;
        Log.i("AdMob", "load " + adUnitId + (filled ? ": placeholder ad" : ": no fill"));
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = filled;
            if (listener == null) return;
            if (filled) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Shows a loaded ad once; the user closes it at once. Does nothing without a loaded ad. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("AdMob", "show " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
