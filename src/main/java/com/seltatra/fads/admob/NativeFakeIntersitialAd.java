/*
 * Shows a native ad as a full-card fake interstitial by reusing AdvanceNativeAd's loading and
 * stored ad. It inflates its own layout and binds the ad assets to views with different ids. Only
 * show and the view filling differ from the parent.
 */
package com.seltatra.fads.admob;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import adsdk.core.res.R;

public class NativeFakeIntersitialAd extends AdvanceNativeAd {

    /**
     * getTag is static and always returns the parent's tag, so this separate tag is what marks
     * errors logged by this class.
     */
    public static final String FAKE_LOG_TAG =
            "765-" + NativeFakeIntersitialAd.class.getSimpleName();

    /**
     * Being private, this does not override the parent's method; show below calls this version,
     * which looks up the nativeAd* view ids.
     */
    private void populateAdView(UnifiedNativeAdView adView) {
        try {
            MediaView mediaView = adView.findViewById(R.id.nativeAdMedia);
            mediaView.setVisibility(View.VISIBLE);
            adView.setMediaView(mediaView);

            TextView headerTextView = adView.findViewById(R.id.nativeAdTitle);
            headerTextView.setText(unifiedNativeAd.getHeadline());
            ImageView logoView = adView.findViewById(R.id.nativeAdIcon);
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            // The icon asset may be absent, so the drawable is set only when both it and the view
            // are present.
            if (icon != null && logoView != null) {
                logoView.setImageDrawable(icon.getDrawable());
            }

            TextView callToActionButton = adView.findViewById(R.id.nativeAdCallToAction);
            callToActionButton.setText(unifiedNativeAd.getCallToAction());

            // Locate the view that will hold the body text, then set its text.
            TextView bodyTextView = adView.findViewById(R.id.nativeAdBody);
            bodyTextView.setText(unifiedNativeAd.getBody());


            // Each asset view is registered with the SDK for click handling before the ad is bound
            // by setNativeAd.
            adView.setHeadlineView(headerTextView);
            adView.setIconView(logoView);
            adView.setCallToActionView(callToActionButton);
            adView.setBodyView(bodyTextView);
            adView.setMediaView(mediaView);
            adView.setNativeAd(unifiedNativeAd);
        } catch (Exception e) {
            // Failures are swallowed after logging, so show still adds the view.
            Log.e(FAKE_LOG_TAG, "NativeFakeIntersitialAd ads error ", e);
        }
    }

    @Override
    public void show(ViewGroup view) {
        inflater = LayoutInflater.from(view.getContext());
        // As in the parent, each call inflates a new view with no parent and appends it, so
        // repeated calls stack views.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.splash_ad_admob_unified_ad_view_v2, null);
        populateAdView(adView);
        view.addView(adView);
    }
}
