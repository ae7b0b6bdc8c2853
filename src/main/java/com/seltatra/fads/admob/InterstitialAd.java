/*
 * Wraps the Google Mobile Ads full-screen interstitial as an AdUnit. load creates a new SDK
 * interstitial, sets its unit id and a listener, adds the configured test devices and requests an
 * ad; the listener forwards events to the slot listener. Only when the load succeeds is the ad
 * published to the field that show uses.
 */
package com.seltatra.fads.admob;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import adsdk.core.api.AdSlot;
import adsdk.core.api.AdUnit;

public class InterstitialAd implements AdUnit {

    public static final String LOG_TAG =
            "765-" + InterstitialAd.class.getSimpleName();

    public static String getTag() {
        return LOG_TAG;
    }

    public Context context;
    /**
     * Stays null until a load succeeds, so show before that does nothing.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    public void show(ViewGroup view) {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void load(Context context, final AdSlot config) {
        // Held in a local until onAdLoaded publishes it, so a failed load leaves any earlier
        // loaded ad in the field.
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(config.adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            // Not forwarded to the slot listener, unlike the other events here.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Log.d(getTag(), "InterstitialAd loaded");
                InterstitialAd.this.interstitialAd = interstitialAd;
                config.listener.onAdLoaded(InterstitialAd.this);
            }

            @Override
            public void onAdClicked() {
                config.listener.onAdClicked();
                Log.d(getTag(), "ad was clicked");
            }

            @Override
            public void onAdClosed() {
                config.listener.onAdClosed();
                Log.d(getTag(), "ad was closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(getTag(), "InterstitialAd load onError=" + errorCode);
                config.listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                config.listener.onAdImpression();
                Log.d(getTag(), "onAdImpression");
            }

            @Override
            public void onAdOpened() {
                config.listener.onAdOpened();
                Log.d(getTag(), "ad was opend");
            }
        });
        // Test devices are added directly here, rather than through AdmobConfig.configure as the
        // native loader does.
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String mTestDevice : AdmobConfig.testDevices) {
            builder.addTestDevice(mTestDevice);
        }
        interstitialAd.loadAd(builder.build());
    }
}
