/*
 * Gives each native ad asset a fixed string code, for code that matches assets by key; the class
 * holds nothing but these constants.
 */
package com.google.android.gms.ads.nativead;

/**
 * Holds string codes 3001 to 3011, each used once. Compare them with equals, not ==.
 */
public class NativeAdAssetNames {

    /**
     * The codes are listed out of numeric order: ASSET_HEADLINE at 3001 is the lowest and
     * ASSET_ADCHOICES_CONTAINER_VIEW at 3011 the highest.
     */
    public static final String ASSET_STORE = "3006";
    public static final String ASSET_BODY = "3004";
    public static final String ASSET_STAR_RATING = "3009";
    public static final String ASSET_ICON = "3003";
    public static final String ASSET_CALL_TO_ACTION = "3002";
    public static final String ASSET_ADCHOICES_CONTAINER_VIEW = "3011";
    public static final String ASSET_ADVERTISER = "3005";
    public static final String ASSET_HEADLINE = "3001";
    public static final String ASSET_PRICE = "3007";
    public static final String ASSET_MEDIA_VIDEO = "3010";
    public static final String ASSET_IMAGE = "3008";

    /**
     * The constructor is private, so the class only holds constants and cannot be created outside
     * itself.
     */
    private NativeAdAssetNames() {
    }
}
