/*
 * Stand-in for the gaia engine's hook layer (README, "Stand-ins"): a proxy for an interface that
 * hands each call to the hook of that method name, or else to the interface itself.
 */
package com.seltatra.gaia.client.hook.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class InterfaceProxy<T> {
    private final T base;
    private final T proxy;
    private volatile InterfaceHook<?> hook;

    @SuppressWarnings("unchecked")
    public InterfaceProxy(T base) {
        this.base = base;
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = base.getClass(); c != null; c = c.getSuperclass()) {
            Collections.addAll(interfaces, c.getInterfaces());
        }
        proxy = (T) Proxy.newProxyInstance(InterfaceProxy.class.getClassLoader(),
                interfaces.toArray(new Class<?>[0]), this::invoke);
    }

    private Object invoke(Object self, Method method, Object[] args) throws Throwable {
        InterfaceHook<?> current = hook;
        MethodHook methodHook = current == null ? null : current.findHook(method.getName());
        try {
            return methodHook != null ? methodHook.call(base, method, args) : method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public T getProxyInterface() {
        return proxy;
    }

    public T getBaseInterface() {
        return base;
    }

    public void setHook(InterfaceHook<?> hook) {
        this.hook = hook;
    }
}
