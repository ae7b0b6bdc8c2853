package com.google.android.gms.ads.lI1I11lII1Il;

@Deprecated
public class lIIIl11ll11 {
  /**
   * Does nothing here; the method is not final, so subclasses can override it.
   */
  public void IlIllI1l1l1II() {}
}
