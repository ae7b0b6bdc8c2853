package com.google.android.gms.ads.mediation;

/**
 * Also inherits every callback declared in Il1llll111_2.
 */
public interface lIIlI1Il1III1 extends Il1llll111_2 {

  void IIIIIlI1IIIl1();

  void IlIl1I111IIII();

  void lIIIl11ll11();

  void onAdLeftApplication();

  void onVideoPause();

  void onVideoPlay();
}
