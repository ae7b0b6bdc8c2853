package com.google.android.gms.ads.lI1I11lII1Il;

@Deprecated
public interface IlIl1I111IIII {
  public String getType();

  /**
   * The amount is an int, so a fractional reward amount cannot be reported.
   */
  public int getAmount();
}
