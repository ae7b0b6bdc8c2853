/*
 * Carries the options for a native ad request as a value that cannot change once built. Callers
 * chain setters on the nested builder IlIl1I111IIII and call its lIIIl11ll11() to build, then read
 * the values back through the instance getters. Four booleans, two ints and one Il11lIll11I object
 * (passed in as videoOptions) move from builder to instance. The getters' names do not match the
 * fields they return, so trace each getter through the field it reads.
 */
package com.google.android.gms.ads.nativead;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.Il11lIll11I;

public final class NativeAdOptions {

    /**
     * The values 0, 1, 2 and 3 each appear under two names, so a stored int cannot tell which name
     * set it.
     */
    public static final int IIlllI1lI1ll1 = 2;
    public static final int Il11l1lI1l111 = 2;
    public static final int IlIII1l1I1lI = 3;
    public static final int IlIllI1l1l1II = 4;
    public static final int Ill111I1Ill = 0;
    public static final int l1ll1lIIl1I = 1;
    public static final int lIlIlIIllI = 0;
    public static final int ll1111llllI1l = 3;
    public static final int ll11II1lIIllI = 1;

    /**
     * Holds the builder's returnUrlsForImageAssets value and is read back through lIII1I1lIII1I().
     */
    private final boolean lIIIl11ll11;
    /**
     * The media aspect ratio, returned by IlIl1I111IIII(); it is 0 unless the builder set another
     * value.
     */
    private final int IlIl1I111IIII_3;
    /**
     * Holds requestMultipleImages and is returned by IIIIIlI1IIIl1().
     */
    private final boolean Il1llll111;
    /**
     * The AdChoices placement, returned by lIIIl11ll11(); it is 1 unless the builder set another
     * value.
     */
    private final int IIIIIlI1IIIl1;
    /**
     * Returned by Il1llll111(); it is null unless the builder was given an object.
     */
    private final Il11lIll11I lIII1I1lIII1I;
    /**
     * Holds requestCustomMuteThisAd and is returned by II1lllI1ll().
     */
    private final boolean II1lllI1ll;

    /**
     * Copies each builder field once, so later builder calls leave a built instance unchanged. The
     * video options object itself is shared, not copied.
     */
    private NativeAdOptions(final IlIl1I111IIII builder) {
        lIIIl11ll11 = builder.lIIIl11ll11;
        IlIl1I111IIII_3 = builder.IlIl1I111IIII;
        Il1llll111 = builder.Il1llll111;
        // The placement and video fields swap names between the builder and this class. Check this
        // pairing when adding an option.
        IIIIIlI1IIIl1 = builder.lIII1I1lIII1I;
        lIII1I1lIII1I = builder.IIIIIlI1IIIl1;
        II1lllI1ll = builder.II1lllI1ll;
    }

    public final boolean II1lllI1ll() {
        return II1lllI1ll;
    }

    public final boolean IIIIIlI1IIIl1() {
        return Il1llll111;
    }

    @Nullable
    public final Il11lIll11I Il1llll111() {
        return lIII1I1lIII1I;
    }

    public final int IlIl1I111IIII() {
        return IlIl1I111IIII_3;
    }

    public final boolean lIII1I1lIII1I() {
        return lIIIl11ll11;
    }

    public final int lIIIl11ll11() {
        return IIIIIlI1IIIl1;
    }

    /**
     * By default every flag is false, the media aspect ratio is 0, the AdChoices placement is 1
     * and the video options are null.
     */
    public static final class IlIl1I111IIII {

        private boolean lIIIl11ll11 = false;

        private int IlIl1I111IIII = 0;

        private int lIII1I1lIII1I = 1;

        private boolean Il1llll111 = false;

        private Il11lIll11I IIIIIlI1IIIl1;

        private boolean II1lllI1ll = false;

        /**
         * The setters reuse a few names and differ only in parameter type. For example,
         * Il1llll111(boolean) sets the image URL flag, while IlIl1I111IIII(boolean) sets the
         * multiple images flag, so pick each setter by its argument type.
         */
        public final IlIl1I111IIII Il1llll111(final boolean returnUrlsForImageAssets) {
            this.lIIIl11ll11 = returnUrlsForImageAssets;
            return this;
        }

        /**
         * Any int is stored unchecked. The annotation adds no runtime range check here.
         */
        public final IlIl1I111IIII IlIl1I111IIII(@Il1llll111_3 final int mediaAspectRatio) {
            this.IlIl1I111IIII = mediaAspectRatio;
            return this;
        }

        /**
         * No range check is made here, so any int becomes the placement.
         */
        public final IlIl1I111IIII lIIIl11ll11(@lIIIl11ll11 final int adChoicesPlacement) {
            this.lIII1I1lIII1I = adChoicesPlacement;
            return this;
        }

        public final IlIl1I111IIII IlIl1I111IIII(final boolean requestMultipleImages) {
            this.Il1llll111 = requestMultipleImages;
            return this;
        }

        public final IlIl1I111IIII lIIIl11ll11(final Il11lIll11I videoOptions) {
            this.IIIIIlI1IIIl1 = videoOptions;
            return this;
        }

        /**
         * This setter shares its name with the int and Il11lIll11I setters. A null argument cannot
         * match boolean or int, so it resolves to the video options setter.
         */
        public final IlIl1I111IIII lIIIl11ll11(final boolean requestCustomMuteThisAd) {
            this.II1lllI1ll = requestCustomMuteThisAd;
            return this;
        }

        /**
         * Each call returns a new instance, so the builder can be reused after building.
         */
        public final NativeAdOptions lIIIl11ll11() {
            return new NativeAdOptions(this);
        }
    }

    /**
     * These are memberless annotations used only to tag the builder's int parameters.
     */
    public @interface Il1llll111_3 {
    }

    public @interface lIIIl11ll11 {
    }
}
