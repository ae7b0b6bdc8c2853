package com.google.android.gms.ads.mediation;

import androidx.annotation.lll1lll1I11;

public interface IlIII1l1I1lI extends Il1llll111_2 {

  void onAdLeftApplication();

  /**
   * Deprecated string form; prefer the overload taking an error object.
   */
  @Deprecated
  void lIIIl11ll11(String errorMessage);

  void lIIIl11ll11(@lll1lll1I11 com.google.android.gms.ads.lIIIl11ll11 adError);
}
