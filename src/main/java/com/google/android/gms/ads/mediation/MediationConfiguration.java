/*
 * Pairs an IlIl1I111IIII request object from the ads package with a Bundle of extras, both set
 * once in the constructor.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationConfiguration {

  /**
   * Returned by lIIIl11ll11(); getter and field names cross over, so field IlIl1I111IIII is the
   * Bundle.
   */
  private final com.google.android.gms.ads.IlIl1I111IIII lIIIl11ll11;
  private final Bundle IlIl1I111IIII;

  /**
   * Holds both references as given; the Bundle is not copied, so caller edits show through
   * IlIl1I111IIII().
   */
  public MediationConfiguration(com.google.android.gms.ads.IlIl1I111IIII adRequest, Bundle extras) {
    this.lIIIl11ll11 = adRequest;
    this.IlIl1I111IIII = extras;
  }

  public Bundle IlIl1I111IIII() {
    return IlIl1I111IIII;
  }

  public com.google.android.gms.ads.IlIl1I111IIII lIIIl11ll11() {
    return lIIIl11ll11;
  }
}
