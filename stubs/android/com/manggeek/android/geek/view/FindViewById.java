/*
 * Stand-in for the app framework's view injection: a field marked @FindViewById(id = ...) gets
 * the view of that id from the content that its owner inflates.
 */
package com.manggeek.android.geek.view;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {
    int id();

    class Injector {
        public static void inject(Object owner, View root) {
            for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    FindViewById find = field.getAnnotation(FindViewById.class);
                    if (find == null) {
                        continue;
                    }
                    View view = root.findViewById(find.id());
                    if (view == null) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(owner, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
