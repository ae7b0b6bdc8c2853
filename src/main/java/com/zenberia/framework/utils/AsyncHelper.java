/*
 * Provides a generic one-argument callback and list helpers that apply it. map and filter always
 * build a new ArrayList and treat a null input list as empty. isEmpty treats a null collection as
 * empty.
 */
package com.zenberia.framework.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A one-argument callback and the list operations built on it. */
public class AsyncHelper {

    public interface Callback<A, B> {
        B call(A value);
    }

    public static class CollectionOps {

        public static <A, B> List<B> map(List<A> list, Callback<A, B> fn) {
            List<B> out = new ArrayList<>();
            if (list != null) {
                for (A a : list) out.add(fn.call(a));
            }
            return out;
        }

        public static <A> List<A> filter(List<A> list, Callback<A, Boolean> keep) {
            List<A> out = new ArrayList<>();
            if (list != null) {
                for (A a : list) {
                    // Boolean.TRUE.equals drops an element whose callback returned null instead of
                    // failing when unboxing it.
                    if (Boolean.TRUE.equals(keep.call(a))) out.add(a);
                }
            }
            return out;
        }

        public static boolean isEmpty(Collection<?> c) {
            return c == null || c.isEmpty();
        }
    }
}
