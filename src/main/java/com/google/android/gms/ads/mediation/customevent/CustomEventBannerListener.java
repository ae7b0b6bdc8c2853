/*
 * Lets a custom event pass a banner View to lIIIl11ll11, besides the CustomEventListener
 * callbacks.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Adds a banner-view callback to the inherited listener methods.
 */
public interface CustomEventBannerListener extends CustomEventListener {

    void lIIIl11ll11(final View bannerView);
}
