package com.elrozo.virtual.helper.utils;

import java.lang.reflect.Method;

/** Stand-in for the VirtualCore engine's reflection helper (not part of this project). */
public class Reflect {
    private final Object target;

    private Reflect(Object target) {
        this.target = target;
    }

    public static Reflect on(Object target) {
        return new Reflect(target);
    }

    /** Calls a no-argument method, declared or inherited, and wraps its result. */
    public Reflect call(String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return new Reflect(m.invoke(target));
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }
}
