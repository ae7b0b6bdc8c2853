/*
 * Callbacks a banner adapter raises about its ad; the interface imposes no order among them.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

/**
 * Every callback takes the adapter that raised it as its first argument.
 */
public interface MediationBannerListener {

  void IIIIIlI1IIIl1(MediationBannerAdapter mediationBannerAdapter);

  void Il1llll111(MediationBannerAdapter mediationBannerAdapter);

  /**
   * Deprecated int-code form; the overload below takes an error object instead.
   */
  @Deprecated
  void onAdFailedToLoad(MediationBannerAdapter mediationBannerAdapter, int errorCode);

  /**
   * An AdError argument selects this overload and an int selects the deprecated one, so
   * implementations must supply both.
   */
  void onAdFailedToLoad(MediationBannerAdapter mediationBannerAdapter,
      @NonNull com.google.android.gms.ads.AdError error);

  void IlIl1I111IIII(MediationBannerAdapter mediationBannerAdapter);

  void lIII1I1lIII1I(MediationBannerAdapter mediationBannerAdapter);

  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter);

  /**
   * Differs from the one-argument lIIIl11ll11 by also carrying two strings, name and info.
   */
  void lIIIl11ll11(MediationBannerAdapter mediationBannerAdapter, String name, String info);
}
