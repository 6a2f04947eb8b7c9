// Stand-in for the reflection helper of Meizu's common library (com.meizu.common.util, served by no registry): finds a
// method of an object's class or its superclasses, and calls it.
package com.meizu.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    public static ReflectClass from(Object target) {
        return new ReflectClass(target.getClass());
    }

    public static final class ReflectClass {
        private final Class<?> type;

        ReflectClass(Class<?> type) {
            this.type = type;
        }

        public ReflectMethod method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, parameterTypes);
                    method.setAccessible(true);
                    return new ReflectMethod(method);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            throw new NoSuchMethodException(type.getName() + "." + name);
        }
    }

    public static final class ReflectMethod {
        private final Method method;

        ReflectMethod(Method method) {
            this.method = method;
        }

        public Object invoke(Object receiver, Object... args) throws IllegalAccessException, InvocationTargetException {
            return method.invoke(receiver, args);
        }
    }
}
