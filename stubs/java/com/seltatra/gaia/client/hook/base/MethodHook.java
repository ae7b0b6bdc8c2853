/*
 * Stand-in for the gaia engine's hook layer (README, "Stand-ins"): one hooked method of an
 * interface, found by its name.
 */
package com.seltatra.gaia.client.hook.base;

import java.lang.reflect.Method;

public abstract class MethodHook {
    public abstract String getMethodName();

    /**
     * Runs in place of the method; who is the interface the proxy stands in front of.
     */
    public abstract Object call(Object who, Method method, Object... args) throws Throwable;
}
