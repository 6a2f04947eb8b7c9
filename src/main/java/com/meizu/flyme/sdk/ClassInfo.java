/*
 * Pairs a loaded Class with a map from a method key string to its resolved Method, so a repeated
 * lookup for that class skips reflection.
 */
package com.meizu.flyme.sdk;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ClassInfo {
    final HashMap<String, Method> methodCache1;
    final Class<?> targetClass;

    public ClassInfo(Class<?> clazz, String className) {
        methodCache1 = new HashMap<String, Method>();
        new HashMap<>();

        this.targetClass = clazz;
    }

    public void cacheMethod(String methodName, Method method) {
        this.methodCache1.put(methodName, method);
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public Method getCachedMethod(String methodName) {
        return this.methodCache1.get(methodName);
    }
}
