/*
 * Finds a named field on an object's runtime class or the nearest superclass declaring it and
 * makes it accessible. It returns null for a null object or when no class in the chain declares
 * the name.
 */
package com.norvavio.multiwindow.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static Field findField(Object instance, String name) {
        if (instance == null) {
            return null;
        }

        Class clazz = instance.getClass();
        while (clazz != null) {
            try {
                // Private fields count, and a subclass field hides a same-named one higher up.
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
}
