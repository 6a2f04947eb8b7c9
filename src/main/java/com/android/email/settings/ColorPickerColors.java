/*
 * Reads the picker palette from resources once and returns the same shared array on every later
 * call.
 */
package com.android.email.settings;

import android.content.res.Resources;

import com.android.email.R;

public class ColorPickerColors {

    private static int[] sColors;

    public static int[] getColors(Resources res) {
        if (sColors == null) {
            sColors = res.getIntArray(R.array.color_picker_colors);
        }
        return sColors;
    }
}
