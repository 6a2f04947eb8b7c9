// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): calls one bound
// method (target null for a static one).
package com.oplus.utils.reflect;

import java.lang.reflect.Method;

public class RefMethod<T> {
    private final Method method;

    public RefMethod(Method method) {
        this.method = method;
    }

    /** Calls the method; a failure gives null. */
    public T call(Object target, Object... args) {
        return callWithDefault(target, null, args);
    }

    @SuppressWarnings("unchecked")
    public T callWithDefault(Object target, T defaultValue, Object... args) {
        try {
            return (T) method.invoke(target, args);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public T callWithException(Object target, Object... args) throws Exception {
        return (T) method.invoke(target, args);
    }
}
