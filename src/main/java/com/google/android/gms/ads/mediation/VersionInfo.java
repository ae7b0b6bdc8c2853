/*
 * Immutable major, minor and micro version triple. The constructor takes the parts in that order
 * and each getter returns one unchanged, so new VersionInfo(1, 2, 3) reports major 1, minor 2,
 * micro 3.
 */
package com.google.android.gms.ads.mediation;

public final class VersionInfo {
  private final int major;
  private final int minor;
  private final int micro;

  public VersionInfo(int major,
                            int minor,
                            int micro) {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
  }

  /**
   * No range is checked for any of the three parts.
   */
  public final int getMinorVersion() {
    return minor;
  }

  public final int getMicroVersion() {
    return micro;
  }

  public final int getMajorVersion() {
    return major;
  }
}
