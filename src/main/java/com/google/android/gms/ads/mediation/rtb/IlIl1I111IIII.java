package com.google.android.gms.ads.mediation.rtb;

import androidx.annotation.lll1lll1I11;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface IlIl1I111IIII {

    void onSuccess(final String signal);

    /**
     * This is the deprecated string form of failure. lIIIl11ll11 takes an error object instead.
     */
    @Deprecated
    void onFailure(final String error);

    void lIIIl11ll11(@lll1lll1I11 final com.google.android.gms.ads.lIIIl11ll11 adError);
}
