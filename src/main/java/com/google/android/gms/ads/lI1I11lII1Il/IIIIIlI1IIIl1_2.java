package com.google.android.gms.ads.lI1I11lII1Il;

@Deprecated
public interface IIIIIlI1IIIl1_2 {
  public void onRewardedVideoAdLoaded();

  public void onRewardedVideoAdOpened();

  public void onRewardedVideoStarted();

  public void onRewardedVideoAdClosed();

  /** Receives an item carrying a reward type and amount. */
  public void lIIIl11ll11(IlIl1I111IIII item);

  /**
   * The error code is a plain int; this interface defines no set of valid values for it.
   */
  public void onRewardedVideoAdFailedToLoad(int errorCode);

  public void onRewardedVideoCompleted();

  public void onRewardedVideoAdLeftApplication();
}
