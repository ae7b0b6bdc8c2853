package com.google.android.gms.ads.mediation;

import androidx.annotation.lll1lll1I11;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface lIII1I1lIII1I_2<MediationAdT, MediationAdCallbackT> {
  /**
   * Deprecated string form; prefer lIIIl11ll11 taking the error object.
   */
  @Deprecated
  void onFailure(String errorMessage);

  void lIIIl11ll11(@lll1lll1I11 com.google.android.gms.ads.lIIIl11ll11 adError);

  MediationAdCallbackT lIIIl11ll11(MediationAdT mediationAd);
}
