/*
 * Holds the process-wide icon typeface. LazyHolder creates the single instance on the first
 * getInstance call, and the typeface stays null until setTypeface runs.
 */
package com.meizu.iconfont.lib;

import android.graphics.Typeface;

public class IconTypeface {

    private Typeface typeface;

    private static class LazyHolder {
        private static final IconTypeface INSTANCE = new IconTypeface();
    }

    public static final IconTypeface getInstance() {
        return LazyHolder.INSTANCE;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
