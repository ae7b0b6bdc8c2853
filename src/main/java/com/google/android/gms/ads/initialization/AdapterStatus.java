/*
 * Describes the state of one entry in an initialization result: a description string, an int
 * latency and a two-value ready state. InitializationStatus maps names to these entries.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    /**
     * Get description text
     * @return String description text.
     */
    String getDescription();

    /**
     * The initialization latency. No range or unit is stated for this int.
     */
    int getLatency();

    /**
     * Get state of the asset.
     * @return ready state of the asset.
     */
    State getInitializationState();

    /**
     * Enum type that represents ready state of the asset.
     */
    public static enum State {

        /** Asset is not available yet. */
        NOT_READY,

        /** Asset is available to use. */
        READY
    }
}
