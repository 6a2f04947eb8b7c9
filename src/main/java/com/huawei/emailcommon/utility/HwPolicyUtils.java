/*
 * Adds an optional "dontAllowSimpleDevicePassword" policy field to projections, cursors,
 * ContentValues and Parcels. The field is active only when a system property, read once when the
 * class loads, equals "true". When the flag is off, every method does nothing, returns false, or
 * returns the projection unchanged.
 */
package com.huawei.emailcommon.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class HwPolicyUtils {
    private static boolean isNotAllowSimplePwd = "true".equals(HwUtility.operateSystemPropertiesString(
            "ro.config.not_allow_simple_pwd", "false", "get"));

    public static boolean initializeValuesFromParcel(Parcel p) {
        // Because of the && order, readInt runs only when the flag is on and p is non-null.
        // doCustomWriteToParcel writes under the same condition, so the reader and writer consume
        // the same number of ints.
        return isNotAllowSimplePwd && p != null && p.readInt() == 1;
    }

    public static String[] checkAndUpdateContentProjection(String[] CONTENT_PROJECTION) {
        if (isNotAllowSimplePwd && CONTENT_PROJECTION != null) {
            // One slot longer than the input: 5 columns become 6, with the policy column at index
            // 5.
            final String[] UPDATED_CONTENT_PROJECTION = new String[CONTENT_PROJECTION.length + 1];
            int i = 0;
            for (i = 0; i < CONTENT_PROJECTION.length; i++) {
                UPDATED_CONTENT_PROJECTION[i] = CONTENT_PROJECTION[i];
            }
            UPDATED_CONTENT_PROJECTION[CONTENT_PROJECTION.length] = "dontAllowSimpleDevicePassword";

            return UPDATED_CONTENT_PROJECTION;
        }

        return CONTENT_PROJECTION;
    }

    public static boolean restoreCustomPolicy(Cursor c) {
        if (!isNotAllowSimplePwd) {
            return false;
        }
        if (c != null && !c.isClosed()) {
            // -1 means the cursor's projection lacks the column. Reads from the current row, so
            // the cursor must already be positioned.
            int columnIndex = c.getColumnIndex("dontAllowSimpleDevicePassword");
            if (-1 == columnIndex) {
                return false;
            }

            return c.getInt(columnIndex) == 1;

        }
        return false;
    }

    public static void putCustomContentValues(ContentValues values,
            boolean dontAllowSimpleDevicePassword) {
        if (isNotAllowSimplePwd && values != null) {
            values.put("dontAllowSimpleDevicePassword", dontAllowSimpleDevicePassword);
        }
    }

    public static void doCustomWriteToParcel(Parcel p, boolean dontAllowSimpleDevicePassword) {
        if (isNotAllowSimplePwd && p != null) {
            p.writeInt(dontAllowSimpleDevicePassword ? 1 : 0);
        }
    }

}
