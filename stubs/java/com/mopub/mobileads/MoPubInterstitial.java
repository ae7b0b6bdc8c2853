package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the MoPub SDK's MoPubInterstitial. No ad server exists here: every load reports
 * onInterstitialFailed(MoPubErrorCode.NO_FILL), posted on the main looper, never from inside load.
 * A test's own call {@code MoPubInterstitial.setFill(true)} makes later loads fill with a plain
 * placeholder ad instead: onInterstitialLoaded is posted the same way, isReady() turns true, and
 * one show() of that ad then posts onInterstitialShown and onInterstitialDismissed. The switch is
 * static and stays set until the test sets it back to false (the default). A destroyed ad reports
 * nothing more.
 */
public class MoPubInterstitial {

    private static volatile boolean fill;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /**
     * The activity is ignored here, while MoPub's interstitial keeps it to show the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void setFill(boolean fill) {
        MoPubInterstitial.fill = fill;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean filled = fill;
        Log.i("MoPub", "load " + adUnitId + (filled ? ": placeholder ad" : ": no fill"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            ready = filled;
            if (listener == null) return;
            if (filled) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a ready ad once; the user dismisses it at once. False without a ready ad. */
    public boolean show() {
        if (!ready) return false;
        ready = false;
        Log.i("MoPub", "show " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
