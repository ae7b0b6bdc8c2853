/*
 * Holds a context, a list of MediationConfiguration entries, an extras Bundle and a nullable
 * lIlIlIIllI_2 object, all set once in the constructor.
 */
package com.google.android.gms.ads.mediation.rtb;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.lIlIlIIllI_2;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

public class RtbSignalData {

    private final Context lIIIl11ll11;

    /**
     * Getter names do not match field names: Il1llll111() returns this list, lIII1I1lIII1I() the
     * Bundle, IIIIIlI1IIIl1() the Context and lIIIl11ll11() the lIlIlIIllI_2 object.
     */
    private final List<MediationConfiguration> IlIl1I111IIII;

    private final Bundle Il1llll111;

    @Nullable
    private final lIlIlIIllI_2 IIIIIlI1IIIl1;

    /**
     * Stores references as given. The list and bundle are not copied, so the caller's later
     * changes show through the getters.
     */
    public RtbSignalData(final Context context, final List<MediationConfiguration> configurations, final Bundle extras, @Nullable final lIlIlIIllI_2 adapter) {
        super();
        this.lIIIl11ll11 = context;
        this.IlIl1I111IIII = configurations;
        this.Il1llll111 = extras;
        this.IIIIIlI1IIIl1 = adapter;
    }

    public Context IIIIIlI1IIIl1() {
        return lIIIl11ll11;
    }

    public List<MediationConfiguration> Il1llll111() {
        return IlIl1I111IIII;
    }

    /**
     * Returns the first configuration, or null when the list is null or empty. Any further entries
     * are ignored.
     */
    @Deprecated
    public MediationConfiguration IlIl1I111IIII() {
        // The null check runs first, so a null list yields null instead of throwing. With entries
        // A and B the result is A.
        if (IlIl1I111IIII != null && IlIl1I111IIII.size() > 0) {
            return IlIl1I111IIII.get(0);
        }
        return null;
    }

    public Bundle lIII1I1lIII1I() {
        return Il1llll111;
    }

    @Nullable
    public lIlIlIIllI_2 lIIIl11ll11() {
        return IIIIIlI1IIIl1;
    }
}
