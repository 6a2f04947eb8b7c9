// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): reads and
// writes one bound field.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefObject<T> {
    private final Field field;

    public RefObject(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object target) {
        try {
            return (T) field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T getWithException(Object target) throws IllegalAccessException {
        return (T) field.get(target);
    }

    public void set(Object target, T value) {
        try {
            field.set(target, value);
        } catch (Exception ignored) {
            // a field that cannot be written keeps its value
        }
    }
}
