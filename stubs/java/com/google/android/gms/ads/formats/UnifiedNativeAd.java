package com.google.android.gms.ads.formats;

/**
 * Stand-in for the AdMob SDK's UnifiedNativeAd: a loaded native ad's texts. Only the AdLoader
 * stand-in makes one, as its plain placeholder ad when a test fills it.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String headline;
    private final String body;

    public UnifiedNativeAd(String headline, String body) {
        this.headline = headline;
        this.body = body;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }
}
