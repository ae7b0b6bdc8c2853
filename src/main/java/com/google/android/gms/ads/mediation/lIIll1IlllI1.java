package com.google.android.gms.ads.mediation;

import androidx.annotation.lll1lll1I11;

/**
 * Each callback takes the adapter that raised it as its first argument.
 */
public interface lIIll1IlllI1 {

  void IIIIIlI1IIIl1(MediationInterstitialAdapter mediationInterstitialAdapter);

  /**
   * Deprecated int-code form; the next overload takes an error object instead.
   */
  @Deprecated
  void lIIIl11ll11(MediationInterstitialAdapter mediationInterstitialAdapter, int errorCode);

  void lIIIl11ll11(MediationInterstitialAdapter mediationInterstitialAdapter,
      @lll1lll1I11 com.google.android.gms.ads.lIIIl11ll11 error);

  void Il1llll111(MediationInterstitialAdapter mediationInterstitialAdapter);

  void IlIl1I111IIII(MediationInterstitialAdapter mediationInterstitialAdapter);

  void lIII1I1lIII1I(MediationInterstitialAdapter mediationInterstitialAdapter);

  void lIIIl11ll11(MediationInterstitialAdapter mediationInterstitialAdapter);
}
