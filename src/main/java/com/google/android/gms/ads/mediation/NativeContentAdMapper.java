package com.google.android.gms.ads.mediation;

import java.util.List;

/**
 * Holds text and image fields for a native ad. Nothing is validated, so each getter returns null
 * until its setter has run.
 */
@Deprecated
public class NativeContentAdMapper extends NativeAdMapper {

    private String Ill111I1Ill;

    private List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> IIlllI1lI1ll1;

    private String l1ll1lIIl1I;

    private com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII IlIllI1l1l1II;

    private String ll1111llllI1l;

    private String ll11II1lIIllI;

    public final void IIIIIlI1IIIl1(final String advertiser) {
        this.ll11II1lIIllI = advertiser;
    }

    public final String IIlllI1lI1ll1() {
        return l1ll1lIIl1I;
    }

    public final com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII Il11l1lI1l111() {
        return IlIllI1l1l1II;
    }

    public final void Il1llll111(final String headline) {
        this.Ill111I1Ill = headline;
    }

    public final void IlIl1I111IIII(final String callToAction) {
        this.ll1111llllI1l = callToAction;
    }

    public final String IlIllI1l1l1II() {
        return Ill111I1Ill;
    }

    public final String Ill111I1Ill() {
        return ll11II1lIIllI;
    }

    public final List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> l1ll1lIIl1I() {
        return IIlllI1lI1ll1;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through the getter.
     */
    public final void lIIIl11ll11(final List<com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII> images) {
        this.IIlllI1lI1ll1 = images;
    }

    public final String ll1111llllI1l() {
        return ll1111llllI1l;
    }

    /**
     * The lIIIl11ll11 overloads pick a field by argument type: a list sets images, one image sets
     * the icon, a String sets the body. A bare null does not compile without a cast.
     */
    public final void lIIIl11ll11(final com.google.android.gms.ads.formats.lIIIl11ll11.IlIl1I111IIII icon) {
        this.IlIllI1l1l1II = icon;
    }

    public final void lIIIl11ll11(final String body) {
        this.l1ll1lIIl1I = body;
    }
}
