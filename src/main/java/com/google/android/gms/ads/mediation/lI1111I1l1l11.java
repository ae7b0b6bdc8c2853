package com.google.android.gms.ads.mediation;

public final class lI1111I1l1l11 {
  private final int lIIIl11ll11;
  private final int IlIl1I111IIII;
  private final int Il1llll111;

  public lI1111I1l1l11(int major,
                            int minor,
                            int micro) {
    this.lIIIl11ll11 = major;
    this.IlIl1I111IIII = minor;
    this.Il1llll111 = micro;
  }

  /**
   * Returns minor. IlIl1I111IIII() returns micro and lIIIl11ll11() returns major; no range is
   * checked.
   */
  public final int Il1llll111() {
    return IlIl1I111IIII;
  }

  public final int IlIl1I111IIII() {
    return Il1llll111;
  }

  public final int lIIIl11ll11() {
    return lIIIl11ll11;
  }
}
