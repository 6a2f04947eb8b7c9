/*
 * Picks an AlertDialog theme constant from two boolean attributes of the context's theme: the holo
 * dark theme only when both resolve to nonzero data, the traditional theme otherwise.
 */
package com.android.email.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;

public class SkyWheelSortingPickerHelper {

    public static int getTheme(Context context) {
        int nType = AlertDialog.THEME_TRADITIONAL;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowSwipeToDismiss, outValue, true);
        // Zero data, including the initial value of a fresh TypedValue, keeps the traditional
        // theme.
        if (outValue.data != 0) {
            TypedValue outValueblack = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.allowEmbedded, outValueblack, true);
            if (outValueblack.data != 0) {
                nType = AlertDialog.THEME_HOLO_DARK;
            } else {
                nType = AlertDialog.THEME_TRADITIONAL;
            }
        }
        return nType;
    }
}
