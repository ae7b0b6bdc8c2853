/*
 * Generic callback for one adapter ad load. Success hands over the loaded ad and returns a
 * callback of the second type parameter; failure reports a string or an error object.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
  /**
   * Deprecated string form; prefer the overload taking the error object.
   */
  @Deprecated
  void onFailure(String errorMessage);

  void onFailure(@NonNull com.google.android.gms.ads.AdError adError);

  MediationAdCallbackT onSuccess(MediationAdT mediationAd);
}
