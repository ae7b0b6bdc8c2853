/*
 * Stand-in for the maker's app-open ads (README, "Stand-ins"), over the AdMob stand-in: the ad is
 * an interstitial of the first AdMob splash unit of the remote ad configs' OPEN_APP_SPLASH_AD (none
 * configured: nothing loads). AdMob answers no fill unless a test's own call fills it.
 */
package shared.base.lock.app;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltatra.ads.commons2.AdRemoteConfigsCommon;
import com.seltatra.ads.commons2.AdsGate;

import java.util.ArrayList;

public class AppLifecycleAds {
    private static final String TAG = "AppLifecycleAds";
    private static final String ADMOB_SPLASH_INTERSTITIAL =
            AdRemoteConfigsCommon.PROVIDER_AD_CLASSES.get("admob").get("splash_interstitial_ad");
    private static final AppLifecycleAds INSTANCE = new AppLifecycleAds();
    private final Controller controller = new Controller();

    public static AppLifecycleAds getInstance() {
        return INSTANCE;
    }

    public Controller getController() {
        return controller;
    }

    public static class Controller {
        private InterstitialAd ad;
        private boolean loading;
        private boolean loaded;

        /**
         * Binds the screen in front: an app-open ad that has loaded shows over it, once; else one
         * is loaded for the next time, unless a load is under way. An ad-free app does neither.
         */
        public void bind(Activity activity) {
            if (AdsGate.isAdFree(activity)) {
                return;
            }
            if (loaded) {
                loaded = false;
                ad.show();
                return;
            }
            String unitId = unitId();
            if (loading || unitId == null) {
                return;
            }
            loading = true;
            ad = new InterstitialAd(activity.getApplicationContext());
            ad.setAdUnitId(unitId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loading = false;
                    loaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loading = false;
                    Log.i(TAG, "app-open ad " + unitId + " not loaded, error " + errorCode);
                }
            });
            ad.loadAd(new AdRequest.Builder().build());
        }

        /**
         * Whether an app-open ad has loaded and waits for the next bind.
         */
        public boolean isLoaded() {
            return loaded;
        }

        private static String unitId() {
            for (Pair<String, String> pair : new AdRemoteConfigsCommon().getAdPairs(
                    AdRemoteConfigsCommon.OPEN_APP_SPLASH_AD_TYPE, new ArrayList<>())) {
                if (ADMOB_SPLASH_INTERSTITIAL.equals(pair.first)) {
                    return pair.second;
                }
            }
            return null;
        }
    }
}
