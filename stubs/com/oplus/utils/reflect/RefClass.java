// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): binds each
// static Ref* field of a mirror class to the field (same name) or method (@MethodName, else same name) of a target
// class. A member the target lacks leaves its field null.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class RefClass {
    private RefClass() {
    }

    public static Class<?> load(Class<?> mirror, String targetClassName) {
        try {
            return load(mirror, Class.forName(targetClassName));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> load(Class<?> mirror, Class<?> target) {
        for (Field field : mirror.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            Object ref = bind(field, target);
            if (ref != null) {
                try {
                    field.setAccessible(true);
                    field.set(null, ref);
                } catch (IllegalAccessException ignored) {
                    // the mirror field stays null
                }
            }
        }
        return target;
    }

    private static Object bind(Field mirrorField, Class<?> target) {
        Class<?> type = mirrorField.getType();
        try {
            if (type == RefMethod.class) {
                Method method = findMethod(mirrorField, target);
                return method == null ? null : new RefMethod<>(method);
            }
            if (type == RefObject.class || type == RefBoolean.class || type == RefInt.class) {
                Field field = findField(target, mirrorField.getName());
                if (field == null) return null;
                field.setAccessible(true);
                return type == RefObject.class ? new RefObject<>(field)
                        : type == RefBoolean.class ? new RefBoolean(field) : new RefInt(field);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Method findMethod(Field mirrorField, Class<?> target) {
        MethodName annotation = mirrorField.getAnnotation(MethodName.class);
        String name = annotation != null ? annotation.name() : mirrorField.getName();
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            try {
                if (annotation != null) {
                    Method m = c.getDeclaredMethod(name, annotation.params());
                    m.setAccessible(true);
                    return m;
                }
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name)) {
                        m.setAccessible(true);
                        return m;
                    }
                }
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Field findField(Class<?> target, String name) {
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
