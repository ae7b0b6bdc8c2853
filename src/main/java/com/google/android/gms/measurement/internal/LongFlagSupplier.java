/*
 * A single instance of Il1Illl111 whose zza() returns lI111Il1II1.Il1llll111(); the private
 * constructor keeps INSTANCE as the only instance.
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.lI111Il1II1;

final class LongFlagSupplier implements Il1Illl111 {

    static final Il1Illl111 INSTANCE = new LongFlagSupplier();

    @Override
    public final Object zza() {
        Ill11I1lIll1<Long> flag = II1llllll11I.Il1llll111;
        return lI111Il1II1.Il1llll111();
    }

    private LongFlagSupplier() {
    }
}
