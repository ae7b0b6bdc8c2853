/*
 * Loads a native ad from the Google Mobile Ads SDK for an AdSlot, then inflates a unified native
 * ad view, fills it from that ad and attaches it to a container. load builds an AdLoader and hands
 * the native ad to a NativeAdLoadedListener, which stores it in the public unifiedNativeAd field
 * through LoadedRunnable and reports the loaded unit to the slot listener. The AdListener forwards
 * click, close, failure, impression, leave and open events to that same slot listener. show
 * depends on a prior successful load, because populateAdView reads unifiedNativeAd.
 */
package com.seltatra.fads.admob;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import adsdk.core.res.R;
import adsdk.core.api.AdSlot;
import adsdk.core.api.AdUnit;

public class AdvanceNativeAd implements AdUnit {

    /**
     * Subclasses reuse this tag through the static getTag, so their logs from inherited code also
     * carry this class name.
     */
    public static final String LOG_TAG =
            "765-" + AdvanceNativeAd.class.getSimpleName();

    public static String getTag() {
        return LOG_TAG;
    }

    /**
     * Written only by LoadedRunnable on the UI thread after each load; it stays null until the
     * first ad arrives.
     */
    public UnifiedNativeAd unifiedNativeAd;
    public LayoutInflater inflater;

    /**
     * Any exception raised here, such as a null view from a missing id or a null unifiedNativeAd,
     * is caught and logged, and show still adds the partly filled view.
     */
    private void populateAdView(UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.contentad_media_view);
            mediaView.setVisibility(View.VISIBLE);
            adView.setMediaView(mediaView);

            TextView headerTextView = adView.findViewById(R.id.contentad_headline);
            headerTextView.setText(unifiedNativeAd.getHeadline());
            ImageView logoView = adView.findViewById(R.id.contentad_logo);
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            // The icon is optional in a native ad, so the logo is set only when both the asset and
            // the view exist.
            if (icon != null && logoView != null) {
                logoView.setImageDrawable(icon.getDrawable());
            }

            TextView callToActionButton = adView.findViewById(R.id.contentad_call_to_action);
            callToActionButton.setText(unifiedNativeAd.getCallToAction());

            // Locate the view that will hold the body text, then set its text.
            TextView bodyTextView = adView.findViewById(R.id.contentad_body);
            bodyTextView.setText(unifiedNativeAd.getBody());


            // Registering each asset view lets the SDK track clicks on it; setNativeAd comes last,
            // after all the views are registered.
            adView.setHeadlineView(headerTextView);
            adView.setIconView(logoView);
            adView.setCallToActionView(callToActionButton);
            adView.setBodyView(bodyTextView);
            adView.setMediaView(mediaView);
            adView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {
            Log.e(getTag(), "interstitial ads error ", e);
        }

    }


    @Override
    public void show(ViewGroup view) {
        inflater = LayoutInflater.from(view.getContext());
        // Inflating with a null parent and adding the view afterwards means each call appends a
        // fresh ad view, so calling show twice adds two views.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.admob_ad_unified_card22, null);
        populateAdView(adView);
        view.addView(adView);
    }

    @Override
    public void load(Context context, final AdSlot config) {
        AdLoader.Builder builder = new AdLoader.Builder(context, config.adUnitId);
        // Loaded ads go to this listener instead of onAdLoaded below, which only logs.
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this, context, config));
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                Log.d(getTag(), "onAdClicked:");
                super.onAdClicked();
                config.listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.d(getTag(), "onAdClosed:");
                super.onAdClosed();
                config.listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // load failed
                Log.d(getTag(), "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(getTag(), "onAdFailedToLoad:" + loadAdError.toString());
                config.listener.onAdFailedToLoad(loadAdError.getCode());
            }

            @Override
            public void onAdImpression() {
                Log.d(getTag(), "onAdImpression:");
                super.onAdImpression();
                config.listener.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(getTag(), "onAdLeftApplication:");
                config.listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Log.d(getTag(), "onAdLoaded:");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Log.d(getTag(), "onAdOpened:");
                super.onAdOpened();
                config.listener.onAdOpened();
            }
        }).build().loadAd(AdmobConfig.configure(new AdRequest.Builder()).build());
    }
}
