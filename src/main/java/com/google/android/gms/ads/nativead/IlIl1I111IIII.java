package com.google.android.gms.ads.nativead;

/**
 * Holds string codes 3001 to 3011, each used once. Compare them with equals, not ==.
 */
public class IlIl1I111IIII {

    public static final String II1lllI1ll = "3006";
    public static final String IIIIIlI1IIIl1 = "3004";
    public static final String IIlllI1lI1ll1 = "3009";
    public static final String Il1llll111 = "3003";
    public static final String IlIl1I111IIII = "3002";
    public static final String IlIllI1l1l1II = "3011";
    public static final String lIII1I1lIII1I = "3005";
    public static final String lIIIl11ll11 = "3001";
    public static final String lIlIlIIllI = "3007";
    public static final String ll1111llllI1l = "3010";
    public static final String ll11II1lIIllI = "3008";

    /**
     * The constructor is private, so the class only holds constants and cannot be created outside
     * itself.
     */
    private IlIl1I111IIII() {
    }
}
