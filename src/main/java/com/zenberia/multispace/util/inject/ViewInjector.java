/*
 * Fills annotated fields of an object by reflection. Each view is looked up by id through a
 * findViewById method, on either a separate view source or the object itself.
 */
package com.zenberia.multispace.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

    public static void injectViews(Object target, Object view) {
        injectFields(target, view);
    }

    public static void injectViews(Object target) {
        injectFields(target, target);
    }

    // Fills every still-null field marked with InjectView by calling findViewById on the view source.
    private static void injectFields(Object target, Object view) {
        try {
            Class<?> vClass = view.getClass();
            // The source must expose a public findViewById(int). If it does not, or any lookup
            // fails, the error is rethrown wrapped in a RuntimeException.
            Method findViewById = vClass.getMethod("findViewById", int.class);
            // Only fields declared by the target's own class are scanned, not inherited ones.
            // Non-null fields are left as they are.
            for (Field field : target.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                boolean annotationPresent = field.isAnnotationPresent(InjectView.class);
                if (annotationPresent && null == field.get(target)) {
                    int id = field.getAnnotation(InjectView.class).value();
                    View result = (View) findViewById.invoke(view, id);
                    field.set(target, result);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
