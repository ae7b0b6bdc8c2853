package com.google.android.gms.ads.mediation;

import androidx.annotation.lll1lll1I11;

/**
 * Every callback takes the adapter that raised it as its first argument.
 */
public interface IlIllI1l1l1II_2 {

  void IIIIIlI1IIIl1(MediationBannerAdapter mediationBannerAdapter);

  void Il1llll111(MediationBannerAdapter mediationBannerAdapter);

  /**
   * Deprecated int-code form; the overload below takes an error object instead.
   */
  @Deprecated
  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter, int errorCode);

  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter,
      @lll1lll1I11 com.google.android.gms.ads.lIIIl11ll11 error);

  void IlIl1I111IIII(MediationBannerAdapter mediationBannerAdapter);

  void lIII1I1lIII1I(MediationBannerAdapter mediationBannerAdapter);

  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter);

  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter, String name, String info);
}
