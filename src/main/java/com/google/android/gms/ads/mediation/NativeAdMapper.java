/*
 * Base holder for a native ad returned by an adapter: a video-content flag, impression and click
 * override flags, an extras Bundle, two Views and an l11ll111lIIl object, each kept by a plain
 * setter and getter. Subclasses add the ad's text and image fields and override the empty view
 * hooks.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.Map;

@Deprecated
public class NativeAdMapper {
  /**
   * Private, so subclasses can change it only through setHasVideoContent and read it through
   * hasVideoContent().
   */
  private boolean hasVideoContent;

  /**
   * Set by IlIl1I111IIII(View) and read by lIIIl11ll11(); protected, so subclasses may also write
   * it directly.
   */
  protected View IIIIIlI1IIIl1;
  protected boolean overrideImpressionRecording;
  protected boolean overrideClickHandling;

  /**
   * Written only by lIIIl11ll11 with an l11ll111lIIl argument and read by lIII1I1lIII1I(), a
   * different method from the empty lIII1I1lIII1I(View) hook.
   */
  private com.google.android.gms.ads.l11ll111lIIl II1lllI1ll;

  /**
   * Read by ll11II1lIIllI() and written by Il1llll111(View), not by the methods sharing its name.
   */
  private View lIII1I1lIII1I;
  /**
   * Starts as an empty Bundle, so getExtras() is non-null until setExtras replaces it with
   * whatever is passed, null included.
   */
  protected Bundle extras = new Bundle();

  public boolean hasVideoContent() {
    return hasVideoContent;
  }

  public final boolean getOverrideClickHandling() {
    return overrideClickHandling;
  }

  public final void setOverrideClickHandling(boolean overrideClickHandling) {
    this.overrideClickHandling = overrideClickHandling;
  }

  public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
    this.overrideImpressionRecording = overrideImpressionRecording;
  }

  public final com.google.android.gms.ads.l11ll111lIIl lIII1I1lIII1I() {
    return II1lllI1ll;
  }

  public final void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public final Bundle getExtras() {
    return extras;
  }

  public final View ll11II1lIIllI() {
    return lIII1I1lIII1I;
  }

  public final boolean getOverrideImpressionRecording() {
    return overrideImpressionRecording;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.l11ll111lIIl nativeAd) {
    this.II1lllI1ll = nativeAd;
  }

  public void setHasVideoContent(boolean videoContent) {
    this.hasVideoContent = videoContent;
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
