/*
 * Reports the outcome of producing a signal: a string on success, or an error as a string or an
 * error object.
 */
package com.google.android.gms.ads.mediation.rtb;

import androidx.annotation.NonNull;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SignalCallbacks {

    void onSuccess(final String signal);

    /**
     * This is the deprecated string form of failure. The overload below takes an error object instead.
     */
    @Deprecated
    void onFailure(final String error);

    void onFailure(@NonNull final com.google.android.gms.ads.AdError adError);
}
