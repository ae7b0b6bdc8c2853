/*
 * Callbacks an interstitial adapter raises about its ad. The shape matches the banner listener,
 * minus that listener's three-argument lIIIl11ll11 callback.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

/**
 * Each callback takes the adapter that raised it as its first argument.
 */
public interface MediationInterstitialListener {

  void IIIIIlI1IIIl1(MediationInterstitialAdapter mediationInterstitialAdapter);

  /**
   * Deprecated int-code form; the next overload takes an error object instead.
   */
  @Deprecated
  void onAdFailedToLoad(MediationInterstitialAdapter mediationInterstitialAdapter, int errorCode);

  /**
   * An AdError argument selects this overload and an int selects the deprecated one.
   * Implementations must supply both, since callers may use either.
   */
  void onAdFailedToLoad(MediationInterstitialAdapter mediationInterstitialAdapter,
      @NonNull com.google.android.gms.ads.AdError error);

  void Il1llll111(MediationInterstitialAdapter mediationInterstitialAdapter);

  void IlIl1I111IIII(MediationInterstitialAdapter mediationInterstitialAdapter);

  void lIII1I1lIII1I(MediationInterstitialAdapter mediationInterstitialAdapter);

  void lIIIl11ll11(MediationInterstitialAdapter mediationInterstitialAdapter);
}
