// Stand-in for the OPLUS reflection helper library (com.oplus.utils.reflect, served by no registry): reads and
// writes one bound boolean field.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefBoolean {
    private final Field field;

    public RefBoolean(Field field) {
        this.field = field;
    }

    public boolean get(Object target) {
        return getWithDefault(target, false);
    }

    public boolean getWithDefault(Object target, boolean defaultValue) {
        try {
            return field.getBoolean(target);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void set(Object target, boolean value) {
        try {
            field.setBoolean(target, value);
        } catch (Exception ignored) {
            // a field that cannot be written keeps its value
        }
    }
}
