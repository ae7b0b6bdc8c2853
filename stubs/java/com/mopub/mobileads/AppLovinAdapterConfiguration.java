package com.mopub.mobileads;

/**
 * Stand-in for MoPub's AppLovin mediation adapter configuration. Only its class name is used, as the key
 * of that network's settings in SdkConfiguration; no ad server exists here.
 */
public class AppLovinAdapterConfiguration {
}
