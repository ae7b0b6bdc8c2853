/*
 * Adds three no-argument hooks and callbacks for leaving the app, video pause and video play.
 */
package com.google.android.gms.ads.mediation;

/**
 * Also inherits every callback declared in MediationAdCallback.
 */
public interface MediationNativeAdCallback extends MediationAdCallback {

  void IIIIIlI1IIIl1();

  void IlIl1I111IIII();

  void lIIIl11ll11();

  void onAdLeftApplication();

  void onVideoPause();

  void onVideoPlay();
}
