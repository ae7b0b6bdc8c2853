/*
 * Adds rewarded callbacks to MediationAdCallback: video start and completion, a reward with its
 * item, and failure to show in object or string form.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

public interface MediationRewardedAdCallback extends MediationAdCallback {

  /**
   * Called when the video starts playing.
   */
  void onVideoStart();

  void onVideoComplete();

  void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem);

  void onAdFailedToShow(@NonNull com.google.android.gms.ads.AdError adError);

  /**
   * Deprecated string form; prefer the overload taking the error object.
   */
  @Deprecated
  void onAdFailedToShow(String errorMessage);
}
