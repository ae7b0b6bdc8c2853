/*
 * Wraps one Bundle of extras, copied on construction and exposed through lIIIl11ll11().
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.ads.mediation.NetworkExtras;

@Deprecated
public final class AdMobExtras implements NetworkExtras {

    /**
     * Null when the constructor got null, so callers of the getter must check.
     */
    private final Bundle lIIIl11ll11;

    public AdMobExtras(final Bundle bundle) {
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
