package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Setters store references as given, with no checks. Fields never set read back as null, false or
 * zero; extras start as an empty Bundle.
 */
public class UnifiedNativeAdMapper {
  private String lIII1I1lIII1I;
  private List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> IlIl1I111IIII;
  private String IIlllI1lI1ll1;
  private com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII IIIIIlI1IIIl1;
  private boolean IlIllI1l1l1II;
  private boolean IIll11IIII;
  private String Il1llll111;
  private String ll11II1lIIllI;
  private boolean lIIll1IlllI1;
  /**
   * Boxed, so an unset star rating reads back as null, distinct from a rating of 0.0.
   */
  private Double lIlIlIIllI;
  private String lIIIl11ll11;
  private String II1lllI1ll;
  private Object Il11l1lI1l111;
  private View Ill111I1Ill;
  private View l1ll1lIIl1I;
  /**
   * Stays 0 until lIIIl11ll11(float) is called; no range is enforced.
   */
  private float lIIlI1Il1III1;

  private com.google.android.gms.ads.l11ll111lIIl ll1111llllI1l;

  /**
   * Starts empty, so lIlIlIIllI() is non-null until a caller passes null to lIIIl11ll11(Bundle).
   */
  private Bundle IlIII1l1I1lI = new Bundle();

  public final Object I1ll1lIIllll1() {
    return Il11l1lI1l111;
  }

  public final void II1lllI1ll(String advertiser) {
    this.ll11II1lIIllI = advertiser;
  }

  public final void IIIIIlI1IIIl1(String store) {
    this.lIIIl11ll11 = store;
  }

  public final String IIll11IIII() {
    return ll11II1lIIllI;
  }

  public final com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII IIlllI1lI1ll1() {
    return IIIIIlI1IIIl1;
  }

  public final String Il11l1lI1l111() {
    return IIlllI1lI1ll1;
  }

  public final void Il1llll111(String headline) {
    this.lIII1I1lIII1I = headline;
  }

  public final Double IlIII1l1I1lI() {
    return lIlIlIIllI;
  }

  public final void IlIl1I111IIII(String callToAction) {
    this.Il1llll111 = callToAction;
  }

  public float IlIllI1l1l1II() {
    return lIIlI1Il1III1;
  }

  public final boolean Ill111I1Ill() {
    return lIIll1IlllI1;
  }

  public final boolean l1ll1lIIl1I() {
    return IIll11IIII;
  }

  public final void lIII1I1lIII1I(String body) {
    this.IIlllI1lI1ll1 = body;
  }

  /**
   * Keeps the caller's list, not a copy; later changes to it show through ll1111llllI1l().
   */
  public final void lIIIl11ll11(List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> images) {
    this.IlIl1I111IIII = images;
  }

  public boolean lIIlI1Il1III1() {
    return IlIllI1l1l1II;
  }

  public final com.google.android.gms.ads.l11ll111lIIl lIIll1IlllI1() {
    return ll1111llllI1l;
  }

  public final Bundle lIlIlIIllI() {
    return IlIII1l1I1lI;
  }

  public final List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> ll1111llllI1l() {
    return IlIl1I111IIII;
  }

  public final String ll11II1lIIllI() {
    return lIIIl11ll11;
  }

  public final View llIIIl1I1I() {
    return l1ll1lIIl1I;
  }

  public final String IIIIIlI1IIIl1() {
    return lIII1I1lIII1I;
  }

  public void Il1llll111(View adChoicesContent) {
    this.l1ll1lIIl1I = adChoicesContent;
  }

  public void IlIl1I111IIII(View mediaView) {
    this.Ill111I1Ill = mediaView;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII icon) {
    this.IIIIIlI1IIIl1 = icon;
  }

  public final void Il1llll111(boolean overridesClickHandling) {
    this.IIll11IIII = overridesClickHandling;
  }

  public final void IlIl1I111IIII(boolean hasMediaContent) {
    this.lIIll1IlllI1 = hasMediaContent;
  }

  public final void lIIIl11ll11(String price) {
    this.II1lllI1ll = price;
  }

  public final String Il1llll111() {
    return Il1llll111;
  }

  public final String IlIl1I111IIII() {
    return II1lllI1ll;
  }

  public final void lIIIl11ll11(Double starRating) {
    this.lIlIlIIllI = starRating;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.l11ll111lIIl nativeAd) {
    this.ll1111llllI1l = nativeAd;
  }

  public void lIIIl11ll11(boolean overridesImpressionRecording) {
    this.IlIllI1l1l1II = overridesImpressionRecording;
  }

  public void lIIIl11ll11(float aspectRatio) {
    this.lIIlI1Il1III1 = aspectRatio;
  }

  /**
   * Accepts any object; code reading it back through I1ll1lIIllll1() must cast it.
   */
  public final void lIIIl11ll11(Object extraData) {
    this.Il11l1lI1l111 = extraData;
  }

  public final void lIIIl11ll11(Bundle extras) {
    this.IlIII1l1I1lI = extras;
  }

  public View lIIIl11ll11() {
    return Ill111I1Ill;
  }

  /**
   * Always returns 0 here, whatever was set; subclasses must override to report another value.
   */
  public float II1lllI1ll() {
    return 0;
  }

  public float lIII1I1lIII1I() {
    return 0;
  }
  /**
   * View hooks with empty bodies; subclasses override the ones they need.
   */
  public void IIIIIlI1IIIl1(View view) {}
  public void Ill11I1ll() {}
  public void lIIIl11ll11(View view) {}
  public void lIIIl11ll11(View view, Map<String, View> clickableViews,
      Map<String, View> nonClickableViews) {}
}
