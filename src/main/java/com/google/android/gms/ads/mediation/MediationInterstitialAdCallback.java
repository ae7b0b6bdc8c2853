/*
 * Adds interstitial callbacks to MediationAdCallback: leaving the app and two forms of failure to
 * show.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

public interface MediationInterstitialAdCallback extends MediationAdCallback {

  void onAdLeftApplication();

  /**
   * Deprecated string form; prefer the overload taking an error object.
   */
  @Deprecated
  void onAdFailedToShow(String errorMessage);

  void onAdFailedToShow(@NonNull com.google.android.gms.ads.AdError adError);
}
