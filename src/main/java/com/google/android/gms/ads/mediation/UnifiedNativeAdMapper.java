/*
 * Mutable holder for a native ad's assets as an adapter maps them: text fields, images, star
 * rating, price, store, two Views, media flag and aspect ratio, extras, an untyped object and an
 * l11ll111lIIl object. Nothing fixes the call order, and a later setter call replaces the earlier
 * value. The non-final methods, namely the media view, ad choices, aspect ratio and
 * impression-recording accessors and the empty hooks, can be overridden.
 */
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
  private String headline;
  private List<com.google.android.gms.ads.formats.NativeAd.Image> images;
  private String body;
  private com.google.android.gms.ads.formats.NativeAd.Image icon;
  private boolean overrideImpressionRecording;
  private boolean overrideClickHandling;
  private String callToAction;
  private String advertiser;
  private boolean hasMediaContent;
  /**
   * Boxed, so an unset star rating reads back as null, distinct from a rating of 0.0.
   */
  private Double starRating;
  private String store;
  private String price;
  /**
   * Untyped slot written by lIIIl11ll11(Object) and read by I1ll1lIIllll1().
   */
  private Object Il11l1lI1l111;
  private View mediaView;
  private View adChoicesContent;
  /**
   * Stays 0 until setMediaContentAspectRatio is called; no range is enforced.
   */
  private float mediaContentAspectRatio;

  /**
   * Written by lIIIl11ll11 with an l11ll111lIIl argument and read by lIIll1IlllI1().
   */
  private com.google.android.gms.ads.l11ll111lIIl ll1111llllI1l;

  /**
   * Starts empty, so getExtras() is non-null until a caller passes null to setExtras.
   */
  private Bundle extras = new Bundle();

  public final Object I1ll1lIIllll1() {
    return Il11l1lI1l111;
  }

  public final void setAdvertiser(String advertiser) {
    this.advertiser = advertiser;
  }

  public final void setStore(String store) {
    this.store = store;
  }

  public final String getAdvertiser() {
    return advertiser;
  }

  public final com.google.android.gms.ads.formats.NativeAd.Image getIcon() {
    return icon;
  }

  public final String getBody() {
    return body;
  }

  public final void setHeadline(String headline) {
    this.headline = headline;
  }

  public final Double getStarRating() {
    return starRating;
  }

  public final void setCallToAction(String callToAction) {
    this.callToAction = callToAction;
  }

  /**
   * Non-final, unlike most getters here, so a subclass can report its own value in place of the
   * stored one.
   */
  public float getMediaContentAspectRatio() {
    return mediaContentAspectRatio;
  }

  public final boolean hasMediaContent() {
    return hasMediaContent;
  }

  public final boolean getOverrideClickHandling() {
    return overrideClickHandling;
  }

  public final void setBody(String body) {
    this.body = body;
  }

  /**
   * Keeps the caller's list, not a copy; later changes to it show through getImages().
   */
  public final void setImages(List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
    this.images = images;
  }

  /**
   * Non-final, while the click-handling pair is final, so only the impression-recording pair can
   * be overridden.
   */
  public boolean getOverrideImpressionRecording() {
    return overrideImpressionRecording;
  }

  public final com.google.android.gms.ads.l11ll111lIIl lIIll1IlllI1() {
    return ll1111llllI1l;
  }

  public final Bundle getExtras() {
    return extras;
  }

  public final List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
    return images;
  }

  public final String getStore() {
    return store;
  }

  public final View getAdChoicesContent() {
    return adChoicesContent;
  }

  public final String getHeadline() {
    return headline;
  }

  public void setAdChoicesContent(View adChoicesContent) {
    this.adChoicesContent = adChoicesContent;
  }

  /**
   * Overridable, as is getMediaView(); the base only stores and returns the reference.
   */
  public void setMediaView(View mediaView) {
    this.mediaView = mediaView;
  }

  public final void setIcon(com.google.android.gms.ads.formats.NativeAd.Image icon) {
    this.icon = icon;
  }

  public final void setOverrideClickHandling(boolean overridesClickHandling) {
    this.overrideClickHandling = overridesClickHandling;
  }

  /**
   * Only a flag; nothing checks it against whether a media view was set, so the two can disagree.
   */
  public final void setHasMediaContent(boolean hasMediaContent) {
    this.hasMediaContent = hasMediaContent;
  }

  public final void setPrice(String price) {
    this.price = price;
  }

  public final String getCallToAction() {
    return callToAction;
  }

  public final String getPrice() {
    return price;
  }

  /**
   * Null is accepted and reads back as null, which differs from 0.0. Unboxing getStarRating()
   * without a check throws on that null.
   */
  public final void setStarRating(Double starRating) {
    this.starRating = starRating;
  }

  public final void lIIIl11ll11(com.google.android.gms.ads.l11ll111lIIl nativeAd) {
    this.ll1111llllI1l = nativeAd;
  }

  public void setOverrideImpressionRecording(boolean overridesImpressionRecording) {
    this.overrideImpressionRecording = overridesImpressionRecording;
  }

  public void setMediaContentAspectRatio(float aspectRatio) {
    this.mediaContentAspectRatio = aspectRatio;
  }

  /**
   * Accepts any object; code reading it back through I1ll1lIIllll1() must cast it.
   */
  public final void lIIIl11ll11(Object extraData) {
    // A View argument selects the empty lIIIl11ll11(View) hook instead, because that overload is
    // more specific. Cast to Object to store a View here.
    this.Il11l1lI1l111 = extraData;
  }

  public final void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public View getMediaView() {
    return mediaView;
  }

  /**
   * Always returns 0 here, whatever was set; subclasses must override to report another value.
   */
  public float II1lllI1ll() {
    return 0;
  }

  /**
   * Like II1lllI1ll(), returns 0 whatever was set; a subclass must override it to report anything
   * else.
   */
  public float lIII1I1lIII1I() {
    return 0;
  }
  /**
   * View hooks with empty bodies; subclasses override the ones they need.
   */
  public void IIIIIlI1IIIl1(View view) {}
  public void Ill11I1ll() {}
  public void lIIIl11ll11(View view) {}
  /**
   * This hook also receives two maps of views keyed by String; the base ignores them.
   */
  public void lIIIl11ll11(View view, Map<String, View> clickableViews,
      Map<String, View> nonClickableViews) {}
}
