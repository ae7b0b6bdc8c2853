package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's InterstitialAdListener: the callbacks an
 * InterstitialAd reports.
 */
public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
