/*
 * Stand-in for the gaia engine's hook installer (README, "Stand-ins"). The engine patches system
 * services inside guest processes; no guest code runs in this app, so there is nothing to patch
 * and installing a patch does nothing.
 */
package com.seltatra.gaia.client.core;

public class HookInstaller {
    private static final HookInstaller INSTANCE = new HookInstaller();

    public static HookInstaller get() {
        return INSTANCE;
    }

    public void install(Class<?> patch) {
    }
}
