/*
 * Abstract view of a native ad: text getters, image and icon access, a nullable Double rating, an
 * extras Bundle, AdChoices info, listener setters and several no-argument actions, all left to
 * subclasses. Nested types describe an image, AdChoices info and two listener interfaces that
 * callers implement.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.I1l1I1l11I1ll;
import com.google.android.gms.ads.IlIII1l1I1lI;
import com.google.android.gms.ads.Ill11I1ll;
import com.google.android.gms.ads.lIIlI1Il1III1;
import com.google.android.gms.ads.llIIIl1I1I;

import java.util.List;

public abstract class NativeAd {

    public abstract String II1lllI1ll();

    public abstract List<Image> IlIllI1l1l1II();

    public abstract Image ll1111llllI1l();

    public abstract String IIlllI1lI1ll1();

    public abstract String Il11l1lI1l111();

    public abstract String lIII1I1lIII1I();

    /**
     * This returns a boxed Double, so it may be null. Unboxing without a check can throw.
     */
    public abstract Double IIll11IIII();

    public abstract String lIIll1IlllI1();

    public abstract String lIlIlIIllI();

    /**
     * Shares its name with the imported Ill11I1ll type; Java keeps method and type names apart, so
     * both resolve.
     */
    public abstract boolean Ill11I1ll();

    /**
     * May return null, so callers check before use.
     */
    @Nullable
    public abstract I1l1I1l11I1ll IlIII1l1I1lI();

    public abstract Bundle ll11II1lIIllI();

    /**
     * Returns a list of the same Ill11I1ll type that lIIIl11ll11(Ill11I1ll) accepts.
     */
    public abstract List<Ill11I1ll> l1ll1lIIl1I();

    public abstract AdChoicesInfo IIIIIlI1IIIl1();

    public abstract IlIII1l1I1lI Ill111I1Ill();

    public abstract boolean lIIlI1Il1III1();

    /**
     * The three Bundle-taking methods differ by name and return type. Only this one reports a
     * boolean result.
     */
    @com.google.android.gms.common.annotation.lIIIl11ll11
    public abstract boolean IlIl1I111IIII(Bundle clickHandlingConfiguration);

    /**
     * The one-argument lIIIl11ll11 overloads are chosen by static type, so a bare null argument
     * needs a cast.
     */
    public abstract void lIIIl11ll11(Ill11I1ll adChoices);

    public abstract void lIIIl11ll11(lIIlI1Il1III1 mediaContent);

    /**
     * Only this listener setter is marked nullable. The UnconfirmedClickListener overload carries
     * no such mark.
     */
    public abstract void lIIIl11ll11(@Nullable llIIIl1I1I listener);

    public abstract void lIIIl11ll11(UnconfirmedClickListener listener);

    @com.google.android.gms.common.annotation.lIIIl11ll11
    public abstract void Il1llll111(Bundle clickHandlingConfiguration);

    public abstract void Il1llll111();

    @com.google.android.gms.common.annotation.lIIIl11ll11
    public abstract void lIIIl11ll11(Bundle clickHandlingConfiguration);

    public abstract void IlIl1I111IIII();

    public abstract void lIIIl11ll11();

    public abstract void llIIIl1I1I();

    /**
     * Protected, so only subclasses and classes in this package can call it; its result is untyped
     * and must be cast.
     */
    protected abstract Object I1ll1lIIllll1();

    /**
     * Pairs an image list with a CharSequence.
     */
    public abstract static class AdChoicesInfo {

        public abstract List<Image> getImages();

        public abstract CharSequence getText();
    }

    /**
     * Single method, so a lambda can implement it; it receives the NativeAd instance.
     */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(final NativeAd mediatedAd);
    }

    /**
     * Received carries a string, while cancelled carries nothing.
     */
    public interface UnconfirmedClickListener {

        void onUnconfirmedClickReceived(final String s);

        void onUnconfirmedClickCancelled();
    }

    /**
     * The drawable and Uri getters are annotated and the double getter is primitive.
     */
    public abstract static class Image {

        @Nullable
        public abstract Drawable getDrawable();

        public abstract double getScale();

        @Nullable
        public abstract Uri getUri();
    }
}
