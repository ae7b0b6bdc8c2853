/*
 * Request data for a native ad. The ten base values go to MediationAdConfiguration, and one
 * options object is kept here and returned as is by IlIllI1l1l1II().
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Adds only the native options to what the superclass holds. Every other argument goes to super
 * unchanged and in the same order.
 */
@ParametersAreNonnullByDefault
public class MediationNativeAdConfiguration extends MediationAdConfiguration {

    /**
     * May hold null, since the constructor parameter is nullable.
     */
    private final com.google.android.gms.ads.lIlIlIIllI_2 Il11l1lI1l111;

    public MediationNativeAdConfiguration(final Context context, final String adString, final Bundle serverParametersWithoutCustomEventData, final Bundle customEventExtrasBundle, final boolean isTesting, @Nullable final Location userLocation, final int tag1, final int tag2, final String uri, @Nullable final com.google.android.gms.ads.lIlIlIIllI_2 nativeAdOptions, final String adUnitId) {
        // By position, adString becomes getAdUnitId(), tag1 becomes getGender(), tag2 becomes
        // taggedForChildDirectedTreatment(), uri becomes getMaxAdContentRating() and adUnitId
        // becomes getBidResponse().
        super(context, adString, serverParametersWithoutCustomEventData, customEventExtrasBundle, isTesting, userLocation, tag1, tag2, uri, adUnitId);
        this.Il11l1lI1l111 = nativeAdOptions;
    }

    /**
     * Returns the options exactly as passed to the constructor. Nothing here checks them.
     */
    public com.google.android.gms.ads.lIlIlIIllI_2 IlIllI1l1l1II() {
        return Il11l1lI1l111;
    }
}
