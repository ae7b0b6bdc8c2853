package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's AppLovinSdkSettings: holds whether ads play muted (no ad plays
 * here).
 */
public class AppLovinSdkSettings {

    private volatile boolean muted;

    /**
     * The SDK mutes ad audio with this setting, but here the value is only stored.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
