/*
 * Looks a column up by its plain name, then by its backtick-quoted name, which throws
 * IllegalArgumentException if that is absent too.
 */
package com.velberia.mail.querylib.utils;

import android.database.Cursor;

public class Utils {
    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex >= 0) {
            return columnIndex;
        }
        return cursor.getColumnIndexOrThrow(String.format("`%s`", name));
    }
}
