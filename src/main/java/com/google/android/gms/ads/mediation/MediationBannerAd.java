/*
 * Exposes a banner ad as one non-null View.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

/**
 * There is a single abstract method, so a lambda can implement this interface.
 */
public interface MediationBannerAd {

    @androidx.annotation.NonNull
    View getView();
}
