/*
 * Declares a void method, lIIIl11ll11, that takes a Context, the same shape as I1I11l1ll11Il.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface Il11l1lI1l111 {

  void lIIIl11ll11(Context context);
}
