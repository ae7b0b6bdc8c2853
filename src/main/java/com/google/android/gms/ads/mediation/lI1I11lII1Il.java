package com.google.android.gms.ads.mediation;

public interface lI1I11lII1Il {
  /**
   * The flag tells whether immersive mode is now on or off.
   */
  void onImmersiveModeUpdated(boolean isImmersive);
}
