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
public class IIIIIlI1IIIl1_2 {
  /**
   * Source retention: the annotation is dropped at compile time and cannot be read by reflection.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface lIIIl11ll11 {}

  /**
   * The constructor never checks its int arguments against these values, so any int is stored.
   */
  public static final int IlIllI1l1l1II = 1;
  public static final int Ill111I1Ill = 0;
  public static final int l1ll1lIIl1I = -1;

  private final String lIIIl11ll11;
  private final Bundle IlIl1I111IIII;
  private final Bundle Il1llll111;
  private final Context IIIIIlI1IIIl1;
  private final boolean lIII1I1lIII1I;
  private final Location II1lllI1ll;
  private final int lIlIlIIllI;
  private final int ll11II1lIIllI;
  private final String IIlllI1lI1ll1;
  private final String ll1111llllI1l;

  /**
   * Stores references only: the Bundles are not copied, so later changes by the caller show
   * through the getters. Only location and maxAdContentRating are marked nullable; all other
   * parameters are non-null by default.
   */
  public IIIIIlI1IIIl1_2(Context context,
      String adUnitId,
      Bundle serverParameters,
      Bundle mediationExtras,
      boolean isTestRequest,
      @Nullable Location location,
      int gender,
      int taggedForChildDirectedTreatment,
      @Nullable String maxAdContentRating,
      String bidResponse) {
    this.lIIIl11ll11 = adUnitId;
    this.IlIl1I111IIII = serverParameters;
    this.Il1llll111 = mediationExtras;
    this.IIIIIlI1IIIl1 = context;
    this.lIII1I1lIII1I = isTestRequest;
    this.II1lllI1ll = location;
    this.lIlIlIIllI = gender;
    this.ll11II1lIIllI = taggedForChildDirectedTreatment;
    this.IIlllI1lI1ll1 = maxAdContentRating;
    this.ll1111llllI1l = bidResponse;
  }

  public Bundle II1lllI1ll() {
    return IlIl1I111IIII;
  }

  /**
   * May return null, since the constructor accepts a null rating.
   */
  @Nullable
  public String IIIIIlI1IIIl1() {
    return IIlllI1lI1ll1;
  }

  public int IIlllI1lI1ll1() {
    return this.lIlIlIIllI;
  }

  public Location Il1llll111() {
    return this.II1lllI1ll;
  }

  public Context IlIl1I111IIII() {
    return this.IIIIIlI1IIIl1;
  }

  public Bundle lIII1I1lIII1I() {
    return this.Il1llll111;
  }

  public String lIIIl11ll11() {
    return lIIIl11ll11;
  }

  public String lIlIlIIllI() {
    return ll1111llllI1l;
  }

  public int ll1111llllI1l() {
    return ll11II1lIIllI;
  }

  public boolean ll11II1lIIllI() {
    return lIII1I1lIII1I;
  }
}
