/*
 * Stand-in for the gaia engine's hook layer (README, "Stand-ins"): the set of method hooks for
 * one interface, bound the first time a proxy asks for one.
 */
package com.seltatra.gaia.client.hook.base;

import java.util.HashMap;
import java.util.Map;

public abstract class InterfaceHook<T> {
    /**
     * The interface these hooks were made for.
     */
    protected final T base;
    private Map<String, MethodHook> hooks;

    public InterfaceHook(T base) {
        this.base = base;
    }

    public abstract void onBindHooks();

    public void addHook(MethodHook hook) {
        hooks.put(hook.getMethodName(), hook);
    }

    synchronized MethodHook findHook(String methodName) {
        if (hooks == null) {
            hooks = new HashMap<>();
            onBindHooks();
        }
        return hooks.get(methodName);
    }
}
