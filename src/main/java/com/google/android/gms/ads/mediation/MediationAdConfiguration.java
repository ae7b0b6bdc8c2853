/*
 * Immutable holder of what one ad request passes to a mediation adapter: ids, server and extra
 * Bundles, context, test flag, location, two targeting ints, a content rating and a bid response.
 * The constructor writes each final field once and each getter returns it unchanged, so no call
 * order matters. MediationNativeAdConfiguration feeds the same ten values through super.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Carries the request data handed to a mediation adapter.
 */
@ParametersAreNonnullByDefault
public class MediationAdConfiguration {
  /**
   * Source retention: the annotation is dropped at compile time and cannot be read by reflection.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TagForChildDirectedTreatment {}

  /**
   * The constructor never checks its int arguments against these values, so any int is stored.
   */
  public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
  public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
  public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

  private final String adUnitId;
  private final Bundle serverParameters;
  private final Bundle mediationExtras;
  private final Context context;
  private final boolean isTestRequest;
  private final Location location;
  /**
   * Stored as given with no range check; this class defines no named values for it.
   */
  private final int gender;
  /**
   * Read back through taggedForChildDirectedTreatment(), which has no get prefix; a value such as
   * 2 passes through unchanged, so readers cannot assume one of 1, 0 or -1.
   */
  private final int taggedForChildDirectedTreatment;
  private final String maxAdContentRating;
  private final String bidResponse;

  /**
   * Stores references only: the Bundles are not copied, so later changes by the caller show
   * through the getters. Only location and maxAdContentRating are marked nullable; all other
   * parameters are non-null by default.
   */
  public MediationAdConfiguration(Context context,
      String adUnitId,
      Bundle serverParameters,
      Bundle mediationExtras,
      boolean isTestRequest,
      @Nullable Location location,
      int gender,
      int taggedForChildDirectedTreatment,
      @Nullable String maxAdContentRating,
      String bidResponse) {
    // Plain assignments, so their order does not matter. None checks for null, because the
    // non-null default from @ParametersAreNonnullByDefault is an annotation for tools and is not
    // enforced at runtime.
    this.adUnitId = adUnitId;
    this.serverParameters = serverParameters;
    this.mediationExtras = mediationExtras;
    this.context = context;
    this.isTestRequest = isTestRequest;
    this.location = location;
    this.gender = gender;
    this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
    this.maxAdContentRating = maxAdContentRating;
    this.bidResponse = bidResponse;
  }

  public Bundle getServerParameters() {
    return serverParameters;
  }

  /**
   * May return null, since the constructor accepts a null rating.
   */
  @Nullable
  public String getMaxAdContentRating() {
    return maxAdContentRating;
  }

  public int getGender() {
    return this.gender;
  }

  /**
   * Can return null: the constructor's location parameter is marked nullable, though this getter
   * carries no such annotation.
   */
  public Location getLocation() {
    return this.location;
  }

  public Context getContext() {
    return this.context;
  }

  public Bundle getMediationExtras() {
    return this.mediationExtras;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public String getBidResponse() {
    return bidResponse;
  }

  public int taggedForChildDirectedTreatment() {
    return taggedForChildDirectedTreatment;
  }

  public boolean isTestRequest() {
    return isTestRequest;
  }
}
