package com.google.android.gms.ads.lIIllllII1I;

public interface lIIIl11ll11 {
    /**
     * Get description text
     * @return String description text.
     */
    String getDescription();

    /**
     * No range or meaning is stated for this int, so callers must not assume one.
     */
    int IlIl1I111IIII();

    /**
     * Get state of the asset.
     * @return ready state of the asset.
     */
    lIIIl11ll11_2 lIIIl11ll11();

    /**
     * Enum type that represents ready state of the asset.
     */
    public static enum lIIIl11ll11_2 {

        /** Asset is not available yet. */
        NOT_READY,

        /** Asset is available to use. */
        READY
    }
}
