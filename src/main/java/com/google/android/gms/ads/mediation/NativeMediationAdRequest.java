/*
 * A native ad request as an adapter sees it: MediationAdRequest plus a String-to-Boolean map,
 * options in both the deprecated formats type and the nativead type, five boolean queries and one
 * float.
 */
package com.google.android.gms.ads.mediation;

import androidx.annotation.NonNull;

import java.util.Map;

public interface NativeMediationAdRequest extends MediationAdRequest {
  /**
   * Returns a {@link Map} of {@code String}, {@code Boolean} pairs.
   */
  Map<String, Boolean> lIIIl11ll11();

  /**
   * Deprecated accessor; IlIl1I111IIII() below returns the type from the nativead package.
   */
  @Deprecated
  com.google.android.gms.ads.formats.IlIl1I111IIII ll1111llllI1l();

  @NonNull
  com.google.android.gms.ads.nativead.NativeAdOptions IlIl1I111IIII();

  boolean IIIIIlI1IIIl1();

  boolean IlIllI1l1l1II();

  boolean Ill111I1Ill();

  /**
   * No range is stated for this float.
   */
  float II1lllI1ll();

  boolean lIII1I1lIII1I();

  boolean ll11II1lIIllI();
}
