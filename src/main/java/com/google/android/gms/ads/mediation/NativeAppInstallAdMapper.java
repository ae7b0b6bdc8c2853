/*
 * Adds app-install fields to NativeAdMapper: headline, body, call to action, advertiser, store,
 * icon, image list and star rating. All accessors are final plain assignments and reads, so values
 * come back exactly as set, null included. The inherited extras, flags and view hooks work as in
 * the base class.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

@Deprecated
public class NativeAppInstallAdMapper extends NativeAdMapper {
  /**
   * These fields start null and are never checked, so a getter called before its setter returns
   * null.
   */
  private String headline;
  private List<com.google.android.gms.ads.formats.NativeAd.Image> images;
  private String body;
  private com.google.android.gms.ads.formats.NativeAd.Image icon;
  private String callToAction;
  private String advertiser;
  /**
   * Primitive double: if never set it reads back as 0.0, which cannot be told apart from a rating
   * of zero.
   */
  private double starRating;
  private String store;

  public final void setHeadline(String headline) {
    this.headline = headline;
  }

  public final String getBody() {
    return body;
  }

  public final String getCallToAction() {
    return callToAction;
  }

  public final String getHeadline() {
    return headline;
  }

  public final void setAdvertiser(String advertiser) {
    this.advertiser = advertiser;
  }

  public final double getStarRating() {
    return starRating;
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

  public final List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
    return images;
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

  public final String getStore() {
    return store;
  }

  public final void setCallToAction(String callToAction) {
    this.callToAction = callToAction;
  }

  /**
   * The parameter name differs, but the value is stored as the icon returned by getIcon().
   */
  public final void setIcon(com.google.android.gms.ads.formats.NativeAd.Image logo) {
    this.icon = logo;
  }

  public final void setStarRating(double starRating) {
    this.starRating = starRating;
  }
}
