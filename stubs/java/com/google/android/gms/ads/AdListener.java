package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdListener: the callbacks an InterstitialAd or an AdLoader reports,
 * all empty here, with the names its callers override.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }
}
