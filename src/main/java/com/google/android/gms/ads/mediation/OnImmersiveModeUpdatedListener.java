/*
 * Single-method callback, so a lambda can implement it.
 */
package com.google.android.gms.ads.mediation;

public interface OnImmersiveModeUpdatedListener {
  /**
   * The flag tells whether immersive mode is now on or off.
   */
  void onImmersiveModeUpdated(boolean isImmersive);
}
