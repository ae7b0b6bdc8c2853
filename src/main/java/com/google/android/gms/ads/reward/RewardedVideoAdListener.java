/*
 * A deprecated set of callbacks for a rewarded video ad's life: loading, opening, playback start
 * and completion, reward, closing, leaving the app and load failure. The interface has no default
 * methods, so an implementer must supply every one.
 */
package com.google.android.gms.ads.reward;

@Deprecated
public interface RewardedVideoAdListener {
  public void onRewardedVideoAdLoaded();

  public void onRewardedVideoAdOpened();

  public void onRewardedVideoStarted();

  public void onRewardedVideoAdClosed();

  /** Receives an item carrying a reward type and amount. */
  public void onRewarded(RewardItem item);

  /**
   * The error code is a plain int; this interface defines no set of valid values for it.
   */
  public void onRewardedVideoAdFailedToLoad(int errorCode);

  public void onRewardedVideoCompleted();

  public void onRewardedVideoAdLeftApplication();
}
