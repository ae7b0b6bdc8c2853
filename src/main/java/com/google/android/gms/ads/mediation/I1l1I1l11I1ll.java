/*
 * A concrete MediationAdConfiguration subtype that adds no state or behaviour of its own. Its
 * constructor hands all ten arguments straight to the superclass, so every value is stored and
 * read there.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Under this JSR-305 default, analysis tools treat every parameter as non-null unless it is marked
 * Nullable, so only location and maxAdContentRating may be null.
 */
@ParametersAreNonnullByDefault
public class I1l1I1l11I1ll extends MediationAdConfiguration {

  public I1l1I1l11I1ll(Context context,
                        String adUnitId,
                        Bundle serverParameters,
                        Bundle mediationExtras,
                        boolean isTestRequest,
                        @Nullable Location location,
                        int gender,
                        int taggedForChildDirectedTreatment,
                        @Nullable String maxAdContentRating,
                        String bidResponse) {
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
