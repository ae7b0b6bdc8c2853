package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.Map;

@Deprecated
public class NativeAdMapper {
  /**
   * Private, so subclasses can change it only through lIIIl11ll11(boolean) and read it through
   * II1lllI1ll().
   */
  private boolean lIlIlIIllI;

  protected View IIIIIlI1IIIl1;
  protected boolean IlIl1I111IIII;
  protected boolean lIIIl11ll11;

  private com.google.android.gms.ads.l11ll111lIIl II1lllI1ll;

  private View lIII1I1lIII1I;
  /**
   * Starts as an empty Bundle, so IlIl1I111IIII() is non-null until lIIIl11ll11(Bundle) replaces
   * it with whatever is passed, null included.
   */
  protected Bundle Il1llll111 = new Bundle();

  public boolean II1lllI1ll() {
    return lIlIlIIllI;
  }

  public final boolean IIIIIlI1IIIl1() {
    return lIIIl11ll11;
  }

  public final void Il1llll111(boolean overrideClickHandling) {
    this.lIIIl11ll11 = overrideClickHandling;
  }

  public final void IlIl1I111IIII(boolean overrideImpressionRecording) {
    this.IlIl1I111IIII = overrideImpressionRecording;
  }

  public final com.google.android.gms.ads.l11ll111lIIl lIII1I1lIII1I() {
    return II1lllI1ll;
  }

  public final void lIIIl11ll11(Bundle extras) {
    this.Il1llll111 = extras;
  }

  public final Bundle IlIl1I111IIII() {
    return Il1llll111;
  }

  public final View ll11II1lIIllI() {
    return lIII1I1lIII1I;
  }

  public final boolean Il1llll111() {
    return IlIl1I111IIII;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.l11ll111lIIl nativeAd) {
    this.II1lllI1ll = nativeAd;
  }

  public void lIIIl11ll11(boolean videoContent) {
    this.lIlIlIIllI = videoContent;
  }

  /**
   * This and the view hooks after it do nothing here; subclasses override the ones they need.
   */
  public void lIIIl11ll11(
      View view, Map<String, View> clickableViews, Map<String, View> nonClickableViews) {}

  @Deprecated
  public void IIIIIlI1IIIl1(View view) {}

  public void lIII1I1lIII1I(View view) {}

  public void lIlIlIIllI() {}

  public void lIIIl11ll11(View view) {}

  public void IlIl1I111IIII(View adView) {
    this.IIIIIlI1IIIl1 = adView;
  }

  public View lIIIl11ll11() {
    return IIIIIlI1IIIl1;
  }

  public void Il1llll111(View overlayView) {
    this.lIII1I1lIII1I = overlayView;
  }
}
