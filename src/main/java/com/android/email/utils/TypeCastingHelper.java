/*
 * Unchecked generic casts: castOrNull casts any non-null object blindly, while castIfInstance
 * returns null unless the object is an instance of type.
 */
package com.android.email.utils;

/**
 * 类型转换工具类
 */
public final class TypeCastingHelper {
    public static <T> T castOrNull(Object object) {
        return null != object
                ? (T) object
                : null;
    }

    public static <T> T castIfInstance(Class<T> type, Object object) {
        return null != object && type.isInstance(object)
                ? (T) object
                : null;
    }
}
