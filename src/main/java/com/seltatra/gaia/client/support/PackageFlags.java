/*
 * Holds the flag value that the engine's package lookups pass, so every resolve asks for the same
 * data.
 */
package com.seltatra.gaia.client.support;

import android.content.pm.PackageManager;

public final class PackageFlags {
    /**
     * Flags of the engine's resolves: the component found comes with its meta-data.
     */
    public static final int RESOLVE_FLAGS = PackageManager.GET_META_DATA;

    private PackageFlags() {
    }
}
