/*
 * Declares a single-method interface whose implementers supply an lIll1I1II111 object.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ads.lIll1I1II111;

public interface lll1lll1I11 {

    lIll1I1II111 getVideoController();
}
