// Stand-in for COUI's responsive-UI Dp unit (vendor UI library, served by no registry): a dp value in pixels.
package com.garberex.component.responsiveui.unit;

import android.content.Context;

public class Dp {
    private final float value;

    public Dp(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public float toPixel(Context context) {
        return value * context.getResources().getDisplayMetrics().density;
    }
}
