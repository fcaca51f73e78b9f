package com.elberel.saylan.ui.inject;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of an object with the views found in a view tree.
 */
public class InjectUtility {

    /**
     * Sets each @ViewInject field of target, including those declared in its superclasses, to
     * sourceView.findViewById(id). A field whose id is not in sourceView keeps its value, so one
     * object can be injected from several trees (root, then a header inflated apart).
     */
    public static void initInjectedView(Object target, View sourceView) {
        // The walk starts at the runtime class, so a subclass's fields are filled along with the
        // inherited ones.
        Class<?> clazz = target.getClass();
        // Framework and JDK classes declare no @ViewInject fields, so the walk stops there.
        while (clazz != null && !isFrameworkClass(clazz.getName())) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                // Every class level is searched in the same sourceView.
                View view = sourceView.findViewById(viewInject.id());
                if (view == null) {
                    continue;
                }
                try {
                    // This is needed for the private fields the classes declare.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    // It is rethrown unchecked so that callers do not have to handle it.
                    throw new RuntimeException(e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * This is a package prefix check on the class name.
     */
    private static boolean isFrameworkClass(String name) {
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
