package com.google.android.gms.ads.mediation;

/**
 * Used by mediation adapters to forward initialization related callbacks.
 */
public interface InitializationCompleteCallback {

  /**
   * Called when initialization succeeded.
   */
  void onInitializationSucceeded();

  /**
   * Called when initialization failed.
   *
   * @param reason the reason why the initialization failed.
   */
  void onInitializationFailed(String reason);
}
