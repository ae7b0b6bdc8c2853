package com.mopub.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the MoPub SDK's SdkConfiguration: the ad unit and the mediated networks'
 * settings handed to MoPub.initializeSdk, which only logs them, as no ad server exists here.
 */
public class SdkConfiguration {

    final String adUnitId;
    final Map<String, Map<String, String>> mediatedNetworks;

    private SdkConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        mediatedNetworks = new LinkedHashMap<>(builder.mediatedNetworks);
    }

    public static class Builder {

        private final String adUnitId;
        private final Map<String, Map<String, String>> mediatedNetworks = new LinkedHashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClassName, Map<String, String> configuration) {
            mediatedNetworks.put(adapterClassName, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
