/*
 * A deprecated listener base class whose single callback does nothing until a subclass overrides
 * it.
 */
package com.google.android.gms.ads.reward;

@Deprecated
public class AdMetadataListener {
  /**
   * Does nothing here; the method is not final, so subclasses can override it.
   */
  public void onAdMetadataChanged() {}
}
