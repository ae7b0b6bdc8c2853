/*
 * Another MediationAdConfiguration subclass with no fields or overrides. Construction simply
 * forwards each request value to the parent constructor.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class IIll11IIII extends MediationAdConfiguration {

  public IIll11IIII(
      Context context,
      String adUnitId,
      Bundle serverParameters,
      Bundle mediationExtras,
      boolean isTestRequest,
      @Nullable Location location,
      int gender,
      int taggedForChildDirectedTreatment,
      @Nullable String maxAdContentRating,
      String bidResponse) {
    // Arguments must stay in the superclass's order. Gender and taggedForChildDirectedTreatment
    // are both ints, so swapping them would still compile but would store wrong values.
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
