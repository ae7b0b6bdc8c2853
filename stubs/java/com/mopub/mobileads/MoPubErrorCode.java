package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's MoPubErrorCode. No ad server exists here, so the only error a load
 * reports is NO_FILL.
 */
public enum MoPubErrorCode {
    NO_FILL(3);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
