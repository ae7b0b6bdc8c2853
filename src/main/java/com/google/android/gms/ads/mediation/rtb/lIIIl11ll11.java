package com.google.android.gms.ads.mediation.rtb;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.lIIll11II;

import com.google.android.gms.ads.lIlIlIIllI_2;
import com.google.android.gms.ads.mediation.Ill111I1Ill_2;

import java.util.List;

public class lIIIl11ll11 {

    private final Context lIIIl11ll11;

    private final List<Ill111I1Ill_2> IlIl1I111IIII;

    private final Bundle Il1llll111;

    @lIIll11II
    private final lIlIlIIllI_2 IIIIIlI1IIIl1;

    /**
     * Stores references as given. The list and bundle are not copied, so the caller's later
     * changes show through the getters.
     */
    public lIIIl11ll11(final Context context, final List<Ill111I1Ill_2> configurations, final Bundle extras, @lIIll11II final lIlIlIIllI_2 adapter) {
        super();
        this.lIIIl11ll11 = context;
        this.IlIl1I111IIII = configurations;
        this.Il1llll111 = extras;
        this.IIIIIlI1IIIl1 = adapter;
    }

    public Context IIIIIlI1IIIl1() {
        return lIIIl11ll11;
    }

    public List<Ill111I1Ill_2> Il1llll111() {
        return IlIl1I111IIII;
    }

    /**
     * Returns the first configuration, or null when the list is null or empty. Any further entries
     * are ignored.
     */
    @Deprecated
    public Ill111I1Ill_2 IlIl1I111IIII() {
        if (IlIl1I111IIII != null && IlIl1I111IIII.size() > 0) {
            return IlIl1I111IIII.get(0);
        }
        return null;
    }

    public Bundle lIII1I1lIII1I() {
        return Il1llll111;
    }

    @lIIll11II
    public lIlIlIIllI_2 lIIIl11ll11() {
        return IIIIIlI1IIIl1;
    }
}
