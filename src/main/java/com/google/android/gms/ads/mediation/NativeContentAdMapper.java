/*
 * Adds content-ad fields to NativeAdMapper: headline, body, call to action, advertiser, icon and
 * image list, each with one final setter and getter. It holds the same fields as
 * NativeAppInstallAdMapper minus store and star rating. It inherits the base class's flags,
 * extras, views and hooks unchanged.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

/**
 * Holds text and image fields for a native ad. Nothing is validated, so each getter returns null
 * until its setter has run.
 */
@Deprecated
public class NativeContentAdMapper extends NativeAdMapper {

    /**
     * All accessors here are final, so a subclass cannot intercept a set or a get; it can only
     * override the inherited non-final methods.
     */
    private String headline;

    private List<com.google.android.gms.ads.formats.NativeAd.Image> images;

    private String body;

    private com.google.android.gms.ads.formats.NativeAd.Image icon;

    private String callToAction;

    private String advertiser;

    public final void setAdvertiser(final String advertiser) {
        this.advertiser = advertiser;
    }

    public final String getBody() {
        return body;
    }

    public final com.google.android.gms.ads.formats.NativeAd.Image getIcon() {
        return icon;
    }

    public final void setHeadline(final String headline) {
        this.headline = headline;
    }

    public final void setCallToAction(final String callToAction) {
        this.callToAction = callToAction;
    }

    public final String getHeadline() {
        return headline;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through the getter.
     */
    public final void setImages(final List<com.google.android.gms.ads.formats.NativeAd.Image> images) {
        this.images = images;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * Replaces any earlier icon; passing null clears it.
     */
    public final void setIcon(final com.google.android.gms.ads.formats.NativeAd.Image icon) {
        this.icon = icon;
    }

    public final void setBody(final String body) {
        this.body = body;
    }
}
