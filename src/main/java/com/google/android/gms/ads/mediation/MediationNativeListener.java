/*
 * Callbacks a native adapter raises. They are six single-argument event hooks, two failure forms,
 * and lIIIl11ll11 overloads that pass an II1lllI1ll_2 object (optionally with a template id) or a
 * mapper.
 */
package com.google.android.gms.ads.mediation;

/**
 * Every callback takes the adapter first, so one listener can serve several adapters and tell
 * which one called.
 */
public interface MediationNativeListener {

    void II1lllI1ll(final MediationNativeAdapter mediationNativeAdapter);

    void IIIIIlI1IIIl1(final MediationNativeAdapter mediationNativeAdapter);

    void Il1llll111(final MediationNativeAdapter mediationNativeAdapter);

    void IlIl1I111IIII(final MediationNativeAdapter mediationNativeAdapter);

    void lIII1I1lIII1I(final MediationNativeAdapter mediationNativeAdapter);

    void lIIIl11ll11(final MediationNativeAdapter mediationNativeAdapter);

    /**
     * This is the deprecated int-code form of the error callback. The overload taking an error
     * object replaces it.
     */
    @Deprecated
    void onAdFailedToLoad(final MediationNativeAdapter mediationNativeAdapter, final int code);

    /**
     * The two-argument overloads differ only in the second parameter's type, so its static type
     * picks the method. NativeAdMapper and UnifiedNativeAdMapper are unrelated classes, so a bare
     * null is ambiguous and needs a cast.
     */
    void lIIIl11ll11(final MediationNativeAdapter mediationNativeAdapter, final com.google.android.gms.ads.formats.II1lllI1ll_2 ad);

    void lIIIl11ll11(final MediationNativeAdapter mediationNativeAdapter, final com.google.android.gms.ads.formats.II1lllI1ll_2 unifiedNativeAd, final String templateId);

    /**
     * A bare null second argument is ambiguous among these overloads and needs a cast.
     */
    void onAdFailedToLoad(final MediationNativeAdapter mediationNativeAdapter, @androidx.annotation.NonNull final com.google.android.gms.ads.AdError error);

    /**
     * This is the deprecated mapper form. The overload taking UnifiedNativeAdMapper replaces it.
     */
    @Deprecated
    void lIIIl11ll11(final MediationNativeAdapter mediationNativeAdapter, final NativeAdMapper mapper);

    /**
     * UnifiedNativeAdMapper does not extend NativeAdMapper, so each mapper reaches only its own
     * overload.
     */
    void lIIIl11ll11(final MediationNativeAdapter mediationNativeAdapter, final UnifiedNativeAdMapper mapper);
}
