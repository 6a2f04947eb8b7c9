// Stand-in for the Huawei framework's HwCustUtils (device framework, served by no registry): the factory of the
// carrier customization hooks. It makes the app's own "<Class>Impl" of the class it is asked for when the app holds
// one, else the class itself, with the constructor that takes the given arguments.
package com.huawei.cust;

import java.lang.reflect.Constructor;

public class HwCustUtils {
    public static Object createObj(Class<?> clazz, Object... args) {
        try {
            return newInstance(Class.forName(clazz.getName() + "Impl", true, clazz.getClassLoader()), args);
        } catch (ClassNotFoundException e) {
            return newInstance(clazz, args);
        }
    }

    static Object newInstance(Class<?> clazz, Object[] args) {
        Object[] given = args == null ? new Object[0] : args;
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != given.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = given[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(given[i]);
            }
            if (fits) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(given);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
