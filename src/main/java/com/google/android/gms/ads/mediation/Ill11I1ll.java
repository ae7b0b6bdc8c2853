/*
 * A MediationAdConfiguration subtype whose only member is a pass-through constructor, so it
 * behaves exactly like its parent apart from its type.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters default to non-null for static analysis. This is not checked at runtime.
 */
@ParametersAreNonnullByDefault
public class Ill11I1ll extends MediationAdConfiguration {

  public Ill11I1ll(Context context,
                        String adUnitId,
                        Bundle serverParameters,
                        Bundle mediationExtras,
                        boolean isTestRequest,
                        @Nullable Location location,
                        int gender,
                        int taggedForChildDirectedTreatment,
                        @Nullable String maxAdContentRating,
                        String bidResponse) {
    // The ten values go to the parent in declared order. Location and maxAdContentRating may be
    // null, and bidResponse is expected to be non-null.
    super(
        context,
        adUnitId,
        serverParameters,
        mediationExtras,
        isTestRequest,
        location,
        gender,
        taggedForChildDirectedTreatment,
        maxAdContentRating,
        bidResponse);
  }
}
