package com.google.android.gms.measurement.internal;

/** Static holder for a shared instance. */
final class InstanceHolder {

  /**
   * Holds null until some caller assigns it, so readers must handle null.
   */
  static l1ll11111l1I instance;
}
