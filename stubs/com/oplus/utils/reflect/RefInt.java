// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): reads and
// writes one bound int field.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefInt {
    private final Field field;

    public RefInt(Field field) {
        this.field = field;
    }

    public int get(Object target) {
        return getWithDefault(target, 0);
    }

    public int getWithDefault(Object target, int defaultValue) {
        try {
            return field.getInt(target);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getWithException(Object target) throws IllegalAccessException {
        return field.getInt(target);
    }

    public void set(Object target, int value) {
        try {
            field.setInt(target, value);
        } catch (Exception ignored) {
            // a field that cannot be written keeps its value
        }
    }
}
