package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * Adds a banner-view callback to the inherited listener methods.
 */
public interface IlIl1I111IIII extends lIII1I1lIII1I_2 {

    void lIIIl11ll11(final View bannerView);
}
