package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.l1IllIIllIIll;

/**
 * Stateless singleton; zza() recomputes its result on every call rather than caching it.
 */
final class ConstantSupplier implements Il1Illl111 {
  static final Il1Illl111 INSTANCE = new ConstantSupplier();

  @Override
  public final Object zza() {
    // Reads the static field; the value itself is unused.
    Ill11I1lIll1<Long> flag = II1llllll11I.Il1llll111;
    return l1IllIIllIIll.IlIl1I111IIII();
  }

  private ConstantSupplier() {}
}
