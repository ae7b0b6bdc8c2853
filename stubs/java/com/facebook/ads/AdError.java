package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError. No ad server exists here, so the only error
 * a load reports is NO_FILL.
 */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final int errorCode;
    private final String errorMessage;

    /**
     * This constructor is private here, so NO_FILL is the only AdError, unlike the SDK, which has
     * several error constants.
     */
    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
