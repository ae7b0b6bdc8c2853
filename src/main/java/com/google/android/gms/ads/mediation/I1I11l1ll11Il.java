/*
 * Declares one void method, lIIIl11ll11, which takes an Android Context.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface I1I11l1ll11Il {

  void lIIIl11ll11(Context context);
}
