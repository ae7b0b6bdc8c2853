package com.google.android.gms.ads.mediation;

import java.util.List;

@Deprecated
public class NativeAppInstallAdMapper extends NativeAdMapper {
  private String IlIII1l1I1lI;
  private List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> IIlllI1lI1ll1;
  private String Il11l1lI1l111;
  private com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII IlIllI1l1l1II;
  private String ll1111llllI1l;
  private String ll11II1lIIllI;
  /**
   * Primitive double: if never set it reads back as 0.0, which cannot be told apart from a rating
   * of zero.
   */
  private double l1ll1lIIl1I;
  private String Ill111I1Ill;

  public final void IIIIIlI1IIIl1(String headline) {
    this.IlIII1l1I1lI = headline;
  }

  public final String IIll11IIII() {
    return Il11l1lI1l111;
  }

  public final String IIlllI1lI1ll1() {
    return ll1111llllI1l;
  }

  public final String Il11l1lI1l111() {
    return IlIII1l1I1lI;
  }

  public final void Il1llll111(String advertiser) {
    this.ll11II1lIIllI = advertiser;
  }

  public final double IlIII1l1I1lI() {
    return l1ll1lIIl1I;
  }

  public final void IlIl1I111IIII(String store) {
    this.Ill111I1Ill = store;
  }

  public final String IlIllI1l1l1II() {
    return ll11II1lIIllI;
  }

  public final com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII Ill111I1Ill() {
    return IlIllI1l1l1II;
  }

  public final List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> l1ll1lIIl1I() {
    return IIlllI1lI1ll1;
  }

  public final void lIII1I1lIII1I(String body) {
    this.Il11l1lI1l111 = body;
  }

  /**
   * Keeps the caller's list, not a copy; later changes to it show through l1ll1lIIl1I().
   */
  public final void lIIIl11ll11(List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> images) {
    this.IIlllI1lI1ll1 = images;
  }

  public final String ll1111llllI1l() {
    return Ill111I1Ill;
  }

  public final void lIIIl11ll11(String callToAction) {
    this.ll1111llllI1l = callToAction;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII logo) {
    this.IlIllI1l1l1II = logo;
  }

  public final void lIIIl11ll11(double starRating) {
    this.l1ll1lIIl1I = starRating;
  }
}
