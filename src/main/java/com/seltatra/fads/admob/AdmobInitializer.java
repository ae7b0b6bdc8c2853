/*
 * Declares, through the AdProvider annotation, a provider named admob whose interstitial, native
 * fake-interstitial and native formats map to the three ad unit classes in this package.
 */
package com.seltatra.fads.admob;

import android.app.Activity;
import android.content.Context;

import adsdk.core.api.AdNetworkInitializer;
import adsdk.core.api.annotation.AdProvider;

@AdProvider(
        name = "admob",
        interstitials = InterstitialAd.class,
        nativeFakeInterstitials = NativeFakeIntersitialAd.class,
        natives = AdvanceNativeAd.class
)
public class AdmobInitializer implements AdNetworkInitializer {
    @Override
    public void initialize(Context context, String s) {

    }

    @Override
    public void attachActivity(Activity activity) {

    }

}
