/*
 * A deprecated read-only view of a reward that gives its type as a string and its amount as a
 * whole number.
 */
package com.google.android.gms.ads.reward;

@Deprecated
public interface RewardItem {
  public String getType();

  /**
   * The amount is an int, so a fractional reward amount cannot be reported.
   */
  public int getAmount();
}
