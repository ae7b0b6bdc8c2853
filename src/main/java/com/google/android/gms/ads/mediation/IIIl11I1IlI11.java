package com.google.android.gms.ads.mediation;

import androidx.annotation.lll1lll1I11;

public interface IIIl11I1IlI11 extends Il1llll111_2 {

  /**
   * Called when the video starts playing.
   */
  void onVideoStart();

  void lIIIl11ll11();

  void lIIIl11ll11(com.google.android.gms.ads.l1IIlI11l1II.IlIl1I111IIII mediationRewardedAd);

  void lIIIl11ll11(@lll1lll1I11 com.google.android.gms.ads.lIIIl11ll11 adError);

  /**
   * Deprecated string form; prefer the overload taking the error object.
   */
  @Deprecated
  void lIIIl11ll11(String errorMessage);
}
