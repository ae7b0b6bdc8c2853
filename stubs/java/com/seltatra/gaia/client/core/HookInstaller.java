/*
 * Stand-in for the gaia engine's hook installer (README, "Stand-ins"). The engine patches system
 * services inside guest processes; no guest code runs in this app, so this stand-in only keeps
 * which patches this process has asked for, each once.
 */
package com.seltatra.gaia.client.core;

import java.util.HashSet;
import java.util.Set;

public class HookInstaller {
    private static final HookInstaller INSTANCE = new HookInstaller();

    private final Set<Class<?>> installed = new HashSet<>();

    public static HookInstaller get() {
        return INSTANCE;
    }

    public synchronized void install(Class<?> patch) {
        installed.add(patch);
    }
}
