package com.google.android.gms.ads.mediation.l11l1ll11I1;

import android.os.Bundle;

import com.google.ads.mediation.lIlIlIIllI_2;

@Deprecated
public final class lIIIl11ll11 implements lIlIlIIllI_2 {

    private final Bundle lIIIl11ll11;

    public lIIIl11ll11(final Bundle bundle) {
        // Copies the bundle so the caller's later changes do not reach this object. Null stays
        // null.
        this.lIIIl11ll11 = ((bundle != null) ? new Bundle(bundle) : null);
    }

    /**
     * Returns the held copy itself, so callers can still change it.
     */
    public final Bundle lIIIl11ll11() {
        return lIIIl11ll11;
    }
}
