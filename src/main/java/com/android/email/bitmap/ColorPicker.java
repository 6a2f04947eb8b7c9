package com.android.email.bitmap;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.email.R;

/**
 * Picks the background colour of a contact's letter avatar from its name, so that one name always
 * gets the same colour.
 */
public interface ColorPicker {
    int pickColor(String name);

    /**
     * Chooses among the colours of R.array.avatar_color_backgrounds by the hash of the name.
     */
    class PaletteColorPicker implements ColorPicker {
        private final int[] colors;

        public PaletteColorPicker(Resources resources) {
            final TypedArray array = resources.obtainTypedArray(R.array.avatar_color_backgrounds);
            colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, 0);
            }
            array.recycle();
        }

        @Override
        public int pickColor(String name) {
            final int hash = name == null ? 0 : name.hashCode();
            return colors[Math.floorMod(hash, colors.length)];
        }
    }
}
