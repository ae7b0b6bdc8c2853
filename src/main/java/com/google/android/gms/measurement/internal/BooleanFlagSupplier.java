/*
 * A single instance of Il1Illl111 whose zza() returns II1llI111.Il1llll111(); the private
 * constructor keeps INSTANCE as the only instance.
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.II1llI111;

final class BooleanFlagSupplier implements Il1Illl111 {

    static final Il1Illl111 INSTANCE = new BooleanFlagSupplier();

    @Override
    public final Object zza() {
        Ill11I1lIll1<Long> flag = II1llllll11I.Il1llll111;
        return II1llI111.Il1llll111();
    }

    private BooleanFlagSupplier() {
    }
}
